/*
 * Runnable that, when run, refreshes one row of the adapter with payload -8, using the position
 * fixed at construction.
 */
package app.ui.browse;

public class DelayedPositionCall implements Runnable{

    public final int position;
    public final BaseTrackAdapter adapter;
    public DelayedPositionCall(BaseTrackAdapter adapter, int position) {
        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void run() {
        // payload -8 makes the holder reload its image
        adapter.notifyItemChanged(position, -8);
    }


}
