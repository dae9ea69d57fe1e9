/*
 * Background job for AlbumArtDialog. It takes the first library track matching the dialog's
 * entity, builds a query from its sourceId and artist, and downloads artwork for the search
 * results. Kept results are handed over on the UI thread, which shows the first cover, installs a
 * CoverAdapter in a horizontal list, hides the progress bar and shows the Save button. An empty
 * query, no results, nothing kept after downloading, or any exception dismisses the dialog through
 * dismissOnUiThread. If cancelled is seen, the task stops without touching the dialog.
 */
package app.tagedit.cover;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.dialog.EntityList;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.ui.ItunesSearcher;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class CoverSearchTask implements Runnable {
    public final MediaEntity source;
    public final AlbumArtDialog dialog;

    public CoverSearchTask(AlbumArtDialog dialog, MediaEntity source) {
        this.dialog = dialog;
        this.source = source;
    }

    @Override
    public void run() {
        final ArrayList<ItunesSearcher.SearchResult> results;
        try {
            RingtoneApplication application = RingtoneApplication.instance;

            EntityList<MediaTrack> tracks = application.library.getMatchingTracks(source);
            // A failure here, as anywhere in this block, falls to the catch that dismisses the
            // dialog.
            MediaTrack track = tracks.get(0);

            // Example: sourceId "Blue" and artist "<unknown>" give "Blue " with its trailing
            // space; when both are "<unknown>" the query is "" and the dialog is dismissed.
            String query = (track.sourceId.equals("<unknown>") ? "" : track.sourceId + " ")
                    + (!track.artist.equals("<unknown>") ? track.artist : "");
            if(query.isEmpty()) {
                AlbumArtDialog.dismissOnUiThread(dialog);
                return;
            }

            ItunesSearcher searcher = new ItunesSearcher();
            results = searcher.search(query);

            if(results.size() > 0) {
                int counter = 0;
                Iterator<ItunesSearcher.SearchResult> iterator = results.iterator();
                while (iterator.hasNext()) {
                    // Even-numbered results (2nd, 4th, ...) are removed after their image is
                    // fetched. Odd ones stay only if decoding gave a bitmap. If the download
                    // throws, the item is removed from the list as well.
                    ++counter;
                    // Checked only before the next download, so a Cancel pressed during a download
                    // takes effect once that download returns.
                    if(dialog.cancelled) break;
                    try {
                        ItunesSearcher.SearchResult item = iterator.next();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap;
                        try (InputStream stream = new URL(item.artworkUrl).openStream()) {
                            bitmap = BitmapFactory.decodeStream(stream, null, options);
                        }
                        // every second result is dropped
                        if(counter % 2 == 0) {
                            iterator.remove();
                            continue;
                        }
                        if(bitmap != null) {
                            item.artwork = bitmap;
                        } else {
                            iterator.remove();
                        }
                    } catch (Exception ignored) {
                        iterator.remove();
                    }
                }
                // After cancellation the task returns without touching the dialog, which its
                // Cancel button has already closed.
                if(dialog.cancelled) return;
                if(results.size() > 0) {
                    // View changes must happen on the main thread; results is final so this
                    // Runnable can read it.
                    dialog.host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.coverView.setImageBitmap(results.get(0).artwork);
                            dialog.adapter = dialog.new CoverAdapter(results);

                            // Orientation 0 is LinearLayoutManager's horizontal constant, with
                            // items not reversed.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dialog.host, 0, false);

                            dialog.coverList.setLayoutManager(linearLayoutManager);
                            dialog.coverList.setAdapter(dialog.adapter);
                            dialog.progressBar.setVisibility(View.GONE);

                            // The Save button is shown only now that adapter exists, which its
                            // click handler relies on.
                            dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    AlbumArtDialog.dismissOnUiThread(dialog);
                }
            } else {
                AlbumArtDialog.dismissOnUiThread(dialog);
            }
        } catch (Exception e) {
            AlbumArtDialog.dismissOnUiThread(dialog);
        }
    }

}
