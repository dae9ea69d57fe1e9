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
        // recyclerView.isComputingLayout() is true, it logs state and posts itself to run again later.
        RecyclerView recyclerView = adapter.recyclerView;
        if(recyclerView != null) {
            if (recyclerView.isComputingLayout()) {
                adapter.logState(1111122);
                recyclerView.post(this);
            } else {
                adapter.sourceList.add(track);
                adapter.notifyItemInserted(adapter.sourceList.size() - 1);
            }
        }else {
            adapter.sourceList.add(track);
            adapter.notifyItemInserted(adapter.sourceList.size() - 1);
        }
    }
}
