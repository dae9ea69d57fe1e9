/*
 * Common state for playable tracks: album and artist ids and names, length in milliseconds, a
 * source id and a weakly held artwork bitmap. dateModified and bitrate start at -3 until a
 * subclass reads them. Subclasses supply the artwork URI and display name. copyTo lets their
 * cloneEntity copies carry these fields over, and toString prints them in a fixed layout.
 */
package app.media.info;

import android.graphics.Bitmap;
import android.net.Uri;

import app.media.ui.AppConstants;

import common.text.PathBuilder;

import java.lang.ref.WeakReference;

public abstract class MediaTrack extends MediaEntity {
    public long albumId;
    public long artistId;
    public long durationMs;
    public String album;
    public String artist;
    public String sourceId;
    /**
     * Transient and weak, so the bitmap is left out of Java serialization and can be reclaimed
     * once nothing else holds it.
     */
    public transient WeakReference<Bitmap> artworkCache;
    public int playState = -1;
    public String sortKey = AppConstants.getInstance().mp3Extension;
    public long dateModified = -3;
    public long bitrate = -3;
    public int selectedIndex = -1;

    public abstract Uri getArtworkUri(boolean z);

    public abstract String getDisplayName();

    public MediaTrack(long id, String title, String data) {
        super(id, title, data);
    }

    public MediaTrack(String key, String title, String data) {
        super(key, title, data);
    }

    /**
     * Does nothing here; RemoteTrack overrides it.
     */
    public void release() {
    }

    /**
     * playState, sortKey, selectedIndex and the artwork cache are not copied, so the target keeps
     * its own values.
     */
    public void copyTo(MediaTrack track) {
        super.copyTo(track);
        track.albumId = this.albumId;
        track.artistId = this.artistId;
        track.durationMs = this.durationMs;
        track.album = this.album;
        track.artist = this.artist;
        track.sourceId = this.sourceId;
        track.duration = this.duration;
        track.dateModified = this.dateModified;
        track.bitrate = this.bitrate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\n ");
        sb.append(getDisplayName());
        sb.append("\nalbumId");
        sb.append(this.separator);
        sb.append(this.albumId);
        sb.append("   ");
        sb.append("artistId");
        sb.append(this.separator);
        sb.append(this.artistId);
        sb.append("   ");
        sb.append("artist");
        sb.append(this.separator);
        PathBuilder.appendField(sb, this.artist, "   ", "album");
        sb.append(this.separator);
        PathBuilder.appendField(sb, this.sourceId, "   ", "id");
        return sb.append(this.separator).append(this.id).toString();
    }

    @Override
    public MediaTrack cloneEntity() {
        // Returns this instance, not a copy. UriTrack does not override it, so copying or
        // cloning a UriTrack gives back the same object.
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneEntity();
    }
}
