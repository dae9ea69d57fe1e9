/*
 * Cancel-button listener for the tag picker dialog; its click handler runs no code.
 */
package app.ui.pages;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {

    public DialogCancelListener(SearchFragment host) {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

    }
}
