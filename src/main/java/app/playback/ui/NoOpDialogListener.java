/*
 * Dialog button listener that does nothing; the activity argument is accepted and ignored.
 */
package app.playback.ui;

import android.content.DialogInterface;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

	public NoOpDialogListener(PlaylistActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
