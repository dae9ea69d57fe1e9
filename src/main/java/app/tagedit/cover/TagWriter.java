/*
 * Base for tag readers and writers: subclasses implement the read and get methods, writeTags and
 * the id lookups, while this class supplies shared steps. setDataSource delegates to findTrackId,
 * and getArtwork to readCover. updateTrackTags copies an edited album, artist and title into the
 * in-memory library track for a path, notifies a player wrapper class by reflection when that
 * class can be loaded, and asks the media scanner to rescan the file. writeTrack writes a track's
 * path, album, artist and title through writeTags, with empty strings for the other text fields
 * and a null cover.
 */
package app.tagedit.cover;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import app.media.info.MediaTrack;
import app.media.ui.MediaFileUtils;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.lang.reflect.Method;

public abstract class TagWriter {
    /**
     * Shown in a tag field whose value could not be read.
     */
    public static final String TAG_ERROR_MESSAGE = "Can't read field";

    /**
     * Accumulates progress text; writeTrack appends its marker here before writing.
     */
    public StringBuilder log;

    public TagWriter() {
        getClass().getSimpleName();
        log = new StringBuilder();
        // The subclasses read and write covers as AndroidArtwork, which the tag library makes only
        // in its Android mode.
        org.jaudiotagger.tag.TagOptionSingleton.getInstance().setAndroid(true);
    }

    public abstract String readAlbum() throws Exception;

    public abstract String readTrackNumber() throws Exception;

    public abstract String readTitle() throws Exception;

    public abstract String readYear() throws Exception;

    public abstract String readGenre() throws Exception;

    public abstract String readComposer() throws Exception;

    public abstract String readComment() throws Exception;

    public abstract Bitmap readCover(String filePath) throws Exception;

    public abstract String readLyrics() throws Exception;

    public abstract String getAlbum() throws Exception;

    public abstract String getArtist() throws Exception;

    /**
     * Loads the tags of the file at path; getAlbum, getArtist and getArtwork then read them.
     */
    public void setDataSource(String path) {
        findTrackId(path);
    }

    /**
     * The parameter is passed straight to readCover as its file path.
     */
    public Bitmap getArtwork(String title) throws Exception {
        return readCover(title);
    }

    public abstract int writeTags(String filePath, String album, String artist, String composer, String title, String trackNum, String year, String genre, Bitmap cover) throws Exception;

    public abstract int findTrackId(String filepath);

    public abstract int findAlbumId(String filepath);

    public void updateTrackTags(String filepath, String album, String artist, String title) {
        MediaTrack track = RingtoneApplication.instance.library.findTrackByPath(filepath);
        if(track != null) {
            // albumId is rehashed only when the album text changes, whereas artistId is recomputed
            // on every call.
            if (!track.sourceId.equals(album)) {
                track.sourceId = album;
                track.albumId = MediaFileUtils.hashPath(album);
            }
            track.artist = artist;
            track.artistId = MediaFileUtils.hashPath(artist);
            track.setTitle(title);

            // notify the player through reflection, if its wrapper class is present
            try {
                // Any failure to load, construct or invoke the wrapper is swallowed, so the
                // library update and the rescan still happen.
                Class<?> aCls = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                Object object = aCls.newInstance();
                Method method = aCls.getDeclaredMethod("updateTrack", MediaTrack.class);
                method.invoke(object, track);
            } catch (Exception ignored) {
            }

            // With null MIME types and a null callback, the scan runs without reporting back.
            MediaScannerConnection.scanFile(RingtoneApplication.instance, new String[]{filepath}, null, null);
        }
    }

    /**
     * Final, so subclasses cannot change this mapping; it returns whatever writeTags returns.
     */
    public final int writeTrack(MediaTrack track) throws Exception {
        log.append("stch: ");
        return writeTags(
                track.data,
                track.sourceId,
                track.artist,
                "",
                track.title,
                "",
                "",
                "",
                null
        );
    }
}
