/*
 * Handles a playback error on a recording: it warns the user, sets record state 3, refreshes the
 * icon and deletes the recording. Returning true marks the error as handled, so MediaPlayer does
 * not also call the completion listener.
 */
package app.ringtone;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.mp3.music.player.invenio.ringtonemaker.RecordAudioActivity;

public class RecordErrorListener implements MediaPlayer.OnErrorListener{

    public final RecordAudioActivity activity;

    public RecordErrorListener(RecordAudioActivity activity){
        this.activity=activity;
    }

    @Override
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        Toast.makeText(activity, "Recorded sound is corrupted", Toast.LENGTH_LONG).show();
        activity.recordState = 3;
        activity.updateButtonIcon();
        activity.deleteRecording();
        return true;
    }
}
