/*
 * Page for tab index 3 that receives player events through ActionablePage and fills its list with
 * a TrackListAdapter built from the activity and saved scroll positions.
 */
package app.ui.pages;

import app.playback.ui.MainDrawerActivity;
import app.ui.browse.BaseListAdapter;
import app.ui.browse.TabPagerAdapter;
import app.ui.browse.TrackListAdapter;
import com.mp3.music.player.invenio.reborn.R;
import media.receiver.TrackActionListener;

public class ActionListPage extends ActionablePage implements TrackActionListener {

    public ActionListPage(MainDrawerActivity activity, TabPagerAdapter pagerAdapter, int[] savedIndexList) {
        super(activity,  pagerAdapter, 3,R.layout.fragment, savedIndexList);
    }

    @Override
    public BaseListAdapter createAdapter() {
        // Runs from inside the ListPage constructor, which sets activity and savedPositions just
        // before inflateView, so both are ready here.
        return new TrackListAdapter(this.activity, this.savedPositions);
    }
}
