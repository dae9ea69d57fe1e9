/*
 * Deferred RecyclerView update: when run, it passes the stored value as the payload for the
 * adapter's row at position, for handlePayload to read as a progress code.
 */
package app.ui.browse;

public class PostProgressRunnable implements Runnable
{

    public final WebItemAdapter adapter;
    public final int position;
    public final int value;
    public PostProgressRunnable(WebItemAdapter adapter, int position, int value)
    {
        this.adapter = adapter;
        this.position = position;
        this.value = value;
    }
    @Override
    public void run()
    {
        adapter.notifyItemChanged(position, value);
    }
};
