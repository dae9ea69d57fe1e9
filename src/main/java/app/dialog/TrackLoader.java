/*
 * Base for loaders that hold the album, track and artist lists; subclasses fill them through
 * loadTracks and reorder them through swapItems. It also has static helpers that turn content and
 * document URIs into file paths through the app's content resolver. Other helpers look a path up
 * in the MediaStore audio table, or split a path into folder and file name using the separator and
 * emulated storage name from AppConstants. TrackSearcher finds where a new entity belongs in a
 * sorted list, using the sort type that sortModes holds for that list.
 */
package app.dialog;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.media.info.AlbumEntity;
import app.media.info.ArtistEntity;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.ui.AppConstants;
import app.ui.browse.PlaylistTrackAdapter;

import com.mp3.music.player.invenio.RingtoneApplication;

public abstract class TrackLoader {
    public final String tag = getClass().getSimpleName();
    public EntityList<AlbumEntity> albums;
    public QueueSlot current = null;
    public EntityList<LocalTrack> tracks;
    public EntityList<ArtistEntity> artists;
    /**
     * Maps the sort index passed to binarySearch to a sort type. Only types 1 and 3 are searched;
     * any other type inserts at index 0.
     */
    public int[] sortModes;

    /**
     * An inner class, so each slot belongs to the loader instance that created it.
     */
    public class QueueSlot {
        public MediaEntity track;
        public EntityList<MediaTrack> trackList;
    }

    /**
     * An inner class, so it can read the outer loader's sortModes.
     */
    public final class TrackSearcher {

        // finds the insert position of an entity in a list sorted by title (1) or duration (3)
        public int binarySearch(MediaEntity toInsert, EntityList<? extends MediaEntity> dataset, int sort) {
            // Stays 0 for sort types other than 1 and 3, and when the search throws, so the entity
            // then goes at the front.
            int index = 0;
            // This lookup is outside the try, so a sort index past the end of sortModes throws to
            // the caller.
            int type = TrackLoader.this.sortModes[sort];
            if (type == 1 || type == 3) {
                int position;
                try {
                    // The upper bound is the list size, so an entity that sorts after every
                    // element gets index size. For example, inserting d into titles [a, c, e]: mid
                    // 1 is c and d sorts after it, so left becomes 2; mid 2 is e, so right becomes
                    // 2; the result is 2.
                    int right = dataset.size();
                    int left = 0;
                    while (left < right) {
                        // Narrows [left, right) to the first element that the entity does not sort
                        // after.
                        int mid = (left + right) >>> 1;
                        if (compareAt(toInsert, dataset, mid, type) > 0) {
                            left = mid + 1;
                        } else {
                            // Equal elements also move right down, so a new entity lands before
                            // any existing equal ones.
                            right = mid;
                        }
                    }
                    position = left;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return index;
                }
                index = position;
            }
            return index;
        }

        /**
         * Gives the sign of toInsert against the element at position, in ascending order: titles
         * ignoring case for type 1, durations for type 3. Any other type gives 0.
         */
        public final int compareAt(MediaEntity toInsert, EntityList<? extends MediaEntity> dataset, int position, int sortType) throws ArrayIndexOutOfBoundsException {
            switch (sortType) {
                case 1:
                    return toInsert.title.compareToIgnoreCase(dataset.get(position).title);
                case 3:
                    // Reduced to a sign instead of cast to int, so a long difference keeps its
                    // sign.
                    long l = toInsert.getDuration() - dataset.get(position).getDuration();
                    return l == 0 ? 0 : l > 0 ? 1 : -1;
                default:
                    return 0;
            }
        }
    }

    /**
     * The adapter may be null, as getMatchingTracks passes it.
     */
    public abstract EntityList<MediaTrack> loadTracks(MediaEntity mediaEntity, PlaylistTrackAdapter playlistTrackAdapter);

    public abstract void swapItems(EntityList<? extends MediaEntity> entityList, int i, int i2);

    public TrackLoader() {
        // Creating any loader clears the application's library reference.
        RingtoneApplication.instance.library = null;
    }

