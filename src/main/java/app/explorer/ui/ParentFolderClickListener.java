/*
 * Opens the folder holding the entry picked from a dialog list, using the FileBrowserController
 * that owns the given FileOperationTask.
 */
package app.explorer.ui;

import android.content.DialogInterface;

import app.media.ui.AppConstants;

import java.util.ArrayList;

/**
 * Navigates to the folder containing the chosen entry.
 */
public class ParentFolderClickListener implements DialogInterface.OnClickListener {

    public final FileBrowserController.FileOperationTask task;
    public final ArrayList entries;

    public ParentFolderClickListener(FileBrowserController.FileOperationTask task, ArrayList entries) {
        this.task    = task;
        this.entries = entries;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index, so entries must match the dialog's list in content and
        // order.
        String selected = (String) entries.get(which);
        FileBrowserController explorer = task.explorer;
        FileManager browser = explorer.browser;

        // Cuts at the last separator, e.g. with slash "/", "a/b/c.txt" becomes "a/b"; an entry
        // without the separator makes substring throw.
        String parentPath = selected.substring(
                0, selected.lastIndexOf(AppConstants.getInstance().slash));
        explorer.refreshList(
                browser.navigateTo(parentPath, true));
    }
}
