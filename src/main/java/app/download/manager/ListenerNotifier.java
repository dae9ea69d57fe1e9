package app.download.manager;

/**
 * Posted by DownloadNotifier.onNetworkChange: wakes every paused worker, setting cancelled to the
 * connected flag.
 */
public class ListenerNotifier implements Runnable {
    public final DownloadManager receiver;
    public final boolean connected;

    public ListenerNotifier(DownloadManager receiver, boolean connected) {
        this.receiver = receiver;
        this.connected = connected;
    }

    @Override
    public void run() {
        for (DownloadManager.DownloadWorker w : this.receiver.workers) {
            if (w.paused) {
                try {
                    // The flag is set and the worker woken under the worker's monitor. An
                    // exception on one worker does not stop the others.
                    synchronized (w) {
                        w.cancelled = this.connected;
                        w.wakeUp();
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
