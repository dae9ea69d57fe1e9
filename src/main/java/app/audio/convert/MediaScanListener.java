/*
 * Scan-completion listener with an empty body; the manager argument is not kept, so completed
 * scans trigger nothing.
 */
package app.audio.convert;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public MediaScanListener(ConverterManager ctx) {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

    }
}
