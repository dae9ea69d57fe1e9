/*
 * Shows one container entry's tracks as an overlay inside the activity's content holder, with a
 * header image, a caption with the selected count, and home and select buttons. The constructor
 * inflates the layout and wires both buttons to onClick. It attaches the given adapter to the list
 * and queues a header image whose placeholder depends on whether the entity is a folder and on its
 * type. updateTitle recounts the selected children into item.selectedCount, keeping the caption in
 * step with the child list the adapter edits. The home button removes the overlay and asks the
 * activity to refresh its selection.
 */
package app.backup.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpContentActivity;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;
import com.mp3.music.player.invenio.reborn.R;

import app.image.BitmapLoader;
import app.media.info.EntityManager;

import java.util.Objects;

public class BackupEntityView implements View.OnClickListener {

	public BackupItem item;
	public BackupItemAdapter adapter;
	public final TextView selectedText;
	public View root;
	public BackUpContentActivity activity;

	public BackupEntityView(BackUpContentActivity contentActivity, BackupItem _item, BackupItemAdapter adapter) {
		LayoutInflater inflater = LayoutInflater.from(contentActivity);
		this.activity = contentActivity;
		item = _item;
		// Inflated without a parent, so the root gets its layout params only when the caller adds
		// it to the activity's content holder.
		root = inflater.inflate(R.layout.backup_entity_content, null);
		root.findViewById(R.id.top_bar).setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryColor);
		View homeBtn = root.findViewById(R.id.btn_home);
		View selectBtn = root.findViewById(R.id.btn_select);
		homeBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);

		selectedText = (TextView) root.findViewById(R.id.tv_selected);
		RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.listView);
		recyclerView.setLayoutManager(new CustomLinearLayoutManager(contentActivity));
		recyclerView.setHasFixedSize(true);

		this.adapter = adapter;

		recyclerView.setAdapter(adapter);
		ImageView img = root.findViewById(R.id.imTitle);
		TextView text = root.findViewById(R.id.tv_curr_title);
		text.setVisibility(View.GONE);
		BitmapLoader imageLoader = ImageLoader.getInstance();
		// Folders also show the entity's data string as a caption. Other entities keep the caption
		// hidden, and types other than 0 and 2 queue no image, so the image view stays as
		// inflated.
		if (EntityManager.getInstance().isFolder(item.entity)) {
			BitmapLoader.LoadRequest request = Objects.requireNonNull(imageLoader).new LoadRequest(img, this.activity, item.entity, R.drawable.folder_big, 20);
			imageLoader.queue.add(request);
			text.setText(item.entity.data);
			text.setVisibility(View.VISIBLE);
		} else {
			if (item.entity.type == 0) {
				BitmapLoader.LoadRequest request = Objects.requireNonNull(imageLoader).new LoadRequest(img, this.activity, item.entity, R.drawable.album_big, 22);
				imageLoader.queue.add(request);
			} else if (item.entity.type == 2) {
				BitmapLoader.LoadRequest request = Objects.requireNonNull(imageLoader).new LoadRequest(img, this.activity, item.entity, R.drawable.artist_big, 21);
				imageLoader.queue.add(request);
			}
		}
		updateTitle();
	}

	public void updateTitle() {

		// Counts the flags on the children instead of trusting the stored count, so item.children
		// must be non-null. With 3 of 5 children selected, the caption becomes the tracks title
		// followed by " (3)".
		int selCount = 0;
		for (BackupItem subItem : item.children) {
			if (subItem.selected) {
				selCount++;
			}
		}
		item.selectedCount = selCount;

		Resources r = activity.getResources();
		String titleFmt = r.getString(R.string.tab_title_tracks);
		selectedText.setText(new StringBuilder().append(titleFmt).append(" (").append(item.selectedCount).append(")").toString());

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId != R.id.btn_home) {
			if (viewId == R.id.btn_select) {
				// setAllSelected first clears the activity's whole selectedEntries and then
				// re-adds only this container's children when selecting, so the title is recounted
				// afterwards.
				item.selected = !item.selected;
				adapter.setAllSelected(item.selected);
				updateTitle();
			}

		} else {
			// Hides and empties the holder, drops currentContent, then refreshes the activity's
			// selection with no specific item.
			activity.contentHolder.setVisibility(View.GONE);
			activity.contentHolder.removeAllViews();
			activity.currentContent = null;
			activity.updateSelection(true, null);
		}
	}
}
