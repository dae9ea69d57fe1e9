package com.mp3.music.player.invenio.musicplayer.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.galriren.RemoteReporter;

/**
 * Vertical list manager whose supportsPredictiveItemAnimations() always returns false. Exceptions
 * from super.onLayoutChildren are not rethrown: each is reported with code 43 (the grid manager
 * uses 42), and then recycler.clear() runs.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context c) {
        // vertical orientation, not reversed
        super(c, 1, false);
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
            reporter.report(43, params.toString());

            recycler.clear();
        }
    }
}
