package com.mp3.music.player.invenio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingPreferenceActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** From the start to the library, then the drawer's Settings item. */
    static Screens openSettings(TemporaryFolder folder) throws Exception {
        Screens host = new Screens(folder.newFolder("Music"));
        host.launch(true);
        host.next(60000);
        return openSettings(host);
    }

    static Screens openSettings(Screens host) throws Exception {
        assertEquals(AudioListActivity.class, host.current.getClass());
        NavigationView drawer = host.current.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingPreferenceActivity.class, host.open(5000).getClass());
        return host;
    }

    static String text(Screens host, int id) {
        return ((TextView) host.current.findViewById(id)).getText().toString();
    }

    @Test
    public void ringtoneFolderChosenInTheExplorerIsShownKeptAndReset() throws Exception {
        Screens host = openSettings(folder);
        // the download row's title is a hidden string: the row stays hidden
        assertEquals(View.GONE, host.current.findViewById(R.id.dnHolder).getVisibility());
        String defaultFolder = text(host, R.id.ringtoneFolder);
        File mine = new File(defaultFolder, "Mine");
        assertTrue(mine.mkdirs());

        host.current.findViewById(R.id.ringtoneHolder).performClick();
        FileManagerActivity explorer = (FileManagerActivity) host.open(5000);
        ListView list = explorer.findViewById(R.id.files_list);
        int row = explorer.adapter.fileNames.indexOf("Mine");
        list.performItemClick(null, row, row);
        explorer.findViewById(R.id.select_folder_text).performClick();
        host.back();
        String chosen = mine.getPath() + "/";
        assertEquals(chosen, text(host, R.id.ringtoneFolder));
        host.restart();
        openSettings(host);
        assertEquals(chosen, text(host, R.id.ringtoneFolder));

        host.current.findViewById(R.id.defaultHolder).performClick();
        assertEquals(defaultFolder, text(host, R.id.ringtoneFolder));
    }

    @Test
    public void choosingSpanishRecreatesTheScreensInSpanish() throws Exception {
        Screens host = openSettings(folder);
        assertEquals("Themes", text(host, R.id.themes));

        host.current.findViewById(R.id.languages).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        host.settle();
        assertEquals("Temas", text(host, R.id.themes));
        assertEquals("Español", text(host, R.id.languages));

        host.back();
        assertEquals(AudioListActivity.class, host.current.getClass());
        assertEquals("es", host.current.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Temas", host.current.getString(R.string.settings_row_themes));
    }

    @Test
    public void internalRootPickedAsTreeIsKeptAndItsSwitchTurnsItOff() throws Exception {
        Screens host = openSettings(folder);
        String root = text(host, R.id.internal_storage_folder);
        assertTrue(new File(root, "Shared").mkdirs());

        host.current.findViewById(R.id.internal_storage_holder).performClick();
        ShadowActivity.IntentForResult pick = host.started(1000);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Shared");
        shadowOf(host.current).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(root + "/Shared", text(host, R.id.internal_storage_folder));
        CompoundButton included = host.current.findViewById(R.id.internal_switch);
        assertTrue(included.isChecked());
        included.setChecked(false);

        host.restart();
        openSettings(host);
        assertEquals(root + "/Shared", text(host, R.id.internal_storage_folder));
        assertFalse(((CompoundButton) host.current.findViewById(R.id.internal_switch)).isChecked());
    }

    @Test
    public void mediaTypesKeepMusicWhenAllAreOffAndCanBeTurnedOnAgain() throws Exception {
        Screens host = openSettings(folder);
        int[] boxes = {R.id.musicChB, R.id.ringtoneChB, R.id.alarmChB, R.id.notifChB};
        for (int box : boxes)
            ((CheckBox) host.current.findViewById(box)).setChecked(false);

        host.restart();
        openSettings(host);
        assertTrue(((CheckBox) host.current.findViewById(R.id.musicChB)).isChecked());
        assertFalse(((CheckBox) host.current.findViewById(R.id.alarmChB)).isChecked());
        ((CheckBox) host.current.findViewById(R.id.alarmChB)).setChecked(true);

        host.restart();
        openSettings(host);
        assertTrue(((CheckBox) host.current.findViewById(R.id.alarmChB)).isChecked());
        assertFalse(((CheckBox) host.current.findViewById(R.id.ringtoneChB)).isChecked());
    }

    @Test
    public void rightToLeftBoxMirrorsTheScreenUntilTheLanguageChanges() throws Exception {
        Screens host = openSettings(folder);
        ((CheckBox) host.current.findViewById(R.id.enable_rtl)).setChecked(true);
        host.settle();
        assertEquals(View.LAYOUT_DIRECTION_RTL, host.current.getWindow().getDecorView().getLayoutDirection());
        assertTrue(((CheckBox) host.current.findViewById(R.id.enable_rtl)).isChecked());

        host.current.findViewById(R.id.languages).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(6), 6, 6);
        host.settle();
        assertEquals(View.LAYOUT_DIRECTION_LTR, host.current.getWindow().getDecorView().getLayoutDirection());
        assertFalse(((CheckBox) host.current.findViewById(R.id.enable_rtl)).isChecked());
    }
}
