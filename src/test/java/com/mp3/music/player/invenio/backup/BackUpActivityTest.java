package com.mp3.music.player.invenio.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.backup.ui.BackupItemAdapter;
import app.backup2.BackupManager2;
import app.settings.ThemeSettings;

/**
 * The backup screen's jobs, from the start (drawer -> BackUpActivity) with three tracks, on each of
 * the four clouds (0 Google Drive, 1 Dropbox, 2 Box, 3 OneDrive).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = CloudHost.HostGoogleAuth.class)
public class BackUpActivityTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "cloud {0}")
    public static List<Object[]> clouds() {
        return Arrays.asList(new Object[][]{{0}, {1}, {2}, {3}});
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final int cloud;
    private File tracks;
    private CloudHost cloudHost;
    private ActivityController<BackUpActivity> screen;

    public BackUpActivityTest(int cloud) {
        this.cloud = cloud;
    }

    @Before
    public void startAndOpenBackup() throws Exception {
        CloudHost.freshProcess();
        File storage = folder.newFolder("storage");
        tracks = new File(storage, "Music");
        tracks.mkdir();
        AppHost.makeTrack(tracks, "one.mp3", "First Song", "Alpha", "Sky", 1);
        AppHost.makeTrack(tracks, "two.mp3", "Second Song", "Alpha", "Sky", 1);
        AppHost.makeTrack(tracks, "three.mp3", "Third Song", "Beta", "Sea", 1);
        cloudHost = new CloudHost(cloud, folder.newFolder("cloud"));
        AppHost host = new AppHost(storage);
        host.launch(true);
        host.next(60000);
        ((NavigationView) host.current.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        Intent open = shadowOf(host.current).getNextStartedActivity();
        screen = Robolectric.buildActivity(BackUpActivity.class, open).setup();
        if (cloud != 0) screen.get().cloudIcons[cloud].performClick();
        CloudHost.waitFor(() -> !BackupManager2.INSTANCE.running);
    }

    @After
    public void stopClouds() throws Exception {
        CloudHost.waitFor(() -> !BackupManager2.INSTANCE.running);
        if (cloudHost != null) cloudHost.stop();
    }

    private String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    private void signIn() throws Exception {
        screen.get().findViewById(R.id.btn_log).performClick();
        cloudHost.answerSignIn(screen);
        CloudHost.waitFor(() -> text(R.id.account_email).equals(CloudHost.ACCOUNTS[cloud]));
    }

    private void backUp() throws Exception {
        screen.get().findViewById(R.id.button_backup).performClick();
        CloudHost.waitFor(() -> screen.get().findViewById(R.id.last_backup_info).getVisibility() == View.VISIBLE);
    }

    /** Opens "choose what is backed up", taps the rows of the tracks named (all start chosen) and saves. */
    private void leaveOut(String... names) throws Exception {
        screen.get().findViewById(R.id.select_backup_content).performClick();
        Intent open = CloudHost.waitFor(() -> shadowOf(screen.get()).getNextStartedActivity());
        screen.pause();
        BackUpContentActivity content = Robolectric.buildActivity(BackUpContentActivity.class, open).setup().get();
        BackupItemAdapter rows = content.pagerAdapter.tabs[3].adapter;
        for (String name : names) {
            for (int i = 0; i < rows.items.size(); i++) {
                int row = i;
                if (rows.items.get(i).entity.data.endsWith("/" + name))
                    CloudHost.waitFor(() -> content.pagerAdapter.tabs[3].list.findViewHolderForAdapterPosition(row)).itemView.performClick();
            }
        }
        content.findViewById(R.id.btn_save).performClick();
        assertTrue(content.isFinishing());
        screen.resume();
    }

    @Test
    public void signInShowsTheAccountAndSignOutClearsIt() throws Exception {
        signIn();
        assertEquals("Log out", text(R.id.btn_log));

        screen.get().findViewById(R.id.btn_log).performClick();
        CloudHost.waitFor(() -> text(R.id.btn_log).equals("Log in"));
        assertEquals(screen.get().getString(R.string.cloud_email_placeholder), text(R.id.account_email));
    }

    @Test
    public void backUpPutsTracksSettingsAndAppInfoInTheCloud() throws Exception {
        signIn();
        backUp();

        List<String> names = cloudHost.backedUp();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("one.mp3", "two.mp3", "three.mp3", "invenioPreferences", "appInfo")));
        assertEquals(screen.get().getString(R.string.last_success_backup) + " " + new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()),
                text(R.id.last_backup_info));
    }

    @Test
    public void restoreBringsBackTheTracksAndTheSetting() throws Exception {
        ThemeSettings.getInstance().setBackgroundImageId(7);
        signIn();
        backUp();
        File two = new File(tracks, "two.mp3");
        long size = two.length();
        assertTrue(two.delete());
        ThemeSettings.getInstance().setBackgroundImageId(9);

        Dialog before = ShadowDialog.getLatestDialog();
        screen.get().findViewById(R.id.button_restore).performClick();
        Dialog restart = CloudHost.waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);

        assertEquals(screen.get().getString(R.string.backup_msg_restart_app_after_restore),
                ((TextView) restart.findViewById(android.R.id.message)).getText().toString());
        assertEquals(size, two.length());
        assertEquals(7, ThemeSettings.getInstance().backgroundImageId);
    }

    @Test
    public void aTrackLeftOutIsNotBackedUp() throws Exception {
        signIn();
        leaveOut("two.mp3");
        backUp();

        List<String> names = cloudHost.backedUp();
        assertTrue(names.toString(), names.containsAll(Arrays.asList("one.mp3", "three.mp3")));
        assertFalse(names.toString(), names.contains("two.mp3"));
    }

    @Test
    public void backingUpWithNoTrackChosenIsRefused() throws Exception {
        signIn();
        leaveOut("one.mp3", "two.mp3", "three.mp3");
        screen.get().findViewById(R.id.button_backup).performClick();

        String refusal = screen.get().getString(R.string.toast_no_files_for_backup);
        CloudHost.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cloudHost.backedUp().toString(), cloudHost.backedUp().isEmpty());
    }
}
