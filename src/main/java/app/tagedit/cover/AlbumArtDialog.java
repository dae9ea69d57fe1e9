/*
 * Builds a dialog that lets the user pick album art for the application's pending media entity and
 * hands the chosen image back to the PlaylistActivity through onCoverImagePicked. The constructor
 * inflates the layout, wires the Save and Cancel buttons, creates the dialog and starts a
 * CoverSearchTask on a new thread. That task later fills coverView, adapter and coverList on the
 * UI thread, or dismisses the dialog. Save scales the selected artwork to 500x500, writes it as a
 * JPEG into the app's private files directory and reports its file Uri with RESULT_OK. Cancel sets
 * the volatile cancelled flag and interrupts the loader thread.
 */
package app.tagedit.cover;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.media.info.MediaEntity;
import app.media.ui.ItunesSearcher;
import app.playback.ui.PlaylistActivity;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AlbumArtDialog {
    public PlaylistActivity host;
    public AlertDialog dialog;
    public Thread loaderThread;
    public ImageView coverView;
    public ProgressBar progressBar;
    public RecyclerView coverList;
    public CoverAdapter adapter;
    /**
     * Written on the UI thread by Cancel and read on the loader thread between downloads, which is
     * why it is volatile.
     */
    public volatile boolean cancelled = false;

    public AlbumArtDialog(final PlaylistActivity activity) {
        host = activity;
        MediaEntity entity = RingtoneApplication.instance.pendingEntity;
        // With no pending entity nothing is built: the host gets result code 0 with no data, and
        // dialog, loaderThread and the views stay null.
        if(entity == null) {
            activity.onCoverImagePicked(0, null);
            return;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.select_album_art_layout, null, false);

        coverView = view.findViewById(R.id.album_image);
        coverList = view.findViewById(R.id.image_list);
        progressBar = view.findViewById(R.id.progress_bar);

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        // attach the custom view to the dialog
        b.setView(view);
        b.setPositiveButton(activity.getString(R.string.button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // adapter is set only after the search kept at least one cover, so Save pressed
                // before that returns without reporting anything to the host.
                if(adapter == null) return;
                ItunesSearcher.SearchResult searchResult;
                // selected starts at 0, the same cover that the search task first shows in
                // coverView.
                searchResult = adapter.covers.get(adapter.selected);
                Bitmap artwork = searchResult.artwork;

                Uri uri;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = Bitmap.createScaledBitmap(artwork, 500, 500, true);
                    // The millisecond timestamp gives each save its own name; openFileOutput takes
                    // only that name and writes into getFilesDir, the same place the File points
                    // at.
                    File file = new File(host.getFilesDir(), "Image" + System.currentTimeMillis() + ".jpeg");
                    FileOutputStream fOut = host.openFileOutput(file.getName(), Context.MODE_PRIVATE);

                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }

                    String filePath = file.getAbsolutePath();
                    uri = Uri.fromFile(new File(filePath));
                } catch (Exception e) {
                    // Any failure while scaling or writing still reports RESULT_OK, but with a
                    // null data Uri.
                    uri = null;
                }

                activity.onCoverImagePicked(Activity.RESULT_OK, new Intent().setData(uri));
            }
        });
        b.setNegativeButton(activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing Cancel after the loader has finished sets nothing; CoverSearchTask
                // checks the flag before each download and again after its loop.
                if(loaderThread.isAlive()) {
                    cancelled = true;
                    loaderThread.interrupt();
                }
            }
        });

        dialog = b.create();

        loaderThread = new Thread(new CoverSearchTask(this, entity));
        loaderThread.start();
    }

    /**
     * Callable from the loader thread, because reporting to the host and dismissing the dialog
     * have to run on the UI thread.
     */
    public static void dismissOnUiThread(AlbumArtDialog artDialog) {
        artDialog.host.runOnUiThread(new DismissDialogTask(artDialog));
    }

    /**
     * Feeds the horizontal list of found covers; every item view uses this adapter as its click
     * listener.
     */
    public class CoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        public final ArrayList<ItunesSearcher.SearchResult> covers;
        public int selected = 0;

        public CoverAdapter(ArrayList<ItunesSearcher.SearchResult> list) {
            covers = list;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CoverViewHolder holder = (CoverViewHolder) viewHolder;
            ItunesSearcher.SearchResult item = covers.get(position);
            holder.image.setImageBitmap(item.artwork);
        }

        @Override
        public int getItemCount() {
            return covers.size();
        }

        @Override
        public void onClick(View v) {
            // Position of the clicked item view in coverList; clicking the already selected cover
            // changes nothing, while any other one becomes selected and is shown large.
            int position = coverList.getChildAdapterPosition(v);
            if(position != selected) {
                selected = position;
                ItunesSearcher.SearchResult result = covers.get(position);
                coverView.setImageBitmap(result.artwork);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_image_item, parent, false);
            view.setOnClickListener(this);
            return new CoverViewHolder(view);
        }

        public class CoverViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public CoverViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.image);
            }
        }
    }
}
