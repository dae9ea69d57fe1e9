/*
 * Destroys the RootAccessDialog's shell process when a dialog is dismissed, reading the field at
 * that moment and skipping it when it is null.
 */
package app.media.ui;

import android.content.DialogInterface;

public class ProcessDismissListener implements DialogInterface.OnDismissListener {

    public final RootAccessDialog dialog;

    public ProcessDismissListener(RootAccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Process process = this.dialog.process;
        if (process != null)
            process.destroy();
    }
}
