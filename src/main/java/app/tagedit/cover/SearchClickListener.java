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
        // The artist and the title join the query only if non-blank, not containing "unknown"
        // and not the read-error text. If only the title qualifies, the query starts with a
        // space.
        if(!activity.artist.trim().isEmpty() &&
                !activity.artist.contains("unknown") &&
                !activity.artist.equals("Can't read field")) {
            query += activity.artist;
        }

        if(!activity.title.trim().isEmpty() &&
                !activity.title.contains("unknown") &&
                !activity.title.equals("Can't read field")) {
            query += " " + activity.title;
        }

        // An empty query shows an error instead of starting the fetch thread.
        if(query.isEmpty()) {
            activity.showEmptyQueryError();
        } else {
            activity.showTitledProgressDialog(activity.getString(R.string.progress_dialog_loading));
            new Thread(new CoverFetchTask(activity, query)).start();
        }
    }
}
