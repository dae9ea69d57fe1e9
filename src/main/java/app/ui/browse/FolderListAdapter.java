/*
 * Shows the library's folders as rows in a RecyclerView. The constructor and createList both use
 * the folder list owned by the library, so the adapter reads one shared collection. Each
 * FolderViewHolder fills a row from a single FolderEntity and builds that row's popup menu.
 */
package app.ui.browse;

import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EntityList;
import app.media.info.FolderEntity;
import app.media.info.MediaEntity;
import app.playback.ui.MainDrawerActivity;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class FolderListAdapter extends BaseListAdapter {

	public FolderListAdapter(MainDrawerActivity host, int[] iconAttrs) {
		
		// The base adapter gets the plain and light item layouts, plus the folder list read from
		// the application instance when the adapter is built.
		super(R.layout.container_list_item, R.layout.container_list_item_light, host, RingtoneApplication.instance.library.folders, 1, iconAttrs);
		name = FolderListAdapter.class.getSimpleName();
		kind = 1;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new FolderViewHolder(inflateItemView(viewGroup));
	}

	@Override
	public EntityList<? extends MediaEntity> createList() {		
		return app.library.folders;
	}

	@Override
	public void initLayout() {
		imageType = 14;
		placeholderResId = R.drawable.folder_preview;
	}

	public class FolderViewHolder
			extends
			BaseListAdapter<EntityList<FolderEntity>>.ItemViewHolder<FolderEntity> {

		public FolderViewHolder(View view) {
			super(view);
		}

		@Override
		public void bindEntity(FolderEntity object) {
			upperText.setText(object.title);
			// The lower line is the folder's child count followed by the tracks tab title in lower
			// case. loadImage gets no Uri, only the folder entity.
			lowerText.setText(String.valueOf(object.childCount) + " " + host.getString(R.string.tab_title_tracks).toLowerCase());
			loadImage(object, (Uri) null);
		}

		@Override
		public boolean handlePayload(Object object, FolderEntity obj) {
			// Never handles a payload, whatever the arguments.
			return false;
		}

		@Override
		public PopupMenu createMenu(View v) {
			PopupMenu popup = new PopupMenu(v.getContext(), v);
			popup.inflate(R.menu.entity_setting_menu);
			MenuItem menuItem = popup.getMenu().findItem(
					R.id.menu_rename);
			// Rename is hidden for folders, and the rest of the shared entity menu stays visible.
			menuItem.setVisible(false);
			return popup;
		}
	}
}
