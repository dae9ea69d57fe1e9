/*
 * Rescans the library for the pager's current page with a loading dialog, then rebuilds the
 * activity's pager.
 */
package app.playback.ui;

import app.dialog.LibrarySyncer;

public class RefreshTask implements Runnable {

    public final MainDrawerActivity activity;
    public final LibrarySyncer pageLoader;

    public RefreshTask(MainDrawerActivity activity, LibrarySyncer pageLoader) {
        this.activity = activity;
        this.pageLoader = pageLoader;
    }

    @Override
    public void run() {
        pageLoader.scan(new LoadingProgressDialog(activity, true), activity.viewPager.getCurrentItem(), true);
        // View changes must run on the UI thread, so the pager is rebuilt there after the scan
        // returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setupPager(activity.viewPager);
            }
        });
    }
}
