package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.ContentListActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import com.mp3.music.player.invenio.RingtoneApplication;
import app.settings.ThemeSettings;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playlistIsMadeFilledEmptiedAndDeleted() throws Exception {
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "three.mp3", "Third Song", "Beta", "Sea", 2);
        AppHost host = new AppHost(music);
        host.launch(true);
        host.next(60000);
        assertEquals(AudioListActivity.class, host.current.getClass());

        // a new playlist from the Playlists tab's button
        tab(host, 4);
        host.current.findViewById(R.id.add_palylist_floating_button).performClick();
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(named.getWindow().getDecorView()).setText("Road");
        named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper()).idle();
        assertTrue(host.visibleTexts().toString(), LibraryScreens.waitFor(3000, () -> host.visibleTexts().contains("Road")));

        // two tracks chosen together on the Tracks tab and added to it
        tab(host, 3);
        LibraryScreens.row(host.current, "Second Song").performLongClick();
        LibraryScreens.row(host.current, "First Song").performClick();
        host.current.findViewById(R.id.add_to_playlist_multichecked_group).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView lists = chooser.findViewById(R.id.listView);
        shadowOf(Looper()).idle();
        shadowOf(lists).performItemClick(0);

        // after a restart it lists them in the order they were added
        restart(host);
        android.app.Activity main = openRoad(host);
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.indexOf("Second Song") >= 0 && texts.indexOf("Second Song") < texts.indexOf("First Song"));
        assertFalse(texts.toString(), texts.contains("Third Song"));

        // the row's remove button takes one out, for good
        LibraryScreens.row(host.current, "Second Song").findViewById(R.id.add_to_playlist).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LibraryScreens.waitFor(3000, () -> !host.visibleTexts().contains("Second Song")));
        LibraryScreens.back(host, main);
        main = openRoad(host);
        texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("First Song") && !texts.contains("Second Song"));

        // deleted from its menu on the Playlists tab, it is gone, also after a restart
        LibraryScreens.back(host, main);
        tab(host, 4);
        LibraryScreens.row(host.current, "Road").findViewById(R.id._settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(LibraryScreens.waitFor(5000, () -> !host.visibleTexts().contains("Road")));
        restart(host);
        tab(host, 4);
        assertFalse(host.visibleTexts().contains("Road"));
        assertEquals(0, RingtoneApplication.instance.playQueue.playlists.size());
    }

    /** The app is started again: the library and the settings are read anew from storage. */
    private static void restart(AppHost host) throws Exception {
        ThemeSettings.instance = null;
        host.launch(true);
        host.next(60000);
        assertEquals(AudioListActivity.class, host.current.getClass());
    }

    private static android.app.Activity openRoad(AppHost host) throws Exception {
        android.app.Activity main = host.current;
        tab(host, 4);
        LibraryScreens.row(host.current, "Road").performClick();
        host.next(5000);
        assertEquals(ContentListActivity.class, host.current.getClass());
        LibraryScreens.waitFor(8000, () -> host.visibleTexts().contains("First Song"));
        return main;
    }

    private static android.os.Looper Looper() {
        return android.os.Looper.getMainLooper();
    }

    private static void tab(AppHost host, int index) throws Exception {
        ViewPager pager = host.current.findViewById(R.id.viewpager);
        pager.setCurrentItem(index, false);
        LibraryScreens.waitFor(300, () -> false);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
