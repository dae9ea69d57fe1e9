/*
 * Keeps the app's track records in step when a local track is saved, moved to a new path, deleted
 * or given an extra path. Changes go to the TrackDatabase tracklist and to each MusicDatabase
 * table whose name contains the downloaded-songs table name, where a row's paths are joined by
 * "+++". The backup table is updated as well, and then a backup upload is scheduled. It also
 * starts the music player screen for a result.
 */
package com.mp3.music.player.invenio;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;

import app.backup2.BackupManager2;
import app.dialog.MusicDatabase;
import app.dialog.TrackDatabase;
import app.lyrics.LyricsDialog;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.RemoteTrack;
import common.text.PathBuilder;

import java.io.File;
import java.util.ArrayList;

public class PlayerItemWrapper {
	
	/**
	 * Update and insert both run the same upsert on a newly opened writable database, which is
	 * closed afterwards.
	 */
	public void updateTrack(MediaTrack currentTrack) {
		TrackDatabase trackDatabase = TrackDatabase.getInstance();
		SQLiteDatabase db = trackDatabase.getWritableDatabase();
		trackDatabase.upsertTrack(db, currentTrack);
		db.close();
		return;
	}
	
	public void insertTrack(LocalTrack currentTrack) {
		TrackDatabase trackDatabase = TrackDatabase.getInstance();
		SQLiteDatabase db = trackDatabase.getWritableDatabase();
		trackDatabase.upsertTrack(db, currentTrack);
		db.close();
		return;
	}
	
