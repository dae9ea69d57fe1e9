/*
 * Runs on a worker thread to search ItunesSearcher for the query, download and decode each
 * result's artwork, and store the decoded results in the tag editor's searchResults. It then posts
 * TagEditorActivity.showSearchResults to the UI thread. SearchClickListener starts it on a new
 * thread after showing a progress dialog.
 */
package app.tagedit.cover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.media.ui.ItunesSearcher;

import com.mp3.music.player.invenio.tageditor.TagEditorActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CoverFetchTask implements Runnable {
    public final TagEditorActivity activity;
    public final String query;

    public CoverFetchTask(TagEditorActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        // Blocking network call, which is why this task runs off the UI thread; if it throws, run
        // ends without posting anything.
        ArrayList<ItunesSearcher.SearchResult> results = new ItunesSearcher().search(query);

        if (results.size() > 0) {
            // searchResults is replaced only when the search found something; otherwise the earlier
            // list stays. Results whose download throws or decodes to null are skipped.
            activity.searchResults = new ArrayList<>();
            for (ItunesSearcher.SearchResult item : results) {
                try (InputStream in = new URL(item.artworkUrl).openStream()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    if (bitmap != null) {
                        item.artwork = bitmap;
                        activity.searchResults.add(item);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Posted whenever the search returned, so the UI step runs whether searchResults was
        // replaced or left as before.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TagEditorActivity.showSearchResults(activity);
            }
        });
    }
}
