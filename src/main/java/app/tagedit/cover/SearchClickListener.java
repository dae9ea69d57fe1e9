package app.tagedit.cover;

import android.content.DialogInterface;

import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.tageditor.TagEditorActivity;

public class SearchClickListener implements DialogInterface.OnClickListener {
    public final TagEditorActivity activity;

    public SearchClickListener(TagEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String query = "";
        // Each field joins the query only if it is non-blank, does not contain "unknown" and is
        // not the read-error text. If only the second field qualifies, the query starts with a
        // space.
        if(!activity.firstField.trim().isEmpty() &&
                !activity.firstField.contains("unknown") &&
                !activity.firstField.equals("Can't read field")) {
            query += activity.firstField;
        }

        if(!activity.secondField.trim().isEmpty() &&
                !activity.secondField.contains("unknown") &&
                !activity.secondField.equals("Can't read field")) {
            query += " " + activity.secondField;
        }

        // An empty query shows an error instead of starting the fetch thread.
        if(query.isEmpty()) {
            activity.showEmptyQueryError();
        } else {
            activity.showProgressMessage(activity.getString(R.string.progress_dialog_loading));
            new Thread(new CoverFetchTask(activity, query)).start();
        }
    }
}
