/*
 * Background job started from the delete confirmation; it handles each chosen entity and then
 * refreshes the activity on the UI thread. Each entity is turned into a list of tracks by its
 * type: types 0, 1 and 2 ask EntityManager for their tracks, type 3 goes through deleteTrack, type
 * 4 deletes the playlist row, and any other type fails. The tracks found lose their rows in the
 * tracklist table and are queued with BackupManager2 when refreshLibrary is set. All of them are
 * then passed to bindItems with the original items.
 */
package app.playback.ui;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.backup2.BackupManager2;
import common.text.PathBuilder;
import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.dialog.MusicDatabase;
import app.dialog.TrackDatabase;
import app.image.ImageCache;
import app.media.info.EntityManager;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;

public class PlaylistAddTask
	implements Runnable
{
	public final EntityList items;
	public final PlaylistActivity activity;
	public final boolean refreshLibrary;
	
	public PlaylistAddTask(PlaylistActivity activity, EntityList items, boolean refreshLibrary) {
		this.activity = activity;
		this.items = items;
		this.refreshLibrary = refreshLibrary;
	}

	@Override
	public void run() {
		long time = System.currentTimeMillis();
		EntityList entList = new EntityList();
		EntityList item, failedItems = null;
		EntityManager em;
		for(Object entry : items) {
			MediaEntity ent = (MediaEntity) entry;
			em = EntityManager.getInstance();
			LibrarySyncer librarySyncer;
			switch(ent.type) {
				case 1:
					librarySyncer = RingtoneApplication.instance.library;
					item = em.getTracks(ent, librarySyncer);
					break;
				case 4:
					// Playlist: remove its row from the app database
					MusicDatabase musicDatabase = new MusicDatabase(RingtoneApplication.instance);
					int deletedRows = musicDatabase.getWritableDatabase().delete(musicDatabase.playlistsTable,
							PathBuilder.concat(new StringBuilder(), musicDatabase.idColumn, "=?"),
							new String[]{String.valueOf(ent.id)});
					musicDatabase.close();
					if (deletedRows != 0) {
						item = new EntityList();
					} else {
						item = null;
					}
					break;
				case 3:
					// Type 3 entities must be LocalTrack. When its file is not deleted, the entity
					// fails.
					LocalTrack track = (LocalTrack)ent;
					MediaTrack data = em.deleteTrack(track);
					if (data != null) {
						item = new EntityList(1);
						item.add(data);
					} else {
						item = null;
					}
					break;
				case 2:
					librarySyncer = RingtoneApplication.instance.library;
					item = em.getTracks(ent, librarySyncer);
					break;
				case 0:
					librarySyncer = RingtoneApplication.instance.library;
					item = em.getTracks(ent, librarySyncer);
					break;
				default:
					item = null;
					break;
			}
			// The cached image is dropped for every entity, including ones that fail.
			ImageCache.getInstance().remove(ent);
			SQLiteOpenHelper helper = TrackDatabase.getInstance();
			// A null item marks failure. A deleted playlist gives an empty list, so it succeeds
			// without touching tracklist.
			if(item != null) {
				SQLiteDatabase database = helper.getWritableDatabase();
				for(Object removed : item) {
					database.delete("tracklist", "_data=?",
							new String[]{((MediaTrack) removed).data});
				}
				database.close();
			}
			if(item == null) {
				if(failedItems == null) {
					failedItems = new EntityList();
				}
				failedItems.add(ent);
			} else {
				entList.addAll(item);
				if(refreshLibrary) {
					BackupManager2.INSTANCE.addFilesToQueue(item, 2);
				}
			}
		}
		
		// bindItems and dismissProgressDialog touch the UI, so they are posted to the UI thread
		// once the whole loop is done.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.bindItems(items, entList);
				activity.dismissProgressDialog();
			}
		});
	}
}
