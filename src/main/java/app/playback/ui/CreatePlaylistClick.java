/*
 * Handles the create-new-playlist button by dismissing the add-to-playlist dialog and opening a
 * dialog that asks for the playlist name. The OK listener gets this object and the EditText, so it
 * can read the name and reach the activity and the entity list. The cancel listener gets this
 * object so it can show the stored dialog again.
 */
package app.playback.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.reborn.R;

import java.util.ArrayList;

import common.text.PathBuilder;

public class CreatePlaylistClick
	implements View.OnClickListener
{
	public final PlaylistActivity activity;
	public final AlertDialog dialog;
	/**
	 * These are the entities being added; they are carried along so the picker can be reopened for
	 * them after a playlist is created.
	 */
	public final ArrayList entities;
	
	public CreatePlaylistClick(PlaylistActivity activity, AlertDialog dialog, ArrayList entities)
	{
		this.activity = activity;
		this.dialog = dialog;
		this.entities = entities;
	}
	 
	@Override
	public void onClick(View view)
	{
		dialog.dismiss();		 
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity); 		
		alertDialog.setTitle(activity.getString(R.string.dialog_title_create_new_playlist));		
		final EditText editText = new EditText(activity);
		editText.setHint(R.string.dialog_enter_the_name_of_new_playlist);				 
		editText.setFocusable(true);
		editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		alertDialog.setView(editText);
		alertDialog.setPositiveButton(activity.getString(R.string.button_ok), new CreatePlaylistOk(this, editText));
		alertDialog.setNegativeButton(activity.getString(R.string.button_cancel), new CreatePlaylistCancel(this));					
		PathBuilder.showDialog(alertDialog.create());
	}
}
