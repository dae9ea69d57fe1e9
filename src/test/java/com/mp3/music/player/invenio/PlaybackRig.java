package com.mp3.music.player.invenio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of playback tests: every media file is playable by Robolectric's MediaPlayer
 * (3 s long), the start with three tracks as the device's music, and a wait that lets the main
 * looper and the service's loading thread run.
 */
public class PlaybackRig {

    public final AppHost host;
    public final File music;
    public AudioListActivity library;

    public PlaybackRig(File music) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
        this.music = music;
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "three.mp3", "Third Song", "Beta", "Sea", 2);
        host = new AppHost(music);
    }

    /** Starts the app and shows its Tracks tab. */
    public AudioListActivity start() throws Exception {
        host.launch(true);
        host.next(60000);
        library = (AudioListActivity) host.current;
        library.viewPager.setCurrentItem(3);
        // the tab's rows are laid out on a later frame
        waitFor(() -> library.pagerAdapter.getPage(3).recyclerView.getChildCount() > 0);
        return library;
    }

    /** The title shown in the row at the given position of the Tracks tab. */
    public String rowTitle(int position) {
        View row = library.pagerAdapter.getPage(3).recyclerView.getChildAt(position);
        return ((android.widget.TextView) row.findViewById(com.mp3.music.player.invenio.reborn.R.id.upper_text)).getText().toString();
    }

    /** Taps the row at the given position of the Tracks tab and waits until it plays. */
    public MusicService tapTrack(int position) throws Exception {
        RecyclerView list = library.pagerAdapter.getPage(3).recyclerView;
        View row = list.getChildAt(position);
        row.performClick();
        MusicService service = app().controller.service;
        waitFor(() -> service.isPlaying() && !service.isLoading());
        return service;
    }

    public static RingtoneApplication app() {
        return RingtoneApplication.instance;
    }

    public static String playingTitle() {
        return app().controller.service.currentTrack.title;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        AppHost.waitUntil(10000, condition);
    }

    /** Waits until the service has started the track with this title. */
    public static void waitForPlaying(String title) throws Exception {
        waitFor(() -> {
            MusicService service = app().controller.service;
            return service.currentTrack != null && title.equals(service.currentTrack.title)
                    && service.isPlaying() && !service.isLoading();
        });
    }
}
