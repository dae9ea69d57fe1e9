/*
 * Resolves a share URI for one path on the thread it runs on, then on the UI thread closes the
 * controller's progress dialog and either opens a share chooser for that URI with the given MIME
 * type or shows an error toast.
 */
package app.explorer.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mp3.music.player.invenio.reborn.R;

import java.util.ArrayList;

/** Background runnable — gets a shareable URI and fires the share intent. */
public class ShareFileRunnable implements Runnable {

    public final FileBrowserController explorer;
    public final String path;
    public final String mimeType;

    public ShareFileRunnable(FileBrowserController explorer, String path, String mimeType) {
        this.explorer = explorer;
        this.path     = path;
        this.mimeType = mimeType;
    }

    @Override
    public void run() {
        String uri = null;
        try {
            // Any exception, or a null or empty list, leaves uri null, which leads to the error
            // toast.
            ArrayList<String> uris = explorer.browser.getShareUris(new String[]{path});
            if (uris != null && uris.size() != 0) {
                uri = uris.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A final copy is needed because uri is reassigned above and the inner Runnable can only
        // capture an effectively final variable.
        final String shareUri = uri;
        explorer.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog progressDialog = explorer.progressDialog;
                // If the controller no longer holds a progress dialog, the result is dropped with
                // neither chooser nor toast.
                if (progressDialog == null) return;
                progressDialog.dismiss();
                explorer.progressDialog = null;

                if (shareUri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType(mimeType);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareUri));

                    Intent share = Intent.createChooser(
                            intent,
                            explorer.activity.getString(R.string.drdown_menu_item_share));
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    explorer.activity.startActivity(share);
                } else {
                    Toast.makeText(
                            explorer.activity,
                            explorer.activity.getResources().getString(R.string.error_open_file),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
