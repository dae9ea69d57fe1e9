/*
 * A track of type 100 whose artwork URI and display name are stored values given by the caller,
 * not derived from the track.
 */
package app.media.info;

import android.net.Uri;

public class UriTrack extends MediaTrack {
    public Uri artworkUri;
    public String displayName;

    @Override
    public Uri getArtworkUri(boolean z) {
        return this.artworkUri;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    public UriTrack(long _id, String _title, String _data, String _displayName) {
        super(_id, _title, _data);
        this.type = 100;
        this.displayName = _displayName;
    }
}
