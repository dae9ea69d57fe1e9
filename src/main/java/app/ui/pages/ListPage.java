/*
 * Base page for one pager tab. The constructor stores the activity and saved positions, then
 * inflates the layout, finds the RecyclerView, asks the subclass for an adapter and attaches it
 * with a new layout manager scrolled to that tab's saved position. refresh and updateItem rebuild
 * or update the adapter. showSortDialog sends a chosen sort mode to the adapter, and release drops
 * the view, activity and adapter references. Subclasses supply createAdapter and may override
 * createLayoutManager, inflateView and the lifecycle hooks.
 */
package app.ui.pages;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.info.MediaEntity;
import app.playback.ui.MainDrawerActivity;
import app.ui.browse.BaseListAdapter;
import app.ui.browse.TabPagerAdapter;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomGridLayoutManager;
import com.mp3.music.player.invenio.reborn.R;

public abstract class ListPage  {
    public RecyclerView recyclerView;
    public BaseListAdapter adapter;

    /**
     * Stays -1 until the constructor runs; it indexes both savedPositions and the library's
     * sortModes, so it must be in range for each.
     */
    public int tabIndex = -1;
    public View rootView;

    /**
     * One saved scroll position per tab index; when null, no scroll position is restored.
     */
    public int[] savedPositions;
    public boolean isActive = true;

    public MainDrawerActivity activity;
    public String simpleName;


    public ListPage(MainDrawerActivity activity, TabPagerAdapter pagerAdapter, int tabIndex,  int viewId, int[] savedPositions) {
        System.currentTimeMillis();
        if (pagerAdapter == null) {
            // crashes with an ArithmeticException when no pager adapter is given
            int crash = 2 / 0;
        }
        this.savedPositions = savedPositions;
        this.activity = activity;
        simpleName = getClass().getSimpleName();
        this.tabIndex = tabIndex;
        // This calls the subclass's createAdapter before the subclass constructor body runs, so
        // only the fields assigned above can be relied on.
        inflateView(viewId);
    }

    public View inflateView(int layoutResId) {

        // With no parent the XML root's layout parameters are not applied, and the caller is left
        // to attach rootView itself.
        rootView = LayoutInflater.from(activity).inflate(layoutResId, null, false);

        recyclerView = rootView.findViewById(R.id.listView);

        recyclerView.setHasFixedSize(true);
        // A cache size of 0 sends rows leaving the screen straight to the recycled pool instead of
        // the view cache.
        recyclerView.setItemViewCacheSize(0);

        adapter = createAdapter();

        attachAdapter(adapter);

        return rootView;
    }

    public abstract BaseListAdapter createAdapter();

    public LinearLayoutManager createLayoutManager() {
        final int orientation =activity.getResources().getConfiguration().orientation;
        // Portrait gives 2 columns; any other orientation gives 3.
        final int spanCount = (orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3;

        LinearLayoutManager manager = new CustomGridLayoutManager(activity, spanCount);
        manager.setOrientation(RecyclerView.VERTICAL);

        return manager;
    }

    public void onStart() {}

    /**
     * A new adapter and a new layout manager are created, so the list goes back to the saved
     * position instead of keeping its current scroll.
     */
    public void refresh() {
        adapter = createAdapter();
        attachAdapter(adapter);
    }

    public void onPause() {}

    public void onResume() {}

    public void showSortDialog() {

        Resources resources = activity.getResources();

        String[] modeStrings = {
                resources.getString(R.string.alphabet_sort),
                resources.getString(R.string.date_sort) ,
                resources.getString(R.string.sort_size)};

        ArrayAdapter listAdapter = new ArrayAdapter<>(activity, R.layout.item_single_choice, modeStrings);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // sortModes holds 1-based modes and the dialog expects a 0-based checked item: a stored 1
        // checks the first choice, and a stored 0 gives -1, which checks nothing.
        final int mode = RingtoneApplication.instance.library.sortModes[tabIndex] - 1;
        final SortChoiceListener sortChoiceListener = new SortChoiceListener(mode);

        builder.setTitle(activity.getString(R.string.title_choose_server));
        builder.setSingleChoiceItems(listAdapter, mode, sortChoiceListener);

        builder.setNegativeButton(R.string.button_cancel, sortChoiceListener);
        builder.setPositiveButton(R.string.button_ok, sortChoiceListener);

        common.text.PathBuilder.showDialog(builder.create());
    }

    public final class SortChoiceListener implements DialogInterface.OnClickListener {

        public int initialIndex;
        public int selectedIndex;

        public SortChoiceListener(int selectedIndex) {
            initialIndex = selectedIndex;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is -1 for the positive button, -2 for the negative button, or the tapped
            // item's index; an applied choice goes back to 1-based, so picking the second item
            // sends 2 with action -10.
            switch (which) {
                case -1:
                    // positive button applies a changed choice, then dismisses like the negative one
                    if (selectedIndex != initialIndex)
                        adapter.dispatchAction(null, -10, selectedIndex + 1, "0.44434");
                case -2:
                    dialog.dismiss();
                    break;
                default:
                    // A tap only records the choice; nothing is applied until OK.
                    selectedIndex = which;
                    break;
            }
        }
    }

    public void updateItem(MediaEntity entity, int action, String extra) {
        // A null entity, an entity whose type differs from this tab, or a missing adapter causes a
        // full rebuild instead of an in-place update.
        if (adapter != null
                && entity != null
                && entity.type == tabIndex)
            adapter.dispatchAction(entity, action, 2000, extra);
        else {
            adapter = createAdapter();
            attachAdapter(adapter);
        }

    }

    public void release() {
        this.rootView = null;
        this.activity = null;
        if (adapter != null) {
            adapter.resetSelection();
        adapter = null;
    }
        recyclerView = null;
    }

    public final void attachAdapter(BaseListAdapter adapter) {

        LinearLayoutManager layoutManager = createLayoutManager();

        if (savedPositions != null) {
            // Position 0 needs no scroll, so only positive values are applied; for example,
            // savedPositions[3] = 12 opens tab 3 at row 12.
            final int p = savedPositions[tabIndex];
            if (p > 0) {
                layoutManager.scrollToPosition(p);
            }
        }

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given the same manager instance the RecyclerView uses.
        adapter.layoutManager = layoutManager;
        recyclerView.setAdapter(adapter);
    }
}
