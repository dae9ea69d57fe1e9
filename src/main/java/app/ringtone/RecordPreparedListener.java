/*
 * Starts playback as soon as preparation completes. It then sets record state 2 and refreshes the
 * button icon to match.
 */
package app.ringtone;

import android.media.MediaPlayer;

import com.mp3.music.player.invenio.ringtonemaker.RecordAudioActivity;

public class RecordPreparedListener implements  MediaPlayer.OnPreparedListener{

    public final RecordAudioActivity activity;

    public RecordPreparedListener(RecordAudioActivity activity){
        this.activity=activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        activity.recordState = 2;
        activity.updateButtonIcon();
    }
}
