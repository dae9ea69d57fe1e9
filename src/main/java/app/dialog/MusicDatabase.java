/*
 * Stores app data in one SQLite database: playlists as dash-joined track id lists, per-path backup
 * status rows, cache-restore ids, search history, and one table of downloaded songs per source,
 * each created on first use. The backup methods copy rows to and from LocalTrack fields (playCount
 * is the status column, queuePosition the deferred status, genre the old path) and pass tracks to
 * BackupManager2 for upload. getTableName picks the download table. cleanDownloadedSongs and
 * removeStaleEntries prune those tables, and updateReferences rewrites their "+++"-joined uri
 * lists and repoints RemoteTrack stream paths. Several methods close the database they opened, so
 * later calls reopen it through the helper.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.PlaylistTrack;
import app.media.info.RemoteTrack;
import app.media.source.SourceRegistry;
import app.backup2.BackupManager2;
import app.ui.browse.AddTrackRunnable;
import app.ui.browse.PlaylistTrackAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MusicDatabase extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper. Raising it runs onUpgrade, which only acts when the new version
     * is exactly 5 or exactly 10.
     */
    private static final int DATABASE_VERSION = 10;
    public String uriColumn = "uri";
    public String songIdColumn = "songid";
    /**
     * Prefix of the per-source download tables. getTableName appends a number to it, and
     * removeStaleEntries finds these tables by a substring match on it.
     */
    public String downloadedSongsTable = "dnldsongsfromsrvr";
    public String emptyString = "";
    /**
     * Joins playlist audio ids, so ids 12, 40 and 7 are stored as "12-40-7". The playlist readers
     * and writers split on this same value.
     */
    public String separator = "-";
    public String playlistsTable = "playlists";
    public String idColumn = "id";
    public String nameColumn = "name";
    public String audioIdListColumn = "audioidlist";

    public String backupTable = "backup";
    public String pathColumn = "path";
    public String statusColumn = "status";
    public String deferredStatusColumn = "deferredstatus";
    public String oldPathColumn = "old_path";

    public String cacheRestoreTable = "cacherestore";
    public String cacheIdColumn = "id";

    public String searchHistoryTable = "srchhistory";
    public String searchTable = "search";
    public String textType = "text";
    public String integerType = "integer";
    public String commaSeparator = ", ";
    // Database creation sql statement
    public String createPlaylistsSql = "CREATE TABLE IF NOT EXISTS " + playlistsTable + " ("
            + idColumn + " " + integerType + commaSeparator
            + nameColumn + " " + textType + commaSeparator
            + audioIdListColumn + " " + textType
            + " )";
    /**
     * Rows are keyed by file path. Because deferredstatus defaults to 0, rows written by
     * saveBackup (path and status only) read back 0 there.
     */
    public String createBackupSql = "CREATE TABLE IF NOT EXISTS " + backupTable + " ("
            + pathColumn + " primary key" + commaSeparator
            + statusColumn + " " + integerType + commaSeparator
            + deferredStatusColumn + " " + integerType + " DEFAULT 0 " + commaSeparator
            + oldPathColumn + " " + textType
            + " )";
    /**
     * Holds only text ids, which deleteCacheRestoreEntry removes one at a time.
     */
    public String createCacheRestoreSql = "CREATE TABLE IF NOT EXISTS " + cacheRestoreTable + " ("
            + cacheIdColumn + " " + textType + " primary key"
            + " )";

    /**
     * The database file is named "musicplayerdb". The helper opens it lazily on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public MusicDatabase(Context context) {
        super(context, "musicplayerdb", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement here uses IF NOT EXISTS, so onUpgrade can run the same ones without
        // touching tables that already exist.
        db.execSQL(createPlaylistsSql);
        db.execSQL(createBackupSql);
        db.execSQL(createCacheRestoreSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + searchHistoryTable + " (id INTEGER" +
                " PRIMARY KEY   AUTOINCREMENT" + commaSeparator +
                searchTable + " " + textType +
                " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch tests the target version for equality, so an upgrade to any other version
        // changes nothing. The version 5 step empties the playlists table but keeps its schema.
        if (oldVersion < newVersion && newVersion == 5) {
            String drop = "delete from " + playlistsTable;
            db.execSQL(drop);
        }
        if (oldVersion < newVersion && newVersion == 10) {
            // These create the tables that were added later. Existing tables and their rows are
            // left as they are.
            db.execSQL(createBackupSql);
            db.execSQL(createCacheRestoreSql);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + searchHistoryTable + " (id INTEGER" +
                    " PRIMARY KEY   AUTOINCREMENT" + commaSeparator +
                    searchTable + " " + textType +
                    " )");
        }
    }

    /**
     * Upsert keyed on track.data. It first updates the status, deferred status and old path, and
     * inserts a new row only when no row matched.
     */
    public void updateBackupEntry(final LocalTrack track) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(statusColumn, track.playCount);
        values.put(deferredStatusColumn, track.queuePosition);
        if (track.genre == null)
            values.putNull(oldPathColumn);
        else
            values.put(oldPathColumn, track.genre);

        String selection = pathColumn + "=?";
        String[] selectionArgs = new String[]{track.data};
        int count = db.update(backupTable, values, selection, selectionArgs);

        // Zero updated rows means this path has no row yet. The path column is added only for the
        // insert, because the update's where clause already fixes it.
        if (count == 0) {
            values.put(pathColumn, track.data);

            db.insert(backupTable, null, values);
        }
    }

    public void deleteCacheRestoreEntry(final String songId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            String selection = cacheIdColumn + "=?";
            String[] selectionArgs = new String[]{songId};
            db.delete(cacheRestoreTable, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("Range")
    public void mergeBackupEntry(final LocalTrack track) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + backupTable + " WHERE " + pathColumn + " =?",
                    new String[]{track.genre == null ? track.data : track.genre});
            // These defaults apply when no row is found: the row is then written with the track's
            // own values.
            int status = track.queuePosition;
            String oldPath = track.genre;
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(deferredStatusColumn));
                oldPath = cursor.getString(cursor.getColumnIndex(oldPathColumn));
                track.playCount = 3;
                if (track.queuePosition > status || track.queuePosition == 1)
                    status = track.queuePosition;
                else
                    track.queuePosition = status;
                if (oldPath == null || oldPath.isEmpty()) {
                    oldPath = track.genre;
                } else
                    track.genre = oldPath;
            }
            if (cursor != null)
                cursor.close();
            ContentValues values = new ContentValues();
            values.put(pathColumn, track.data);
            values.put(statusColumn, track.playCount);
            values.put(deferredStatusColumn, status);
            values.put(oldPathColumn, oldPath);

            String selection = pathColumn + "=?";
            String[] selectionArgs = new String[]{track.data};
            // The upsert always keys on the current path, even when the lookup above used the old
            // path.
            long count = db.update(backupTable, values, selection, selectionArgs);

            if (count <= 0)
                db.insert(backupTable, null, values);

            // Runs after the upsert. It drops the row keyed by the old path, so the entry moves
            // from the old path to track.data.
            if (track.genre != null) {
                String removeSql = pathColumn + "=?";
                String[] removeArgs = new String[]{track.genre};
                db.delete(backupTable, removeSql, removeArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("Range")
    public void loadBackup(final EntityList<LocalTrack> tracks) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(backupTable, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex(pathColumn));
                int play_count = cursor.getInt(cursor.getColumnIndex(statusColumn));
                int status = cursor.getInt(cursor.getColumnIndex(deferredStatusColumn));
                String oldPath = cursor.getString(cursor.getColumnIndex(oldPathColumn));

                boolean found = false;
                for (LocalTrack it : tracks) {
                    if (it.data.equals(path)) {
                        found = true;
                        it.playCount = play_count;
                        it.queuePosition = status;
                        it.genre = oldPath;
                        if (status > 0)
                            BackupManager2.INSTANCE.scheduleUpload(it, -1, null, false);
                        else if (play_count == 3)
                            BackupManager2.INSTANCE.scheduleUpload(it, -1, null, false);
                        break;
                    }
                }

                if (!found) {
                    // Here status holds the deferred status column, not the status column.
                    if (status == 2)
                        BackupManager2.INSTANCE.scheduleUpload(null, status, path, false);
                    else {
                        String selection = pathColumn + "=?";
                        String[] selectionArgs = new String[]{path};
                        db.delete(backupTable, selection, selectionArgs);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();

            // This block sits inside the moveToFirst branch, so it only runs when the table had at
            // least one row. Tracks still at playCount -1 matched no row. They get status 3 and
            // deferred status 1, are inserted and are scheduled.
            if (BackupManager2.INSTANCE.isAutoBackupEnabled()) {
                for (LocalTrack it : tracks) {
                    if (it.playCount == -1) {
                        it.playCount = 3;
                        it.queuePosition = 1;
                        ContentValues values = new ContentValues();
                        values.put(pathColumn, it.data);
                        values.put(statusColumn, it.playCount);
                        values.put(deferredStatusColumn, it.queuePosition);
                        values.putNull(oldPathColumn);

                        try {
                            // A failed insert for one track is printed and skipped. That track is
                            // still scheduled for upload on the next line.
                            db.insert(backupTable, null, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BackupManager2.INSTANCE.scheduleUpload(it, -1, null, false);
                    }
                }
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    public void deleteBackupByPath(final String path) {
        SQLiteDatabase db = getWritableDatabase();

        String selection = pathColumn + "=?";
        String[] selectionArgs = new String[]{path};
        db.delete(backupTable, selection, selectionArgs);
    }

    /**
     * Replaces the whole table. It deletes every row, then inserts path and status for each track
     * whose playCount is not -1, leaving deferredstatus at its default 0 and old_path null. No
     * transaction is used, so each statement commits on its own. A null list returns before the
     * table is touched.
     */
    public void saveBackup(final EntityList<LocalTrack> tracks) {
        if (tracks == null) return;

        SQLiteDatabase db = getWritableDatabase();
        //Delete earlier entries of the table
        String drop = "delete from " + backupTable;
        db.execSQL(drop);
        for (LocalTrack it : tracks) {
            if (it.playCount != -1) {
                ContentValues values = new ContentValues();
                values.put(pathColumn, it.data);
                values.put(statusColumn, it.playCount);

                db.insert(backupTable, null, values);
            }
        }
    }

    // Removes download entries of the current source whose uri matches none of the given tracks
    public boolean cleanDownloadedSongs(final EntityList<LocalTrack> tracks) {
        // Works in two phases: one transaction only reads and collects stale uris, then a second
        // transaction deletes them. It returns false only when the database is locked or corrupt.
        // Any other exception is printed and the method still returns true. The finally block
        // closes the database either way.
        SQLiteDatabase db = null;
        try {
            ArrayList<String> staleUris = new ArrayList<>();
            db = getReadableDatabase();
            db.beginTransaction();
            String tableName;
            try {
                // The table follows the current source's id. If that table does not exist, nothing
                // is collected and nothing is deleted.
                tableName = getTableName(SourceRegistry.getInstance().getCurrentSource().getSourceId());
                if (tableExists(db, tableName)) {
                    Cursor cursor = null;
                    try {
                        cursor = db.query(tableName, null, null, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int uriIndex = cursor.getColumnIndex(uriColumn);
                            while (!cursor.isAfterLast()) {
                                String uri = cursor.getString(uriIndex);
                                boolean found = false;
                                for (LocalTrack it : tracks) {
                                    // A stored uri counts as live when it equals the display name
                                    // of any given track.
                                    if (uri.equals(it.getDisplayName())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found)
                                    staleUris.add(uri);
                                cursor.moveToNext();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            } finally {
                // The first transaction only reads, so it is marked successful even after an error
                // in the scan.
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // tableName is always assigned when this list is non-empty, because the uris can only
            // come from that table.
            if (staleUris.size() > 0) {
                db = getWritableDatabase();
                db.beginTransaction();
                try {
                    for (String uri : staleUris)
                        db.delete(tableName, uriColumn + "=?", new String[]{uri});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (SQLiteDatabaseLockedException | SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return true;
    }

    /**
     * Reads the playlist row by id and splits its id list. For each id, it scans the library's
     * tracks for the first one with the same id. Matches are returned in stored order and also
     * posted to the adapter on the UI thread when an adapter is given. Ids with no track are
     * skipped. Any exception is printed, and the tracks found so far are returned. The database is
     * closed in finally.
     */
    public EntityList loadPlaylistSongs(final MediaEntity playlist, final PlaylistTrackAdapter adapter) {
        EntityList freshTracks = new EntityList();

        SQLiteDatabase db = getWritableDatabase();
        String id = String.valueOf(playlist.id);
        String selection = idColumn + " = " + id;
        Cursor cursor = null;
        try {
            cursor = db.query(
                    playlistsTable,
                    null,
                    selection,
                    null,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                @SuppressLint("Range") String audioIdArrayStr = cursor.getString(cursor.getColumnIndex(audioIdListColumn));
                TrackLoader loader = RingtoneApplication.instance.library;

                String[] strArr = audioIdArrayStr.split(separator);
                Iterator<LocalTrack> iter;
                for (String s : strArr) {
                    iter = loader.tracks.iterator();
                    while (iter.hasNext()) {
                        final MediaTrack it = iter.next();
                        // The length check skips empty pieces, such as the single "" produced by
                        // an empty list. A piece that fails to parse throws, which ends the loop
                        // through the catch.
                        if (s.length() > 0 && Long.parseLong(s) == it.id) {
                            freshTracks.add(it);
                            if (adapter != null)
                                adapter.host.runOnUiThread(new AddTrackRunnable(adapter, it));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return freshTracks;
    }

    @SuppressLint("Range")
    public void removeStaleEntries(final MediaEntity playlist) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();

        ArrayList<String> tables = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            // The loop only needs table names, so an error reading sqlite_master leaves the list
            // partly filled and the method carries on with it.
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String tableName = c.getString(c.getColumnIndex("name"));
                    if (tableName.contains(downloadedSongsTable))
                        tables.add(tableName);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        if (tables.size() > 0) {
            // For these two types the entity itself is cast and treated as a track.
            if (playlist.type == 3 ||
                    playlist.type == 5) {
                updateReferences(db, (MediaTrack) playlist, tables);
            } else {
                final TrackLoader loader = RingtoneApplication.instance.library;
                for (final MediaTrack it : loader.loadTracks(playlist, null)) {
                    updateReferences(db, it, tables);
                }
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * In each table, takes the first row whose uri contains track.data as a substring. It splits
     * the row's "+++" list and drops entries equal to the display name or naming files that no
     * longer exist. It writes the rest back, or deletes rows with that songid when nothing
     * remains. Example: "a+++b+++c" where b is the display name and c is missing on disk gives
     * "a", and dwPath becomes "a".
     */
    public final void updateReferences(SQLiteDatabase db, MediaTrack track, ArrayList<String> tables) {
        String dwPath = null;
        for (String tableName : tables) {
            Cursor cursor = db.query(
                    tableName,
                    null,
                    uriColumn + " LIKE ?",
                    new String[]{"%" + track.data + "%"},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                @SuppressLint("Range") String idStr = cursor.getString(cursor.getColumnIndex(songIdColumn));
                @SuppressLint("Range") String urisStr = cursor.getString(cursor.getColumnIndex(uriColumn));
                // The plus signs are escaped because split takes a regular expression, in which +
                // is a quantifier.
                String[] strArr = urisStr.split("\\+\\+\\+");
                String uris = "";
                for (String s : strArr) {
                    if (s.equals(track.getDisplayName())) continue;
                    File f = new File(s);
                    if (f.exists()) {
                        if (uris.length() > 0)
                            uris += "+++";
                        uris += s;
                        // dwPath ends up as the last surviving path in the last table that had a
                        // match.
                        dwPath = s;
                    }
                }

                if (uris.length() > 0) {
                    ContentValues values = new ContentValues();
                    values.put(uriColumn, uris);

                    String selection = songIdColumn + "=?";
                    String[] selectionArgs = new String[]{idStr};
                    db.update(tableName, values, selection, selectionArgs);
                } else {
                    String selection = songIdColumn + "=?";
                    String[] selectionArgs = new String[]{idStr};
                    db.delete(tableName, selection, selectionArgs);
                }

            }
            if (cursor != null)
                cursor.close();
        }
        // A type 5 track is itself a RemoteTrack and is updated directly. For type 3, the first
        // web track whose streamPath equals track.data is repointed instead. With no surviving
        // file, streamPath is cleared and cacheLevel is set to 5.
        if (track.type == 5) {
            RemoteTrack it = (RemoteTrack) track;
            if (dwPath == null) {
                it.cacheLevel = 5;
                it.streamPath = null;
            } else
                it.streamPath = dwPath;
        } else if (track.type == 3) {
            ArrayList<RemoteTrack> tracks = RingtoneApplication.instance.library.webTracks;
            if (tracks != null && tracks.size() > 0) {
                for (RemoteTrack it : tracks) {
                    if (it.streamPath != null && it.streamPath.equals(track.data)) {
                        if (dwPath != null)
                            it.streamPath = dwPath;
                        else {
                            it.streamPath = null;
                            it.cacheLevel = 5;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the caller's database and leaves it open. The numeric id is concatenated straight into
     * the where clause.
     */
    public final void updatePlaylistAudioIds(SQLiteDatabase db, long playlistId, String newList) {
        ContentValues values = new ContentValues();
        values.put(audioIdListColumn, newList);

        String selection = idColumn + " = " + playlistId;
        db.update(playlistsTable, values, selection, null);
    }

    /**
     * Expects id to occur exactly once in the list and every piece to parse as a long. The output
     * array is sized one shorter than the input. Example: "12-40-7" with id 40 gives "12-7".
     */
    public final String removeIdFromList(String list, long id) {
        String exising[] = list.split(separator);
        int length = exising.length - 1;
        String[] editList = new String[length];

        int count = 0;
        for (String s : exising) {
            long value = Long.parseLong(s);
            if (value != id) {
                editList[count] = s;
                count++;
            }
        }

        String updatedIdList = emptyString;
        for (int i = 0; i < editList.length; i++) {
            if (i == 0)
                updatedIdList += editList[i];
            else
                updatedIdList += (separator + editList[i]);
        }
        return updatedIdList;
    }

    /**
     * Joins the ids with the separator; a null or empty array gives an empty list. It then upserts
     * by id: update first, insert if no row matched. The id is stored as an int, and the database
     * is closed at the end.
     */
    public void savePlaylist(PlaylistTrack playlist, long[] audioIds) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(idColumn, (int) playlist.id);
        values.put(nameColumn, playlist.title);

        String audioIdList = emptyString;
        if (audioIds != null && audioIds.length != 0) {
            StringBuilder builder = new StringBuilder(emptyString);
            for (int i = 0; i < audioIds.length; i++) {
                if (i == 0)
                    builder.append(audioIds[i]);
                else {
                    builder.append(separator);
                    builder.append(audioIds[i]);
                }
            }
            audioIdList = builder.toString();
        }

        values.put(audioIdListColumn, audioIdList);

        String id = String.valueOf(playlist.id);
        String selection = idColumn + "=?";
        //where-clause as in: update tableName set ...  where id=1;
        int count = db.update(
                playlistsTable,
                values,
                selection,
                new String[]{id}
        );
        //If not any value is updated then it means that it is created from scratch
        if (count == 0) {
            db.insert(playlistsTable, null, values);
            //if it is nto updated then it means that it is created from scratch so insert in database table as a new row
        }
        db.close();
    }

    /**
     * The table is chosen by getTableName and created on first use. Every call inserts a new row
     * without checking for an existing key, inside a transaction, and then closes the database.
     */
    public void saveTrackEntry(final RemoteTrack track) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        String tableName = getTableName(track.sourceType);
        if (!tableExists(db, tableName)) {
            String createSQL = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + songIdColumn + " " + textType + commaSeparator
                    + uriColumn + " " + textType
                    + " )";
            db.execSQL(createSQL);
        }
        ContentValues values = new ContentValues();
        values.put(songIdColumn, track.key);
        // String.valueOf turns a null streamPath into the text "null".
        values.put(uriColumn, String.valueOf(track.streamPath));
        db.insert(tableName, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Checks sqlite_master for the name. Any query error is printed and reported as false, so
     * callers treat the table as missing.
     */
    public final boolean tableExists(final SQLiteDatabase db, final String tableName) {
        Cursor c = null;
        boolean exists = false;
        try {
            c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
            if (c != null && c.getCount() > 0)
                exists = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return exists;
    }

    /**
     * Source type 2 shares the table of type 3; every other type uses its own number. For example,
     * 2 gives "dnldsongsfromsrvr3" and 4 gives "dnldsongsfromsrvr4".
     */
    public final String getTableName(int sourceType) {
        return downloadedSongsTable + ((sourceType == 2) ? 3 : sourceType);
    }
}
