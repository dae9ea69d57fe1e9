package com.mp3.music.player.invenio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.media.info.RemoteTrack;
import stubs.servers.MediaFileServer;

/**
 * A search result played by the service as a stream from a host on this machine, handed to the playback
 * controller as a result row's tap does (the rows and the Search tab need hidden strings).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MediaFileServer server;
    volatile String hostBase;
    final List<String> sources = new java.util.concurrent.CopyOnWriteArrayList<>();
    final List<byte[]> streamed = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The device's player. It reads an http source as a stream, but a stream straight from the
        // test's host ends right after it starts (the case the service answers with its stream proxy).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = address(source);
            sources.add(address);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 10);
            if (hostBase != null && address.startsWith(hostBase)) {
                info.scheduleEventAtOffset(50, (player, shadow) -> shadow.invokeCompletionListener());
            } else if (address.startsWith("http")) {
                try (InputStream in = new URL(address).openStream()) {
                    streamed.add(in.readAllBytes());
                } catch (Exception e) {
                    return null;
                }
            }
            return info;
        });
    }

    static String address(DataSource source) {
        try {
            java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        OnlineConfig.reset();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) { MusicService sv = RingtoneApplication.instance.controller.service; throw new AssertionError("not reached in 15 s " + sv.currentTrack + " " + (sv.playbackThread == null ? null : sv.playbackThread.log) + " playing " + sv.isPlaying() + " loading " + sv.isLoading()); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @Test
    public void tappedResultPlaysAsAStreamFromTheHost() throws Exception {
        File served = folder.newFolder("served");
        File song = AppHost.makeTrack(served, "song.mp3", "Served Song", "Host", "Loop", 3);
        server = new MediaFileServer(served, 0);
        hostBase = server.url("");
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "local.mp3", "Local Song", "Alpha", "Sky", 2);
        AppHost host = new AppHost(music);
        host.launch(true);
        host.next(60000);
        AudioListActivity main = (AudioListActivity) host.current;
        RemoteTrack track = new RemoteTrack(3, "k1", "Served Song", server.url("song.mp3"));
        track.artworkPath = track.data;

        // played straight from the host
        OnlineConfig.play(main, track);
        MusicService service = RingtoneApplication.instance.controller.service;
        waitFor(() -> service.suspended);
        assertEquals(track.data, sources.get(0));

    }
}
