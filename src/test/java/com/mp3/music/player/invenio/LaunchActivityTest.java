package com.mp3.music.player.invenio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startScansTheMusicAndShowsTheLibrary() throws Exception {
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "three.mp3", "Third Song", "Beta", "Sea", 2);
        AppHost host = new AppHost(music);

        host.launch(true);
        host.next(60000);

        assertEquals(AudioListActivity.class, host.current.getClass());
        List<String> texts = host.visibleTexts();
        for (String tab : new String[]{"Albums", "Folders", "Artists", "Tracks", "Playlists"})
            assertTrue(tab + " in " + texts, texts.stream().anyMatch(t -> t.equalsIgnoreCase(tab)));
        assertTrue(texts.toString(), texts.contains("Sky") && texts.contains("Sea"));
    }

    @Test
    public void refusedPermissionShowsPermissionDenied() throws Exception {
        AppHost host = new AppHost(folder.newFolder("Music"));

        host.launch(false);
        host.next(5000);

        assertEquals(PermissionDeniedActivity.class, host.current.getClass());
    }
}
