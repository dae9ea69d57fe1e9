/*
 * Supplies the backup tabs to a ViewPager, creating a BackupTabView for each position on demand
 * and caching it in tabs until the pager destroys it. The page count is the array length set by
 * the constructor's second argument. Each position is passed to BackupTabView as its adapter mode,
 * so position 3, when present, is the track list and positions 0, 1 and 2 are grids. getPageTitle
 * follows the same numbering.
 */
package app.backup.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mp3.music.player.invenio.backup.BackUpContentActivity;
import com.mp3.music.player.invenio.reborn.R;

public class BackupPagerAdapter extends PagerAdapter {

    public BackupTabView[] tabs;
    public BackUpContentActivity activity;

    public BackupPagerAdapter(BackUpContentActivity representation, int initialMode) {
        activity = representation;
        tabs = new BackupTabView[initialMode];
    }

    @Override
    public boolean isViewFromObject(View _view, Object item) {
        return _view == ((BackupTabView) item).root;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A position outside the array is released through the object the pager passed back. An
        // in-range tab has its references cleared and its slot emptied, so the next
        // instantiateItem builds a fresh tab.
        if (position >= tabs.length || position < 0) {
            BackupTabView tab = (BackupTabView) object;
            container.removeView(tab.root);
            tab.root = null;
            tab.list = null;
            tab.adapter = null;
        } else {
            if (tabs[position] != null) {
                container.removeView(tabs[position].root);
                tabs[position].root = null;
                tabs[position].list = null;
                tabs[position].adapter = null;
                tabs[position] = null;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BackupTabView tabRep = null;
        // An out-of-range position adds no view and returns null.
        if (position < tabs.length) {
            if (tabs[position] == null) {
                tabs[position] = new BackupTabView(activity, position);
            }
            tabRep = tabs[position];
        }
        if (tabRep != null) {
            container.addView(tabRep.root);
        }
        return tabRep;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Resources resources = activity.getResources();
        switch (position) {
            case 3:
                return resources.getString(R.string.tab_title_tracks);
            case 0:
                return resources.getString(R.string.tab_title_albums);
            case 2:
                return resources.getString(R.string.tab_title_artists);
            case 1:
                return resources.getString(R.string.tab_title_folders);
            default:
                return null;
        }

    }
}
