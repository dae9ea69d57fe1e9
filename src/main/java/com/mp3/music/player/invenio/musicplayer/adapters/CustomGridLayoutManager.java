package com.mp3.music.player.invenio.musicplayer.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.galriren.RemoteReporter;

/**
 * Grid manager whose q() always returns false. Exceptions from super.c are not rethrown: each is
 * reported with code 42, the time and state.a() as itemCount, and then recycler.a() runs.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    public CustomGridLayoutManager(Context context, int columns) {
        super(context, columns);
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public void c(RecyclerView.t recycler, RecyclerView.y state) {
        try {
            super.c(recycler, state);
        } catch (Exception ex) {
            // The report text has the form "  <millis>  itemCount:<n>".
            StringBuilder params = new StringBuilder();
            params.append("  ");
            params.append(System.currentTimeMillis());
            params.append("  itemCount:");
            params.append(state.a());

            RemoteReporter reporter = new RemoteReporter();
            reporter.report(42, params.toString());

            recycler.a();
        }
    }
}
