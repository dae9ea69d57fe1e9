/*
 * Page for tab index 2 that keeps ListPage's grid layout and fills its list with an ArtistAdapter
 * built from the activity and the saved scroll positions.
 */
package app.ui.pages;

import app.playback.ui.MainDrawerActivity;
import app.ui.browse.ArtistAdapter;
import app.ui.browse.BaseListAdapter;
import app.ui.browse.TabPagerAdapter;
import com.mp3.music.player.invenio.reborn.R;

public class GridListPage extends ListPage {

    public GridListPage(MainDrawerActivity activity, TabPagerAdapter pagerAdapter,  int[] savedIndexList) {
        super(activity, pagerAdapter, 2,R.layout.fragment, savedIndexList);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new ArtistAdapter(this.activity, this.savedPositions);
    }
}
