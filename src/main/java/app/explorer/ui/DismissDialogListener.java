package app.explorer.ui;

import android.content.DialogInterface;

/** Dismisses the dialog for any button press */
public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(FileBrowserController explorer) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button, positive or negative, only closes the dialog.
        dialog.dismiss();
    }
}
