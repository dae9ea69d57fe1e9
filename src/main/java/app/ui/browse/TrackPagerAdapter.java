/*
 * Serves a fixed number of list pages to a ViewPager and forwards multi-select and entity-change
 * events to every page that exists. createPage builds pages on demand, the pages array caches them
 * by position, and a page is released when the pager destroys it. Every page gets the host
 * activity, this adapter and the same pageOffsets array. Switching pages clears the selection in
 * each page's adapter.
 */
package app.ui.browse;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.media.info.MediaEntity;
import app.playback.ui.MainDrawerActivity;
import app.ui.menu.MultiSelectCallback;
import app.ui.pages.ActionListPage;
import app.ui.pages.BasicListPage;
import app.ui.pages.CompactListPage;
import app.ui.pages.GridListPage;
import app.ui.pages.ListPage;
import app.ui.pages.PlaylistPage;
import app.ui.pages.SearchFragment;

public  abstract  class TrackPagerAdapter extends PagerAdapter  implements ViewPager.OnPageChangeListener, MultiSelectCallback

{
    /**
     * Indexed by pager position. A slot is null until its page is created, and it becomes null
     * again after destroyItem or destroyPages.
     */
    public ListPage[] pages;
    /**
     * One entry per page, and every page receives this same array instance.
     */
    public int[] pageOffsets;

    public MainDrawerActivity host;
    public int pageCount;
    public TrackPagerAdapter(MainDrawerActivity activity, int pageCount)
    {
        getClass().getSimpleName();

        this.pageCount=pageCount;

        this.host=activity;

        pages=new ListPage[pageCount ];


        pageOffsets=new int[pageCount];

    }


    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page object matches the root view that instantiateItem added for it.
        return view==((ListPage)o).rootView;
    }



    @Override
    public void onPageSelected(int position)
    {
        // A selection made on one page is cleared once another page is selected.
        clearSelection();
    }




    @Override
    public void clearSelection()
    {
        if (pages!=null)
        for(ListPage ft:pages)
        {
            if (ft!=null && ft.adapter!=null)
                ft.adapter.clearSelection();
        }
    }

    @Override
    public void selectAll()
    {
        if (pages!=null)
        for(ListPage ft:pages)
        {
            if (ft!=null && ft.adapter!=null)
                ft.adapter.selectAll();
        }
    }

    @Override
    public boolean isSelectionMode()
    {
        // Selection mode counts as on as soon as any page's adapter has a non-null checkedItems,
        // and the loop stops at the first one.
        boolean sel=false;
        if (pages!=null)
            for(ListPage ft:pages)
            {
                if (ft!=null && ft.adapter!=null)
                {
                    sel=ft.adapter.checkedItems!=null;
                    if (sel) {return sel;}
                }
            }
        return sel;
    }

    @Override
    public void onEntityAction(MediaEntity se, int action, String extra)
    {
        // Each page created so far receives the action, and empty slots are skipped.
        for(int i=0;i<pages.length;i++)
        {
            if (pages[i]!=null)
            {
                pages[i].updateItem(se, action, extra);
            }
        }
    }


    @Override
    public int getCount()
    {
        return pageCount;
    }

    public ListPage getPage(int position)
    {
        // A position outside the array returns null instead of throwing.
        return position>=0 && position<pages.length? pages[position]:null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ListPage page=createPage(position);
        // A position with no page type returns null, and then no view is added to the container.
        if (page!=null)
        {
            container.addView(page.rootView);
        }
        return page;
    }

    // pages are created lazily and cached by position
    public ListPage createPage(int position)
    {
        // The cast requires this to be a TabPagerAdapter, or it throws ClassCastException.
        // Positions 0 to 5 map to fixed page types, and any other position returns null.
        TabPagerAdapter adapter=(TabPagerAdapter) this;
        ListPage[] created=adapter.pages;
        ListPage page=null;
        if (position<created.length)
        {
            switch (position)
            {
                case 0:
                    if (created[position]==null)
                    {
                        created[position]=new BasicListPage(adapter.host, adapter, adapter.pageOffsets);
                    }
                    page=adapter.pages[position];
                    break;
                case 1:
                    if (created[position]==null)
                    {
                        created[position]=new CompactListPage(adapter.host, adapter, adapter.pageOffsets);
                    }
                    page=adapter.pages[position];
                    break;
                case 2:
                    if (created[position]==null)
                    {
                        created[position]=new GridListPage(adapter.host, adapter, adapter.pageOffsets);
                    }
                    page=adapter.pages[position];
                    break;
                case 3:
                    if (created[position]==null)
                    {
                        created[position]=new ActionListPage(adapter.host, adapter, adapter.pageOffsets);
                    }
                    page=adapter.pages[position];
                    break;
                case 4:
                    if (created[position]==null)
                    {
                        created[position]=new PlaylistPage(adapter.host, adapter, adapter.pageOffsets);
                    }
                    page=adapter.pages[position];
                    break;
                case 5:
                    if (created[position]==null)
                    {
                        created[position]=new SearchFragment(adapter.host, adapter, adapter.pageOffsets);
                    }
                    page=adapter.pages[position];
                    break;
            }
        }
        return page;
    }

    public void destroyPages()
    {
        // Releases every cached page and clears its slot, so createPage builds a fresh page the
        // next time that position is needed.
        for (int i=0;i< pages.length;i++)
        {
            if (pages[i]!=null)
            {
                pages[i].release();
                pages[i]=null;
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // A cached page at this position has its view removed and is released, and its slot is
        // cleared so the next instantiateItem creates a new page.
        if(position < pages.length && position >=0)
        {
            if(pages[position]!=null)
            {

                container.removeView(pages[position].rootView);
                pages[position].release();
                pages[position] = null;
            }
            return;
        }

        // A position outside the array falls back to the page object the pager passed in.
        ListPage p=(ListPage) object;
        container.removeView(p.rootView);
        p.release();
    }

}
