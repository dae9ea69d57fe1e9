/*
 * Builds the dialogs and background work for editing a media entity from a playlist screen:
 * choosing album art, loading lyrics, opening the tag editor and renaming. A rename goes from the
 * dialog's OK listener to a worker thread that calls MediaFileUtils.changeEntityName, then back to
 * the UI thread, where the result is either shown as an error or handed to the activity's
 * onItemsLoaded. Each album-art choice stores the entity in
 * RingtoneApplication.instance.pendingEntity before acting, so code run later can tell which
 * entity was picked. Lyrics loading reuses the shared LyricsDialog.DEFAULT instance and starts a
 * LyricsLoader on its own thread.
 */
package com.mp3.music.player.invenio.tageditor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import app.tagedit.cover.AlbumArtDialog;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;
import app.playback.ui.PlaylistActivity;
import app.media.info.EntityManager;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.lyrics.LyricsDialog;
import app.lyrics.LyricsLoader;
import com.mp3.music.player.invenio.reborn.R;

import common.text.PathBuilder;
import d.g.b.a.g.a.qd;

public class TagItemWrapper {

	/**
	 * Worker-thread half of a rename: it does the rename away from the UI thread, then posts the
	 * result through runOnUiThread, because handling the result shows dialogs.
	 */
	private class RenameTask implements Runnable{

        private final RenameConfirmListener listener;
		private String newFoledrName;

		@Override
		public void run() {
            // The returned array is the renamed result; RenameRunnable treats a null array or a
            // null first element as failure.
            MediaEntity items[] = MediaFileUtils.changeEntityName(listener.entity, newFoledrName, listener.activity);
            final RenameRunnable renameRunnable = new RenameRunnable(this, items);
            listener.activity.runOnUiThread(renameRunnable);
		}

        RenameTask(RenameConfirmListener listener, String newFoledrName){
            this.listener = listener;
            this.newFoledrName = newFoledrName;
        }
    }

    /**
     * UI-thread half of a rename; it reaches the activity and the entity through the task's
     * listener.
     */
    private class RenameRunnable implements Runnable{

        private final RenameTask task;
        private final MediaEntity songs[];

        @Override
        public void run() {
            // On failure the error dialog is shown only if the activity is not finishing, and any
            // exception thrown while showing it is swallowed.
            if(songs == null || songs[0] == null){
                if(!task.listener.activity.isFinishing()){
                    try{
                        MediaFileUtils.showErrorDialog(task.listener.activity, task.listener.entity,
                                task.listener.activity.getString(R.string.dialog_text_error_rename));
                    }catch(Exception ex){
                    }
                }
            }
            else{
                task.listener.activity.onItemsLoaded(songs);
            }
        }

        RenameRunnable(RenameTask task, MediaEntity[] songs){
            this.task = task;
            this.songs = songs;
        }
	}

    /**
     * OK handler of the rename dialog; it holds the EditText, the entity and the activity that the
     * task chain reads later, and does not keep the TagItemWrapper argument.
     */
    private class RenameConfirmListener implements DialogInterface.OnClickListener {

        private final EditText text;
        private final MediaEntity entity;
        private final PlaylistActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String newName = text.getText().toString();
            // Empty or whitespace-only input returns without starting any work.
            if (newName.equals("") || newName.trim().length() <= 0) {
                return;
            }
            // When the text equals the current title nothing is started. Otherwise the wait dialog
            // is shown before the thread starts, so it is already up while the rename runs.
            if (!entity.title.equals(newName)) {
                activity.showWaitDialog();
                final RenameTask renameTask = new RenameTask(this, newName);
                new Thread(renameTask).start();
                dialog.dismiss();
            }
        }

        RenameConfirmListener(TagItemWrapper tagItemWrapper, EditText text, MediaEntity entity, PlaylistActivity activity){
            this.text = text;
            this.entity = entity;
            this.activity = activity;
        }
    };

    /**
     * Does nothing for a null entity. If EntityManager reports the entity available, the only
     * button is the local option; otherwise the positive button is the internet option and the
     * negative button is the local one.
     */
    public void changeEntityImage(PlaylistActivity activity, MediaEntity entity){
        if(entity == null){
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_get_album_art_from);
        if(EntityManager.getInstance().isAvailable(entity)){
            builder.setPositiveButton(R.string.dialog_btn_select_image_location_local, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Every choice stores the entity in the shared pendingEntity field before opening a
                    // picker.
                    RingtoneApplication.instance.pendingEntity = entity;
                    qd.a(activity);
                }
            });
        }
        else{
            builder.setPositiveButton(activity.getString(R.string.dialog_btn_select_image_location_internet), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RingtoneApplication.instance.pendingEntity = entity;
                    final AlbumArtDialog albumArtDialog = new AlbumArtDialog(activity);
                    final Dialog showDialog = albumArtDialog.dialog;
                    if(showDialog != null){
                        showDialog.show();
                        // The album-art dialog's own positive button is hidden once it is shown;
                        // none of this runs when the dialog field is null.
                        albumArtDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.dialog_btn_select_image_location_local), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RingtoneApplication.instance.pendingEntity = entity;
                    qd.a(activity);
                }
            });
        }
        builder.show();
    }

    /**
     * A null track does nothing. Otherwise the shared dialog's cancelled flag, which an earlier
     * request may have set, is cleared before the loader thread starts, and the progress dialog is
     * shown only after the start.
     */
    public void getLyrics(NeedPermissionActivity activity, MediaTrack track){
        LyricsDialog lyricsDialog = LyricsDialog.DEFAULT;
        if (track != null) {
            lyricsDialog.cancelled = false;
            new Thread(new LyricsLoader(lyricsDialog, track, activity)).start();
            activity.showTitledProgressDialog(activity.getString(R.string.progress_dialog_wait));
        }
    }

    /**
     * The path is passed under AppConstants' pathKey; the caller's onActivityResult sees request
     * code 11 for this editor.
     */
    public void callTagEditorActivity(NeedPermissionActivity activity, String filepath){
        final Intent tagIntent = new Intent(activity, TagEditorActivity.class);
        tagIntent.putExtra(AppConstants.getInstance().pathKey, filepath);
        activity.startActivityForResult(tagIntent, 11);
    }

    /**
     * The dialog title is the rename label followed by EntityManager's placeholder name in lower
     * case, and the field is prefilled with the current title. Cancel only dismisses the dialog.
     */
    public void renameEntity(final PlaylistActivity activity, final MediaEntity entity){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String t = activity.getString(R.string.drdown_menu_item_rename);
        EntityManager e = EntityManager.getInstance();
        String placeholder = e.getPlaceholderName(activity, entity);
        String title = t + " " + placeholder.toLowerCase();
        builder.setTitle(title);
        final EditText text = new EditText(activity);
        text.setText(entity.title);
        text.setFocusable(true);
        text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        builder.setView(text);
        builder.setPositiveButton(activity.getString(R.string.button_ok), new RenameConfirmListener(this, text, entity, activity));
        builder.setNegativeButton(activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        // The created dialog is passed to PathBuilder.showDialog instead of being shown by the
        // builder.
        PathBuilder.showDialog(builder.create());
    }
}
