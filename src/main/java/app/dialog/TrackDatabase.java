/*
 * Keeps a SQLite table of local audio tracks, keyed by file path, and builds in-memory lists of
 * tracks, albums, artists and folder counts. scanTracks reads stored rows, deletes rows whose file
 * is gone and turns the rest into LocalTrack objects; importPaths instead writes a list of file
 * paths into the table and builds the same lists from them. Both pass each track to tally, which
 * bumps counts in the shared album and artist lists and a per-folder map, then hand that map to
 * persistCounts. A rating of 0 to 3 maps to one of four category flag columns, written in
 * toContentValues and read back in scanTracks.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.media.info.AlbumEntity;
import app.media.info.ArtistEntity;
import app.media.info.EntityManager;
import app.media.info.FolderEntity;
import app.media.info.MediaTrack;
import app.media.info.LocalTrack;
import app.playback.ui.LoadingProgressDialog;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import net.galriren.RemoteReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLite helper for the tracklist table.
 */
public class TrackDatabase extends SQLiteOpenHelper {

    /**
     * Counts one track into three running totals. The parent directory's entry in the map starts
     * at 1 and grows by one per track. Albums and artists are matched by id with a linear scan; a
     * match increases that entry's childCount, otherwise a new entity is appended. foundUnknown is
     * shared across all calls of one scan: index 0 lets only the first '<unknown>' album in, index
     * 1 marks the first '<unknown>' artist.
     */
    public void tally(LocalTrack track, HashMap<String, Integer> dimensionCountMap, EntityList<AlbumEntity> albums, EntityList<ArtistEntity> artists, boolean[] foundUnknown) {
        boolean found = false;

        // build dimension map
        String directory = TrackLoader.getParentDir(track.data);
        Integer rank = dimensionCountMap.get(directory);
        if (rank == null) {
            dimensionCountMap.put(directory, 1);
        } else {
            dimensionCountMap.put(directory, rank + 1);
        }

        // build albums
        int i = 0;
        for (AlbumEntity a : albums) {
            // i stops at the matched position, so albums.get(i) below is that same entry.
            if (a.id == track.albumId) {
                found = true;
                break;
            } else {
                ++i;
            }
        }
        if (found) {
            ++albums.get(i).childCount;
        } else {
            AlbumEntity album = new AlbumEntity(track.albumId, track.album, track.artist);
            // An unknown album whose id is not yet listed is added only once per scan; later
            // unknown albums with other ids are neither added nor counted.
            if (track.album.equals("<unknown>")) {
                if (!foundUnknown[0]) {
                    albums.add(album);
                    foundUnknown[0] = true;
                }
            } else {
                albums.add(album);
            }
        }

        // build artists
        found = false;
        i = 0;
        for (ArtistEntity a : artists) {
            if (a.id == track.artistId) {
                found = true;
                break;
            } else {
                ++i;
            }
        }
        if (found) {
            ++artists.get(i).childCount;
        } else {
            ArtistEntity artist = new ArtistEntity(track.artistId, track.artist);
            // The first '<unknown>' artist keeps the entity's default childCount; any other new
            // artist, later unknown ones included, is added with a count of 1.
            if (artist.title.equals("<unknown>") && !foundUnknown[1]) {
                foundUnknown[1] = true;
                artists.add(artist);
            } else {
                artist.childCount = 1;
                artists.add(artist);
            }
        }
    }

