/*
 * When playback of a recording ends, sets the activity's record state to 4 unless it is already 3,
 * then refreshes the button icon.
 */
package app.ringtone;

import android.media.MediaPlayer;

import com.mp3.music.player.invenio.ringtonemaker.RecordAudioActivity;

public class RecordCompletionListener implements MediaPlayer.OnCompletionListener {

    public final RecordAudioActivity activity;

    public RecordCompletionListener(RecordAudioActivity activity){
        this.activity=activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.recordState = (activity.recordState == 3) ? 3 : 4;
        activity.updateButtonIcon();
    }
}
