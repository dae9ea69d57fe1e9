package com.mp3.music.player.invenio.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ThemeActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.settings.ThemeConfig;
import app.settings.ThemeSettings;

/**
 * The backup screen's jobs, from the start (drawer -> BackUpActivity) with three tracks, on each of
 * the four clouds (0 Google Drive, 1 Dropbox, 2 Box, 3 OneDrive).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BackUpActivityTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "cloud {0}")
    public static List<Object[]> clouds() {
        return Arrays.asList(new Object[][]{{0}, {1}, {2}, {3}});
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final int cloud;
    private CloudHost host;
    private BackUpActivity screen;

    public BackUpActivityTest(int cloud) {
        this.cloud = cloud;
    }

    @Before
    public void openBackup() throws Exception {
        host = new CloudHost(cloud, folder.newFolder("cloud"));
        screen = host.open(folder.newFolder("storage"));
    }

    @After
    public void stopCloud() throws Exception {
        host.stop();
    }

    @Test
    public void signInShowsTheAccountSignOutClearsItAndASecondSignInBacksUp() throws Exception {
        host.signIn();
        assertEquals("Log out", host.text(R.id.btn_log));

        host.click(R.id.btn_log);
        CloudHost.waitFor(() -> host.text(R.id.btn_log).equals("Log in"));
        assertEquals(screen.getString(R.string.cloud_email_placeholder), host.text(R.id.account_email));

        host.signIn();
        host.backUp();
        assertTrue(host.backedUp().toString(), host.backedUp().contains("one.mp3"));
    }

    @Test
    public void backUpPutsTracksSettingsAndAppInfoInTheCloudAndReplacingKeepsThem() throws Exception {
        host.signIn();
        host.backUp();

        List<String> names = host.backedUp();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("one.mp3", "two.mp3", "three.mp3", "invenioPreferences", "appInfo")));
        assertEquals(screen.getString(R.string.last_success_backup) + " " + new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()),
                host.text(R.id.last_backup_info));

        // a second backup, which replaces the first
        assertTrue(host.dialogAfterTapping(R.id.button_backup).contains(screen.getString(R.string.dialog_btn_replace_backup)));
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = screen.getString(R.string.notif_msg_backup_completed);
        CloudHost.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        names = host.backedUp();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("one.mp3", "two.mp3", "three.mp3", "appInfo")));
    }

    @Test
    public void restoreBringsBackTheTracksAndTheSettingsAndTheThemesScreenShowsTheTheme() throws Exception {
        ThemeSettings.getInstance().setBackgroundImageId(7);
        new ThemeConfig(1, "").save(); // green
        host.signIn();
        host.backUp();
        File two = new File(host.tracks, "two.mp3");
        long size = two.length();
        assertTrue(two.delete());
        ThemeSettings.getInstance().setBackgroundImageId(9);
        (RingtoneApplication.instance.themeConfig = new ThemeConfig(2, "")).save(); // purple, as the Themes screen keeps it

        List<String> dialog = host.dialogAfterTapping(R.id.button_restore);

        assertTrue(dialog.toString(), dialog.contains(screen.getString(R.string.backup_msg_restart_app_after_restore)));
        assertEquals(size, two.length());
        assertEquals(7, ThemeSettings.getInstance().backgroundImageId);
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(1, ((Spinner) themes.findViewById(R.id.theme_spinner)).getSelectedItemPosition());
    }

    @Test
    public void aTrackLeftOutIsNotBackedUp() throws Exception {
        host.signIn();
        host.leaveOut("two.mp3");
        host.backUp();

        List<String> names = host.backedUp();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("one.mp3", "three.mp3")));
        assertFalse(names.toString(), names.contains("two.mp3"));
    }

    @Test
    public void backingUpWithNoTrackChosenIsRefused() throws Exception {
        host.signIn();
        host.leaveOut("one.mp3", "two.mp3", "three.mp3");
        host.click(R.id.button_backup);

        String refusal = screen.getString(R.string.toast_no_files_for_backup);
        CloudHost.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.backedUp().toString(), host.backedUp().isEmpty());
    }
}
