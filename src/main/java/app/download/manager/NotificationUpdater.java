package app.download.manager;

import android.app.Notification;

/**
 * Posts one progress notification off the handler thread. notified is held while posting, so
 * updates do not pile up; a download whose notification was already removed is not shown again.
 */
public class NotificationUpdater implements Runnable {
    public final DownloadNotifier notifier;
    public final int id;
    public final Notification notification;

    public NotificationUpdater(DownloadNotifier notifier, int id, Notification notification) {
        this.notifier = notifier;
        this.id = id;
        this.notification = notification;
    }

    @Override
    public void run() {
        notifier.notified = true;
        try {
            if (notifier.notificationMap != null && notifier.notificationMap.indexOfKey(id) >= 0) {
                notifier.notificationManager.notify(id, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            notifier.notified = false;
        }
    }
}
