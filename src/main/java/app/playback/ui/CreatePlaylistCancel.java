/*
 * Negative button of the new-playlist name dialog: it closes that dialog and shows the parent's
 * add-to-playlist dialog again.
 */
package app.playback.ui;

import android.content.DialogInterface;

public class CreatePlaylistCancel
		implements DialogInterface.OnClickListener
{
	public final CreatePlaylistClick parent;
	
	public CreatePlaylistCancel(CreatePlaylistClick parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		parent.dialog.show();
	}
}
