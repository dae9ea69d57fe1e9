/*
 * Dialog button handler that puts the integer extra "EOAE" = 1 into the intent given at
 * construction and then finishes the recording activity. The intent is changed in place, not
 * copied.
 */
package app.ringtone;

import android.content.DialogInterface;
import android.content.Intent;

import com.mp3.music.player.invenio.ringtonemaker.RecordAudioActivity;

public class RecordSaveListener implements DialogInterface.OnClickListener{

    public final RecordAudioActivity activity;
    public final Intent intent;

    public RecordSaveListener(RecordAudioActivity activity, Intent intent){
        this.activity=activity;
        this.intent=intent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        intent.putExtra("EOAE", 1);
        activity.finish();
    }
}
