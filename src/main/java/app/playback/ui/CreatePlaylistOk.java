/*
 * Positive button of the new-playlist name dialog: it asks the activity to create a playlist from
 * the typed text. On success it rebuilds the library's playlist list and reopens the
 * add-to-playlist picker for the same entities. An empty name makes createPlaylist return null, so
 * nothing after the dismiss runs.
 */
package app.playback.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.media.info.PlaylistTrack;

public class CreatePlaylistOk
		implements DialogInterface.OnClickListener
{
	public final CreatePlaylistClick parent;
	public final EditText input;
	
	public CreatePlaylistOk(CreatePlaylistClick parent, EditText input)
	{
		this.parent = parent;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = input.getText().toString();
		PlaylistTrack newPlaylist = parent.activity.createPlaylist(name);
		dialog.dismiss();
		if (newPlaylist != null) {
			LibrarySyncer librarySyncer2 = parent.activity.application.library;
			if(librarySyncer2.playlists != null) {
				librarySyncer2.playlists.clear();
			}
			librarySyncer2.loadPlaylists();
			librarySyncer2.swapItems(librarySyncer2.playlists,
					4, librarySyncer2.sortModes[4]);
			EntityList<PlaylistTrack> playlists = librarySyncer2.playlists;
			parent.activity.onItemRemoved(newPlaylist);
			parent.activity.showAddToPlaylistDialog(parent.entities);
		}
	}
}
