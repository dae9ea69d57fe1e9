/*
 * Defines the shared contract for a remote music source. Subclasses supply cookie handling,
 * cancellation, availability, an id and a search that returns remote tracks. The filter, tag,
 * category, URL and request-code hooks default to empty or neutral results. Callers set the public
 * per-source fields directly.
 */
package app.media.source;

import android.content.Context;

import app.dialog.EntityList;
import app.locale.strings.HttpConnection;
import app.media.info.MediaTrack;
import app.media.info.RemoteTrack;

import java.io.IOException;

public abstract class MusicSource {

    public  String token = null, displayName, searchUrl;
    public  HttpConnection connection;

    public  int sourceIndex = -1;

    public MusicSource() {
        getClass().getSimpleName();
    }

    public abstract void setCookie(String cookie, int sourceIndex);

    public abstract void cancel();

    public abstract boolean isAvailable();

    public abstract int getSourceId();

    public abstract EntityList<RemoteTrack> search() throws IOException;

    public String[] getFilters(Context context) {
        return new String[] {};
    }

    /**
     * Returns an empty array rather than null, so callers can iterate without a check.
     */
    public String[] getTagsByType(Context context, int searchType) {
        return new String[0];
    }

    public String[] getCategories(Context context) {
        return new String[0];
    }

    public String buildUrl(MediaTrack track, int code) {
        return null;
    }

    public int getRequestCode(int sourceIndex) {
        return 0;
    }

}
