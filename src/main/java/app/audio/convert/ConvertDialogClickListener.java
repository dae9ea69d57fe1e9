package app.audio.convert;

import android.content.DialogInterface;

import com.mp3.music.player.invenio.audioconverter.AudioConverterActivity;

/**
 * Dialog listener that scans the activity's remaining selection again, whichever button was pressed.
 */
public class ConvertDialogClickListener implements DialogInterface.OnClickListener {
    public final AudioConverterActivity activity;

    public ConvertDialogClickListener(AudioConverterActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AudioConverterActivity.startFileScan(this.activity);
    }
}
