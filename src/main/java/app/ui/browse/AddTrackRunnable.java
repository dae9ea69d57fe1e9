package app.ui.browse;

import androidx.recyclerview.widget.RecyclerView;

import app.media.info.MediaTrack;

public class AddTrackRunnable implements Runnable {

    public final MediaTrack track;
    public final PlaylistTrackAdapter adapter;

    public AddTrackRunnable(PlaylistTrackAdapter adapter, MediaTrack track) {
        this.adapter = adapter;
        this.track = track;
    }

    @Override
    public void run() {
        // Appends the track and signals an insert at the new last index. When
        // recyclerView.isComputingLayout() is true, it only logs state instead.
        adapter.sourceList.add(track);
        RecyclerView recyclerView = adapter.recyclerView;
        if(recyclerView != null) {
            if (recyclerView.isComputingLayout())
                adapter.logState(1111122);
            else
                adapter.notifyItemInserted(adapter.sourceList.size() - 1);
        }else
            adapter.notifyItemInserted(adapter.sourceList.size() - 1);
    }
}
