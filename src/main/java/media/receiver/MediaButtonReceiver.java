/*
 * Handles hardware media keys and the audio-becoming-noisy broadcast by driving the application's
 * playback controller. Noisy audio, stop and pause pause playback. Next and previous skip unless
 * no song is current or it is a smart playlist. Play keys are counted over 300 ms to tell a single
 * press from a double one. Media keys are ignored while the controller is loading, and with no
 * controller any intent opens AudioListActivity.
 */
package media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;

import app.media.info.EntityManager;
import app.player.BaseApplication.PlaybackController;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Play-key presses in the current 300 ms window. It is shared between onReceive and the
     * delayed runnable, which resets it to 0.
     */
    public int pressCount = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        final PlaybackController controller = RingtoneApplication.instance.controller;
        // Without a controller, the button opens AudioListActivity. FLAG_ACTIVITY_NEW_TASK is
        // needed when starting an activity from a receiver context.
        if (controller == null) {
            Intent start = new Intent(context, AudioListActivity.class);
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            controller.pauseIfPlaying();
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) && !controller.isLoading()) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only ACTION_DOWN counts, so the key-up of the same press is not counted again.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    // KEYCODE_HEADSETHOOK is the single button on wired headsets.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY /*126*/:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE /*85*/:
                        // one press toggles playback, a second press within 300 ms skips to the next track
                        this.pressCount++;
                        if (this.pressCount == 1) {
                            // Only the first press schedules the check; later presses just raise
                            // the count. The Handler posts to the calling thread's looper, which
                            // for a receiver is the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Three or more presses match neither branch and only reset
                                    // the count.
                                    if (pressCount == 1) {
                                        controller.playCurrent();
                                    } else if (pressCount == 2 && controller.getCurrentSong() != null && !EntityManager.getInstance().isSmartPlaylist(controller.getCurrentSong())) {
                                        controller.skipToNext();
                                    }
                                    pressCount = 0;
                                }
                            }, 300);
                            return;
                        }
                        return;
                    case KeyEvent.KEYCODE_MEDIA_STOP /*86*/:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE /*127*/:
                        // KEYCODE_MEDIA_STOP pauses rather than stopping playback.
                        controller.pauseIfPlaying();
                        return;
                    case KeyEvent.KEYCODE_MEDIA_NEXT /*87*/:
                        if (controller.getCurrentSong() != null && !EntityManager.getInstance().isSmartPlaylist(controller.getCurrentSong())) {
                            controller.skipToNext();
                            return;
                        }
                        return;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS /*88*/:
                        if (controller.getCurrentSong() != null && !EntityManager.getInstance().isSmartPlaylist(controller.getCurrentSong())) {
                            controller.skipToPrevious();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
