/*
 * Builds the storage picture once, when the single instance is made: primary and secondary roots
 * from the app's external files dirs, a removable StorageVolume on API 24 and above, then the
 * stored internal and external directories checked against those roots. Callers then query
 * availability and free space, resolve paths, and ask for write access. requestVolumeAccess
 * launches a volume access intent and starts an AccessWaiter thread, which can fall back to
 * showPermissionDialog, whose OK opens the document tree picker; both intents use request code 3.
 */
package app.media.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import app.settings.AppSettings;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import common.text.PathBuilder;

import java.io.File;

/**
 * Lazily created holder of the storage roots found at startup and of the user's internal and
 * external directories. A stored path starting with "000" counts as absent for
 * hasInternalPath/hasExternalPath, and resolve*Path removes that leading "000" before use.
 */
public class StorageHelper {
	
	public static StorageHelper instance;
	
	/**
	 * Root of the first app-specific external files dir with its "/Android..." tail cut off, or
	 * the legacy external storage directory when that is unavailable.
	 */
	public Uri primaryUri = null;
	/**
	 * Second external files root when it lies under /storage, or later the /storage/<uuid> path
	 * found by detectExternalVolume.
	 */
	public Uri secondaryUri = null;
	/**
	 * Set instead of secondaryUri when the second dir parses to a Uri with the external storage
	 * documents authority.
	 */
	public Uri treeUri = null;
	public String internalPath = null;
	public String externalPath = null;
	/**
	 * Only assigned when SDK > 23, so the StorageVolume casts elsewhere run only once it is
	 * non-null.
	 */
	public Object removableVolume = null;
	
	public AppSettings prefs;
	public RingtoneApplication app;
	
	public static StorageHelper getInstance() {
		if (instance == null) {
			instance = new StorageHelper();
		}	
		return instance;
	}
	
	/**
	 * Does nothing below API 21. On API 24+ with a removable volume it asks for access to the
	 * whole volume (null directory); if launching throws, the dialog is shown at once and no
	 * waiter starts. Every other case goes straight to the dialog.
	 */
	public void requestVolumeAccess(NeedPermissionActivity a) {
		if (Build.VERSION.SDK_INT > 20) {
			if (Build.VERSION.SDK_INT > 23 && removableVolume != null) {
				Intent i = ((StorageVolume)removableVolume).createAccessIntent(null);
				try {
					a.startActivityForResult(i, 3);
				} catch (Exception e) {
					e.printStackTrace();
					showPermissionDialog((Activity)a);
					return;
				}
				AccessWaiter aw = new AccessWaiter(this, a);
				Thread t = new Thread(aw);
				t.setName("if_activity_started");
				t.setPriority(2 - 1);
				t.start();
			} else {
				showPermissionDialog((Activity)a);
			}
		}
	}
	
	/**
	 * The extras are hints to the system picker. The result comes back with request code 3, the
	 * same code as the volume access intent, so the two cannot be told apart by code.
	 */
	public void openDocumentTree(Activity a) {
		Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		i.putExtra("android.content.extra.SHOW_ADVANCED", true);
		i.putExtra("android.content.extra.FANCY", true);
		i.putExtra("android.content.extra.SHOW_FILESIZE", true);
		a.startActivityForResult(i, 3);
	}
	
	/**
	 * Present when some storage source is known and secondaryUri is readable. Otherwise, with a
	 * removable volume, checks /storage/<uuid> (rescanning first when forceSearch) and on success
	 * stores that path in secondaryUri, so later calls take the first test.
	 */
	@TargetApi(24)
	public boolean detectExternalVolume(boolean forceSearch) {
		boolean exists = hasStorage() && secondaryUri != null && new File(secondaryUri.toString()).canRead();
		if (!exists && removableVolume != null) {
			if (forceSearch) findRemovableVolume();
			String path = PathBuilder.begin("/storage/")
					.append(((StorageVolume)removableVolume).getUuid())
					.toString();			
			exists = new File(path).exists();
			if (exists) secondaryUri = Uri.parse(path);
		}
		return exists;
	}
	
