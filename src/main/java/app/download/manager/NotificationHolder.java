package app.download.manager;

/**
 * Process-wide holder of the download notifier, created on first use. It must first be asked for
 * on a thread with a Looper, because the notifier creates the shared DownloadManager.
 */
public final class NotificationHolder {

    public static NotificationHolder instance;
    public DownloadFinisher delegate;

    public NotificationHolder() {
        delegate = new DownloadNotifier();
    }

    public static NotificationHolder getInstance() {
        if (instance == null) {
            instance = new NotificationHolder();
        }
        return instance;
    }
}
