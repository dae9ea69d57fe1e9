/*
 * Opens the audio converter screen from a dialog button, passing the stored file paths as the
 * "paths" string-list extra and launching it through the given PlaylistActivity.
 */
package app.playback.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.mp3.music.player.invenio.audioconverter.AudioConverterActivity;

import java.util.ArrayList;

public class ConvertDialogClickListener implements DialogInterface.OnClickListener {
    public final PlaylistActivity activity;
    public final ArrayList paths;

    public ConvertDialogClickListener(PlaylistActivity activity, ArrayList paths) {
        this.activity = activity;
        this.paths = paths;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, AudioConverterActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        // The result returns under request code 66, and the `which` argument is ignored, so any
        // button of the dialog starts the converter.
        activity.startActivityForResult(intent, 66);
    }
}
