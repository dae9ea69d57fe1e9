package app.ui.pages;

import android.content.DialogInterface;
import android.widget.EditText;

import app.playback.ui.PlaylistActivity;

/**
 * Creates a playlist from the dialog's text field.
 */
public class PlaylistNameListener implements DialogInterface.OnClickListener {

    public final PlaylistActivity creator;
    public final EditText nameInput;


    public PlaylistNameListener(PlaylistPage holder, PlaylistActivity activity, EditText editText) {
        creator = activity;
        nameInput = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int code) {

        // The text is read when OK is pressed, and an empty name is passed to createPlaylist
        // unchanged. A created playlist is shown on the Playlists tab, as CreatePlaylistOk does.
        app.media.info.PlaylistTrack playlist = creator.createPlaylist(nameInput.getText().toString());
        if (playlist != null)
            creator.onItemRemoved(playlist);
        dialog.dismiss();
    }
}
