/*
 * Runs queued audio conversions in the background under a foreground notification that shows
 * progress and a cancel button. ConverterThread walks ConverterManager's tasks in order, sets each
 * task's state, notifies the manager, and hands successful outputs to the track library and the
 * media scanner. The thread reaches the service through the manager's service field, while bound
 * clients get the service through ConverterBinder. The cancel button restarts this service with id
 * 111, which releases the manager and stops the service.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.ConversionTask;
import app.audio.convert.ConverterManager;
import app.audio.convert.ConverterProgressListener;
import app.audio.convert.MediaScanListener;
import app.media.info.EntityManager;
import app.media.info.LocalTrack;
import app.media.ui.AppConstants;

import java.io.File;

public class ConverterService extends Service {

    public ConverterThread convertThread;
    public Binder binder = new ConverterBinder();

    public void updateNotification(float progress, String completed) {

        // Cancel action: a pending intent that sends this service an "id" of 111, which
        // onStartCommand treats as a stop request.
        Intent intent = new Intent(this, ConverterService.class );
        intent.putExtra("id",111);
        PendingIntent pendingIntent = PendingIntent.getService(this, 111, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        Intent startActivity = new Intent(this , ConvertListActivity.class );
        // Tapping the notification body opens the task list screen.
        PendingIntent activity = PendingIntent.getActivity(this, 112, startActivity, flag);


        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.convert_progress_notif);
        notificationLayout.setTextViewText(R.id.convert_text, getString(R.string.audio_converter));
        notificationLayout.setTextViewText(R.id.convert_complete, completed);
        // The progress is cast to int against a maximum of 100, so 37.8 shows as 37.
        notificationLayout.setProgressBar(R.id.convert_progress,100, (int) progress,false);
        notificationLayout.setOnClickPendingIntent(R.id.btn_cancel, pendingIntent);

        // The channel id must match the one created in onCreate for the notification to show on
        // Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "cschd");
        builder.setContentTitle(getString(R.string.audio_converter));
        builder.setSmallIcon(R.mipmap.icon);
        builder.setContentText(getString(R.string.audio_converter));
        builder.setCustomContentView(notificationLayout);
        // The notification is rebuilt for every update, so this keeps the sound from replaying
        // each time.
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(activity);

        // A fixed id makes every call replace the same notification instead of adding a new one.
        startForeground(2127383547,builder.build());
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O; older versions use the builder settings
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "csrc";
            String description = "csrc";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("cschd", name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the cancel intent carries id 111; other start intents fall through to the default
        // return.
        if (intent != null && intent.getIntExtra("id",0) == 111) {
            ConverterManager.getInstance().release();
            stopForeground(true);
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Converts the manager's tasks one by one from activeIndex until the list ends or stopped
     * is set. The size is read on every loop, so tasks appended during a run are picked up.
     */
    public final class ConverterThread extends Thread {

        public ConverterThread() {
        }

        @Override
        public void run() {
            // Shared state lives on the manager: tasks, activeIndex, currentTask, stopped and
            // service, which the thread reads and writes on every pass.
            ConverterManager manager = ConverterManager.getInstance();
            RingtoneApplication app = RingtoneApplication.instance;
            NeedPermissionActivity currentActivity = app.activity;
            // Strings come from the current activity if there is one, otherwise from the
            // application.
            Resources resources = (currentActivity != null ? currentActivity : app).getResources();
            // Cleared at start so a stop left over from an earlier run does not end this one at
            // once.
            manager.stopped = false;
            while (!manager.stopped && manager.activeIndex < manager.tasks.size()) {
                // Counts tasks started so far over the total: the first of three tasks shows "0/3"
                // while preparing and "1/3" once converted.
                String counter = manager.activeIndex + "/" + manager.tasks.size();
                ConverterService service = manager.service;
                if (service != null) {
                    service.updateNotification(0.0F, resources.getString(R.string.preparing) + counter);
                }
                ConversionTask task = manager.tasks.get(manager.activeIndex);
                manager.currentTask = task;
                task.state = 0;
                // Progress -1 signals a state change with no percentage.
                manager.notifyProgress(task, -1);
                // The listener gets the counter string so progress callbacks can show the same
                // count.
                manager.currentTask.converter.setFFmpegCallback(new ConverterProgressListener(manager, counter));
                // The stop flag is checked again here; a stop set during preparation skips the
                // conversion and leaves activeIndex on this task.
                if (!manager.stopped) {
                    ConversionTask current = manager.currentTask;
                    current.result = current.converter.convert(new File(manager.currentTask.sourcePath));
                    // The index advances before the result is checked, so a failed task is not
                    // retried on the next pass.
                    manager.activeIndex++;
                    ConverterService progressService = manager.service;
                    if (progressService != null) {
                        progressService.updateNotification(100.0F, manager.activeIndex + "/" + manager.tasks.size());
                    }
                    ConversionTask converted = manager.currentTask;
                    if (converted.result.status > 0) {
                        converted.state = 2;
                        manager.notifyProgress(converted, -1);
                        String outputPath = manager.currentTask.result.message;
                        // The track id is built from the output file's last-modified time and its
                        // path.
                        long id = EntityManager.getInstance().buildId(new File(outputPath).lastModified(), outputPath);
                        String[] parts = outputPath.split(AppConstants.getInstance().slash);
                        // The title is the last path segment up to its first dot:
                        // ".../Music/song.mp3" gives "song".
                        String title = parts[parts.length - 1].split("\\.")[0];
                        LocalTrack track = new LocalTrack(id, title, outputPath);
                        RingtoneApplication.instance.library.addTrack(track);
                        // Scanning makes the new file known to the system media store; the
                        // listener receives the manager.
                        MediaScannerConnection.scanFile(RingtoneApplication.instance, new String[]{outputPath}, null,
                                new MediaScanListener(manager));
                        // Skips the failure branch below and goes straight to the next task.
                        continue;
                    }
                    // Any result status of 0 or less marks the task as failed (state 3).
                    converted.state = 3;
                    manager.notifyProgress(converted, -1);
                }
            }
            ConverterService service = manager.service;
            if (service != null) {
                // The closing notification always shows total over total, such as "3/3", with the
                // bar at zero.
                service.updateNotification(0.0F, manager.tasks.size() + "/" + manager.tasks.size());
            }
            // Clearing the field marks the thread as finished for anything that checks
            // convertThread.
            convertThread = null;
        }
    }

    public class ConverterBinder extends Binder {
        /**
         * Bound clients read this field to get the running service instance directly.
         */
        public ConverterService service = ConverterService.this;
    }
}
