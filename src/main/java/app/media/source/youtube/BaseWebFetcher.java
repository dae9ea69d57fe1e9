/*
 * Base for fetchers that resolve a RemoteTrack to a link. The constructor builds one
 * HttpConnection and gives it the source host's user agent, and subclasses implement resolve.
 * close disconnects and raises done so that late page callbacks stand down. Subclasses append
 * failure details to log, and describe prints that log after the mode number.
 */
package app.media.source.youtube;

import android.content.ContextWrapper;
import android.webkit.URLUtil;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

import app.media.info.RemoteTrack;
import app.locale.strings.HttpConnection;
import app.media.ui.AppConstants;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base for page fetchers: holds the HTTP connection, an append-only log read by describe, and the
 * done flag that close sets for late page callbacks.
 */
public abstract class BaseWebFetcher {
    public int mode;
    public String simpleName;
    public YTS.Strings source;
    public abstract String resolve(RemoteTrack request);
    public StringBuilder log = new StringBuilder();
    public boolean done = false;
    /**
     * 1800000 ms is 30 minutes.
     */
    public long expiryMillis = 1800000L;
    public final HttpConnection connection;
    public BaseWebFetcher(YTS.Strings source, int mode) {
        // Clears the shared static instance field before getInstance is asked for a connection
        // with the 100000 and 80000 arguments.
        HttpConnection.instance = null;
	    connection = HttpConnection.getInstance(100_000, 80_000);
        this.source = source;
        this.mode = mode;
        source.hosts.getUserAgent();
        RingtoneApplication app = RingtoneApplication.instance;
	    NeedPermissionActivity activity = app.activity;
        ContextWrapper wrapper = activity != null ? activity : app;
        getMode();
        StringDecryptor.getInstance().decrypt("WsVEKsFXKt0Xd9AVbxFUcsESANlXDNwBQdhQA1kCVgwGc1FV");
        wrapper.getResources().getString(R.string.error);
        simpleName = getClass().getSimpleName();
        connection.userAgent = source.hosts.getUserAgent();
    }

    public boolean isValidLink(RemoteTrack r) {
        return URLUtil.isValidUrl(r.artworkPath);
    }

    public String describe() {
	    // For example, mode 3 with log text "x" gives "3 : x".
	    return mode + " : " + log.toString();
    }

    public int getMode() {
	    return mode;
    }

    /**
     * Disconnects first and then sets done; the subclasses' onPageFinished reads done and injects
     * no script after close.
     */
    public void close() {
	    connection.disconnect();
        done = true;
    }

    /** Escapes a value for use inside a quoted JavaScript string literal. */
    static String escapeJs(String value) {
        // Backslashes are replaced first so that the backslashes added by the later replacements
        // are not doubled; for example, it's becomes it\'s. A null value becomes the text null
        // through String.valueOf.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Reads one byte at a time until it reads delim, which is consumed and not returned, or until
     * maxCount bytes are held. For example, a b c | with delim '|' gives "abc", and with maxCount
     * 2 it gives "ab" and leaves c unread. End of stream first returns null and drops the bytes
     * already read. maxCount must be at least 1.
     */
    public String readDelimited(InputStream is, char delim, int maxCount) throws IOException {
        byte[] rc = new byte[maxCount];
        int c, i = 0;
        while (true) {
            c = is.read();
            if (c == delim) {
                break;
            }
            if (c == -1) return null;
            rc[i++] = (byte) c;
            if (i == maxCount) break;
        }
        byte[] result = new byte[i];
        for (int f = 0; f < i; f++) result[f] = rc[f];
        // Decoded with the charset name held by AppConstants.
        return new String(result, AppConstants.getInstance().charsetName);
    }
}
