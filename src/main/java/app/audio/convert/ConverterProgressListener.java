/*
 * Progress callback for one file. Each report updates the service notification when a service is
 * bound, marks the manager's current task as running (state 1), and posts the progress, truncated
 * to an int, to the list screen's UI thread.
 */
package app.audio.convert;

import android.app.Activity;

import com.mp3.music.player.invenio.audioconverter.ConverterService;

public class ConverterProgressListener
        implements ProgressCallback {

    public final ConverterManager manager;
    public final String path;

    public ConverterProgressListener(ConverterManager ctx, String path) {
        this.manager = ctx;
        this.path = path;
    }

    @Override
    public void onProgress(float p, String msg) {
        ConverterService service = this.manager.service;
        if (service != null) {
            service.updateNotification(p, this.path);
        }

        ConversionTask task = this.manager.currentTask;

        // currentTask must be set before progress arrives; the float is truncated, so 42.7 is
        // shown as 42.
        task.state = 1;
        int newProgress = (int) p;

        Activity listActivity = this.manager.listActivity;
        if (listActivity != null) {
            listActivity
                    .runOnUiThread(new ProgressUpdateTask(this.manager, task, newProgress));
        }
    }
}
