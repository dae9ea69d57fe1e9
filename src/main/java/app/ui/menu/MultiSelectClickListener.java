/*
 * Routes clicks on the multi-select toolbar to the list activity and applies each action to the
 * shared selectedItems list it was given. Select all and close go to the activity's
 * resultCallback. Add, delete, remove from playlist and convert act on the current selection.
 */
package app.ui.menu;

import android.view.View;

import app.playback.ui.MediaListActivity;
import app.dialog.EntityList;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import java.util.ArrayList;

public final class MultiSelectClickListener implements View.OnClickListener {

    public EntityList<MediaEntity> selectedItems;
    public MediaListActivity callback;

    public MultiSelectClickListener(EntityList<MediaEntity> selectedItems, MediaListActivity callback) {
        this.selectedItems = selectedItems;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.select_all:
                callback.resultCallback.selectAll();
                break;

            case R.id.close_multiselect:
                callback.resultCallback.clearSelection();
                break;

            case R.id.add_to_playlist_multichecked_group:
                // The raw cast passes the entity list where a track list is expected; the entries
                // are not checked here.
                callback.showAddToPlaylistDialog((ArrayList) selectedItems);
                break;

            case R.id.delete_multichecked_group:
                callback.confirmDelete(selectedItems);
                break;

            case R.id.remove_from_playlist_multichecked_group:
                // Each selected entity is cast to MediaTrack, so one that is not a track throws
                // partway, after the earlier removals have run.
                for (MediaEntity entity : selectedItems) {
                    callback.removeTrackFromPlaylist(
                            (MediaTrack) entity, RingtoneApplication.instance.openedEntity);
                }
                break;

            case R.id.convert_multichecked_group:
                // start audio converter
                callback.startAudioConverter(selectedItems);
                // Only conversion clears the selection afterwards; the other actions leave it as
                // it is.
                callback.resultCallback.clearSelection();
                break;


        }
    }


}
