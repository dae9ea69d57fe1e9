/*
 * Builds one tab page: it inflates the fragment layout, gives its list a layout manager chosen by
 * mode, and attaches a new BackupItemAdapter that loads its rows from the library in its
 * constructor.
 */
package app.backup.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.backup.BackUpContentActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomGridLayoutManager;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;
import com.mp3.music.player.invenio.reborn.R;

public class BackupTabView {

	public View root;
	public RecyclerView list;
	public BackupItemAdapter adapter;

	public BackupTabView(BackUpContentActivity parentActivity, int initialMode) {
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		root = inflater.inflate(R.layout.fragment, null);
		list = (RecyclerView) root.findViewById(R.id.listView);
		// mode 3 shows single tracks as a list, the others are grids
		if (initialMode == 3) {
			list.setLayoutManager(new CustomLinearLayoutManager(parentActivity));
		} else {
			list.setLayoutManager(new CustomGridLayoutManager(parentActivity, 2));
		}
		// Tells the list that its size does not depend on the adapter's content, so item changes
		// need no full relayout.
		list.setHasFixedSize(true);
		adapter = new BackupItemAdapter(initialMode, parentActivity);
		list.setAdapter(adapter);
	}
}
