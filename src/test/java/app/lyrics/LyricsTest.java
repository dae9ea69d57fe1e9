package app.lyrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.TrackMenu;
import com.mp3.music.player.invenio.reborn.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.servers.LyricsServer;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    LyricsServer server;
    Activity library;

    @Before
    public void start() throws Exception {
        File music = folder.newFolder("Music");
        File first = AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Beta", "Sea", 2);
        AppHost.makeTrack(music, "three.mp3", "Third Song", "Gamma", "Sea", 2);
        AudioFile file = AudioFileIO.read(first);
        file.getTag().setField(FieldKey.LYRICS, "Stored line one");
        file.commit();

        File texts = folder.newFolder("lyrics");
        Files.write(new File(texts, "Alpha - First Song.txt").toPath(), "Online first".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(texts, "Beta - Second Song.txt").toPath(), "Served line one".getBytes(StandardCharsets.UTF_8));
        server = new LyricsServer(texts, 0);
        LyricsSearcher.baseUrl = server.musixmatchUrl();
        GeniusLyricsSource.baseUrl = server.geniusUrl();

        AppHost host = new AppHost(music);
        host.launch(true);
        library = host.next(60000);
    }

    @After
    public void stop() {
        server.stop();
    }

    static String shownLyrics() {
        return ((TextView) TrackMenu.dialog().findViewById(R.id.lyrics)).getText().toString();
    }

    static boolean lyricsShown() {
        Dialog d = TrackMenu.dialog();
        return d != null && d.findViewById(R.id.lyrics) != null;
    }

    @Test
    public void lyricsStoredInTheTagShowFirst() throws Exception {
        TrackMenu.choose(library, "First Song", R.id.menu_lyrics);
        TrackMenu.await(LyricsTest::lyricsShown, 10000);
        assertEquals("Stored line one", shownLyrics());
    }

    /** Lyrics for a track without stored ones: the search dialog, prefilled, then OK. */
    static void search(Activity library, String title, String artist) throws Exception {
        TrackMenu.choose(library, title, R.id.menu_lyrics);
        TrackMenu.await(() -> TrackMenu.dialog() != null && TrackMenu.dialog().findViewById(R.id.title_holder) != null, 10000);
        AlertDialog ask = (AlertDialog) TrackMenu.dialog();
        assertEquals(title, ((EditText) ask.findViewById(R.id.title_holder)).getText().toString());
        assertEquals(artist, ((EditText) ask.findViewById(R.id.artist_holder)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TrackMenu.await(LyricsTest::lyricsShown, 20000);
    }

    @Test
    public void withoutStoredLyricsTheSearchShowsTheServedOnes() throws Exception {
        search(library, "Second Song", "Beta");
        assertEquals("Served line one", shownLyrics());
    }

    @Test
    public void lyricsOnlyGeniusServesShow() throws Exception {
        LyricsSearcher.baseUrl = server.geniusUrl() + "/none";
        search(library, "Second Song", "Beta");
        assertEquals("Served line one", shownLyrics());
    }

    @Test
    public void lyricsFoundNowhereAreReportedAsNotAvailable() throws Exception {
        search(library, "Third Song", "Gamma");
        assertEquals(library.getString(R.string.lyrics_not_available), shownLyrics());
        assertEquals(android.view.View.GONE, TrackMenu.dialog().findViewById(R.id.button_process).getVisibility());
    }
}
