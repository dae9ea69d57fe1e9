/*
 * Dialog button handler for leaving the audio editor. Whichever button index it gets, it closes
 * the dialog first and then finishes the activity it was given at construction.
 */
package app.ringtone;

import android.content.DialogInterface;

import com.mp3.music.player.invenio.ringtonemaker.AudioEditorActivity;

public class AudioEditorExitListener implements DialogInterface.OnClickListener{

    public final AudioEditorActivity activity;

    public AudioEditorExitListener(AudioEditorActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

}
