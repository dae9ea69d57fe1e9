/*
 * Lists the tracks of one container entity and sends actions and taps to the playback controller.
 * The adapter starts with an empty list and starts a background thread that hands this adapter to
 * the library loader, and addTrackOnUiThread appends tracks on the UI thread. dispatchAction
 * checks tracks against the container, then resets the current queue slot and queues the container
 * again. Rows show a confirmed remove button for playlists, or an add-to-playlist button for other
 * containers.
 */
package app.ui.browse;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.dialog.TrackLoader;
import app.media.info.EntityManager;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.playback.ui.MultiSelectActivity;
import app.player.BaseApplication;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import java.util.ArrayList;

public class PlaylistTrackAdapter extends BaseTrackAdapter<MediaTrack> {

	public MediaEntity container;

	public PlaylistTrackAdapter(MultiSelectActivity activity, MediaEntity container) {

		super(R.layout.list_track_item, R.layout.list_track_item,
				activity, new EntityList<>(), 3,
				null);

		this.container = container;

		if (EntityManager.getInstance().isPlaylist(container)) {
			// Playlists switch to multi-select mode 1, and other containers keep the base default.
			multiSelectMode = 1;
		}

		name = PlaylistTrackAdapter.class.getSimpleName();
		final LibrarySyncer loader = app.library;
		name = PlaylistTrackAdapter.class.getSimpleName();

		// Load the container's tracks in the background
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Loading runs on its own named thread so the constructor returns at once. The
				// loader gets this adapter as the target for what it finds.
				loader.loadTracks(PlaylistTrackAdapter.this.container,
						PlaylistTrackAdapter.this);
			}
		});
		t.setName("LOAD DATA");
		t.start();

		imageType = 3;
	}

	@Override
	public void dispatchAction(MediaEntity newTrack, int action, int bulkAddType, String name) {
		// For action -3 with a non-null entity, only tracks that belong to the container get
		// through. A type 0 container matches on albumId, a type 2 container on artistId, and a
		// folder on the track file's parent directory. For example, container type 0 with id 7
		// accepts a track whose albumId is 7, and any other track returns early.
		if(action == -3 && newTrack != null){
			//Only tracks are checked against the container
			if(newTrack.type != 3) return;

			LocalTrack cre = (LocalTrack) newTrack;
			if(!(container.type == 0 && container.id == cre.albumId) && !(container.type == 2 && container.id == cre.artistId))
				if(!(EntityManager.getInstance().isFolder(container) && container.data.equals(TrackLoader.getParentDir(cre.data))) )
					return;
		}

		// Once the base adapter has handled the action, the current slot's cached track list is
		// cleared and detached, and the queue is rebuilt from the container with no selected
		// track.
		super.dispatchAction(newTrack, action, bulkAddType, name);

		//Drop the cached track list of the current queue slot
		TrackLoader.QueueSlot slot = RingtoneApplication.instance.library.current;
		if(slot != null){
			if(slot.trackList != null)
				slot.trackList.clear();
			slot.trackList = null;
		}
		playTrack((MediaTrack) null);
	}

	@Override
	public void playTrack(MediaTrack selectedTrack) {
		// The queue is built from filteredTracks, not from the full sourceList.
		RingtoneApplication.instance.controller.updateQueue(
				container, selectedTrack, filteredTracks, true);
	}

	public void addTrackOnUiThread(final MediaTrack track) {
		// Each track gets its own AddTrackRunnable, which reposts itself while the RecyclerView is
		// computing layout.
		host.runOnUiThread(new AddTrackRunnable(this, track));
	}

	@Override
	public EntityList createList() {
		// sourceList is replaced here, so the adapter's list and the returned list are the same
		// object.
		sourceList = app.library.getMatchingTracks(container);
		return sourceList;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new PlaylistTrackAdapter.TrackViewHolder(inflateItemView(parent));
	}

	@Override
	public BaseTrackAdapter.TrackHolder newTrackHolder(ViewGroup parent, int viewType) {
		return new PlaylistTrackAdapter.TrackViewHolder(inflateItemView(parent));
	}

	public class TrackViewHolder extends BaseTrackAdapter<MediaTrack>.TrackHolder {

		@Override
		public void setListeners() {

			if (container != null && EntityManager.getInstance().isPlaylist(container)) {

				//Playlist
				addToPlaylistButton
						.setBackgroundResource(R.drawable.ic_remove_black);

				addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RecyclerView rv = recyclerView;
						// The button is three view levels below the row's item view, so a change
						// to the row layout's nesting would break this position lookup.
						View view1 = (View) v.getParent().getParent().getParent();
						int adapterPosition = rv.getChildAdapterPosition(view1);
						ArrayList<MediaTrack> list = getCurrentList();
						// A position of -1 (row not bound) or one past the list end is reported,
						// and the list is reset with setList. Nothing is removed.
						if(adapterPosition < 0 || adapterPosition >= list.size()){
							common.text.PathBuilder.report(38, container == null ? "null" : container.type + "  pos " + adapterPosition + "   lh size " + list.size());
							setList(2, getCurrentList());
						}else {
							MediaTrack selectedTrack = (MediaTrack) getCurrentList().get(adapterPosition);
							
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
									host);
							
							String title = host.getString(R.string.drdown_menu_item_remove_from_playlist) + "?";
							
							dialogBuilder.setTitle(title);

							dialogBuilder.setPositiveButton(R.string.button_yes,
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											
											BaseApplication.PlaybackController controller = app.controller;
											
											// id stays -1 when nothing is playing or
											// getCurrentSong throws, so then no track counts as
											// the one playing.
											long id = -1;
											MediaEntity playing = null;
											
											//try to get playing track
											try{
												playing = controller.getCurrentSong();
												if(playing != null)
													id = playing.id;
												
											} catch (Exception e){
												e.printStackTrace();
											}
											
											// Skipping back first moves playback off the track
											// before it is deleted from the playlist database.
											if(selectedTrack.id == id){
												controller.skipToPrevious();
											}

											host.removeTrackFromPlaylistDb(container,
													selectedTrack);
										}
									});

							dialogBuilder.setNegativeButton(R.string.button_no,
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {}
									});
							dialogBuilder.show();
						}
					}
				});
			} else {
				addToPlaylistButton
						.setOnClickListener(new AddToPlaylistClickListener());
			}
		}

		public TrackViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public PopupMenu createMenu(View v) {
			PopupMenu popup = new PopupMenu(v.getContext(), v);
			popup.inflate(R.menu.context_menu);

			MenuItem removeItem = popup.getMenu().findItem(R.id.menu_remove_from_playlist);
			// Remove from playlist is shown only when the container is a playlist.
			removeItem.setVisible(container != null && EntityManager.getInstance().isPlaylist(container));

			return popup;
		}
	}
}
