package com.mp3.music.player.invenio.musicplayer.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.galriren.RemoteReporter;

/**
 * Grid manager whose supportsPredictiveItemAnimations() always returns false. Exceptions from
 * super.onLayoutChildren are not rethrown: each is reported with code 42, the time and
 * state.getItemCount() as itemCount, and then recycler.clear() runs.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int columns) {
        super(context, columns);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception ex) {
            // The report text has the form "  <millis>  itemCount:<n>".
            StringBuilder params = new StringBuilder();
            params.append("  ");
            params.append(System.currentTimeMillis());
            params.append("  itemCount:");
            params.append(state.getItemCount());

            RemoteReporter reporter = new RemoteReporter();
            reporter.report(42, params.toString());

            recycler.clear();
        }
    }
}
