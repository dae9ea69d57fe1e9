package app.download.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.OnlineConfig;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import app.media.info.LocalTrack;
import app.media.info.RemoteTrack;
import app.settings.AppSettings;
import stubs.servers.MediaFileServer;

/** Downloads of search results, served from this machine (the real hosts' addresses are hidden). */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MediaFileServer server;
    File downloads;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats("/", 1000000, 500000, 500000); // the device has 2 GB free
        // the download-folder setting: a folder on the device's (emulated) storage
        downloads = new File(folder.getRoot(), "storage/emulated/0/Download");
        AppSettings.getInstance("").preferences.edit().putString("d_path", downloads.getPath()).commit();
        File served = folder.newFolder("served");
        AppHost.makeTrack(served, "song.mp3", "Served Song", "Host", "Loop", 6);
        server = new MediaFileServer(served, 0);
    }

    @After
    public void tearDown() {
        server.stop();
        AppSettings.getInstance("").preferences.edit().remove("d_path").commit();
        OnlineConfig.reset();
    }

    /**
     * Starts the app and hands the served track to the download manager as a result row's download button
     * does (the rows and the Search tab need hidden strings).
     */
    RemoteTrack downloadFromResultRow() throws Exception {
        AppHost host = new AppHost(folder.newFolder("Music"));
        host.launch(true);
        host.next(60000);
        assertTrue(host.current instanceof AudioListActivity);
        notifications = (NotificationManager) RingtoneApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteTrack track = new RemoteTrack(3, "k1", "Served Song", server.url("song.mp3"));
        track.artworkPath = track.data;
        OnlineConfig.download(track);
        return track;
    }

    boolean runUntil(long millis, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    @Test
    public void resultRowDownloadsIntoTheDownloadFolderWithProgressAndTheLibraryListsIt() throws Exception {
        RemoteTrack track = downloadFromResultRow();

        assertTrue("progress notification", runUntil(20000, () -> shadowOf(notifications).getNotification((int) track.id) != null));
        assertTrue("finished", runUntil(40000, () -> track.cacheLevel == 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        File saved = new File(track.streamPath);
        assertEquals(downloads, saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().endsWith(".mp3") && saved.length() > 10000);
        Notification done = shadowOf(notifications).getNotification((int) track.id);
        assertEquals("Served Song", shadowOf(done).getContentTitle());
        assertEquals(RingtoneApplication.instance.getString(R.string.download_complete), shadowOf(done).getContentText());
        boolean listed = false;
        for (LocalTrack t : RingtoneApplication.instance.library.tracks) listed |= saved.getPath().equals(t.data);
        assertTrue("in the library", listed);
    }

    @Test
    public void aDownloadServedWithoutALengthFinishes() throws Exception {
        server.chunked = true;
        RemoteTrack track = downloadFromResultRow();
        assertTrue("finished", runUntil(40000, () -> track.cacheLevel == 2));
        assertTrue(new File(track.streamPath).length() > 10000);
    }

    @Test
    public void dismissingTheProgressNotificationStopsTheDownload() throws Exception {
        server.bytesPerSecond = 8000; // a slow host: the 6 s track takes several seconds
        RemoteTrack track = downloadFromResultRow();
        assertTrue(runUntil(20000, () -> shadowOf(notifications).getNotification((int) track.id) != null));
        Thread.sleep(500);

        shadowOf(notifications).getNotification((int) track.id).deleteIntent.send();

        assertTrue("stopped", runUntil(10000, () -> track.cacheLevel == 5));
        int requests = server.requests;
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, track.cacheLevel);
        assertNull(track.streamPath);
        assertEquals(requests, server.requests);
        for (LocalTrack t : RingtoneApplication.instance.library.tracks) assertFalse(t.data, t.data.startsWith(downloads.getPath()));
    }

    @Test
    public void tooLittleFreeStorageEndsInTheNotEnoughStorageMessage() throws Exception {
        ShadowStatFs.reset();
        ShadowStatFs.registerStats("/", 1000000, 1000, 1000); // 4 MB free: under the 10 MB the download keeps free
        RemoteTrack track = downloadFromResultRow();

        assertTrue(runUntil(20000, () -> track.cacheLevel == 6));
        Notification failed = shadowOf(notifications).getNotification((int) track.id);
        assertEquals(RingtoneApplication.instance.getString(R.string.error_not_enough_storage) + " (301)", shadowOf(failed).getContentTitle());
        assertFalse(new File(downloads, "Served Song.mp3").exists());
    }
}
