/*
 * Shows a tinted horizontal progress bar in a non-cancelable AlertDialog, with an optional text
 * label below it. attach binds the helper to an activity and rebuilds the bar. showProgress sets
 * the range and builds the dialog once. updateProgress then moves the bar and label, and dismiss
 * closes the dialog. Views are created and changed through runOnUiThread, so the update, show and
 * dismiss calls can come from background threads, but only after attach has set an activity.
 */
package app.playback.ui;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.settings.AppSettings;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class LoadingProgressDialog {

    public NeedPermissionActivity activity;
    public AlertDialog progressDialog;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public int maxProgress;
    public boolean showLabel;
    /**
     * Read only in attach, where a stored layout direction takes priority over the activity's own
     * configuration.
     */
    public AppSettings progressLog = AppSettings.getInstance("DATA_LOADER_PROGRESS");
    public final Object lock = new Object();

    public LoadingProgressDialog() {
    }

    public LoadingProgressDialog(NeedPermissionActivity activity) {
        attach(activity, false, false);
    }

    public LoadingProgressDialog(NeedPermissionActivity activity, boolean showLabel) {
        attach(activity, showLabel, false);
    }

    public void attach(NeedPermissionActivity activity, boolean showLabel, boolean showDialogIfNeeded) {
        // Dropping the dialog of a previous activity makes the next showProgress build a new one
        // in the new activity's context.
        if (this.activity != null) {
            dismiss();
            progressDialog = null;
        }

        this.showLabel = showLabel;
        this.activity = activity;
        // A new bar is created on every attach because a view belongs to the Context it was built
        // with.
        this.progressBar = new ProgressBar(activity, null,
                android.R.attr.progressBarStyleHorizontal);

        // A stored setting forces RTL or LTR; without one, the bar switches to RTL only when the
        // activity's configuration is RTL, and otherwise keeps its default.
        if (progressLog.hasLayoutDirection()) {
            progressBar.setLayoutDirection(progressLog.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        } else if (activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            progressBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        progressBar.setIndeterminate(false);
        // Converts 10 dp to pixels, e.g. a density of 2.0 gives 20 px of padding on the left and
        // right.
        int padding = (int) (this.activity.getResources().getDisplayMetrics().density * 10);
        progressBar.setPadding(padding, 0, padding, 0);
        // SRC_IN keeps the drawable's shape and alpha but replaces its color with the theme
        // accent.
        progressBar.getProgressDrawable().setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
        // Reuses the last stored maxProgress, so re-attaching restores a dialog with the same
        // range.
        if (showDialogIfNeeded) showProgress(this.maxProgress);
    }

    /**
     * Show the progress bar with the max progress given
     */
    public void showProgress(final int maxProgress) {
        // Stored even while no activity is attached, so a later attach with showDialogIfNeeded can
        // reuse it.
        this.maxProgress = maxProgress;
        if (activity != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(maxProgress);

            // The dialog is built only once; later calls change just the bar's visibility and max.
            if (progressDialog == null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Nothing to show once the activity is gone
                        if (activity.isDestroyed()) {
                            return;
                        }
                        // The null check runs before the post, so a second call can queue another
                        // build; a dialog already shown by the first build is closed before being
                        // replaced.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        LinearLayout ll = new LinearLayout(activity);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.addView(progressBar, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (showLabel) {
                            progressLabel = new TextView(activity);
                            // Reserves three lines of text: with a font height of 20 px the label
                            // is 60 px tall.
                            int pxHeight = progressLabel.getPaint().getFontMetricsInt(null);
                            progressLabel.setVisibility(View.VISIBLE);
                            ll.addView(progressLabel, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    pxHeight * 3));
                        }
                        // Non-cancelable, so back presses and outside touches do not close it;
                        // only dismiss does.
                        progressDialog = new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setTitle(R.string.progress_dialog_wait)
                                .setView(ll).create();
                        // show can throw when the activity's window is no longer valid; the
                        // failure is ignored and the dialog stays unshown.
                        try {
                            // Only show while the activity is not finishing
                            if (!activity.isFinishing()) {
                                progressDialog.show();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
        }
    }

    /**
     * Update the progress of the progress dialog
     */
    public void updateProgress(final int progress, final String text) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // progressLabel exists only when showLabel was set and the dialog has been built.
                if (text != null && progressLabel != null) {
                    progressLabel.setText(text);
                }
                // Values at or above maxProgress are dropped: with a max of 100, values 0–99 are
                // drawn, and 100 leaves the bar at its previous value.
                if (progress < maxProgress)
                    progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Dismiss the progress dialog if visible
     */
    public void dismiss() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    try {
                        // Exceptions while dismissing are ignored. progressDialog is not cleared
                        // here, so showProgress will not build a new dialog afterwards.
                        progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
