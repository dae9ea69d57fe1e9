/*
 * Runnable posted to the UI thread that reports result code 0 with no data to the host, then
 * dismisses the dialog.
 */
package app.tagedit.cover;

public class DismissDialogTask implements Runnable {
    public final AlbumArtDialog dialog;

    public DismissDialogTask(AlbumArtDialog d) {
        dialog = d;
    }

    @Override
    public void run() {
        dialog.host.onCoverImagePicked(0, null);
        dialog.dialog.dismiss();
    }
}
