package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import com.mp3.music.player.invenio.RingtoneApplication;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A playlist made on the Playlists tab, filled with two tracks chosen together, lists them in
     * that order after a restart, offers its tracks' removal in their menus, loses one taken out with
     * its row's button and is gone, also after a restart, when deleted from its menu, which names it.
     */
    @Test
    public void playlistIsMadeFilledEmptiedAndDeleted() throws Exception {
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "three.mp3", "Third Song", "Beta", "Sea", 2);
        AppHost host = new AppHost(music);
        LibraryScreens.start(host);

        LibraryScreens.tab(host, 4);
        host.current.findViewById(R.id.add_palylist_floating_button).performClick();
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(named.getWindow().getDecorView()).setText("Road");
        yes(named);
        LibraryScreens.tabRow(host, 4, "Road");

        LibraryScreens.tabRow(host, 3, "Second Song").performLongClick();
        LibraryScreens.tabRow(host, 3, "First Song").performClick();
        String selected = ((TextView) host.current.findViewById(R.id.multiselect_items_selected)).getText().toString();
        assertTrue(selected, selected.endsWith("(2)"));
        host.current.findViewById(R.id.add_to_playlist_multichecked_group).performClick();
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lists).performItemClick(0);

        restart(host);
        Activity main = LibraryScreens.open(host, 4, "Road", "First Song");
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.indexOf("Second Song") >= 0 && texts.indexOf("Second Song") < texts.indexOf("First Song"));
        assertFalse(texts.toString(), texts.contains("Third Song"));

        LibraryScreens.row(host.current.getWindow().getDecorView(), "First Song").findViewById(R.id._settings).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_remove_from_playlist).isVisible());
        LibraryScreens.row(host.current.getWindow().getDecorView(), "Second Song").findViewById(R.id.add_to_playlist).performClick();
        yes(ShadowDialog.getLatestDialog());
        assertTrue(LibraryScreens.waitFor(3000, () -> !host.visibleTexts().contains("Second Song")));
        LibraryScreens.back(host, main);
        LibraryScreens.open(host, 4, "Road", "First Song");
        texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("First Song") && !texts.contains("Second Song"));
        LibraryScreens.back(host, main);

        LibraryScreens.tabRow(host, 4, "Road").findViewById(R.id._settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        String question = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(question, question.endsWith(" \"road\"?"));
        yes(ShadowDialog.getLatestDialog());
        assertTrue(LibraryScreens.waitFor(5000, () -> LibraryScreens.row(host.current.getWindow().getDecorView(), "Road") == null));
        restart(host);
        assertTrue(RingtoneApplication.instance.library.playlists.isEmpty());
    }

    /**
     * A playlist needs a name; one made from the add-to-playlist chooser is offered by it at once;
     * a track added to it twice is in it once.
     */
    @Test
    public void emptyNameMakesNoPlaylistAndATrackIsAddedOnce() throws Exception {
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost host = new AppHost(music);
        LibraryScreens.start(host);

        LibraryScreens.tab(host, 4);
        host.current.findViewById(R.id.add_palylist_floating_button).performClick();
        yes(ShadowDialog.getLatestDialog());
        assertEquals(host.application.getString(R.string.dialog_empty_name_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(RingtoneApplication.instance.library.playlists.isEmpty());

        for (int i = 0; i < 2; i++) {
            LibraryScreens.tabRow(host, 3, "First Song").findViewById(R.id.add_to_playlist).performClick();
            if (i == 0) {
                // made from the chooser's own button, which then shows the chooser again
                ShadowDialog.getLatestDialog().findViewById(R.id.button_create_new_playlist).performClick();
                AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
                editText(named.getWindow().getDecorView()).setText("Road");
                yes(named);
            }
            ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(lists).performItemClick(0);
        }
        LibraryScreens.open(host, 4, "Road", "First Song");
        assertEquals(1, host.visibleTexts().stream().filter("First Song"::equals).count());
    }

    /** The app is started again: the library and the settings are read anew from storage. */
    static void restart(AppHost host) throws Exception {
        host.newProcess();
        LibraryScreens.start(host);
    }

    static void yes(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
