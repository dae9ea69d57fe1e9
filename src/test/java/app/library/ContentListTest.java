package app.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mp3.music.player.invenio.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Tapping an album, an artist or a folder on its tab lists just its tracks. */
    @Test
    public void albumArtistAndFolderListTheirTracks() throws Exception {
        File music = folder.newFolder("Music");
        File hills = new File(music, "Hills"), dales = new File(music, "Dales");
        hills.mkdir();
        dales.mkdir();
        AppHost.makeTrack(hills, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(dales, "two.mp3", "Second Song", "Beta", "Sky", 2);
        AppHost.makeTrack(dales, "three.mp3", "Third Song", "Alpha", "Sea", 2);
        AppHost host = new AppHost(music);
        LibraryScreens.start(host);

        Activity main = LibraryScreens.open(host, 0, "Sky", "Second Song");
        lists(host, "First Song", "Second Song", "Third Song");
        LibraryScreens.back(host, main);
        LibraryScreens.open(host, 2, "Alpha", "Third Song");
        lists(host, "First Song", "Third Song", "Second Song");
        LibraryScreens.back(host, main);
        LibraryScreens.open(host, 1, "Dales", "Third Song");
        lists(host, "Second Song", "Third Song", "First Song");
    }

    private static void lists(AppHost host, String one, String two, String not) {
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains(one) && texts.contains(two));
        assertFalse(texts.toString(), texts.contains(not));
    }
}