	@TargetApi(24)
	public final void findRemovableVolume() {
		StorageManager sm = (StorageManager)app.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume sv : sm.getStorageVolumes()) {
			if (sv.isRemovable()) {
				removableVolume = sv;
				break;
			}
		}
	}
	
	public boolean hasStorage() {
		return secondaryUri != null || treeUri != null || removableVolume != null;		
	}
	
	public boolean hasExternalVolume() {
		return detectExternalVolume(false);
	}
	
	public boolean hasExternalPath() {
		return externalPath != null && !externalPath.startsWith("000");
	}
	
	public boolean hasInternalPath() {
		return internalPath != null && !internalPath.startsWith("000");
	}
	
	public String getSecondaryPath() {
		return secondaryUri == null ? null : secondaryUri.toString();
	}
	
	/**
	 * Without onlyVoluntary, a missing stored path falls back to secondaryUri, so the result can
	 * be a path the user never chose.
	 */
	public String resolveExternalPath(boolean onlyVoluntary) {
		if (onlyVoluntary && !hasExternalPath()) return null;
		
		return externalPath == null ? (secondaryUri == null ? null : secondaryUri.toString())
				: externalPath.replaceFirst("^000", "");
	}
	
	public String getPrimaryPath() {
		return primaryUri.toString();
	}
		
	public static final class SpaceInfo {
		public long available;
		public long total;
		public SpaceInfo(long ava, long tot, AccessWaiter aw) {
			available = ava;
			total = tot;
		}
	}
	
	/**
	 * On API 19–20 it only explains that files must be copied to internal storage and offers
	 * Cancel; on other levels OK opens the document tree picker. Either button dismisses.
	 */
	@TargetApi(21)
	public void showPermissionDialog(final Activity a) {
		AlertDialog.Builder db = new AlertDialog.Builder(a);
		DialogInterface.OnClickListener onButtonClicked = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int id) {
				if (id == DialogInterface.BUTTON_POSITIVE) {
					openDocumentTree(a);
				}
				d.dismiss();
			}
		};
		if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 19) {
			db.setTitle(a.getString(R.string.dialog_title_permission_denied_kitkat));
			db.setMessage(a.getString(R.string.dialog_msg_copy_file_to_internal_storage));
		} else {
			db.setTitle(a.getString(R.string.dialog_title_permission_require));
			db.setMessage(a.getString(R.string.dialog_msg_required_permission_to_write));
			db.setPositiveButton(a.getResources().getString(R.string.button_ok), onButtonClicked);
		}
		db.setNegativeButton(a.getString(R.string.button_cancel), onButtonClicked);
		db.setCancelable(true);
		db.create().show();
	}
	
	public String getMusicDirectory() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
	}
	
	/**
	 * A value of 1 selects the primary root; any other value uses the secondary root only if
	 * detectExternalVolume(false) finds it, and returns null otherwise.
	 */
	public SpaceInfo getStorageSpace(int to) {
		StatFs stats = null;
		if (to == 1) {
			stats = new StatFs(getPrimaryPath());
		} else if (hasExternalVolume()) {
			stats = new StatFs(getSecondaryPath());
		}
		if (stats != null) {
			long bTotal = stats.getTotalBytes();
			long bAvailable = stats.getAvailableBytes();
			return new SpaceInfo(bAvailable, bTotal, null);
		}
		return null;
	}
	
	/**
	 * The roots are worked out first because the stored-directory defaults and existence checks
	 * below read primaryUri and secondaryUri.
	 */
	public StorageHelper() {
		app = RingtoneApplication.instance;
		prefs = AppSettings.getInstance("STORAGE_HELPER");
		
		if (Build.VERSION.SDK_INT > 18) {
			// Element 0 is primary shared storage and later elements are secondary volumes; an
			// entry can be null when its volume is unavailable.
			File[] storageDirs = app.getExternalFilesDirs(null);
			if (storageDirs != null && storageDirs.length > 0) {
				File primary = storageDirs[0];
				if (primary != null) {
					String primaryStr = primary.getAbsolutePath();
					String appPackage = app.getPackageName();
					// For example /storage/emulated/0/Android/data/<pkg>/files becomes
					// /storage/emulated/0.
					if (primaryStr.contains(appPackage)) {
						int cut = primaryStr.indexOf("/Android");
						primaryStr = primaryStr.substring(0, cut);
					}
					primaryUri = Uri.parse(primaryStr);
				}
				if (storageDirs.length > 1) {
					File secondary = storageDirs[1];
					if (secondary != null) {
						String secondaryStr = secondary.getAbsolutePath();
						// This local Uri only feeds the authority test; the field is written
						// through this.secondaryUri.
						Uri secondaryUri = Uri.parse(secondaryStr);
						if (secondaryStr.startsWith("/storage")) {
							String appPackage = app.getPackageName();
							if (secondaryStr.contains(appPackage)) {
								int cut = secondaryStr.indexOf("/Android");
								secondaryStr = secondaryStr.substring(0, cut);
							}
							this.secondaryUri = Uri.parse(secondaryStr);
						} else if ("com.android.externalstorage.documents".equals(secondaryUri.getAuthority())) {
							treeUri = secondaryUri;
						}
					}
				}
			}
		}
		if (primaryUri == null) {
			primaryUri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		
		if (Build.VERSION.SDK_INT > 23)
			findRemovableVolume();
		
		// Stored directories are cached on the settings object after the first read
		if (prefs.internalDirs == null) {
			prefs.internalDirs = prefs.preferences.getString("shrd_int_dir", primaryUri.toString());
		}
		internalPath = prefs.internalDirs;
		// A stored internal dir that no longer exists is replaced by the primary root and saved.
		if (!new File(resolveInternalPath(false)).exists()) {
			internalPath = primaryUri.toString();
			prefs.setInternalDir(internalPath);
		}
		
		// External reconciliation: no stored path but a secondary root stores the root; a stored
		// path with no secondary root clears it; a stored path that no longer exists resets to the
		// root; anything else is kept.
		String defext = secondaryUri != null ? secondaryUri.toString() : null;
		if (prefs.externalDirs == null) {
			prefs.externalDirs = prefs.preferences.getString("shrd_ext_dir", defext);
		}
		externalPath = prefs.externalDirs;
		if (externalPath == null && secondaryUri != null) {
			externalPath = secondaryUri.toString();
			prefs.setExternalDir(externalPath);
		} else if (externalPath != null && secondaryUri == null) {
			externalPath = null;
			prefs.setExternalDir(null);
		} else if (resolveExternalPath(false) != null && !new File(resolveExternalPath(false)).exists()) {
			// secondaryUri is non-null here: the branches above cover a stored path with no root,
			// and when both are null resolveExternalPath returns null.
			externalPath = secondaryUri.toString();
			prefs.setExternalDir(externalPath);
		}
	}

	public String resolveInternalPath(boolean onlyVoluntary) {
		if (onlyVoluntary && !hasInternalPath()) return null;
		
		return internalPath == null ? (primaryUri == null ? null : primaryUri.toString())
				: internalPath.replaceFirst("^000", "");
	}
	
}
