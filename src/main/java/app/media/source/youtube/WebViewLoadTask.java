/*
 * Loads a track's prepared page into the resolver's shared WebView, creating the page loader and
 * the WebView on first use and reusing them afterwards. When owner.ready is set, the page body is
 * served through a new MediaServer and the WebView loads that server's URL. Otherwise the body is
 * loaded straight from memory. Android requires WebView calls on the UI thread, so run must
 * execute there.
 */
package app.media.source.youtube;

import android.net.Uri;
import android.webkit.WebView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.StringDecryptor;

import app.localserver.MediaServer;
import app.media.info.RemoteTrack;
import app.media.ui.AppConstants;

import java.io.File;

public class WebViewLoadTask implements Runnable {

    public final MusicStreamResolver owner;
    public final RemoteTrack track;
    public final String label;

    public WebViewLoadTask(MusicStreamResolver owner, RemoteTrack track, String label) {
        this.owner = owner;
        this.track = track;
        this.label = label;
    }

    @Override
    public void run() {

        if (owner.webLoader == null) {
            owner.webLoader = owner.new WebPageLoader();
        }
        // The track is replaced on each run, so the reused loader works on the latest request.
        owner.webLoader.track = track;
        try {
            if (owner.webLoader.webView == null) {
                owner.webLoader.webView = new WebView(RingtoneApplication.instance);
                owner.webLoader.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                owner.webLoader.webView.getSettings().setJavaScriptEnabled(true);
                owner.webLoader.webView.getSettings().setAllowFileAccess(true);
                owner.webLoader.webView.getSettings().setBlockNetworkImage(true);
                owner.webLoader.webView.getSettings().setGeolocationEnabled(false);

                owner.webLoader.webView.setWebChromeClient(owner.webLoader.chromeClient);
                owner.webLoader.webView.setWebViewClient(owner.webLoader.pageClient);
            }
            owner.log2 += StringDecryptor.getInstance().decrypt("ExFRWNFBKxUXYxVUbZ1WYMBSMRQVDNAUQdEEAtxVA9AHdpQB") + owner.ready + StringDecryptor.getInstance().decrypt("Us1RdZAXBtkXelVUbxACPpESJBgWDNgBIAEEAxhUHlwHaxlW");
            if (owner.ready) {
                // The previous server is stopped before its reference is overwritten, so it is not
                // left running unreferenced.
                if (owner.extractor != null) {
                    owner.extractor.stop();
                }
                owner.extractor = new MediaServer(owner.pageBody);
                String dir = owner.cacheDir + owner.keys.sourceType;
                owner.extractor.isCached = owner.keys.isCached;
                owner.extractor.artworkPath = owner.keys.artworkPath;
                owner.extractor.remoteUrl = owner.keys.remoteUrl;
                owner.extractor.rootDir = new File(dir);
                Uri uri = owner.extractor.getUrl();
                owner.webLoader.webView.loadUrl(uri.toString());
            } else {
                // The file URI of this source type's cache directory becomes the base URL, so
                // relative references in the page resolve against that directory.
                String basePlacer = AppConstants.getInstance().fileUriPrefix + owner.cacheDir + owner.keys.sourceType;
                owner.webLoader.webView.loadDataWithBaseURL(basePlacer, owner.pageBody, owner.settings.mimeType, AppConstants.getInstance().charsetName, null);
            }
            // Set only after a load call returns normally. An exception is printed and leaves
            // loading unchanged.
            owner.webLoader.loading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
