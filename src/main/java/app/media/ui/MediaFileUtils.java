package app.media.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.playback.ui.PlaylistActivity;
import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.dialog.MusicDatabase;
import app.dialog.TrackLoader;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.settings.AppSettings;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import common.text.PathBuilder;
import d.g.b.a.g.a.qd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaFileUtils {

	public static Uri getMediaUri(MediaEntity ent) {
		final String path = ent.data;
		final Uri externalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = RingtoneApplication.instance.getContentResolver();
		
		Cursor cur = null;
		Uri firedUri = null;
		try {
			cur = contentResolver.query(externalUri, new String[] { MediaStore.Audio.Media._ID },
					MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null, null);

			if (cur.moveToFirst()) {
				int idx = cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				long id = cur.getLong(idx);
				firedUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}

		return firedUri != null ? firedUri : Uri.fromFile(new File(ent.data));
	}

	/**
	 * Just String.hashCode widened to long, so only the int range is used and collisions are
	 * possible. For example, "a" gives 97.
	 */
	public static long hashPath(String path) {
		return path.hashCode();
	}

	/**
	 * Probes by creating and deleting temp.mp3 in the directory, or in the parent when absPath is
	 * not a directory. An existing temp.mp3 there is deleted. Only an IOException gives false.
	 */
	public static boolean canWriteDirectory(String absPath) {
		File temp = null;
		if (!new File(absPath).isDirectory()) {
			String parent = TrackLoader.getParentDir(absPath);
			temp = new File(parent, "temp.mp3");
		} else {
			temp = new File(PathBuilder.join(absPath, "/temp.mp3"));
		}

		try {
			temp.mkdirs();
			temp.createNewFile();
			temp.delete();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * On API 21+ uri must be a tree Uri, or getTreeDocumentId throws. For example, "primary:Music"
	 * gives false and "1234-ABCD:Music" gives true.
	 */
	public static boolean isExternalStorageUri(Uri uri) {
		boolean isDoc = Build.VERSION.SDK_INT > 20;
		String docId = isDoc ? DocumentsContract.getTreeDocumentId(uri) : uri.toString();
		return "com.android.externalstorage.documents".equals(uri.getAuthority()) && !docId.contains("primary");
	}

	/**
	 * 3,725,000 ms gives "01:02:05" and 125,000 ms gives "02:05". The hour field can exceed two
	 * digits.
	 */
	public static String formatDuration(long durationMillis) {
		if (durationMillis >= (60 * 60 * 1000)) {
			// hour
			return String.format(
					Locale.ENGLISH,
					"%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(durationMillis),
					TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS
							.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis)),
					TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES
							.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis)));
		} else {
			return String.format(
					Locale.ENGLISH,
					"%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(durationMillis),
					TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES
							.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis)));
		}
	}

	/**
	 * Renames a playlist in the app database (and its MediaStore copy), or an album, artist or
	 * track by writing the new album, artist or title tag into each of its files. Returns the
	 * renamed entity first; when an album or artist takes a name another one already has, that
	 * one comes first and the old entity second, so the list can drop it. Null when a step fails
	 * or for any other type.
	 */
	public static MediaEntity[] changeEntityName(MediaEntity entity, String newName, PlaylistActivity activity) {
		if (entity.type == 4) {
			MusicDatabase musicDatabase = new MusicDatabase(activity);
			SQLiteDatabase db = musicDatabase.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(musicDatabase.nameColumn, newName);
			int count = db.update(musicDatabase.playlistsTable, values, musicDatabase.idColumn + "=?", new String[]{String.valueOf(entity.id)});
			db.close();
			if (count == 0) {
				return null;
			}
			// The MediaStore playlist is addressed by the same id; a failure there is only printed.
			try {
				values = new ContentValues();
				values.put(MediaStore.Audio.Playlists.NAME, newName);
				activity.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, entity.id), values, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			entity.title = newName;
			return new MediaEntity[]{entity, null};
		}
		if (entity.type != 0 && entity.type != 2 && entity.type != 3) {
			return null;
		}
		LibrarySyncer library = RingtoneApplication.instance.library;
		// The tracks are collected while the album or artist still has its old id.
		ArrayList<MediaTrack> tracks = new ArrayList<>();
		if (entity.type == 3) {
			tracks.add((MediaTrack) entity);
		} else {
			tracks.addAll(library.loadTracks(entity, null));
		}
		try {
			for (MediaTrack track : tracks) {
				if (entity.type == 0) {
					// the album column of the track table is saved from this field
					track.album = newName;
				}
				// Empty fields are left as they are. A successful write moves the library's track to
				// the id hashed from its new album or artist name, saves it and rescans the file.
				if (qd.c().writeTags(track.data, entity.type == 0 ? newName : track.sourceId,
						entity.type == 2 ? newName : track.artist, "", entity.type == 3 ? newName : track.title,
						"", "", "", null) != 3) {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (entity.type != 3) {
			long newId = hashPath(newName);
			EntityList<? extends MediaEntity> list = entity.type == 0 ? library.albums : library.artists;
			for (MediaEntity other : list) {
				if (other.id == newId && other != entity) {
					other.childCount += entity.childCount;
					other.duration = -3;
					return new MediaEntity[]{other, entity};
				}
			}
			entity.setIdentity(newId, null);
		}
		entity.title = newName;
		return new MediaEntity[]{entity, null};
	}

	public static void showErrorDialog(final PlaylistActivity a, MediaEntity m, String error) {
		// Builds " (title)" for the dialog title, or nothing when m is null.
		String fpath = (m == null ? "" : PathBuilder.join(PathBuilder.begin(" ("), m.title, ")"));
		AlertDialog.Builder db = new AlertDialog.Builder(a);
		db.setTitle(a.getString(R.string.error) + " " + fpath);
		db.setMessage(error);
		db.setCancelable(true);
		db.setNegativeButton(a.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				d.dismiss();
			}
         });
		db.create().show();
	}
	
	/**
	 * Returns null when no tree Uri is stored. Strips fileUriPrefix, splits on c.slash and skips
	 * empty segments. Segments that findFile cannot find are skipped without error. On a
	 * directory the walk descends; otherwise on a file that entry is returned at once.
	 */
	public static DocumentFile findDocumentFile(String rootDocumentPath) {
		AppSettings prefs = AppSettings.getInstance(MediaFileUtils.class.getSimpleName());
		String uriStr = prefs.treeUri;

		if (uriStr == null) {
			return null;
		}

		Uri treeUri = Uri.parse(uriStr);
		DocumentFile dh = DocumentFile.fromTreeUri(RingtoneApplication.instance, treeUri);

		if (rootDocumentPath != null) {
			AppConstants c = AppConstants.getInstance();

			if (rootDocumentPath.startsWith(c.fileUriPrefix))
				rootDocumentPath = rootDocumentPath.substring(c.fileUriPrefix.length());

			String[] parts = rootDocumentPath.split(c.slash);
			for (String part : parts) {
				if (!part.equals("")) {
					DocumentFile nxt = dh.findFile(part);

					if (nxt != null) {
						if (nxt.isDirectory()) {
							dh = nxt;
						} else if (nxt.isFile()) {
							return nxt;
						}
					}
				}
			}
		}

		return dh;
	}
	
	/**
	 * On API 26+ with no channel given, creates a low-importance channel, fetching the
	 * NotificationManager if none is given. Otherwise the argument is returned unchanged.
	 */
	public static Object ensureNotificationChannel(Object channel, String id, NotificationManager nm) {
		if (Build.VERSION.SDK_INT > 25 && channel == null) {
			if (nm == null)
				nm = (NotificationManager) RingtoneApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);

			channel = new NotificationChannel(id, "dnc_name", NotificationManager.IMPORTANCE_LOW);
	
			((NotificationChannel) channel).setDescription("dnc_description");
			((NotificationChannel) channel).enableLights(true);
			nm.createNotificationChannel((NotificationChannel) channel);
		}

		return channel;
	}
}