    public TrackDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        getClass().getSimpleName();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _data, the file path, is the primary key, so no two rows share a path, while track_id
        // has no uniqueness constraint.
        String createTable = "CREATE TABLE IF NOT EXISTS tracklist (track_id integer, title text, _data text primary key, artist text, artist_id integer, album text, album_id integer, duration integer, _display_name text, is_music integer, is_ringtone integer, is_alarm integer, is_notification integer )";
        sqLiteDatabase.execSQL(createTable);
    }

    /**
     * Returns the updated row count, or the row id of the insert, -1 if the insert failed. A
     * MediaTrack that is not a LocalTrack throws ClassCastException.
     */
    public final long upsertTrack(SQLiteDatabase db, MediaTrack track) {
        ContentValues values = toContentValues((LocalTrack) track);
        // Matches on track_id first and inserts only when no row has that id; an insert whose path
        // already exists breaks the primary key and yields -1.
        long result = db.update("tracklist", values, "track_id=?", new String[]{String.valueOf(track.id)});
        if (result == 0) {
            result = db.insert("tracklist", null, values);
        }
        return result;
    }

    /**
     * Updates only the row with this path and returns 0 when there is none. A MediaTrack that is
     * not a LocalTrack throws ClassCastException.
     */
    public final <T extends MediaTrack> long updateTrackByPath(SQLiteDatabase db, T track) {
        ContentValues values = toContentValues((LocalTrack) track);
        return db.update("tracklist", values, "_data=?", new String[]{track.data});
    }

    /**
     * Loads every row matching the where clause (null means all rows) into tracks and fills
     * albums, artists and dimensions. Any exception stops the scan but keeps what was already
     * added; the finally block closes the cursor and the database and dismisses the dialog whether
     * or not it failed.
     */
    public void scanTracks(EntityList<LocalTrack> tracks, EntityList<AlbumEntity> albums, EntityList<ArtistEntity> artists, EntityList dimensions, String where, LoadingProgressDialog progress) {
        SQLiteDatabase db = getReadableDatabase();
        // Shared with tally across all rows so at most one unknown album and one first unknown
        // artist entry are made per scan.
        boolean[] foundUnknown = new boolean[]{false, false};
        String q = "tracklist";
        Cursor cursor = db.query(q, null, where, null, null, null, null);
        try {
            HashMap<String, Integer> dimensionCountMap = new HashMap<>();
            // A false moveToFirst means an empty result: no progress is shown and persistCounts
            // gets an empty map.
            if (cursor != null && cursor.moveToFirst()) {
                int cursorSize = cursor.getCount();
                if (progress != null) {
                    progress.showProgress(cursorSize);
                }
                cursor.moveToFirst();

                int COL_TITLE, COL_TRACK_ID, COL_ARTIST, COL_ARTIST_ID, COL_ALBUM, COL_ALBUM_ID, COL_DURATION, COL_DATA, COL_DISPLAY_NAME, COL_IS_MUSIC, COL_IS_NOTIFICATION, COL_IS_ALARM, COL_IS_RINGTONE;
                // Column indexes are looked up once and reused for every row.
                COL_TITLE = cursor.getColumnIndex("title");
                COL_TRACK_ID = cursor.getColumnIndex("track_id");
                COL_ARTIST = cursor.getColumnIndex("artist");
                COL_ARTIST_ID = cursor.getColumnIndex("artist_id");
                COL_ALBUM = cursor.getColumnIndex("album");
                COL_ALBUM_ID = cursor.getColumnIndex("album_id");
                COL_DURATION = cursor.getColumnIndex("duration");
                COL_DATA = cursor.getColumnIndex("_data");
                COL_DISPLAY_NAME = cursor.getColumnIndex("_display_name");
                COL_IS_MUSIC = cursor.getColumnIndex("is_music");
                COL_IS_NOTIFICATION = cursor.getColumnIndex("is_notification");
                COL_IS_ALARM = cursor.getColumnIndex("is_alarm");
                COL_IS_RINGTONE = cursor.getColumnIndex("is_ringtone");

                int p = 0;
                do {
                    ++p;

                    long trackId = cursor.getLong(COL_TRACK_ID);

                    String title = "<unknown>";
                    if (!cursor.isNull(COL_TITLE)) {
                        title = cursor.getString(COL_TITLE);
                    }

                    String artist = "<unknown>";
                    if (!cursor.isNull(COL_ARTIST)) {
                        artist = cursor.getString(COL_ARTIST);
                    }

                    String album = "<unknown>";
                    if (!cursor.isNull(COL_ALBUM)) {
                        album = cursor.getString(COL_ALBUM);
                    }

                    String data = cursor.getString(COL_DATA);

                    String displayName = "<unknown>";
                    if (!cursor.isNull(COL_DISPLAY_NAME)) {
                        displayName = cursor.getString(COL_DISPLAY_NAME);
                    }

                    long albumId = -1;
                    if (!cursor.isNull(COL_ALBUM_ID)) {
                        albumId = cursor.getLong(COL_ALBUM_ID);
                    }

                    long artistId = -1;
                    if (!cursor.isNull(COL_ARTIST_ID)) {
                        artistId = cursor.getLong(COL_ARTIST_ID);
                    }

                    long durationMs = 1; // low but positive default when the duration is null
                    if (!cursor.isNull(COL_DURATION)) {
                        durationMs = cursor.getLong(COL_DURATION);
                    }

                    int rating = 0;

                    // The flags are tested in a fixed order, so a row with several set takes the
                    // first match: music 0, notification 3, alarm 2, ringtone 1; a row with none
                    // set also gets 0.
                    if (cursor.getInt(COL_IS_MUSIC) > 0) {
                        rating = 0;
                    } else if (cursor.getInt(COL_IS_NOTIFICATION) > 0) {
                        rating = 3;
                    } else if (cursor.getInt(COL_IS_ALARM) > 0) {
                        rating = 2;
                    } else if (cursor.getInt(COL_IS_RINGTONE) > 0) {
                        rating = 1;
                    }

                    // file still exists
                    if (new File(data).exists()) {
                        LocalTrack track = new LocalTrack(trackId, title, data);
                        track.artist = (artist != null ? artist : "<unknown>");
                        track.artistId = artistId;
                        track.album = (album != null ? album : "<unknown>");
                        track.albumId = albumId;
                        track.durationMs = durationMs;
                        track.displayName = (displayName != null ? displayName : "<unknown>");
                        track.rating = rating;

                        tracks.add(track);

                        // count directory, album and artist
                        tally(track, dimensionCountMap, albums, artists, foundUnknown);
                    } else {
                        // Removing the row for a missing file keeps later scans from reading it
                        // again.
                        db.delete(q, "_data=?", new String[]{data});
                    }

                    // update progress bar
                    if (progress != null) {
                        // p counts every row, deleted ones included, so the last row reports
                        // cursorSize.
                        progress.updateProgress(p, null);
                    }
                } while (cursor.moveToNext());
            }
            persistCounts(dimensionCountMap, dimensions);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Writes each non-empty path as a track row and builds the same lists as scanTracks. The
     * rating comes from dataRatingMap keyed by the track's path, defaulting to 0. The id is built
     * from the file's last-modified time and path; an existing row with this path is updated,
     * otherwise upsertTrack updates by id or inserts. A failure on one path is printed and the
     * loop moves on to the next.
     */
    public void importPaths(String[] _paths, EntityList<LocalTrack> tracks, EntityList<AlbumEntity> albums, EntityList<ArtistEntity> artists, EntityList dimensions, HashMap<String, Integer> dataRatingMap, String where, LoadingProgressDialog progress) {
        boolean[] foundUnknown = new boolean[]{false, false};
        HashMap<String, Integer> dimensionCountMap = new HashMap<>();
        int p = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getWritableDatabase();
            int totalPathCount = _paths.length;

            Resources res = RingtoneApplication.instance.getResources();
            res.getString(R.string.settings_content_category_music);
            res.getString(R.string.settings_content_category_notifications);
            res.getString(R.string.settings_content_category_alarms);
            res.getString(R.string.settings_content_category_ringtones);

            for (String filePath : _paths) {
                if (filePath.isEmpty()) {
                    continue;
                }
                // p counts only non-empty paths and drives the progress value.
                p++;
                try {
                    LocalTrack track = new LocalTrack(filePath);
                    track.rating = 0;
                    Integer getRating = dataRatingMap.get(track.data);
                    if (getRating != null) {
                        track.rating = getRating;
                    }
                    try {
                        // The query only tests whether a row with this path exists, so it fetches
                        // one column and at most one row.
                        cursor = db.query("tracklist", new String[]{"track_id"}, "_data=?",
                                new String[]{track.data}, null, null, null, "1");
                        cursor.moveToFirst();

                        File getFile = new File(track.data);
                        long lastModified = getFile.lastModified();
                        long getId = EntityManager.getInstance().buildId(lastModified, track.data);
                        String getEtag = null;
                        track.setIdentity(getId, getEtag);

                        int n = cursor.getCount();
                        long res2 = n > 0 ? updateTrackByPath(db, track) : upsertTrack(db, track);
                        // -1 can only come from a failed insert; the report carries the track's
                        // text.
                        if (res2 == -1) {
                            String msg;
                            StringBuffer sb = new StringBuffer();
                            sb.append("fail insert/update db: ");
                            sb.append(track.toString());
                            msg = sb.toString();
                            new RemoteReporter().report(76, msg);
                        }
                        cursor.close();

                        boolean addThisTrack = true;
                        // where is matched as plain text here, not run as SQL: a track is kept
                        // when its rating's digit appears anywhere in the string, e.g. rating 2 is
                        // kept for any where containing '2'. A null where keeps every track.
                        if (where != null) {
                            String getRating2 = String.valueOf(track.rating);
                            addThisTrack = where.contains(getRating2);
                        }
                        if (addThisTrack) {
                            tracks.add(track);
                        }

                        // Counting runs even for tracks filtered out above, so albums, artists and
                        // folders reflect every processed path.
                        tally(track, dimensionCountMap, albums, artists, foundUnknown);

                        // update progress bar
                        if (progress != null) {
                            // Maps progress onto the upper half of the bar: with 10 paths, the 5th
                            // gives (5/10)*50+50 = 75 and the 10th gives 100.
                            int getProg = (int)(((float)p / totalPathCount) * 50f + 50);
                            progress.updateProgress(getProg, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            persistCounts(dimensionCountMap, dimensions);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor of a path whose processing threw before its own close.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * Inverse of the flag reading in scanTracks: ratings 0 to 3 set exactly one of the four flags,
     * any other rating sets none.
     */
    public final ContentValues toContentValues(LocalTrack track) {
        ContentValues values = new ContentValues();
        values.put("track_id", track.id);
        values.put("title", track.title);
        values.put("artist", track.artist);
        values.put("artist_id", track.artistId);
        values.put("album", track.album);
        values.put("album_id", track.albumId);
        values.put("_data", track.data);
        values.put("duration", track.durationMs);
        values.put("_display_name", track.displayName);
        values.put("is_music", track.rating == 0 ? 1 : 0);
        values.put("is_alarm", track.rating == 2 ? 1 : 0);
        values.put("is_notification", track.rating == 3 ? 1 : 0);
        values.put("is_ringtone", track.rating == 1 ? 1 : 0);
        return values;
    }

    public static TrackDatabase instance = null;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Only an upgrade to version 5 empties the table; upgrades to any other version leave it
        // as is.
        if (newVer == 5) db.execSQL("delete from tracklist");
    }

    /**
     * Creates the helper on first call with the application-wide context and returns that same
     * object afterwards.
     */
    public static TrackDatabase getInstance() {
        if (instance == null) instance = new TrackDatabase();
        return instance;
    }

    public TrackDatabase() {
        // Opens the local_mediastore database at version 5, the version onUpgrade clears for.
        super(RingtoneApplication.instance, "local_mediastore", null, 5);
    }

    /**
     * Gives every row with the old artist id the new id and name; the database is closed right
     * after this one update.
     */
    public void updateArtist(long oldId, long newId, String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("artist", name);
        cv.put("artist_id", newId);
        db.update("tracklist", cv, "artist_id=?", new String[]{String.valueOf(oldId)});
        db.close();
    }

    /**
     * Same as updateArtist, applied to the album columns.
     */
    public void updateAlbum(long oldId, long newId, String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("album", name);
        cv.put("album_id", newId);
        db.update("tracklist", cv, "album_id=?", new String[]{String.valueOf(oldId)});
        db.close();
    }

    /**
     * Appends one FolderEntity per map entry with its track count, in HashMap iteration order,
     * which is unspecified; list is not cleared first.
     */
    public void persistCounts(HashMap<String, Integer> map, EntityList list) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            FolderEntity folder = new FolderEntity(entry.getKey());
            folder.childCount = entry.getValue();
            list.add(folder);
        }
    }
}
