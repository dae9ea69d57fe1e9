package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.ContentListActivity;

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

    @Test
    public void tappingAnAlbumListsItsTracks() throws Exception {
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "three.mp3", "Third Song", "Beta", "Sea", 2);
        AppHost host = new AppHost(music);
        host.launch(true);
        host.next(60000);
        assertEquals(AudioListActivity.class, host.current.getClass());

        View sky = LibraryScreens.row(host.current, "Sky");
        assertNotNull(host.visibleTexts().toString(), sky);
        sky.performClick();
        host.next(5000);
        assertEquals(ContentListActivity.class, host.current.getClass());
        LibraryScreens.waitFor(8000, () -> host.visibleTexts().contains("Second Song"));
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.contains("First Song") && texts.contains("Second Song"));
        assertFalse(texts.toString(), texts.contains("Third Song"));
    }
}
