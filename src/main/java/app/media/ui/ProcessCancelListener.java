/*
 * Destroys the RootAccessDialog's shell process when a dialog is cancelled, reading the field at
 * that moment and skipping it when it is null.
 */
package app.media.ui;

import android.content.DialogInterface;

public class ProcessCancelListener implements DialogInterface.OnCancelListener {
    public final RootAccessDialog dialog;

    public ProcessCancelListener(RootAccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Process process = this.dialog.process;
        if (process != null)
            process.destroy();
    }
}
