/*
 * Closes the delete confirmation dialog on any button and, only for the positive button, passes
 * the list it was built with to FileBrowserController.deleteFiles.
 */
package app.explorer.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/** Confirms (or cancels) deletion of the selected files */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final FileBrowserController explorer;
    public final ArrayList selectedPaths;

    public DeleteConfirmListener(FileBrowserController explorer, ArrayList selectedPaths) {
        this.explorer      = explorer;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first means the dialog is already closed even if deletion throws.
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            explorer.deleteFiles(selectedPaths);
        }
    }
}
