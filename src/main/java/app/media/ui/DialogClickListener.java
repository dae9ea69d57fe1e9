/*
 * Click listener that dismisses the given CustomDialog, running its close animations and view
 * removal.
 */
package app.media.ui;

import android.view.View;

public class DialogClickListener implements View.OnClickListener {
    public final CustomDialog dialog;

    public DialogClickListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
