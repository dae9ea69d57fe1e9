/*
 * Dialog button handler that finishes the recording activity, whichever button index it receives.
 */
package app.ringtone;

import android.content.DialogInterface;

import com.mp3.music.player.invenio.ringtonemaker.RecordAudioActivity;

public class RecordFinishListener implements DialogInterface.OnClickListener
{
    public final RecordAudioActivity activity;

    public RecordFinishListener(RecordAudioActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
