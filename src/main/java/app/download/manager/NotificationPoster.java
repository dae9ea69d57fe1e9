package app.download.manager;

import android.app.Notification;
import android.app.PendingIntent;

import com.mp3.music.player.invenio.reborn.R;

import app.media.info.RemoteTrack;

/**
 * Posted a second after a download finished: shows the "download complete" notification (channel
 * 1) under the task id; tapping it opens the file in the player.
 */
public class NotificationPoster implements Runnable {
    public final DownloadNotifier notifier;
    public final PendingIntent intent;
    public final RemoteTrack task;

    public NotificationPoster(DownloadNotifier notifier, PendingIntent intent, RemoteTrack task) {
        this.notifier = notifier;
        this.intent = intent;
        this.task = task;
    }

    @Override
    public void run() {
        String done = notifier.app.getString(R.string.download_complete);
        Notification notification = notifier.buildNotification(intent, task.title, done, done,
                R.drawable.ic_download_white, notifier.app, 1);
        notifier.notificationManager.notify((int) task.id, notification);
    }
}
