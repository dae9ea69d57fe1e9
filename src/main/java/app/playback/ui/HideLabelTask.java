/*
 * Runnable that hides a LoadingProgressDialog's label. The null check covers dialogs built without
 * a label, or whose label has not been created yet.
 */
package app.playback.ui;

import android.view.View;
import android.widget.TextView;

public class HideLabelTask implements Runnable {
    public final LoadingProgressDialog progressTracker;

    public HideLabelTask(LoadingProgressDialog progressTracker) {
        this.progressTracker = progressTracker;
    }

    @Override
    public void run() {
        TextView label = progressTracker.progressLabel;
        if (label != null) {
            label.setVisibility(View.GONE);
        }
    }
}
