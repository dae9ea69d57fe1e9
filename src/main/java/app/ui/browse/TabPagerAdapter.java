/*
 * Feeds the main pager its browse tabs and routes menu actions to the list page that is selected.
 * Tab titles for positions 0 to 4 come from string resources, and the search tab at 5 takes its
 * title from LocalizedStrings. setSpanSizes reads the given array to decide whether the search tab
 * exists. It sizes the pages array to 5 or 6 slots, releases a dropped search page and notifies
 * the pager. It then passes the leading sizes to the search page, if that page has been created.
 */
package app.ui.browse;

import app.locale.strings.LocalizedStrings;
import app.playback.ui.MainDrawerActivity;
import app.ui.pages.ListPage;
import app.ui.pages.SearchFragment;

import com.mp3.music.player.invenio.reborn.R;

public class TabPagerAdapter extends TrackPagerAdapter
{
    public TabPagerAdapter(MainDrawerActivity activity)
    {
        super(activity, 6);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Positions outside 0 to 5 get a null title.
        switch(position)
        {
            case 0:
                return host.getResources().getString(R.string.tab_title_albums);
            case 1:
                return host.getResources().getString(R.string.tab_title_folders);
            case 2:
                return host.getResources().getString(R.string.tab_title_artists);
            case 3:
                return host.getResources().getString(R.string.tab_title_tracks);
            case 4:
                return host.getString(R.string.tab_title_playlists);
            case 5:
                return LocalizedStrings.getInstance().searchTabTitle;
            default:
                return null;
        }
    }

    @Override
    public void onActionSelected(int selected, int action, app.media.info.MediaEntity item)
    {
        // An action for a page that has not been created, or for a page without an adapter, is
        // dropped. Otherwise the page's adapter receives the action with fixed extra arguments.
        ListPage page = getPage(selected);
        if(page != null)
        {
            BaseListAdapter adapter = page.adapter;
            if(adapter != null)
            {
                adapter.dispatchAction(item, action, 2000, "0.4444");
            }
        }
    }

    public void setSpanSizes(int[] spanSizes)
    {
        int currentSize = pageCount;
        boolean hasSearch = false;
        // The search tab needs a non-null array with a non-negative first entry and at least 3
        // entries. For example, {2, 3, 1} gives 6 pages, while {2, 3}, {-1, 3, 1} and null each
        // give 5.
        if(spanSizes != null && spanSizes.length != 0 && spanSizes[0]>=0)
        {
            if(spanSizes.length>=3)
                hasSearch = true;
        }
        pageCount = hasSearch ? 6 : 5;
        if(currentSize!=pageCount)
        {
            // When the pager shrinks to 5 pages, the search page at index 5 is released before
            // copyOf cuts the array. Otherwise the page would be dropped without being released.
            if (pages.length > 5)
            {
                ListPage oldPage = getPage(5);
                if(oldPage!=null)
                {
                    oldPage.release();
                    pages[5] = null;
                }
            }

            // The pages already made (and shown) are kept; only the search page went above.
            pages = java.util.Arrays.copyOf(pages, pageCount);
            notifyDataSetChanged();
        }

        if(pageCount==6)
        {
            // This is reached only when hasSearch held, so spanSizes has at least 3 entries here.
            // All but the last two entries are passed on: {2, 3, 1, 4} gives {2, 3}, and a
            // three-entry array gives one value.
            int[] targetSizes = new int[spanSizes.length-2];
            for(int idx = 0; idx<targetSizes.length; ++idx)
                targetSizes[idx] = spanSizes[idx];
            // If the pager has not created the search page yet, this method does not store the
            // sizes.
            SearchFragment searchPage = (SearchFragment) pages[5];
            if(searchPage != null)
            {
                searchPage.setupTypes(targetSizes);
            }
        }

    }
}
