/*
 * A track of type 5 from a remote source, keyed by its remote URL, with sourceType choosing
 * source-specific behaviour. getDisplayName picks a playable location: the stored stream path
 * first, then a readable cached file over 8000 bytes, then artworkPath. Titles pass through
 * EntityManager's file-name sanitizer both on construction and in setTitle.
 */
package app.media.info;

import android.net.Uri;

import app.media.ui.AppConstants;

import app.locale.strings.LocalizedStrings;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.io.File;

public class RemoteTrack extends MediaTrack {
    public String streamPath;
    public String remoteAlbumArt;
    public boolean isCached;
    public String artworkPath;
    public String remoteUrl;
    public int cacheLevel = 5;
    public int sourceType;
    /** Download attempts of this track; DownloadNotifier releases it on a 402 at the first one. */
    public int attempts;

    @Override
    public void release() {
        if (this.sourceType == 4) {
            // Only source type 4 forgets artworkPath here; other types keep every field.
            this.artworkPath = null;
        }
    }

    @Override
    public String getDisplayName() {
        if (this.streamPath != null) {
            return this.streamPath;
        }
        // The cached file is named after the key, inside the cachedMediaPath folder of the app's
        // external files directory.
        File file = new File(new StringBuilder(RingtoneApplication.instance.getExternalFilesDir(null).getAbsolutePath()).append(AppConstants.getInstance().cachedMediaPath).append(this.key).toString());
        // A file of 8000 bytes or less is treated as unusable.
        if (file.exists() && file.canRead() && file.length() > 8000) {
            return file.getAbsolutePath();
        }
        return this.artworkPath != null ? this.artworkPath : null;
    }

    /**
     * Reads streamPath, the same field getDisplayName checks first.
     */
    public String getCachedArt() {
        return this.streamPath;
    }

    @Override
    public String getKey() {
        // Falls back to a fixed key, so all remote tracks without a URL share one key.
        return this.remoteUrl == null ? "remote_track" : this.remoteUrl;
    }

    @Override
    public Uri getArtworkUri(boolean needsHqBitmap) {
        // Art is given only for URLs starting with the localized prefix. For source type 3, a
        // high-quality request swaps 150.jpg for 600.jpg, so cover150.jpg becomes cover600.jpg.
        return (this.remoteUrl == null || !this.remoteUrl.startsWith(LocalizedStrings.getInstance().prefix)) ? null : Uri.parse((!needsHqBitmap || this.sourceType != 3) ? this.remoteUrl : this.remoteUrl.replaceAll("150.jpg", "600.jpg"));
    }

    @Override
    public String getImageName() {
        // Adds the identity hash, so two objects with the same base name get different image
        // names, a clone and its source included.
        return super.getImageName() + System.identityHashCode(this);
    }

    public int getSourceType() {
        return this.sourceType;
    }

    @Override
    public void setTitle(String str) {
        this.title = EntityManager.getInstance().sanitizeFileName(str);
    }

    public RemoteTrack(int _sourceType) {
        super(-3, "<unknown>", null);
        this.type = 5;
        // playState 1: MusicService plays the track from the web (directly, through its stream
        // proxy, or from the cached file).
        this.playState = 1;
        this.sourceType = _sourceType;
    }

    public void setCachedArt(String str) {
        this.streamPath = str;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneEntity();
    }

    @Override
    public RemoteTrack cloneEntity() {
        // Only the fields listed here and what copyTo covers are carried over; attempts is not set
        // here.
        RemoteTrack remoteTrack = new RemoteTrack(this.sourceType, this.key, this.title, this.data);
        remoteTrack.isCached = this.isCached;
        remoteTrack.artworkPath = this.artworkPath;
        remoteTrack.remoteUrl = this.remoteUrl;
        remoteTrack.streamPath = this.streamPath;
        remoteTrack.cacheLevel = this.cacheLevel;
        remoteTrack.remoteAlbumArt = this.remoteAlbumArt;
        copyTo(remoteTrack);
        return remoteTrack;
    }

    public RemoteTrack(int _sourceType, String _key, String _title, String _data) {
        super(_key, _title, _data);
        // The sanitized title replaces the one the superclass stored.
        this.title = EntityManager.getInstance().sanitizeFileName(_title);
        this.sourceType = _sourceType;
        this.type = 5;
        this.playState = 1;
    }
}
