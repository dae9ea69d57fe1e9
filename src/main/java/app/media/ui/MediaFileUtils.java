package app.media.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.playback.ui.PlaylistActivity;
import app.dialog.TrackLoader;
import app.media.info.MediaEntity;
import app.settings.AppSettings;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import util.text.PathBuilder;

import java.io.File;
import java.io.IOException;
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
					MediaStore.Audio.Media.DATA + " LIKE?", new String[] { path }, null, null);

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
		final long writeTimestamp = path.hashCode();
		return writeTimestamp;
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

	public static void showErrorDialog(final PlaylistActivity a, MediaEntity m, String error) {
		// Builds " (title)" for the dialog title, or nothing when m is null.
		String fpath = (m == null ? "" : PathBuilder.join(PathBuilder.begin(" ("), m.title, ")"));
		c.b.k.k.a_2 db = new c.b.k.k.a_2(a);
		db.a.f = a.getString(R.string.error) + " " + fpath;
		db.a.h = error;
		db.a.o = true;
		db.a(a.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				d.dismiss();
			}
         });
		db.a().show();
	}
	
	/**
	 * Returns null when no tree Uri is stored. Strips fileUriPrefix, splits on c.slash and skips
	 * empty segments. Segments that dh.b cannot find are skipped without error. On nxt.e() the
	 * walk descends; otherwise on nxt.f() that entry is returned at once.
	 */
	public static c.k.a.a_2 findDocumentFile(String rootDocumentPath) {
		AppSettings prefs = AppSettings.getInstance(MediaFileUtils.class.getSimpleName());
		String uriStr = prefs.treeUri;

		if (uriStr == null) {
			return null;
		}

		Uri treeUri = Uri.parse(uriStr);
		c.k.a.a_2 dh = c.k.a.a_2.a(RingtoneApplication.instance, treeUri);

		if (rootDocumentPath != null) {
			AppConstants c = AppConstants.getInstance();

			if (rootDocumentPath.startsWith(c.fileUriPrefix))
				rootDocumentPath = rootDocumentPath.substring(c.fileUriPrefix.length());

			String[] parts = rootDocumentPath.split(c.slash);
			for (String part : parts) {
				if (!part.equals("")) {
					c.k.a.a_2 nxt = dh.b(part);

					if (nxt != null) {
						if (nxt.e()) {
							dh = nxt;
						} else if (nxt.f()) {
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
