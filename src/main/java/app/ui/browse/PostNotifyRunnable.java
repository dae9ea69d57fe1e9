/*
 * Deferred RecyclerView update: when run, it refreshes the adapter's row at position with payload
 * -5, which makes the row rerun applyState.
 */
package app.ui.browse;

public class PostNotifyRunnable implements Runnable
{

    public final WebItemAdapter adapter;
    public final int position;
    public PostNotifyRunnable(WebItemAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public void run()
    {
        adapter.notifyItemChanged(position, -5);
    }
};
