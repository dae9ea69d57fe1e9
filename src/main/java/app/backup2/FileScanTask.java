/*
 * Picks the library tracks for a full backup on a background thread, gathers extra app files and
 * starts BackUpService with the given mode. Totals and lists are reset first, so each scan starts
 * empty. With calcSize set, sizes are summed and checked against the cloud's free space before
 * anything starts.
 */
package app.backup2;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpService;

import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;

import java.io.File;
import java.util.Iterator;

public class FileScanTask implements Runnable {
    public final boolean calcSize;
    public final int mode;

    public final BackupManager2 manager;

    public FileScanTask(BackupManager2 manager, boolean calcSize, int mode) {
        this.manager = manager;
        this.calcSize = calcSize;
        this.mode = mode;
    }

    @Override
    public void run() {
        boolean allowed = false;
        manager.totalBytes = 0;
        manager.pendingFiles.clear();
        manager.files.clear();

        Iterator<LocalTrack> it = RingtoneApplication.instance.library.tracks.iterator();
        while (it.hasNext()) {
            allowed = false;
            final LocalTrack t = it.next();
            // Tracks with playCount 0, 1 or 2 are included, 2 being reset to 0; other values are
            // included and reset only with auto backup on, and 1 also persists the manager's mode.
            if (t.playCount == 2) {
                t.playCount = 0;
                allowed = true;
            } else {
                if (t.playCount != 0) {
                    boolean manual = t.playCount == 1;
                    if (manual) {
                        manager.prefs.setBackupMode(manager.backupMode);
                        allowed = true;
                    } else {
                        if (manager.isAutoBackupEnabled()) {
                            t.playCount = 0;
                            allowed = true;
                        }
                    }
                } else {
                    allowed = true;
                }
            }
            // With auto backup on, the whole track list is saved on each iteration, including the
            // state just changed above.
            if (manager.isAutoBackupEnabled()) {
                MusicDatabase db = new MusicDatabase(RingtoneApplication.instance);
                db.saveBackup(RingtoneApplication.instance.library.tracks);
            }
            if (allowed) {
                manager.pendingFiles.add(t);
                if (calcSize) {
                    manager.totalBytes = manager.totalBytes + new File(t.data).length();
                }
            }
        }
        // With no tracks the scan ends with a toast even if extra files exist, since collectFiles
        // has not run yet.
        if (manager.pendingFiles.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new NoFilesToast(this));
            manager.backupMode = -1;
            manager.prefs.setBackupMode(-1);
            return;
        }

        manager.collectFiles(calcSize);
        if (calcSize) {
            long sizeLimit = manager.backupTasks[manager.prefs.getCloudId()].getFreeSpace();
            // A free space of -1 skips the check; e.g. 2 GB of files against 1.5 GB free posts
            // both sizes and nothing starts.
            if (sizeLimit != -1) {
                if (sizeLimit <= manager.totalBytes) {
                    String message = Formatter.formatFileSize(RingtoneApplication.instance, manager.totalBytes) + " / " + Formatter.formatFileSize(RingtoneApplication.instance, sizeLimit);
                    manager.postEvent(manager.new BackupEvent(12, message));//size limit exceeded
                    return;
                }
            }
        }

        BackUpService service = manager.backupService;
        if (service == null) {
            manager.bindBackupService();
        } else {
            service.startThread(mode);
        }
    }
}
