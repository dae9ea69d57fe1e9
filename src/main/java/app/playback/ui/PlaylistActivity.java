/*
 * Keeps a track's playlist membership in two stores: a playlist row in the app's MusicDatabase,
 * whose member ids form one separator-joined string, and the MediaStore members of the playlist
 * with the same id. Adding or removing a track updates both stores and drops the playlist's cached
 * image. The activity also drives the add-to-playlist picker, whose create button leads through
 * CreatePlaylistClick, CreatePlaylistOk and CreatePlaylistCancel to createPlaylist and back to the
 * picker. It also drives the delete confirmation, which hands the entities to PlaylistAddTask on a
 * new thread.
 */
package app.playback.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.backup2.BackupManager2;
import common.text.PathBuilder;
import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.dialog.MusicDatabase;
import app.dialog.TrackLoader;
import app.image.ImageCache;
import app.media.info.EntityManager;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.PlaylistTrack;
import app.media.ui.MediaFileUtils;
import app.settings.AppSettings;
import app.settings.ThemeSettings;
import app.ui.menu.DialogShowListener;

import java.util.ArrayList;

public abstract class PlaylistActivity
		extends BaseAudioActivity {
	
	/**
	 * Reads the playlist's stored id list and writes it back without the track's id. A missing row
	 * leaves the database unchanged, any exception is printed and swallowed, and the cursor and
	 * database are closed in finally.
	 */
	public void removeTrackFromPlaylistDb(MediaEntity playlist, MediaTrack track) {
		SQLiteDatabase database;
		MusicDatabase musicDatabase2 = new MusicDatabase(this);
		database = musicDatabase2.getWritableDatabase();
		Cursor c = null;
		try {
			c = database.query(musicDatabase2.playlistsTable, null,
					musicDatabase2.idColumn + "=?",
					new String[]{String.valueOf(playlist.id)}, null, null, null);
			if (c != null && c.moveToFirst()) {
				int column = c.getColumnIndex(musicDatabase2.audioIdListColumn);
				String audioIds = c.getString(column);
				musicDatabase2.updatePlaylistAudioIds(database, playlist.id,
						musicDatabase2.removeIdFromList(audioIds, track.id));
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			database.close();
		}
	}
	
	/**
	 * Returns to the caller with a custom result code and with the entity id and redirect id as
	 * extras, then finishes.
	 */
	public void returnRedirect(long entityId, int redirectId) {
		Intent intent = new Intent();
		intent.putExtra("redirect_id", redirectId);
		intent.putExtra("redirect_ent_id", entityId);
		setResult(5820784, intent);
		finish();
	}
	
	/**
	 * Adds the track to the app database row and to the MediaStore members, skipping each store
	 * where the track is already present. The returned value comes only from the MediaStore check:
	 * it is true when the track was not found among the members, so an insert was attempted.
	 */
	public boolean addTrackToPlaylist(final MediaTrack track, final MediaEntity playlist) {
		SQLiteDatabase database2;
		MusicDatabase musicDatabase2 = new MusicDatabase(application);
		database2 = musicDatabase2.getWritableDatabase();
		Cursor c = null;
		try {
			c = database2.query(musicDatabase2.playlistsTable, null,
					musicDatabase2.idColumn + " = " + playlist.id, null, null, null, null);
			if (c != null && c.moveToFirst()) {
				int column = c.getColumnIndex(musicDatabase2.audioIdListColumn);
				String audioIds = c.getString(column);
				boolean isAlreadyInPlaylist = false;
				long trackId = track.id;
				// A stored id that is not a number makes parseLong throw, which jumps to the catch
				// and leaves the row unchanged.
				String[] idsArray = audioIds.split(musicDatabase2.separator);
				for (String id : idsArray) {
					if (id != null && id.length() > 0
							&& Long.parseLong(id) == trackId) {
						isAlreadyInPlaylist = true;
						break;
					}
				}
				// The id is written alone when the list equals emptyString, otherwise after the
				// separator. For example, ids 5 and 9 plus track 42 give 5, 9 and 42 joined by the
				// separator.
				if(!isAlreadyInPlaylist) {
					audioIds += ((audioIds.equals(musicDatabase2.emptyString))
							? musicDatabase2.emptyString : musicDatabase2.separator)
							+ track.id;
					musicDatabase2.updatePlaylistAudioIds(database2, playlist.id, audioIds);
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			database2.close();
		}
		// Also register the track in the MediaStore playlist
		ContentResolver resolver = application.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
				"external", playlist.id);
		
		// The MediaStore side compares AUDIO_ID with the id found from the track's file path, not
		// with the app's track id. If the query throws, the track counts as absent and an insert
		// is still attempted.
		boolean isAlreadyInPlaylist = false;
		try {
			c = resolver.query(uri, null, null,
					null, null, null );
			if(c != null && c.moveToFirst()) {
				do {
					long audioId = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
					if (TrackLoader.findMediaId(track.data) == audioId) {
						isAlreadyInPlaylist = true;
						break;
					}
				} while(c.moveToNext());
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			// Runs in finally, so the cached image is dropped even when the scan throws.
			ImageCache.getInstance().remove(playlist);
		}
		boolean result = !isAlreadyInPlaylist;
		if(!isAlreadyInPlaylist) {
			String[] COUNT_COLUMN = new String[] {"count(*)"};
			try {
				c = resolver.query(uri, COUNT_COLUMN, null,
						null, null);
				if (c != null) {
					c.moveToLast();
					int size = c.getInt(0);
					ContentValues values = new ContentValues();
					// Play order is the member count, so the track is appended at the end. For
					// example, 3 members give 3.
					values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, size);
					values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
							TrackLoader.findMediaId(track.data));
					Uri newUri = resolver.insert(uri, values);
					if (newUri != null) {
						resolver.notifyChange(newUri, null);
					}
				}
			} catch (Exception ignored) {
				ignored.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes MediaStore members whose audio_id equals the track's MediaStore id, then the id in the app database,
	 * then the cached image.
	 */
	public void removeTrackFromPlaylist(MediaTrack track, MediaEntity playlist) {
		ContentResolver resolver = application.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
		resolver.delete(uri, PathBuilder.newBuilder("audio_id = ").append(TrackLoader.findMediaId(track.data))
				.toString(), null);
		removeTrackFromPlaylistDb(playlist, track);
		ImageCache.getInstance().remove(playlist);
	}
	
	/**
	 * Asks the user to confirm deleting the entities. A null or empty list skips the dialog and
	 * rebinds the view at once. If any entity is unavailable and no custom root is set, SD card
	 * access is requested and no dialog is shown.
	 */
	public void confirmDelete(final EntityList<MediaEntity> entities) {
		boolean isAvailable = true;
		if(entities != null && entities.size() >= 1) {
			for(MediaEntity ent : entities) {
				if (!EntityManager.getInstance().isAvailable(ent)
						&& !AppSettings.getInstance(MediaFileUtils.class.getSimpleName()).hasCustomRoot())
				{
					isAvailable = false;
					break;
				}
			}
		} else {
			onReady();
			bindItems(entities, null);
			return;
		}
		if(!isAvailable) {
			requestSdCardAccess();
			return;
		}
		Resources resources = getResources();
		// The title and message use only the first entity's kind. With several entities, the
		// message shows their count instead of a title.
		MediaEntity ent = entities.get(0);
		String title = resources.getString(R.string.drdown_menu_item_delete)
				+ " " + EntityManager.getInstance().getPlaceholderName(
						this, ent).toLowerCase();
		String msg;
		if (entities.size() > 1) {
			String entityStr = EntityManager.getInstance().getPlaceholderName(
					this, ent).toLowerCase();
			msg = String.format(
					resources.getString(
							R.string.dialog_msg_do_you_want_to_remove_entities_multicheck),
					entities.size(), entityStr);
		} else {
			msg = String.format(
					resources.getString(
							R.string.dialog_msg_do_you_want_to_remove_the),
					ent.title, 
					EntityManager.getInstance()
						.getPlaceholderName(this, ent))
					.toLowerCase();
		}
		// A one-element array lets the anonymous checkbox listener change a value the yes button
		// reads later; it stays true when no checkbox is shown.
		boolean[] fromCloud = new boolean[] {true};
		
		FrameLayout layout = null;
		if(BackupManager2.INSTANCE.isAutoBackupScheduled()) {
			layout = new FrameLayout(this);
			layout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			layout.setPadding(20, 0, 0, 0);
			CheckBox cb = new CheckBox(this);
			cb.setText(getString(R.string.dialog_msg_delete_from_cloud));
			cb.setChecked(true);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										fromCloud[0] = isChecked;
									}
								});
			layout.addView(cb);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice becomes refreshLibrary in PlaylistAddTask, which then queues the
				// removed tracks with BackupManager2.
				runInBackground(PlaylistActivity.this, entities, fromCloud[0]);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if(layout != null) {
			builder.setView(layout);
		}
		PathBuilder.showDialog(builder.create());
	}
	
	/**
	 * Lists the library's playlist titles; a tap passes its position to onPlaylistChosen. This
	 * works because names and playlists are built from the same list in the same order.
	 */
	public void showAddToPlaylistDialog(
			final ArrayList<? extends MediaEntity> entities)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = ((LayoutInflater) getSystemService(
				"layout_inflater")).inflate(R.layout.dialog_listview, null);
		builder.setView(view);
		
		String title = getString(R.string.drdown_menu_item_add_to_playlist);
		builder.setTitle(title);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// The list is read once, so a playlist created later appears only when the picker is
		// rebuilt, which CreatePlaylistOk does by calling this method again.
		EntityList<PlaylistTrack> playlists = this.application.library.playlists;
		
		ArrayList<String> playlistNames = new ArrayList<>();
		for (int i = 0; i < playlists.size(); i++) {
			playlistNames.add(playlists.get(i).title);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this 
				, R.layout.simple_list_item_1, playlistNames);
		listView.setAdapter(adapter);
		AlertDialog dialog = builder.create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isMulti = entities.size() > 1;
				PlaylistActivity.this.onPlaylistChosen(entities, playlists, playlistNames,
											   position, isMulti);
				dialog.dismiss();
			}
		});
		// The create button receives this dialog so CreatePlaylistCancel can show it again.
		Button button = (Button) view.findViewById(R.id.button_create_new_playlist);
		button.setTextColor(application.themeConfig.accentColor);
		button.setOnClickListener(new CreatePlaylistClick(this, dialog, entities));
		button = (Button) view.findViewById(R.id.button_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		button.setTextColor(application.themeConfig.accentColor);
		// Any exception from showing is swallowed, and then no picker appears.
		try {
			dialog.setOnShowListener(new DialogShowListener(dialog));
			dialog.show();
		} catch(Exception ignored) {
		}
	}
	
	/**
	 * Creates the playlist in MediaStore and in the app database and appends it to the in-memory
	 * list. An empty name shows a warning toast through runOnUiThread and returns null without
	 * touching either store.
	 */
	public PlaylistTrack createPlaylist(String name) {
		if(name.length() == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApp(PlaylistActivity.this),
							application.getResources().getString(R.string.dialog_empty_name_warning)
							, Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}
		LibrarySyncer librarySyncer = application.library;
		
		// The new id is one above the largest id in the list: ids 3, 7 and 5 give 8, and an empty
		// list gives -1 + 1 = 0.
		long maxId = librarySyncer.playlists.size() > 0
				? librarySyncer.playlists.get(0).id
				: -1;
		for(PlaylistTrack playlist : librarySyncer.playlists) {
			if(playlist.id > maxId) {
				maxId = playlist.id;
			}
		}
		PlaylistTrack playlist = new PlaylistTrack(maxId + 1, name);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
		values.put(MediaStore.Audio.PlaylistsColumns.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED, System.currentTimeMillis());
		
		ContentResolver resolver = application.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, newUri = null;
		try {
			// A failed MediaStore insert is only logged, so the app database save below still runs
			// and the playlist is still returned.
			newUri = resolver.insert(uri, values);
			if (newUri != null) {
				resolver.notifyChange(newUri, null);
			}
		} catch (Exception e) {
			PathBuilder.log(80, PathBuilder.newBuilder("uri: ").append(uri)
							.append(", newUri: ").append(newUri)
							.append(", values: ").append(values)
							.append(", err: ").append(e.getMessage())
							.toString());
		}
		
		MusicDatabase musicDatabase2 = new MusicDatabase(application);
		// The playlist is saved with no member ids; tracks are added later through
		// addTrackToPlaylist.
		musicDatabase2.savePlaylist(playlist, (long[]) null);
		
		librarySyncer.playlists.add(playlist);
		// The app database now holds playlists, so they (and their tracks) are read from it
		// (LibrarySyncer.loadPlaylists / loadTracks); the MediaStore playlist has another id.
		ThemeSettings.getInstance().setImportedPlaylistCount(librarySyncer.playlists.size());
		Toast.makeText(this, String.format(getString(R.string.dialog_msg_playlist_successfully_created)
								, playlist.title), Toast.LENGTH_SHORT).show();
		return playlist;
	}
	
	/**
	 * Adds only the first entity, which must be a MediaTrack or the cast throws, to the chosen
	 * playlist. A toast says whether the track was added or was already there, and onItemAdded
	 * runs only on success.
	 */
	public void onPlaylistChosen(ArrayList<? extends MediaEntity> entities, 
			ArrayList<PlaylistTrack> playlists, ArrayList<String> names, int position, boolean isMulti)
	{
		MediaTrack data = (MediaTrack) entities.get(0);
		PlaylistTrack playlist = playlists.get(position);
		if (addTrackToPlaylist(data, playlist))
		{
			Toast.makeText(this,
					String.format(getString(
						R.string.dialog_msg_track_successfully_added_to_playlist),
								data.title, names.get(position)), Toast.LENGTH_SHORT).show();
			onItemAdded(playlist, data);
		}
		else
		{
			Toast.makeText(this, String.format(getString(
					R.string.dialog_msg_track_is_already_in_playlist), data.title,
								names.get(position)), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the wait dialog, then runs PlaylistAddTask on a new thread, which ends by calling
	 * dismissProgressDialog on the UI thread.
	 */
	public static void runInBackground(PlaylistActivity activity, EntityList items, boolean refreshLibrary) {
		activity.showWaitDialog();
		Thread t = new Thread(new PlaylistAddTask(activity, items, refreshLibrary));
		t.start();
	}
	
	/**
	 * Static accessor used from the anonymous Runnable in createPlaylist.
	 */
	public static RingtoneApplication getApp(PlaylistActivity activity) {
		return activity.application;
	}
	
	/**
	 * Empty hooks for subclasses: onItemAdded runs after a track is added, and onItemRemoved runs
	 * after CreatePlaylistOk has rebuilt the playlist list.
	 */
	public void onItemAdded(MediaEntity playlist, MediaTrack data) {
	}
	
	public void onItemRemoved(MediaEntity playlist) {
	}
}
