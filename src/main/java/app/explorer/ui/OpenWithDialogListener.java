/*
 * Answers the dialog offered for one path: the positive button unzips it into the folder currently
 * shown, and any other button stashes it in the copy/paste holder in mode 2, where
 * CopyPasteClickListener later unzips it into whichever folder is open then.
 */
package app.explorer.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Unzips the file on the positive button, otherwise stashes it in the copy/paste holder for later
 */
public class OpenWithDialogListener implements DialogInterface.OnClickListener {

    public final FileBrowserController explorer;
    public final String path;

    public OpenWithDialogListener(FileBrowserController explorer, String path) {
        this.explorer = explorer;
        this.path     = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String path        = this.path;
            String currentPath = explorer.browser.currentPath;
            explorer.unzipFile(path, currentPath);
        } else {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(path);
            explorer.copyPaste.showPending(list, 2);
        }
        dialog.cancel();
    }
}
