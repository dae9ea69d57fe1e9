package app.media.ui;

import com.mp3.music.player.invenio.NeedPermissionActivity;

/**
 * Background watcher for requestVolumeAccess that falls back to the permission dialog on the UI
 * thread.
 */
public class AccessWaiter implements Runnable {
	
	public final StorageHelper helper;
	public final NeedPermissionActivity activity;
	
	public AccessWaiter(StorageHelper h, NeedPermissionActivity a) {
		helper = h;
		activity = a;
	}
	
	@Override
	public void run() {
		// Give the access request time to come up before falling back to the dialog
		try {
			synchronized (this) {
				// Nothing notifies this monitor, so this acts as a fixed 1100 ms delay.
				wait(1100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!activity.paused && !helper.prefs.hasCustomRoot()) {
			activity.runOnUiThread(new DialogPoster(this));
		}
	}

}
