/*
 * Page for tab index 0 that keeps ListPage's grid layout and fills its list with an AlbumAdapter
 * built from the activity and the saved scroll positions.
 */
package app.ui.pages;

import app.playback.ui.MainDrawerActivity;
import app.ui.browse.AlbumAdapter;
import app.ui.browse.BaseListAdapter;
import app.ui.browse.TabPagerAdapter;
import com.mp3.music.player.invenio.reborn.R;

public class BasicListPage extends ListPage {

    public BasicListPage(MainDrawerActivity activity, TabPagerAdapter pagerAdapter,  int[] savedIndexList) {
        super(activity,  pagerAdapter, 0, R.layout.fragment, savedIndexList);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new AlbumAdapter(this.activity, this.savedPositions);
    }
}
