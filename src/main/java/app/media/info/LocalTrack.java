/*
 * A local-file track of type 3, built either from an id, title and path or from one record of the
 * native scanner. getDuration fills the inherited duration field lazily with the file's size in
 * bytes. The same call sets dateModified and derives bitrate from durationMs. Album art is looked
 * up in the media album-art table by albumId.
 */
package app.media.info;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import app.media.ui.MediaFileUtils;

import app.locale.strings.LocalizedStrings;

import java.io.File;

public class LocalTrack extends MediaTrack {

    public int rating = 0;
    public String lyrics = null;
    public int playCount = -1;
    public int queuePosition = -1;
    public String genre = null;
    /** The file name kept in the library table (_display_name). */
    public String displayName = null;

    public LocalTrack(long _id, String _title, String _data) {
        super(_id, _title, _data);
        this.type = 3;
    }

    @Override
    public Uri getArtworkUri(boolean hqNeeded) {
        return albumId > 0 ? ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId) : null;
    }

    @Override
    public long getDuration() {
        // -3 marks a value not yet read, as dateModified and bitrate also start at -3 in
        // MediaTrack. Once it is filled, later calls return the stored value without touching the
        // file. A missing file keeps -3, so the next call checks again.
        if (duration == -3) {
            File file = new File(data);
            if (file.exists()) {
                duration = file.length();
                dateModified = file.lastModified();
                if (durationMs > 0) {
                    // Bits per millisecond equal kilobits per second: 4,194,304 bytes over
                    // 4,096 ms gives 8,192.
                    bitrate = (duration * 8L) / durationMs;
                }
            }
        }
        return duration;
    }

    @Override
    public String getDisplayName() {
        return MediaFileUtils.getMediaUri(this).toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneEntity();
    }

    @Override
    public LocalTrack cloneEntity() {
        // MediaTrack.copyTo does not copy the LocalTrack fields declared above, so lyrics is added
        // here by hand.
        LocalTrack track = new LocalTrack(id, title, data);
        copyTo(track);
        track.lyrics = lyrics;
        return track;
    }

    /**
     * Expects path, title, artist, album (kept as source id) and duration in ms, joined by
     * "__,__", as the native scanner returns each record. split drops
     * trailing empty fields, so a record that is too short throws.
     */
    public LocalTrack(String serialized) throws Exception {
        // The id stays -3; the title and path are set from the record below.
        super(-3, null, null);
        String[] parts = serialized.split("__,__");
        this.data = parts[0];
        this.title = parts[1];
        if (this.title.isEmpty() || this.title.equals(MediaStore.UNKNOWN_STRING)) {
            try {
                // Falls back to the file name without its extension, split on the localized
                // separator text. A name with no dot makes lastIndexOf return -1 and substring
                // throw, which leaves the unknown string as the title.
                String[] names = this.data.split(LocalizedStrings.getInstance().text08);
                String fullName = names[names.length - 1];
                this.title = fullName.substring(0, fullName.lastIndexOf("."));
            } catch (Exception e) {
                this.title = MediaStore.UNKNOWN_STRING;
            }
        }
        this.artist = !parts[2].isEmpty() ? parts[2] : MediaStore.UNKNOWN_STRING;
        this.sourceId = !parts[3].isEmpty() ? parts[3] : MediaStore.UNKNOWN_STRING;
        this.artistId = MediaFileUtils.hashPath(this.artist);
        this.albumId = MediaFileUtils.hashPath(this.sourceId);
        try {
            // A missing or non-numeric fifth field is reported as "Invalid duration". album and
            // type are set only when parsing succeeds.
            this.durationMs = Long.parseLong(parts[4]);
            this.album = this.sourceId;
            this.type = 3;
        } catch (Exception e2) {
            throw new Exception("Invalid duration");
        }
    }
}
