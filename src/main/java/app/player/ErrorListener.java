/*
 * Reports any MediaPlayer error to the launch activity's media callback as -1; returning false
 * makes MediaPlayer also invoke its completion listener.
 */
package app.player;

import android.media.MediaPlayer;

import com.mp3.music.player.invenio.LaunchActivity;

public class ErrorListener implements MediaPlayer.OnErrorListener {

    public final LaunchActivity activity;
    public ErrorListener(LaunchActivity launchActivity){
        activity = launchActivity;
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        activity.mediaCallback.onMediaResult(-1);
        return false;
    }
}
