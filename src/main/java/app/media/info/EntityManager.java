/*
 * Shared helper for library entities, reached through a lazily created single instance. It
 * classifies entities by type code, picks a placeholder name per type, checks whether an entity's
 * files can be written, cleans titles into file names and builds numeric ids from a parent tag.
 * deleteTrack removes a track's file and its media store row, then lowers the child counts and
 * durations on the library's artist, album and folder lists. getTracks loads an entity's tracks
 * and runs each one through deleteTrack, keeping the tracks it returns.
 */
package app.media.info;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import app.locale.strings.LocalizedStrings;
import app.media.ui.MediaFileUtils;
import app.playback.ui.PlaylistActivity;
import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.dialog.MusicDatabase;
import app.dialog.TrackLoader;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class EntityManager extends MediaBase {

    public static EntityManager instance;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static EntityManager getInstance() {

        if (instance == null) {
            instance = new EntityManager();
        }

        return instance;
    }

    public boolean isSpecialType(MediaTrack entity) {
        return entity.type == 5;
    }

    public boolean isPlaylist(MediaEntity entity) {
        return entity.type == 4;
    }

    public boolean isSmartPlaylist(MediaEntity entity) {
        return entity.type == 100;
    }

    public boolean isFolder(MediaEntity entity) {
        return entity.type == 1;
    }

    /**
     * Maps the type code to a string resource. Any code without its own case, such as 5 or 100,
     * falls back to the track placeholder.
     */
    public String getPlaceholderName(PlaylistActivity activity, MediaEntity entity) {

        Resources resources = activity.getResources();

        switch (entity.type) {

            case 3:
                return resources.getString(R.string.placeholder_track);

            case 0:
                return resources.getString(R.string.placeholder_album);

            case 2:
                return resources.getString(R.string.placeholder_artist);

            case 4:
                return resources.getString(R.string.placeholder_playlist);

            case 1:
                return resources.getString(R.string.placeholder_folder);

            default:
                return resources.getString(R.string.placeholder_track);
        }
    }

    /**
     * Tracks and folders check their own path and playlists return true. Albums and artists need
     * every loaded track to be writable, and any other type yields false.
     */
    public boolean isAvailable(MediaEntity mediaEntity) {

        switch (mediaEntity.type) {

            case 3:

                return MediaFileUtils.canWriteDirectory(mediaEntity.data);

            case 4:
                return true;

            case 0:
            case 2:

                // every track of the album or artist has to be writable
                boolean can = true;
                // An album or artist with no tracks leaves can true. The loop does not stop at the
                // first failure, so every track path is checked.
                ArrayList<MediaTrack> tracks = RingtoneApplication.instance.library.loadTracks(mediaEntity, null);
                for (MediaTrack item : tracks) {
                    if (!MediaFileUtils.canWriteDirectory(item.data)) {
                        can = false;
                    }
                }
                return can;

            case 1:
                return MediaFileUtils.canWriteDirectory(mediaEntity.data);
        }

        return false;
    }

    /**
     * Null gives "<unknown>" plus a random number from 0 to 2147483646. Other titles are cut to
     * 100 chars, and each listed character becomes a space; the length never changes, so the loop
     * index stays valid. For example "Live: A/B (Remix)" becomes "Live  A B  Remix " before the
     * localized removals.
     */
    public String sanitizeFileName(String title) {

        if (title == null) {
            return "<unknown>" + new Random().nextInt(Integer.MAX_VALUE);
        }

        if (title.length() > 100) {
            title = title.substring(0, 100);
        }

        for (int pos = 0; pos < title.length(); pos++) {
            char ch = title.charAt(pos);

            if (ch < 32 || ch == '*' || ch == '/' || ch == '\\'
                    || ch == ':' || ch == '<' || ch == '>' || ch == '?'
                    || ch == '|' || ch == '+' || ch == ',' || ch == '.'
                    || ch == ';' || ch == '=' || ch == '[' || ch == ']'
                    || ch == '"' || ch == '(' || ch == ')') {

                title = title.replace(ch, ' ');
            }
        }

        // The localized texts are used as regular expressions, made case-insensitive by (?i), and
        // every match is removed; any regex metacharacters in them keep their meaning.
        title = title.replaceAll("(?i)" + LocalizedStrings.getInstance().text54, "");
        title = title.replaceAll("(?i)" + LocalizedStrings.getInstance().text55, "");
        title = title.replace("()", "");

        return title;
    }

    /**
     * Deletes a track's file and its media store row, then adjusts the counts of its artist, album
     * and folder. Returns null when there is no media URI, no document file can be found or the
     * file could not be removed; otherwise returns the track.
     */
    public final MediaTrack deleteTrack(MediaTrack track) {

        RingtoneApplication application = RingtoneApplication.instance;
        Uri baseUri = MediaFileUtils.getMediaUri(track);

        // Without a media URI nothing is touched, not even the file.
        if (baseUri == null) return null;

        File audioFile = new File(track.data);
        int deleted = 0;
        boolean fileExists = audioFile.exists();

        // From KitKat on, a path that canWriteDirectory rejects is deleted through a document file
        // instead of java.io.File.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (fileExists) {

                if (MediaFileUtils.canWriteDirectory(track.data)) {

                    deleted = audioFile.delete() ? 1 : 0;
                } else {

                    DocumentFile documentFile = MediaFileUtils.findDocumentFile(audioFile.getAbsolutePath());

                    if (documentFile != null) {
                        deleted = documentFile.delete() ? 1 : 0;

                        // After a failed document delete the file is checked again, so a file that
                        // is already gone still counts as removed below.
                        if (deleted == 0) {
                            fileExists = documentFile.exists();
                        }

                    } else return null;
                }
            }
        } else if (fileExists) {

            deleted = audioFile.delete() ? 1 : 0;
        }

        // A missing file counts as removed, so a stale media store row for it is still cleared.
        boolean isFileRemoved = (deleted != 0) || !fileExists;
        if (isFileRemoved) {

            new MusicDatabase(application).removeStaleEntries(track);

            try {
                RingtoneApplication.instance.getContentResolver().delete(
                        baseUri, null, null);

            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                // Runs even when the resolver delete throws, so selectedIndex is set to the
                // controller's position for the track.
                track.selectedIndex = application.controller.indexOf(track);
            }
        }

        if (!isFileRemoved) return null;

        LibrarySyncer database = RingtoneApplication.instance.library;

        // Each of the three loops updates only the first matching entity and then breaks. A count
        // below 2 means the last track went: count becomes 0 and duration returns to -3, so
        // getDuration recomputes it. For example, count 5 and duration 600000 with a 200000 track
        // give 4 and 400000. A result below zero also resets to -3.
        for (ArtistEntity artist : database.artists) {

            if (artist.id == track.artistId) {

                int count = artist.childCount;
                if (count < 2) {
                    artist.childCount = 0;
                    artist.duration = -3;
                } else {
                    artist.childCount = count - 1;
                    artist.duration -= track.getDuration();

                    if (artist.duration < 0L) {
                        artist.duration = -3;
                    }
                }

                break;
            }
        }

        for (AlbumEntity album : database.albums) {

            if (album.id == track.albumId) {

                int count = album.childCount;
                if (count < 2) {
                    album.childCount = 0;
                    album.duration = -3;
                } else {
                    album.childCount = count - 1;
                    album.duration -= track.getDuration();

                    if (album.duration < 0L) {
                        album.duration = -3;
                    }
                }

                break;
            }
        }

        // Folders are matched by exact parent directory path against their data field, not by id.
        String parentDir = TrackLoader.getParentDir(track.data);

        for (FolderEntity entity : database.folders) {

            if (entity.data.equals(parentDir)) {

                int count = entity.childCount;
                if (count < 2) {

                    entity.childCount = 0;
                    entity.duration = -3;
                } else {

                    entity.childCount = count - 1;
                    entity.duration -= track.getDuration();

                    if (entity.duration < 0L) {
                        entity.duration = -3;
                    }
                }

                break;
            }
        }

        return track;
    }

    /**
     * Joins the decimal digits of |parentTag.hashCode()| with id modulo 100000000 and parses the
     * result; this is at most 18 digits, so it fits in a long. For example, a hash of -123 and id
     * 987654321 give "123" + "87654321" = 12387654321. A negative id leaves a minus sign inside
     * the string, and parseLong then throws NumberFormatException.
     */
    public long buildId(long id, String parentTag) {

        int hashCode = parentTag.hashCode();
        return Long.parseLong("" + Math.abs(hashCode) + (id % 100000000));
    }

    /**
     * Every loaded track is passed to deleteTrack, so its file and media store row are removed
     * where possible. The result holds only the tracks deleteTrack returned, and its capacity is
     * preset to the loaded count.
     */
    public final EntityList getTracks(MediaEntity entity, LibrarySyncer library) {

        EntityList result;
        ArrayList<MediaTrack> objects = library.loadTracks(entity, null);
        result = new EntityList(objects.size());

        for (MediaTrack item : objects) {

            MediaTrack pass = deleteTrack(item);

            if (pass != null) {
                result.add(pass);
            }
        }

        return result;
    }
}
