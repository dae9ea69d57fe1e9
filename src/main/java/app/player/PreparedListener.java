/*
 * Signals the launch activity's media callback with 1 once a MediaPlayer has finished preparing,
 * the counterpart of ErrorListener's -1.
 */
package app.player;

import android.media.MediaPlayer;

import com.mp3.music.player.invenio.LaunchActivity;

public class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final LaunchActivity activity;
    public PreparedListener(LaunchActivity launchActivity){
        activity = launchActivity;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        activity.mediaCallback.onMediaResult(1);
    }

}
