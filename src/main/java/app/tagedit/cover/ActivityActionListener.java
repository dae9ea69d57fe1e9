/*
 * Dialog button listener that passes the tag editor activity to qd.a whenever a button it is
 * attached to is clicked, whichever button that is.
 */
package app.tagedit.cover;

import android.content.DialogInterface;

import com.mp3.music.player.invenio.tageditor.TagEditorActivity;

import d.g.b.a.g.a.qd;

public class ActivityActionListener implements DialogInterface.OnClickListener {
    public final TagEditorActivity activity;

    public ActivityActionListener(TagEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        qd.a(activity);
    }
}
