/*
 * Page for tab index 1 that keeps ListPage's grid layout and fills its list with a
 * FolderListAdapter built from the activity and the saved scroll positions.
 */
package app.ui.pages;

import app.playback.ui.MainDrawerActivity;
import app.ui.browse.BaseListAdapter;
import app.ui.browse.FolderListAdapter;
import app.ui.browse.TabPagerAdapter;
import com.mp3.music.player.invenio.reborn.R;

public class CompactListPage extends ListPage {

    public CompactListPage(MainDrawerActivity activity, TabPagerAdapter pagerAdapter, int[] savedIndexList) {
        super(activity,  pagerAdapter, 1, R.layout.fragment, savedIndexList);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new FolderListAdapter(this.activity, this.savedPositions);
    }
}
