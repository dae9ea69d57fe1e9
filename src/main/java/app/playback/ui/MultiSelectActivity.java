/*
 * Adds multi-selection to a media list. bindSelection shows the selection panel, chooses which
 * playlist actions apply, and wires every panel control to one MultiSelectClickListener, whose
 * selected items it replaces on each call. The selection itself lives in resultCallback. Pressing
 * back, binding new items, or adding to a new playlist with at least one success clears it. The
 * panel views are looked up in onCreate, and bindSelection must run before onReady, since onReady
 * uses the listener that bindSelection creates.
 */
package app.playback.ui;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.EntityList;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.PlaylistTrack;
import app.ui.menu.MultiSelectClickListener;
import com.mp3.music.player.invenio.reborn.R;
import common.text.PathBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MultiSelectActivity extends MediaListActivity {
	public View addToPlaylistView;
	public View removeFromPlaylistView;

	/**
	 * Acts as a tap on the delete button through the adapter, so bindSelection must have created
	 * multiselectAdapter first.
	 */
	@Override
	public void onReady() {
		multiselectAdapter.onClick(multiselectControl.findViewById(R.id.delete_multichecked_group));
    }

	@Override
	public void onPlaylistChosen(ArrayList<? extends MediaEntity> selector, ArrayList<PlaylistTrack> listIds, ArrayList<String> listTitles, int listIndex, boolean isNew) {
		// For a new playlist, every selected entity is cast to MediaTrack and added to the chosen
		// playlist. The for-loop update adds 1 per successful add, so 3 of 4 added gives
		// successCount 3.
		if (isNew) {
			int successCount = 0;

			boolean success;
			for(Iterator iterator = selector.iterator(); iterator.hasNext(); successCount += success ? 1 : 0) {
				MediaEntity t = (MediaEntity)iterator.next();
				success = this.addTrackToPlaylist((MediaTrack) t, listIds.get(listIndex));
			}

			// One success is enough to clear the selection, notify the list and report the
			// playlist as added; with none, a generic error toast is shown.
			if (successCount > 0) {
				PlaylistTrack playlist = listIds.get(listIndex);
				this.resultCallback.clearSelection();
				this.resultCallback.onEntityAction(listIds.get(listIndex), -4, "0.4441");
				this.onItemAdded(playlist, null);
			} else {
				Toast.makeText(this, this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Playlists that already exist are handled by the parent class.
			super.onPlaylistChosen(selector, listIds, listTitles, listIndex, isNew);
		}

	}

	public void bindSelection(MediaEntity it, EntityList<MediaEntity> list, boolean isTrack) {
		// With no anchor item, the first list element is used and select-all is hidden; in that
		// case the list must not be empty.
		if (it == null) {
			it = list.get(0);
			this.selectAllView.setVisibility(View.GONE);
		} else {
			this.selectAllView.setVisibility(View.VISIBLE);
		}

		// An empty list leaves the panel's visibility as it was.
		if (list.size() > 0) {
			this.multiselectControl.setVisibility(View.VISIBLE);
			this.multiselectControl.setClickable(true);
		}

		// Track lists offer only removal. Other lists offer adding only when the anchor's type is
		// 3, the code the label shows under the tracks title.
		if (isTrack) {
			this.removeFromPlaylistView.setVisibility(View.VISIBLE);
			this.addToPlaylistView.setVisibility(View.GONE);
		} else {
			this.addToPlaylistView.setVisibility(it.type != 3 ? View.GONE : View.VISIBLE);
			this.removeFromPlaylistView.setVisibility(View.GONE);
		}

		// The listener is created and attached once; later calls reuse it and only replace its
		// selected items.
		if (this.multiselectAdapter == null) {
			this.multiselectAdapter = new MultiSelectClickListener(list, this);
			this.addToPlaylistView.setOnClickListener(this.multiselectAdapter);
			this.removeFromPlaylistView.setOnClickListener(this.multiselectAdapter);
			View closeSelectionView = this.multiselectControl.findViewById(R.id.delete_multichecked_group);
			closeSelectionView.setOnClickListener(this.multiselectAdapter);
			closeSelectionView = this.multiselectControl.findViewById(R.id.close_multiselect);
			closeSelectionView.setOnClickListener(this.multiselectAdapter);
			closeSelectionView = this.multiselectControl.findViewById(R.id.convert_multichecked_group);
			closeSelectionView.setOnClickListener(this.multiselectAdapter);
			this.selectAllView.setOnClickListener(this.multiselectAdapter);
		}

		this.multiselectAdapter.selectedItems = list;
		this.updateSelectedCountLabel(it, list);
	}

	/**
	 * Rebuilds the shown list from the library through the list's callback.
	 */
	public void reloadData() {
		this.resultCallback.onEntityAction(null, -1, "reloadData");
	}

	/**
	 * Hides the soft keyboard of the view that has the focus, if any.
	 */
	public void hideKeyboard() {
		View focused = getCurrentFocus();
		if (focused != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode; only a press outside selection runs the normal back
		// handling.
		if (this.resultCallback != null && this.resultCallback.isSelectionMode()) {
			this.resultCallback.clearSelection();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Looked up only when this instance is not launching, because the panel is not set up
		// then. bindSelection needs both views set.
		if (!this.launching) {
			this.addToPlaylistView = this.multiselectControl.findViewById(R.id.add_to_playlist_multichecked_group);
			this.removeFromPlaylistView = this.multiselectControl.findViewById(R.id.remove_from_playlist_multichecked_group);
		}
	}

	@Override
	public void bindItems(EntityList<MediaEntity> it, EntityList<MediaEntity> list) {
		// The selection is cleared before the parent binds the new items.
		this.resultCallback.clearSelection();
		super.bindItems(it, list);
	}

	@Override
	public TextView updateSelectedCountLabel(MediaEntity it, ArrayList<MediaEntity> list) {
		TextView counter = this.multiselectControl.findViewById(R.id.multiselect_items_selected);
		String entityName;
		// Picks the tab title matching the anchor's type code: 0 albums, 1 folders, 2 artists, 3
		// tracks, 4 playlists; unknown codes fall back to the tracks title.
		switch(it.type) {
			case 0:
				entityName = this.getResources().getString(R.string.tab_title_albums);
				break;
			case 1:
				entityName = this.getResources().getString(R.string.tab_title_folders);
				break;
			case 2:
				entityName = this.getResources().getString(R.string.tab_title_artists);
				break;
			case 3:
				entityName = this.getResources().getString(R.string.tab_title_tracks);
				break;
			case 4:
				entityName = this.getResources().getString(R.string.tab_title_playlists);
				break;
			default:
				entityName = getResources().getString(R.string.tab_title_tracks);
		}

		// For example, type 0 with 3 items gives the albums title followed by " (3)".
		String text = PathBuilder.begin(entityName).append(" (").append(list.size()).append(")").toString();
		counter.setText(text);
		return counter;
	}
}
