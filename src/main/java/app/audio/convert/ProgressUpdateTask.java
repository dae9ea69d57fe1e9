/*
 * Refreshes one row of the conversion list on the UI thread. It finds the task in the adapter's
 * items with indexOf and calls notifyItemChanged with the progress as payload, which allows a
 * partial row update. Nothing happens if the list screen is gone or the task is no longer in the
 * list.
 */
package app.audio.convert;

import com.mp3.music.player.invenio.audioconverter.ConvertListActivity;

public class ProgressUpdateTask implements Runnable {
    public final ConverterManager manager;
    public final ConversionTask task;
    public final int progress;

    public ProgressUpdateTask(ConverterManager ctx, ConversionTask t, int p) {
        this.manager = ctx;
        this.task = t;
        this.progress = p;
    }

    @Override
    public void run() {
        if (this.manager.listActivity != null) {
            ConvertListActivity.ConvertListAdapter i = this.manager
                    .listActivity.adapter;
            int position = i.items.indexOf(this.task);

            if (position >= 0) {
                i.notifyItemChanged(position, this.progress);
            }
        }
    }
}