	public void changePath(final Context context, final String oldPath, final LocalTrack track) {
		// A null or empty genre is filled with the old path: genre null and oldPath "/a.mp3" give
		// genre "/a.mp3", while an existing genre is kept.
		track.genre = (track.genre == null || track.genre.isEmpty()) ? oldPath : track.genre;
		track.queuePosition = 1;
		
		TrackDatabase trackDatabase = TrackDatabase.getInstance();
		// The row under the old path is removed first, because the upsert that follows writes the
		// track under its new data path.
		trackDatabase.getWritableDatabase().delete("tracklist", "_data=?", new String[]{oldPath});
		SQLiteDatabase db = trackDatabase.getWritableDatabase();
		trackDatabase.upsertTrack(db, track);
		db.close();
		
		final MusicDatabase mdb = new MusicDatabase(context);
		final String updatedPath = track.data;
		SQLiteDatabase mdb1 = mdb.getReadableDatabase();
		// The playlist rewrites below run inside one transaction and are committed together near
		// the end.
		mdb1.beginTransaction();
		final ArrayList<String> tableNames = new ArrayList<String>();
		Cursor c = null;
		try {
			// Table names are read from sqlite_master and kept when they contain the
			// downloaded-songs table name as a substring; a failure is logged and leaves whatever
			// names were gathered so far.
			c = mdb1.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String table = c.getString(c.getColumnIndex("name"));
					if (table.contains(mdb.downloadedSongsTable))
						tableNames.add(table);
						c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		
		if (tableNames.size() > 0) {
			for (final String playlist : tableNames) {
				// LIKE with % on both sides finds rows whose joined path list contains the old
				// path anywhere; only the first matching row of each table is rewritten.
				final Cursor szcursor = mdb1.query(playlist, null, PathBuilder.appendToString(new StringBuilder(), mdb.uriColumn, " LIKE ?"), new String[]{PathBuilder.concat("%", oldPath, "%")}, null, null, null);
				if (szcursor != null && szcursor.moveToFirst()) {
					int ucolumn = szcursor.getColumnIndex(mdb.uriColumn);
					int idcolumn = szcursor.getColumnIndex(mdb.songIdColumn);
					final String rowid = szcursor.getString(idcolumn);
					final String data = szcursor.getString(ucolumn);
					// The pieces are joined again with "+++", and any piece exactly equal to the
					// old path is replaced: "p1+++/old+++p3" with oldPath "/old" and new path
					// "/new" becomes "p1+++/new+++p3". A piece that only contains the old path is
					// left unchanged.
					final String[] paths = data.split("\\+\\+\\+");
					final StringBuilder sb = new StringBuilder();
					for (int k = 0; k < paths.length; k++) {
						if (!paths[k].equals(oldPath)) {
							if (sb.length() > 0)
								sb.append("+++");
							sb.append(paths[k]);
						} else {
							if (sb.length() > 0)
								sb.append("+++");
							sb.append(updatedPath);
						}
					}
					ContentValues cv = new ContentValues();
					cv.put(mdb.uriColumn, sb.toString());
					mdb1.update(playlist, cv, PathBuilder.appendToString(new StringBuilder(), mdb.songIdColumn, "=?"), new String[]{rowid});
				}
				if (szcursor != null) szcursor.close();
			}
		}
		
		// The library must be non-null here. Only the first remote track with the old stream path is
		// updated.
		final ArrayList<RemoteTrack> remoteTracks = RingtoneApplication.instance.library.webTracks;
		if (remoteTracks != null && remoteTracks.size() > 0) {
			for (RemoteTrack track1 : remoteTracks) {
				if (track1.streamPath != null && track1.streamPath.equals(oldPath)) {
					track1.streamPath = updatedPath;
					break;
				}
			}
		}
		mdb1.setTransactionSuccessful();
		mdb1.endTransaction();
		mdb1.close();
		MusicDatabase database = new MusicDatabase(context);
		database.mergeBackupEntry(track);
		final LyricsDialog lyricsDialog = LyricsDialog.DEFAULT;
		final String newPath = track.data;
		// The cache file keyed by the old path is renamed to the one for the new path; if it is
		// missing or unreadable, nothing is moved.
		final File oldImageFile = lyricsDialog.buildCacheFile(oldPath);
		if (oldImageFile.exists() && oldImageFile.canRead())
			oldImageFile.renameTo(lyricsDialog.buildCacheFile(newPath));
		BackupManager2.INSTANCE.scheduleUpload(track, -1, null, true);
	}
	
	/**
	 * Stale entries are removed first. queuePosition is then set to 2 before the backup entry is
	 * updated and an upload is scheduled, and last the tracklist row for the track's data path is
	 * deleted.
	 */
	public void deleteTrack(final Context context, LocalTrack currentTrack) {
		MusicDatabase database = new MusicDatabase(context);
		database.removeStaleEntries((MediaEntity) currentTrack);
		currentTrack.queuePosition = 2;
		database = new MusicDatabase(RingtoneApplication.instance);
		database.updateBackupEntry(currentTrack);
		BackupManager2.INSTANCE.scheduleUpload(currentTrack, -1, null, true);
		TrackDatabase trackDatabase = TrackDatabase.getInstance();
		SQLiteDatabase db = trackDatabase.getWritableDatabase();
		db.delete("tracklist", "_data=?", new String[]{currentTrack.data});
	}
	
	/**
	 * Appends newPath to the joined path list of the first row matching oldPath in each downloaded
	 * table, then inserts a new backup row and schedules an upload. The split and join keep the
	 * existing pieces: "p1+++p2" with newPath "p3" becomes "p1+++p2+++p3". Because split drops
	 * trailing empty pieces, "p1+++" becomes "p1+++p3".
	 */
	public void addNewPathToDownloadedTable(final Context context, final String oldPath, final String newPath, LocalTrack currentTrack) {
		final MusicDatabase mdb = new MusicDatabase(context);
		SQLiteDatabase mdb1 = mdb.getReadableDatabase();
		mdb1.beginTransaction();
		final ArrayList<String> tableNames = new ArrayList<String>();
		Cursor c = null;
		try {
			c = mdb1.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String table = c.getString(c.getColumnIndex("name"));
					if (table.contains(mdb.downloadedSongsTable))
						tableNames.add(table);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) c.close();
		}
		
		if (tableNames.size() > 0) {
			for (final String playlist : tableNames) {
				final Cursor szcursor = mdb1.query(playlist, null, PathBuilder.appendToString(new StringBuilder(), mdb.uriColumn, " LIKE ?"), new String[]{PathBuilder.concat("%", oldPath, "%")}, null, null, null);
				if (szcursor != null && szcursor.moveToFirst()) {
					int ucolumn = szcursor.getColumnIndex(mdb.uriColumn);
					int idcolumn = szcursor.getColumnIndex(mdb.songIdColumn);
					final String rowid = szcursor.getString(idcolumn);
					final String data = szcursor.getString(ucolumn);
					final String[] paths = data.split("\\+\\+\\+");
					final StringBuilder sb = new StringBuilder();
					for (int k = 0; k < paths.length; k++) {
						if (sb.length() > 0)
							sb.append("+++");
						sb.append(paths[k]);
					}
					
					sb.append("+++");
					sb.append(newPath);
					ContentValues cv = new ContentValues();
					cv.put(mdb.uriColumn, sb.toString());
					mdb1.update(playlist, cv, PathBuilder.appendToString(new StringBuilder(), mdb.songIdColumn, "=?"), new String[]{rowid});
				}
				if (szcursor != null) szcursor.close();
			}
		}
		mdb1.setTransactionSuccessful();
		mdb1.endTransaction();
		mdb1.close();
		// queuePosition 1 is the value written to the deferred status column of the inserted row;
		// a null genre is stored as SQL NULL in the old path column.
		currentTrack.queuePosition = 1;
		final MusicDatabase database = new MusicDatabase(RingtoneApplication.instance);
		// A failed insert is logged, and the upload is still scheduled.
		try {
			SQLiteDatabase db = database.getWritableDatabase();
			final ContentValues contentValues = new ContentValues();
			contentValues.put(database.statusColumn, currentTrack.playCount);
			contentValues.put(database.pathColumn, currentTrack.data);
			contentValues.put(database.deferredStatusColumn, currentTrack.queuePosition);
			if (currentTrack.genre == null) {
				contentValues.putNull(database.oldPathColumn);
			} else {
				contentValues.put(database.oldPathColumn, currentTrack.genre);
			}
			db.insert(database.backupTable, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BackupManager2.INSTANCE.scheduleUpload(currentTrack, -1, null, true);
	}
	
	/**
	 * The result comes back to the caller's onActivityResult under 1111, which
	 * NeedPermissionActivity does not handle itself and passes on to its superclass.
	 */
	public void callMusicPlayerActivity(final NeedPermissionActivity needPermissionActivity, final String reciever, final Uri filePath) {
		Intent intent = new Intent(needPermissionActivity, MusicPlayerActivity.class);
		intent.putExtra("whcta", reciever);
		intent.setData(filePath);
		needPermissionActivity.startActivityForResult(intent, 1111);
	}
}
