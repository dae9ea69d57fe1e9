package app.download.manager;

import net.galriren.RemoteReporter;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reports a downloaded file that is too small to be audio (usually an error page) together with
 * its first bytes as text, off the handler thread.
 */
public class FileDumpTask implements Runnable {
    public final DownloadNotifier notifier;
    public final File file;
    public final String details;

    public FileDumpTask(DownloadNotifier notifier, File file, String details) {
        this.notifier = notifier;
        this.file = file;
        this.details = details;
    }

    @Override
    public void run() {
        String content;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) Math.min(file.length(), 10000L)];
            int read = in.read(bytes);
            content = read > 0 ? new String(bytes, 0, read) : "";
        } catch (Exception e) {
            content = e.getClass().getSimpleName() + " : " + e.getMessage();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        new RemoteReporter().report(6, details + "   content: " + content);
    }
}
