package app.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The menu of a row on the Tracks tab. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File one;
    private AppHost host;

    @Before
    public void start() throws Exception {
        File music = folder.newFolder("Music");
        one = AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Beta", "Sea", 2);
        host = new AppHost(music);
        LibraryScreens.start(host);
    }

    private void menu(String row, int item) throws Exception {
        LibraryScreens.tabRow(host, 3, row).findViewById(R.id._settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Outside a playlist there is nothing to remove a track from (PlaylistTest: inside, it is offered). */
    @Test
    public void tracksTabMenuOffersNoRemoveFromPlaylist() throws Exception {
        LibraryScreens.tabRow(host, 3, "First Song").findViewById(R.id._settings).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_remove_from_playlist).isVisible());
    }

    @Test
    public void renameChangesTheNameShown() throws Exception {
        menu("First Song", R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PlaylistTest.editText(dialog.getWindow().getDecorView()).setText("Morning Song");
        PlaylistTest.yes(dialog);
        assertTrue(host.visibleTexts().toString(), LibraryScreens.waitFor(10000,
                () -> LibraryScreens.row(host.current.getWindow().getDecorView(), "Morning Song") != null));
        assertFalse(host.visibleTexts().contains("First Song"));
    }

    /** An album renamed to the name of another is joined with it, in the list and in the tags. */
    @Test
    public void albumRenamedToAnotherAlbumsNameJoinsIt() throws Exception {
        LibraryScreens.tabRow(host, 0, "Sky").findViewById(R.id._settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_rename));
        Dialog dialog = ShadowDialog.getLatestDialog();
        PlaylistTest.editText(dialog.getWindow().getDecorView()).setText("Sea");
        PlaylistTest.yes(dialog);
        assertTrue(LibraryScreens.waitFor(10000, () -> !LibraryScreens.shows(host, 0, "Sky")));
        LibraryScreens.open(host, 0, "Sea", "First Song");
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("First Song") && texts.contains("Second Song"));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format_tags=album", "-of", "csv=p=0",
                one.getAbsolutePath()).start();
        assertEquals("Sea", new String(probe.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void detailsShowTheSizeAndLeadToTheFile() throws Exception {
        menu("First Song", R.id.file_details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String size = ((TextView) dialog.findViewById(R.id.edd_entity_size)).getText().toString();
        assertTrue(size, size.endsWith(" " + one.length() + " B"));

        dialog.findViewById(R.id.edd_show_in_filebrowser).performClick();
        Intent browse = shadowOf(host.current).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(one.getAbsolutePath(), browse.getStringExtra(FileManagerActivity.LOCATION_EXTRA_KEY));
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        menu("First Song", R.id.menu_share);
        Intent chooser = shadowOf(host.current).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // a copy of the file, handed out through the app's file provider
        assertEquals("com.mp3.music.player.invenio.reborn.provider", stream.getAuthority());
        assertEquals("one.mp3", stream.getLastPathSegment());
        File copy = new File(new File(host.application.getFilesDir(), "cachefolder"), "one.mp3");
        assertArrayEquals(Files.readAllBytes(one.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        menu("First Song", R.id.menu_delete);
        PlaylistTest.yes(ShadowDialog.getLatestDialog());
        assertTrue(LibraryScreens.waitFor(10000, () -> !one.exists()
                && LibraryScreens.row(host.current.getWindow().getDecorView(), "First Song") == null));
        assertNotNull(LibraryScreens.row(host.current.getWindow().getDecorView(), "Second Song"));
    }
}
