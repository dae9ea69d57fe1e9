/*
 * Button listener for message dialogs that keeps the code it was built with in index; clicking
 * runs no code.
 */
package app.ui.pages;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener {
    public final int index;

    public RetryClickListener(SearchFragment host, int whichButton) {
        this.index = whichButton;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
