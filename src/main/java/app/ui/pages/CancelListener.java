/*
 * Dialog button handler that only dismisses the dialog; the page passed in is ignored.
 */
package app.ui.pages;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnClickListener {

    public CancelListener(PlaylistPage page) {}

    @Override
    public void onClick(DialogInterface dialog,int i){
        dialog.dismiss();
    }
}