    /**
     * Returns the _data column of the first matching row. It returns null if the cursor is null or
     * empty, or if the query throws an Exception. The cursor is closed on every path, including
     * Errors, which are thrown on.
     */
    public static String queryDataColumn(Uri uri, String selection, String[] selectionArgs) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = RingtoneApplication.instance.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            if (cursor != null) {
                cursor.close();
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return value;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns the folder part of a path, ending with the separator. A trailing separator is
     * dropped first, so a folder path gives its parent. With "/", "/a/b/c.mp3" gives "/a/b/" and
     * "/a/b/" gives "/a/". A path ending with the emulated storage name is cut two levels. A path
     * with no separator gives an empty string.
     */
    public static String getParentDir(String path) {
        if (path.endsWith(AppConstants.getInstance().slash)) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.endsWith(AppConstants.getInstance().emulatedStoragePath)) {
            path = path.substring(0, path.lastIndexOf(AppConstants.getInstance().slash) + 1);
        }
        if (path.endsWith(AppConstants.getInstance().slash)) {
            return path.substring(0, path.substring(0, path.length() - 1).lastIndexOf(AppConstants.getInstance().slash) + 1);
        }
        return path.substring(0, path.lastIndexOf(AppConstants.getInstance().slash) + 1);
    }

    public static long findMediaId(String fullPath) {
        ContentResolver resolver = RingtoneApplication.instance.getContentResolver();
        Cursor cursor = null;
        try {
            // Matches the path exactly. The first match's _id is returned, or -1 for no match, a
            // null cursor or an Exception.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{fullPath}, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return -1;
            }
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            cursor.close();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Resolves a URI to a file path; null input gives null. On API 19+, document URIs are handled
     * by authority: primary external storage maps under the external storage directory, downloads
     * are looked up by numeric id in the public downloads table, and media documents by _id in the
     * audio table. Other content URIs query _data directly. File URIs and anything unmatched
     * return the URI's own path.
     */
    @TargetApi(19)
    public static String getPathFromUri(Uri uri) {
        RingtoneApplication context = RingtoneApplication.instance;
        boolean isKitKat = Build.VERSION.SDK_INT >= 19;
        if (uri == null) {
            return null;
        }
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The id is split on ':' into volume and relative path. Only the primary volume is
                // mapped; other volumes end at uri.getPath().
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + AppConstants.getInstance().slash + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentsContract.getDocumentId(uri);
                try {
                    // A non-numeric id makes Long.valueOf throw, and the fallback then keeps the
                    // text after "raw:" in the URI path.
                    return queryDataColumn(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue()), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        String path = uri.getPath();
                        return path.substring(path.indexOf("raw:") + 4);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return null;
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri = null;
                // Only the audio type selects a table here.
                if ("audio".equals(split2[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(contentUri, "_id=?", new String[]{split2[1]});
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return uri.getPath();
    }

    /**
     * Returns the last path segment, cut at the last occurrence of fileExtension. A null or absent
     * extension keeps the whole name. With "/", ("/a/song.mp3", ".mp3") gives "song". A path
     * ending with the emulated storage name returns that name itself.
     */
    public static String getFileNameWithoutExt(String path, String fileExtension) {
        int dotPos;
        if (path.endsWith(AppConstants.getInstance().slash)) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.endsWith(AppConstants.getInstance().emulatedStoragePath)) {
            return AppConstants.getInstance().emulatedStoragePath;
        }
        int start = path.lastIndexOf(AppConstants.getInstance().slash) + 1;
        if (fileExtension == null || (dotPos = path.lastIndexOf(fileExtension)) <= -1) {
            dotPos = path.length();
        }
        return path.substring(start, dotPos);
    }

    public EntityList<MediaTrack> getMatchingTracks(MediaEntity selectedEntity) {
        return loadTracks(selectedEntity, null);
    }

    /**
     * A linear scan comparing each track's data with path exactly; returns the first match or
     * null. tracks is iterated directly, so call this only once isLoaded is true.
     */
    public MediaTrack findTrackByPath(String path) {
        for (MediaTrack track : this.tracks) {
            if (track.data.equals(path)) {
                return track;
            }
        }
        return null;
    }

    /**
     * Loaded means tracks has been assigned, even if the list is empty.
     */
    public boolean isLoaded() {
        return this.tracks != null;
    }
}
