/*
 * Starts a rename when the dialog button is clicked: the target path and the text typed at that
 * moment go to a FileOperationTask in mode 6, provided FileBrowserController.checkWritable passes.
 */
package app.explorer.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/** Handles confirmation in the rename dialog */
public class RenameDialogListener implements DialogInterface.OnClickListener {

    public final FileBrowserController explorer;
    public final EditText textField;
    public final String  targetPath;

    public RenameDialogListener(FileBrowserController explorer,
                                EditText textField, String targetPath) {
        this.explorer   = explorer;
        this.textField  = textField;
        this.targetPath = targetPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is passed exactly as typed, even when empty.
        String newName = textField.getText().toString();
        if (explorer.checkWritable()) {
            explorer.new FileOperationTask(6, null).execute(new String[]{targetPath, newName});
        }
    }
}
