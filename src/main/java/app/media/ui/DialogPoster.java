/*
 * Posted to the UI thread by AccessWaiter to show the helper's permission dialog on the waiter's
 * activity.
 */
package app.media.ui;

import android.app.Activity;

public class DialogPoster implements Runnable {

	public final AccessWaiter waiter;
	
	public DialogPoster(AccessWaiter w) {
		waiter = w;
	}
	
	@Override
	public void run() {
		waiter.helper.showPermissionDialog((Activity) waiter.activity);
	}
}
