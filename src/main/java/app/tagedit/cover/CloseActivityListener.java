/*
 * Dialog button listener that dismisses the dialog and then finishes the tag editor activity,
 * whichever button was clicked.
 */
package app.tagedit.cover;

import android.content.DialogInterface;

import com.mp3.music.player.invenio.tageditor.TagEditorActivity;

public class CloseActivityListener implements DialogInterface.OnClickListener {
    public final TagEditorActivity activity;

    public CloseActivityListener(TagEditorActivity activiy) {
        this.activity = activiy;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
