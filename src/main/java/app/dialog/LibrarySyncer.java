/*
 * Builds and maintains the in-memory music library: the track, album, artist, folder, playlist and
 * remote-track lists, some held here and some from the superclass. scan either rescans the file
 * system together with media store ringtone flags, or reloads from TrackDatabase. In both cases it
 * then merges a backup, loads playlists and sorts every list. addTrack inserts one file
 * incrementally and returns a code for which groups it touched. loadTracks filters the lists by
 * album, folder, artist, playlist or source, and records the selection in current when a host
 * adapter is given. Sort modes live in sortModes, indexed 0 album, 1 folder, 2 artist, 3 track, 4
 * playlist, and swapItems mirrors them to preferences.
 */
package app.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoNative;

import d.g.b.a.g.a.qd;
import app.AppComponent;
import app.image.ImageCache;
import app.media.info.AlbumEntity;
import app.media.info.ArtistEntity;
import app.media.info.EntityManager;
import app.media.info.FolderEntity;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.PlaylistTrack;
import app.media.info.RemoteTrack;
import app.media.source.SourceRegistry;
import app.media.ui.MediaFileUtils;
import app.playback.ui.HideLabelTask;
import app.playback.ui.LoadingProgressDialog;
import app.playback.ui.MediaListActivity;
import app.playback.ui.MultiSelectActivity;
import app.settings.ThemeSettings;
import app.tagedit.cover.TagWriter;
import app.ui.browse.PlaylistTrackAdapter;
import app.ui.browse.AddTrackRunnable;
import net.galriren.RemoteReporter;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public final class LibrarySyncer extends TrackLoader {
    /**
     * Remote tracks of the current source. updateFileLocations replaces or extends this list, and
     * a category 5 scan resets it to an empty list.
     */
    public EntityList<RemoteTrack> webTracks;
    /**
     * Folder entities whose data is a parent directory path. addTrack and loadTracks match folders
     * by string equality on that path.
     */
    public EntityList<FolderEntity> folders;
    /**
     * Rebuilt by loadPlaylists. Its media store branch appends to the existing list, so scan
     * empties the list first.
     */
    public EntityList<PlaylistTrack> playlists;
    /**
     * Guards only the isScanning check and the claim of scanDialog in scan. The scan work itself
     * runs under the progress dialog's lock.
     */
    private static final Object SCAN_LOCK = new Object();

    /**
     * The component argument is not stored. The lists stay unset until scan fills them.
     */
    public LibrarySyncer(AppComponent component) {}

    /**
     * Each call passes the mode already stored in sortModes, so swapItems skips the preference
     * write and only re-sorts the list with TrackComparator. Dimension indices pair with lists as
     * 3 tracks, 0 albums, 2 artists, 1 folders, 4 playlists.
     */
    public void sortAll() {
        System.currentTimeMillis();

        swapItems(tracks, 3, sortModes[3]);
        swapItems(albums, 0, sortModes[0]);
        swapItems(artists, 2, sortModes[2]);
        swapItems(folders, 1, sortModes[1]);
        swapItems(playlists, 4, sortModes[4]);
    }

    /**
     * Adds a single track to the library lists. Returns 0 if the track is already known, otherwise a code
     * whose digits tell whether the folder, artist and album were updated (1) or created (2).
     */
    public int addTrack(LocalTrack what) {
        // A fresh tag reader is opened for each call. Its album and artist tags fill the track's
        // grouping fields.
        TagWriter tagExtractor = qd.c();
        try {
            tagExtractor.setDataSource(what.data);
            // Missing album or artist tags become "<unknown>", and the ids are hashes of those
            // names. All untagged files therefore share one album and one artist entry.
            what.sourceId = tagExtractor.getAlbum().isEmpty() ? "<unknown>" : tagExtractor.getAlbum();
            what.albumId = MediaFileUtils.hashPath(what.sourceId);
            what.artist = tagExtractor.getArtist().isEmpty() ? "<unknown>" : tagExtractor.getArtist();
            what.artistId = MediaFileUtils.hashPath(what.artist);
            // The duration comes from the native file info reader, not from the tags.
            what.durationMs = new MusicFileInfoNative().getDuration(what.data);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the reader records that the tag read failed, and the artwork lookup for a
            // new album is later skipped. Fields assigned before the failure keep their new
            // values.
            tagExtractor = null;
        }
        TrackDatabase trackDatabase = TrackDatabase.getInstance();
        SQLiteDatabase writableDatabase = trackDatabase.getWritableDatabase();
        // The database row is written before the duplicate check below. A track already in the
        // list, which returns 0, still has its row updated.
        trackDatabase.upsertTrack(writableDatabase, what);
        writableDatabase.close();
        MediaTrack track = null;
        // A linear search by id. A match means the track is already listed, and the method returns
        // 0 without touching any group counts.
        Iterator<LocalTrack> it = tracks.iterator();
        while (it.hasNext()) {
            MediaTrack track2 = it.next();
            if (track2.id == what.id) {
                track = track2;
                break;
            }
        }
        if (track == null) {
            TrackSearcher searcher = new TrackSearcher();
            // The insertion index comes from TrackSearcher with dimension 3, the tracks sort
            // dimension. The track is placed by search without re-sorting the whole list.
            tracks.add(searcher.binarySearch(what, tracks, 3), what);
            NeedPermissionActivity activityInterface = RingtoneApplication.instance.activity;
            // Item events go to the current activity only when it is a MultiSelectActivity.
            // Otherwise the lists change without notifying the UI.
            MediaListActivity asQueue = activityInterface instanceof MultiSelectActivity ? (MultiSelectActivity) activityInterface : null;
            if (asQueue != null) {
                // The first argument is the list type, 0 album, 1 folder, 2 artist, 3 track. The
                // code passes -3 for an added item and -4 for an updated folder.
                asQueue.dispatchItemEvent(3, -3, what);
            }
            String parentDir = getParentDir(what.data);
            boolean folderExists = false;
            Iterator<FolderEntity> it2 = folders.iterator();
            while (it2.hasNext()) {
                FolderEntity next = it2.next();
                if (parentDir.equals(next.data)) {
                    next.childCount++;
                    // A group duration of -3 is left as it is instead of being summed. The same
                    // rule holds for artists and albums below.
                    if (next.duration != -3L) {
                        next.duration = what.getDuration() + next.duration;
                    }
                    if (asQueue != null) {
                        asQueue.dispatchItemEvent(1, -4, next);
                    }
                    folderExists = true;
                    break;
                }
            }
            int i;
            if (!folderExists) {
                FolderEntity folderEntity = new FolderEntity(parentDir);
                folderEntity.childCount = 1;
                // New folders are appended at the end, whereas tracks, artists and albums are
                // inserted at a searched position.
                folders.add(folderEntity);
                folders.indexOf(folderEntity);
                if (asQueue != null) {
                    asQueue.dispatchItemEvent(1, -3, folderEntity);
                }
                // The code starts at 2202 for a new folder and 1202 for an existing one. The
                // artist and album steps then add their own digit.
                i = 2202;
            } else {
                i = 1202;
            }
            boolean artistExists = false;
            Iterator<ArtistEntity> it6 = artists.iterator();
            while (it6.hasNext()) {
                ArtistEntity next2 = it6.next();
                // Artists are matched by the hash of the artist name computed above, not by the
                // name string.
                if (next2.id == what.artistId) {
                    next2.childCount++;
                    if (next2.duration != -3L) {
                        next2.duration = what.getDuration() + next2.duration;
                    }
                    artistExists = true;
                    break;
                }
            }
            if (!artistExists) {
                ArtistEntity artistEntity = new ArtistEntity(what.artistId, what.artist);
                artistEntity.childCount = 1;
                artists.add(searcher.binarySearch(artistEntity, artists, 2), artistEntity);
                if (asQueue != null) {
                    asQueue.dispatchItemEvent(2, -3, artistEntity);
                }
                i += 20000;
            } else {
                i += 10000;
            }
            boolean albumExists = false;
            Iterator<AlbumEntity> it8 = albums.iterator();
            while (it8.hasNext()) {
                AlbumEntity next3 = it8.next();
                // Albums are matched by the album-name hash alone, so the artist takes no part in
                // album grouping.
                if (next3.id == what.albumId) {
                    next3.childCount++;
                    if (next3.duration != -3L) {
                        next3.duration = what.getDuration() + next3.duration;
                    }
                    albumExists = true;
                    break;
                }
            }
            int albumResult;
            if (!albumExists) {
                AlbumEntity albumEntity = new AlbumEntity(what.albumId, what.sourceId, what.artist);
                albumEntity.childCount = 1;
                // Artwork is read only for a new album and only if the first tag read succeeded. A
                // second reader opens the same file, and a cover it returns is cached under the
                // album entity.
                if (tagExtractor != null) {
                    try {
                        TagWriter artReader = qd.c();
                        artReader.setDataSource(what.data);
                        Bitmap bitmap = null;
                        try {
                            bitmap = artReader.getArtwork(what.title);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (bitmap != null) {
                            ImageCache.getInstance().put(albumEntity, bitmap, true);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
                albums.add(searcher.binarySearch(albumEntity, albums, 0), albumEntity);
                if (asQueue != null) {
                    asQueue.dispatchItemEvent(0, -3, albumEntity);
                }
                albumResult = 200000;
            } else {
                albumResult = 100000;
            }
            // Example: an existing folder gives 1202, a new artist adds 20000 for 21202, and a new
            // album adds 200000 for 221202. Above the trailing 202, the digits read album 2,
            // artist 2, folder 1.
            return i + albumResult;
        }
        return 0;
    }

    /**
     * A null list returns webTracks unchanged. With append set, the entries are added to the existing
     * webTracks rather than replacing them.
     */
    public EntityList<RemoteTrack> updateFileLocations(EntityList<RemoteTrack> what, boolean append) {
        if (what != null) {
            MusicDatabase musicDatabase = new MusicDatabase(RingtoneApplication.instance);
            SQLiteDatabase readableDatabase = musicDatabase.getReadableDatabase();
            readableDatabase.beginTransaction();
            RemoteTrack mp3File;
            // The table holds the current source's entries. If it does not exist, nothing is read,
            // but webTracks is still replaced or extended below.
            String tableName = musicDatabase.getTableName(SourceRegistry.getInstance().getCurrentSource().getSourceId());
            if (musicDatabase.tableExists(readableDatabase, tableName)) {
                Cursor query = null;
                try {
                    query = readableDatabase.query(tableName, null, null, null, null, null, null);
                    if (query != null && query.moveToFirst()) {
                        int columnIndex = query.getColumnIndex(musicDatabase.songIdColumn);
                        int uriNamesIndex = query.getColumnIndex(musicDatabase.uriColumn);
                        while (!query.isAfterLast()) {
                            String songUri = query.getString(columnIndex);
                            // One row stores several local paths joined by "+++". They are split
                            // here with the pluses escaped for the regex.
                            String[] uriNameList = query.getString(uriNamesIndex).split("\\+\\+\\+");
                            boolean[] uriToBeRemoved = new boolean[uriNameList.length];
                            boolean rebuildEntry = false;
                            for (int index = 0; index < uriNameList.length; index++) {
                                // For each path still on disk, the track whose key equals the
                                // row's song id gets that path as streamPath and cacheLevel 2.
                                // When several paths exist, the last one wins.
                                if (new File(uriNameList[index]).exists()) {
                                    Iterator<RemoteTrack> it = what.iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            mp3File = null;
                                            break;
                                        }
                                        mp3File = it.next();
                                        if (mp3File.key.equals(songUri)) {
                                            break;
                                        }
                                    }
                                    if (mp3File != null) {
                                        mp3File.streamPath = uriNameList[index];
                                        mp3File.cacheLevel = 2;
                                    }
                                } else {
                                    uriToBeRemoved[index] = true;
                                    rebuildEntry = true;
                                }
                            }
                            // The surviving paths are rejoined with "+++". For "a+++b+++c" with b
                            // gone, the row becomes "a+++c". If no path survives, the row is
                            // deleted.
                            if (rebuildEntry) {
                                StringBuilder changedRow = new StringBuilder();
                                for (int index = 0; index < uriNameList.length; index++) {
                                    if (!uriToBeRemoved[index]) {
                                        if (changedRow.length() > 0) {
                                            changedRow.append("+++");
                                        }
                                        changedRow.append(uriNameList[index]);
                                    }
                                }
                                if (changedRow.length() > 0) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(musicDatabase.uriColumn, changedRow.toString());
                                    readableDatabase.update(tableName, contentValues, musicDatabase.songIdColumn + "=?", new String[]{songUri});
                                } else {
                                    readableDatabase.delete(tableName, musicDatabase.songIdColumn + "=?", new String[]{songUri});
                                }
                            }
                            query.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (query != null) {
                        query.close();
                    }
                }
            }
            // The transaction is marked successful even when the loop stopped on a caught
            // exception, so updates made before it are committed.
            readableDatabase.setTransactionSuccessful();
            readableDatabase.endTransaction();
            readableDatabase.close();
            // Without append, the passed list itself becomes webTracks. With append, its entries
            // are added to the current webTracks.
            if (!append) {
                webTracks = what;
            } else {
                webTracks.addAll(what);
            }
        }
        return webTracks;
    }

    /**
     * Returns this on every path. mediaCategory 5 chooses the prune-only path, and manage forces a
     * full rescan. A caller that finds a scan already running waits for it and returns without
     * scanning.
     */
    public LibrarySyncer scan(LoadingProgressDialog progressDialog, int mediaCategory, boolean manage) {
        boolean running;
        synchronized (SCAN_LOCK) {
            running = RingtoneApplication.instance.isScanning();
            if (!running) {
                RingtoneApplication.instance.scanDialog = progressDialog;
            }
        }
        if (running) {
            // another scan is running: wait until it has finished
            while (RingtoneApplication.instance.isScanning()) {
                // Polls isScanning and logs on each pass, without taking any lock. Afterwards it
                // returns the lists that the other scan built.
                Log.v(tag, " s : " + progressDialog.lock.hashCode());
            }
        } else {
            // Every exit path below sets scanDialog back to null, so the next scan is not blocked.
            synchronized (progressDialog.lock) {
                String whereClause;
                // Category 5 only resets webTracks and prunes downloads. The other lists keep their
                // contents.
                if (mediaCategory == 5) {
                    webTracks = new EntityList<>();
                    MusicDatabase musicDatabase = new MusicDatabase(RingtoneApplication.instance);
                    // When pruning reports failure, the error toast is posted to the main looper
                    // so it is shown on the UI thread.
                    if (!musicDatabase.cleanDownloadedSongs(tracks)) {
                        new Handler(Looper.getMainLooper()).post(new RefreshErrorToast(this));
                    }
                    RingtoneApplication.instance.scanDialog = null;
                    return this;
                }
                // Fresh lists replace the old ones before loading. Anything reading these fields
                // sees empty or partly filled lists until the scan ends.
                albums = new EntityList<>();
                artists = new EntityList<>();
                tracks = new EntityList<>();
                playlists = new EntityList<>();
                folders = new EntityList<>();
                try {
                    ThemeSettings settings = ThemeSettings.getInstance();
                    // The array order follows the dimension indices that swapItems and sortAll
                    // use.
                    sortModes = new int[]{settings.albumSortMode, settings.folderSortMode, settings.artistSortMode, settings.trackSortMode, settings.playlistSortMode};
                    String mediaTypes = settings.shownMediaTypes;
                    String[] categoryNames = {"is_music", "is_ringtone", "is_alarm", "is_notification"};
                    // A full file system rescan runs on first launch or when manage is set.
                    // Otherwise tracks are reloaded from TrackDatabase, filtered by the shown
                    // media types.
                    if (settings.isFirstLaunch() || manage) {
                        HashMap<String, Integer> audioTypes = new HashMap<>();
                        progressDialog.showProgress(100);
                        Uri uriSources = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        // Only files flagged as alarm, notification or ringtone are read, to map
                        // each path to its type for importPaths.
                        Cursor query = RingtoneApplication.instance.getContentResolver().query(uriSources, new String[]{"_data", "is_alarm", "is_notification", "is_ringtone"}, "is_alarm!=0 OR is_notification!=0 OR is_ringtone!=0", null, null);
                        try {
                        if (query != null && query.moveToFirst()) {
                            int dataIndex = query.getColumnIndex("_data");
                            int notificationIndex = query.getColumnIndex("is_notification");
                            int alarmIndex = query.getColumnIndex("is_alarm");
                            int ringtoneIndex = query.getColumnIndex("is_ringtone");
                            do {
                                String audioPath = query.getString(dataIndex);
                                int notificationValue = query.getInt(notificationIndex);
                                int alarmValue = query.getInt(alarmIndex);
                                int ringtoneValue = query.getInt(ringtoneIndex);
                                // Notification (3) takes priority over alarm (2), which takes
                                // priority over ringtone (1). A file flagged as both alarm and
                                // notification maps to 3.
                                if (notificationValue > 0) {
                                    audioTypes.put(audioPath, 3);
                                } else if (alarmValue > 0) {
                                    audioTypes.put(audioPath, 2);
                                } else if (ringtoneValue > 0) {
                                    audioTypes.put(audioPath, 1);
                                } else {
                                    audioTypes.put(audioPath, 0);
                                }
                            } while (query.moveToNext());
                        }
                        } finally {
                            if (query != null) {
                                query.close();
                            }
                        }
                        String[] allFiles = new MusicFileInfoNative().scanDeviceFileSystemToFindAudioFiles(progressDialog);
                        TrackDatabase db = TrackDatabase.getInstance();
                        SQLiteDatabase writableDatabase = db.getWritableDatabase();
                        // The tracklist table is emptied first, then importPaths refills it and
                        // the in-memory lists from the found files.
                        writableDatabase.execSQL("delete from tracklist");
                        TrackDatabase.getInstance().importPaths(allFiles, tracks, albums, artists, folders, audioTypes, mediaTypes, progressDialog);
                        // On first launch, filterMode is set and saved under "FL" in libraryPrefs.
                        if (settings.isFirstLaunch()) {
                            settings.filterMode = 91;
                            SharedPreferences.Editor edit = settings.libraryPrefs.edit();
                            edit.putInt("FL", settings.filterMode);
                            edit.apply();
                        }
                    } else {
                        Activity activity = progressDialog.activity;
                        if (activity != null) {
                            // The progress label is hidden on the dialog activity's UI thread
                            // before the database load.
                            activity.runOnUiThread(new HideLabelTask(progressDialog));
                        }
                        StringBuilder sb = new StringBuilder();
                        // Each digit 0 to 3 missing from shownMediaTypes excludes its category.
                        // For example, "02" gives "is_ringtone!=1 AND is_notification!=1". When
                        // all four digits are present the clause is empty.
                        for (int i = 0; i < 4; i++) {
                            if (!mediaTypes.contains(String.valueOf(i))) {
                                if (sb.length() > 0) {
                                    sb.append(" AND ");
                                }
                                sb.append(categoryNames[i]).append("!=1");
                            }
                        }
                        whereClause = sb.toString();
                        TrackDatabase.getInstance().scanTracks(tracks, albums, artists, folders, whereClause, progressDialog);
                    }
                    // Both branches then merge the backup into tracks and load playlists. sortAll
                    // comes last, so the new playlists are sorted too.
                    MusicDatabase musicDatabase2 = new MusicDatabase(RingtoneApplication.instance);
                    musicDatabase2.loadBackup(tracks);
                    loadPlaylists();
                    sortAll();
                    RingtoneApplication.instance.scanDialog = null;
                } catch (Exception e) {
                    // Failures are reported with code 70 plus the exception class and message. The
                    // lists keep whatever was loaded before the failure.
                    new RemoteReporter().report(70, e.getClass().getSimpleName() + " : " + e.getMessage());
                    RingtoneApplication.instance.scanDialog = null;
                } finally {
                    RingtoneApplication.instance.scanDialog = null;
                }
            }
        }
        return this;
    }

    /**
     * A positive importedPlaylistCount selects the playlists already stored in the app database.
     * Otherwise media store playlists are read and each one is copied into that database.
     */
    public final void loadPlaylists() {
        // db2 serves both branches. The stored branch reads its playlists table, and the media
        // store branch saves each playlist into it.
        MusicDatabase db2 = new MusicDatabase(RingtoneApplication.instance);
        boolean z = ThemeSettings.getInstance().importedPlaylistCount > 0;
        if (z) {
            // playlists are kept in the app's own database
            EntityList<PlaylistTrack> loaded = new EntityList<>();
            // A writable handle is used even though this branch only reads, and it is closed in
            // finally.
            SQLiteDatabase db = db2.getWritableDatabase();
            Cursor cur = null;
            try {
                cur = db.query(db2.playlistsTable, null, null, null, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    int idIndex = cur.getColumnIndex(db2.idColumn);
                    int nameIndex = cur.getColumnIndex(db2.nameColumn);
                    cur.getColumnIndex(db2.audioIdListColumn);
                    while (!cur.isAfterLast()) {
                        long id2 = cur.getLong(idIndex);
                        String name = cur.getString(nameIndex);
                        loaded.add(new PlaylistTrack(id2, name));
                        cur.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
                db.close();
            }
            // The list is replaced only after the cursor is closed. After a query failure it holds
            // just the rows read before the error.
            playlists = loaded;
        } else {
            // playlists come from the media store and are copied into the app's database
            ContentResolver contentResolver = RingtoneApplication.instance.getContentResolver();
            Cursor query = null;
            try {
                query = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null, null);
                if (query != null && query.moveToFirst()) {
                    int idIndex2 = query.getColumnIndex("_id");
                    int nameIndex2 = query.getColumnIndex("name");
                    do {
                        long id3 = query.getLong(idIndex2);
                        String name2 = query.getString(nameIndex2);
                        PlaylistTrack playlistEntity = new PlaylistTrack(id3, name2);
                        // Rows are appended to the existing playlists list, which scan has just
                        // emptied.
                        playlists.add(playlistEntity);
                        // With a null host, loadTracks posts no UI updates and leaves current
                        // unchanged.
                        EntityList<MediaTrack> membersOfPlaylist = loadTracks(playlistEntity, null);
                        long[] songIds;
                        if (membersOfPlaylist != null && membersOfPlaylist.size() > 0) {
                            int size = membersOfPlaylist.size();
                            songIds = new long[size];
                            for (int index = 0; index < size; index++) {
                                songIds[index] = membersOfPlaylist.get(index).id;
                            }
                        } else {
                            // An empty or failed member list is saved with null song ids.
                            songIds = null;
                        }
                        db2.savePlaylist(playlistEntity, songIds);
                    } while (query.moveToNext());
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            // setImportedPlaylistCount receives the number of playlists after the copy.
            ThemeSettings.getInstance().setImportedPlaylistCount(playlists.size());
        }
    }

    /**
     * Returns the tracks of one group. A null entity, type 3 or an unknown type returns the tracks
     * list itself rather than a copy. Matches are also posted to host on its activity's UI thread
     * as they are found. When host is given, the entity and result are stored in current, even
     * after an exception.
     */
    @Override
    public EntityList<MediaTrack> loadTracks(MediaEntity what, PlaylistTrackAdapter host) {
        EntityList tracksList = new EntityList<>();
        try {
            if (what == null) {
                tracksList = tracks;
            } else {
                EntityList<LocalTrack> currentSel = tracks;
                switch (what.type) {
                    case 0:
                        for (int i = 0; i < currentSel.size(); i++) {
                            MediaTrack songEntity = currentSel.get(i);
                            if (what.id == songEntity.albumId) {
                                tracksList.add(songEntity);
                                if (host != null) {
                                    host.host.runOnUiThread(new AddTrackRunnable(host, songEntity));
                                }
                            }
                        }
                        break;
                    case 1:
                        for (int i = 0; i < currentSel.size(); i++) {
                            MediaTrack songEntity = currentSel.get(i);
                            // Folder entities match tracks whose parent directory string equals
                            // the folder's data.
                            if (what.data.equals(getParentDir(songEntity.data))) {
                                tracksList.add(songEntity);
                                if (host != null) {
                                    host.host.runOnUiThread(new AddTrackRunnable(host, songEntity));
                                }
                            }
                        }
                        break;
                    case 2:
                        for (int i = 0; i < currentSel.size(); i++) {
                            MediaTrack songEntity = currentSel.get(i);
                            if (what.id == songEntity.artistId) {
                                tracksList.add(songEntity);
                                if (host != null) {
                                    // Artist matches go through host.addTrackOnUiThread instead of
                                    // posting an AddTrackRunnable directly.
                                    host.addTrackOnUiThread(songEntity);
                                }
                            }
                        }
                        break;
                    case 3:
                        tracksList = tracks;
                        break;
                    case 4: {
                        // Type 4 reads from the app database when importedPlaylistCount is positive,
                        // otherwise from media store playlist members in play_order.
                        if (ThemeSettings.getInstance().importedPlaylistCount > 0) {
                            tracksList = new MusicDatabase(RingtoneApplication.instance).loadPlaylistSongs(what, host);
                            break;
                        }
                        String[] strArr = {"_display_name", "_data", "audio_id", "artist", "artist_id",
                                "album", "duration", "title", "album_id", "play_order"};
                        // Members of this playlist id on the external volume, read in play_order.
                        Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", what.id);
                        Cursor cursor = null;
                        try {
                            cursor = RingtoneApplication.instance.getContentResolver().query(contentUri, strArr, null, null, "play_order", null);
                            if (cursor != null && cursor.moveToFirst()) {
                                while (true) {
                                    try {
                                        String displayName = cursor.getString(cursor.getColumnIndex(strArr[0]));
                                        String path = cursor.getString(cursor.getColumnIndex(strArr[1]));
                                        // The id is built from the modification time and the path.
                                        // File.lastModified returns 0 for a missing file, so such
                                        // a track's id rests on the path and 0.
                                        long lastModified = new File(path).lastModified();
                                        String artist = cursor.getString(cursor.getColumnIndex(strArr[3]));
                                        long artistId = cursor.getLong(cursor.getColumnIndex(strArr[4]));
                                        String album = cursor.getString(cursor.getColumnIndex(strArr[5]));
                                        long duration = cursor.getLong(cursor.getColumnIndex(strArr[6]));
                                        String title = cursor.getString(cursor.getColumnIndex(strArr[7]));
                                        long albumId = cursor.getLong(cursor.getColumnIndex(strArr[8]));
                                        MediaTrack mp3File = new LocalTrack(EntityManager.getInstance().buildId(lastModified, path), title, path);
                                        mp3File.artist = artist;
                                        mp3File.artistId = artistId;
                                        // sourceId takes the album name, matching addTrack, while
                                        // the album field takes the display name.
                                        mp3File.sourceId = album;
                                        mp3File.albumId = albumId;
                                        mp3File.durationMs = duration;
                                        mp3File.album = displayName;
                                        tracksList.add(mp3File);
                                        if (host != null) {
                                            host.host.runOnUiThread(new AddTrackRunnable(host, mp3File));
                                        }
                                        if (!cursor.moveToNext()) {
                                            break;
                                        }
                                    } catch (Exception e2) {
                                        // A failure on one row stops the loop, keeping the rows
                                        // already added.
                                        e2.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        break;
                    }
                    // Type 5 returns webTracks, which may be null before a scan or
                    // updateFileLocations has set it.
                    case 5:
                        tracksList = webTracks;
                        break;
                    default:
                        tracksList = tracks;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // current is created on first use and records the last requested entity with its
            // result list.
            if (host != null) {
                if (current == null) {
                    current = new QueueSlot();
                }
                current.track = what;
                current.trackList = tracksList;
            }
        }
        return tracksList;
    }

    /**
     * A changed mode is saved with commit, which writes synchronously, under a per-dimension key
     * in sessionPrefs. The matching ThemeSettings field is updated too. The list is then sorted in
     * place with TrackComparator for that mode.
     */
    @Override
    public void swapItems(EntityList<? extends MediaEntity> collection, int dimension, int mode) {
        if (sortModes[dimension] != mode) {
            sortModes[dimension] = mode;
            ThemeSettings settings = ThemeSettings.getInstance();
            if (dimension == 0) {
                SharedPreferences.Editor edit = settings.sessionPrefs.edit();
                edit.putInt("alb_s_m", mode);
                edit.commit();
                settings.albumSortMode = mode;
            } else if (dimension == 1) {
                SharedPreferences.Editor edit2 = settings.sessionPrefs.edit();
                edit2.putInt("fol_s_m", mode);
                edit2.commit();
                settings.folderSortMode = mode;
            } else if (dimension == 2) {
                SharedPreferences.Editor edit3 = settings.sessionPrefs.edit();
                edit3.putInt("art_s_m", mode);
                edit3.commit();
                settings.artistSortMode = mode;
            } else if (dimension == 3) {
                SharedPreferences.Editor edit4 = settings.sessionPrefs.edit();
                edit4.putInt("ltr_s_m", mode);
                edit4.commit();
                settings.trackSortMode = mode;
            } else if (dimension == 4) {
                SharedPreferences.Editor edit5 = settings.sessionPrefs.edit();
                edit5.putInt("pl_s_m", mode);
                edit5.commit();
                settings.playlistSortMode = mode;
            }
        }
        try {
            // A sort failure is logged and not rethrown, so the caller continues with the list as
            // it stands.
            Collections.sort(collection, new TrackComparator(this, mode));
        } catch (Exception e) {
            e.printStackTrace();
            String str = "";
            for (int i = 0; i < collection.size(); i++) {
                str = str + collection.get(i).id + ",";
            }
        }
    }
}
