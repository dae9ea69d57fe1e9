/*
 * Coordinates cloud backup for the music library through a process-wide singleton. It keeps one
 * lazily created BackupTask per cloud id, persisted state in BackupPrefs, and a queue of tracks
 * and paths to upload or delete. Single-file changes go through scheduleUpload, which posts one
 * delayed main-thread timer that starts UploadThread on the single-thread executor. Full backups
 * start through startPendingBackup or startAll, which hand off to BackUpService once it is bound,
 * and settings backups go through runBackupTask. Sign-in runs on a background thread in switchMode
 * that waits on lock until onSignInFailed or resumeBackup releases it, and results reach the
 * screen through postEvent and notifications.
 */
package app.backup2;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpActivity;
import com.mp3.music.player.invenio.backup.BackUpService;
import com.mp3.music.player.invenio.reborn.R;

import app.backup.BackupPrefs;
import app.dialog.EntityList;
import app.dialog.MusicDatabase;
import app.dialog.TrackLoader;
import app.download.manager.NetworkChangeReceiver;
import app.media.info.LocalTrack;
import app.media.info.MediaTrack;
import androidx.core.app.NotificationCompat;
import net.galriren.RemoteReporter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Registered with the application as a network listener in scheduleUpload, so onNetworkChange can
 * resume waiting work when the connection changes.
 */
public class BackupManager2 implements NetworkChangeReceiver.NetworkListener {
    public boolean enabled = true;
    public BackupPrefs prefs = BackupPrefs.INSTANCE;
    /**
     * Work for UploadThread: entries are peeked and removed only after they are handled, so an
     * entry whose upload fails stays at the head for the next run.
     */
    public LinkedBlockingQueue<QueueItem> queue = new LinkedBlockingQueue<>();//files queue
    /**
     * Screen that receives events; when it is null or finishing, postEvent drops events and
     * notifications fall back to the application context.
     */
    public BackUpActivity activity;
    /**
     * Set by serviceConnection when bound and cleared on disconnect; while null, callers bind
     * first and let onServiceConnected start the thread.
     */
    public BackUpService backupService;

    public Activity getActivity() {
        return activity;
    }

    public int getCloudId() {
        return prefs.getCloudId();
    }

    /**
     * Formats the last success time as day.month.year in the default locale, or returns null while
     * the stored time is still -1 because no backup has succeeded.
     */
    public String getLastBackupDate() {
        long t = prefs.getLastSuccessfulBackupTime();
        if (t != -1) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            return sdf.format(t);
        }
        return null;
    }

    public int getBackupMode() {
        return prefs.getBackupMode();
    }

    /**
     * Unlike canRestoreNow, this does not check for a missing task, so the task for the current
     * cloud id must already exist; the same holds for isTaskReadyNow.
     */
    public int getCloudNameResId() {
        return backupTasks[prefs.getCloudId()].getNameResId();
    }

    public boolean isAutoBackupEnabled() {
        // Auto backup counts as on when the key was never written.
        return prefs.prefs.getBoolean("_auto_bckp_", true);
    }

    public boolean isTaskReadyNow() {
        return backupTasks[prefs.getCloudId()].isSignedIn();
    }

    public boolean canRestoreNow() {
        return backupTasks[prefs.getCloudId()] != null
                && backupTasks[prefs.getCloudId()].isSignedIn()
                && backupTasks[prefs.getCloudId()].isEnabled();
    }

    /**
     * True only once a backup has succeeded, since the last success time stays -1 until
     * onBackupComplete records one.
     */
    public boolean isAutoBackupScheduled() {
        return prefs.prefs.getBoolean("_auto_bckp_", true) && prefs.getLastSuccessfulBackupTime() != -1;
    }

    /**
     * Resets the stored backup setup; the cleared mode makes startPendingBackup do nothing until a
     * new mode is stored, and the token is cleared only for cloud id 1, the id whose token
     * handleIntent checks.
     */
    public void cancelAll() {
        //clear auth token
        if (prefs.getCloudId() == 1) {
            prefs.setToken("");
        }

        //deactivate controls
        postEvent(new BackupEvent(3));

        //delete mode
        backupMode = -1;
        prefs.setBackupMode(-1);

        prefs.setBackupVersion("");
    }

    /**
     * Mode 4 is persisted before starting so startPendingBackup can resume the run later; with no
     * bound service, onServiceConnected starts the thread with this mode once binding completes.
     */
    public void startAll() {
        backupMode = 4;
        prefs.setBackupMode(backupMode);

        if (backupService == null) {
            bindBackupService();
        } else {
            backupService.startThread(backupMode);
        }
    }

    public void setAutoBackup(boolean autoBackup) {
        prefs.prefs.edit().putBoolean("_auto_bckp_", autoBackup).apply();
    }

    /**
     * Monitor for the sign-in handshake: the switchMode thread waits on it until onSignInFailed or
     * resumeBackup sets signInNotified and notifies.
     */
    public final Object lock = new Object();
    /**
     * Guarded by lock and reset at the start of each switchMode, so a release from an earlier
     * attempt does not end the next wait early.
     */
    private boolean signInNotified = false;
    /**
     * Library tracks chosen for a full backup by startPendingBackup or FileScanTask; with files it
     * gives the progress total outside mode 3.
     */
    public EntityList<LocalTrack> pendingFiles = new EntityList<>();
    /**
     * In-memory copy of the persisted mode, -1 meaning none; UploadThread sets 3 and startAll sets
     * 4, and both are persisted so startPendingBackup can pick the run up again.
     */
    public int backupMode = -1;
    //count of attempts to resolve backup error
    public int retryCount = 1;
    /**
     * Sum of file sizes for the current scan, added only when a size is requested; FileScanTask
     * compares it with the cloud's free space.
     */
    public long totalBytes;
    /**
     * Queue entries handled in the current UploadThread run; together with the entries still
     * queued it gives the mode 3 progress total.
     */
    public int processedCount = 0;
    /**
     * Set while an upload or settings run is active; the scheduleUpload timer, runBackupTask,
     * retryBackup and onNetworkChange check it to avoid starting a second run.
     */
    public boolean running = false;
    /**
     * Service progress notifications are limited to one per progressIntervalMs, measured from this
     * time; UI events are not limited.
     */
    public long lastProgressTime = 0;
    public long progressIntervalMs = 1000;
    /**
     * Single thread, so UploadThread runs and the setup steps of runBackupTask never overlap each
     * other.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public int[] taskModes = new int[]{0, 1, 2, 3};
    /**
     * One slot per cloud id 0 to 3, filled lazily through createTask; a slot stays null until
     * first needed.
     */
    public BackupTask[] backupTasks = new BackupTask[4];
    /**
     * Extra app files, the album images and the background file, gathered by collectFiles next to
     * the tracks.
     */
    public ArrayList<FileEntry> files = new ArrayList<>();
    /**
     * Non-null while a scheduleUpload timer is pending or the run it started is active; a new
     * timer is posted only while it is null.
     */
    public Handler handler;
    public UploadThread uploadThread;
    /**
     * Binding completes asynchronously, so the thread is started here with whatever backupMode
     * holds when the connection arrives.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BackUpService.LocalBinder binder = (BackUpService.LocalBinder) service;
            backupService = binder.getService();
            backupService.startThread(backupMode);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            backupService = null;
        }
    };

    public BackupManager2() {
    }

    public static final BackupManager2 INSTANCE = new BackupManager2();

    /**
     * Inner class, so other classes build events as manager.new BackupEvent(...); each constructor
     * fills only the fields it takes and leaves the rest at their defaults.
     */
    public class BackupEvent {
        public int type;
        public int current;
        public int max;
        public String message;
        public ArrayList<String> messages;
        public boolean flag;
        public int intValue;

        public BackupEvent(int t) {
            type = t;
        }

        public BackupEvent(int t, int i) {
            type = t;
            intValue = i;
        }

        public BackupEvent(int t, String m) {
            type = t;
            message = m;
        }

        public BackupEvent(int t, ArrayList<String> m) {
            type = t;
            messages = m;
        }

        public BackupEvent(int t, boolean b) {
            type = t;
            flag = b;
        }

        public BackupEvent(int t, int cur, int m, String msg) {
            type = t;
            current = cur;
            max = m;
            message = msg;
        }
    }

    /**
     * Adds a track or a typed path to the queue and makes sure one delayed start of UploadThread
     * is pending; with both track and path null nothing is queued, which lets callers simply
     * restart processing of the existing queue.
     */
    public final void scheduleUpload(LocalTrack track, int fileType, String path, boolean manual) {
        RingtoneApplication.instance.addListener(this);
        if (track != null) {
            // Only manual requests merge the track into the backup table before it is queued.
            if (manual) {
                MusicDatabase db = new MusicDatabase(RingtoneApplication.instance);
                db.mergeBackupEntry(track);
            }
        }

        // Delay follows the deferred deadline in prefs, e.g. the first call stores now+60000 and
        // waits 60 s, a call 20 s later computes now minus deadline = -40000 and waits the
        // remaining 40 s, and a call after the deadline waits 10 s.
        long delay = 10000;
        if (prefs.getDeferredTime() == -1) {
            delay = 60000;//deadline for backing up enqueued files
            prefs.prefs.edit().putLong("_dfrrd_tm_", System.currentTimeMillis() + delay).apply();
        } else {
            delay = System.currentTimeMillis() - prefs.getDeferredTime();
            if (delay >= 0) {
                delay = 10000;
            } else {
                delay = Math.abs(delay);
            }
        }

        try {
            if (track != null) {
                // QueueItem.equals compares tracks, so the same track is queued once, while path
                // entries compare by identity and are always added.
                if (!queue.contains(new QueueItem(track))) {
                    queue.put(new QueueItem(track));
                }
            } else {
                if (path != null) {
                    queue.put(new QueueItem(fileType, path));
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only one timer exists at a time; calls made while it is pending only add to the queue.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a run is already active the timer just clears handler; that run reads the
                    // same queue, and onBackupComplete restarts processing if entries remain.
                    if (!running) {
                        if (backupTasks[prefs.getCloudId()] == null) {
                            initTaskFor(RingtoneApplication.instance.activity);
                        }
                        // Without sign-in nothing starts; handler is cleared so a later call can
                        // post a new timer, and the queued entries wait.
                        if (!backupTasks[prefs.getCloudId()].isSignedIn()) {
                            handler = null;
                            return;
                        }
                        // uploadThread prevents a second submission and is cleared at the end of
                        // each run.
                        if (uploadThread == null) {
                            uploadThread = new UploadThread(queue);
                            executor.submit(uploadThread);
                        }
                    } else {
                        handler = null;
                    }
                }
            }, delay);
        }
    }

    /**
     * Extends Thread but is submitted to executor, so run executes on the executor's single thread
     * rather than on a thread of its own.
     */
    public class UploadThread extends Thread {

        public LinkedBlockingQueue<QueueItem> queue;

        public UploadThread(LinkedBlockingQueue<QueueItem> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            // Mode 3 is persisted first, so even the early return for missing Wi-Fi leaves mode 3
            // stored, which startPendingBackup later turns into enqueueFile(null, false).
            backupMode = 3;
            prefs.setBackupMode(backupMode);
            running = true;
            // With the Wi-Fi-only setting on and no Wi-Fi, the run ends at once and clears handler
            // and uploadThread so a later scheduleUpload can start again; the queue is kept.
            if (!isWifiAvailable()) {
                running = false;
                handler = null;
                uploadThread = null;
                return;
            }

            BackupTask task = backupTasks[prefs.getCloudId()];
            MusicDatabase db = new MusicDatabase(RingtoneApplication.instance);

            // Creating the task here may also start a session restore through switchMode when the
            // account is already signed in.
            if (task == null) {
                initTaskFor(RingtoneApplication.instance.activity);
                task = backupTasks[prefs.getCloudId()];
            }

            if (!task.isEnabled()) {
                running = false;
                handler = null;
                uploadThread = null;
                return;
            }
            // A non-null item from getLocalItem means the task cannot proceed: items flagged
            // folder go to retryBackup, others are reported as step 900, and the queue is left
            // untouched.
            BackupTask.BackupItem item = task.getLocalItem();
            if (item != null) {
                if (item.folder) {
                    retryBackup(item);
                } else {
                    reportBackupError(item, 900, null, 0);
                }
            }
            retryCount = 0;
            processedCount = 0;
            if (item == null) {
                // Handles the head entry until the queue is empty or an upload fails.
                do {
                    QueueItem i = queue.peek();
                    if (i == null) {
                        break;
                    }
                    if (i.track != null) {
                        processedCount++;
                        // queuePosition 2 marks a deletion; the remote copy is addressed by genre
                        // when it is set, otherwise by the local path.
                        if (i.track.queuePosition == 2) {
                            String genre = i.track.genre;
                            task.deleteRemoteCopy(genre != null ? genre : i.track.data);
                            db.deleteBackupByPath(i.track.data);
                            queue.remove(i);
                        } else {
                            File f = new File(i.track.data);
                            if (f.exists()) {
                                item = task.buildItem(i.track);
                                // A null item from buildItem is handled as success: the track gets
                                // playCount 2, a null genre and queuePosition -1, and its row is
                                // updated before the entry leaves the queue.
                                if (item == null) {
                                    i.track.playCount = 2;
                                    i.track.genre = null;
                                    i.track.queuePosition = -1;
                                    db.updateBackupEntry(i.track);
                                    queue.remove(i);
                                    retryCount = 0;
                                } else {
                                    if (item.folder) {
                                        retryBackup(item);
                                    } else {
                                        long size = f.exists() ? f.length() : 0;
                                        reportBackupError(item, 990, i.track.data, size);
                                    }
                                    // The break keeps the failed entry in the queue and leaves
                                    // item non-null, which skips the completion steps below.
                                    break;
                                }
                            } else {
                                // A track whose file no longer exists is dropped from the table
                                // and the queue without any upload.
                                db.deleteBackupByPath(i.track.data);
                                queue.remove(i);
                            }
                        }
                    } else {
                        // Path entries are acted on only when their type is 2, which deletes the
                        // remote copy and the table row.
                        if (i.type == 2) {
                            task.deleteRemoteCopy(i.path);
                            db.deleteBackupByPath(i.path);
                            queue.remove(i);
                        }
                    }
                    if (queue.isEmpty()) {
                        break;
                    }
                } while (true);
            }
            // Item is still null only when no failure stopped the run; resetting the deadline
            // makes the next scheduleUpload open a fresh 60 s window, and handler is cleared
            // before onBackupComplete so its restart can post a new timer.
            if (item == null) {
                task.cleanup();
                prefs.prefs.edit().putLong("_dfrrd_tm_", -1).apply();//reset deferred time
                handler = null;
                onBackupComplete();
            }
            // Cleared on every exit so the next timer can submit a new run.
            handler = null;
            uploadThread = null;
        }
    }

    /**
     * Acts only when auto backup is on, a backup has succeeded, and the current cloud's task
     * exists and is signed in; every entry must be a LocalTrack for the cast.
     */
    public void addFilesToQueue(EntityList<MediaTrack> tracks, int action) {
        if (isAutoBackupScheduled()) {
            if (backupTasks[prefs.getCloudId()] != null && backupTasks[prefs.getCloudId()].isSignedIn()) {
                for (MediaTrack t : tracks) {
                    LocalTrack track = (LocalTrack) t;
                    // queuePosition is raised to action but never lowered, e.g. 0 with action 2
                    // becomes 2, a deletion, while 2 with action 1 stays 2.
                    track.queuePosition = track.queuePosition < action ? action : track.queuePosition;
                    scheduleUpload(track, -1, null, true);
                }
            }
        }
    }

    public void enqueueFile(LocalTrack track, boolean manual) {
        scheduleUpload(track, -1, null, manual);
    }

    /**
     * Either a track entry or a path entry whose type selects the action.
     */
    public class QueueItem {
        public LocalTrack track;
        public int type;
        public String path;

        public QueueItem(int type, String path) {
            this.type = type;
            this.path = path;
        }

        public QueueItem(LocalTrack track) {
            this.track = track;
        }

        /**
         * Two track entries match when their tracks are equal, which lets queue.contains skip
         * duplicates; any other pair falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj instanceof QueueItem && track != null && ((QueueItem) obj).track != null) {
                return track.equals(((QueueItem) obj).track);
            }

            return super.equals(obj);
        }
    }

    /**
     * Resumes the persisted mode only when a saved settings mode exists, the current cloud's task
     * exists and is enabled, and interactive is true. Modes 1 and 2 select tracks and start the
     * service, 4 starts the service directly, 3 restarts the upload queue, and any other mode runs
     * only the settings backup.
     */
    public final void startPendingBackup(boolean interactive) {
        backupMode = prefs.getBackupMode();
        if (backupMode != -1 && prefs.hasPrefsSaveMode()
                && backupTasks[prefs.getCloudId()] != null && backupTasks[prefs.getCloudId()].isEnabled() && interactive) {
            running = true;
            if (backupMode == 1 || backupMode == 2) {
                // Track selection needs the loaded library; if it is missing or still loading,
                // nothing is selected or started.
                TrackLoader trackCursor = RingtoneApplication.instance.library;
                if (trackCursor != null) {
                    if (trackCursor.isLoaded()) {
                        pendingFiles.clear();
                        // Tracks with playCount 0, 1 or 2 are included, 2 being reset to 0 first;
                        // any other value is included only with auto backup on.
                        for (LocalTrack t : RingtoneApplication.instance.library.tracks) {
                            if (backupMode == 3) {
                                if (t.playCount == 3) {
                                    pendingFiles.add(t);
                                }
                            } else {
                                if (t.playCount == 2) {
                                    t.playCount = 0;
                                    pendingFiles.add(t);
                                } else {
                                    if (t.playCount == 0) {
                                        pendingFiles.add(t);
                                    } else {
                                        if (t.playCount == 1) {
                                            pendingFiles.add(t);
                                        } else {
                                            if (isAutoBackupEnabled()) {
                                                pendingFiles.add(t);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Album images and the background file are gathered too, without their
                        // sizes.
                        if (backupMode != 3) {
                            files.clear();
                            collectFiles(false);
                        }
                        // Only the tracks are checked, so with no tracks the mode is cleared even
                        // if extra files were found.
                        if (pendingFiles.isEmpty()) {
                            backupMode = -1;
                            prefs.setBackupMode(backupMode);
                            return;
                        }

                        if (backupMode == 3) {
                            enqueueFile(null, false);
                        } else {
                            if (backupService == null) {
                                bindBackupService();
                            } else {
                                backupService.startThread(backupMode);
                            }
                        }
                    }
                }
            } else {
                if (backupMode == 4) {
                    if (backupService == null) {
                        bindBackupService();
                    } else {
                        backupService.startThread(backupMode);
                    }
                } else {
                    if (backupMode == 3) {
                        enqueueFile(null, false);
                    } else {
                        // Any other mode clears the persisted mode and the counters and runs the
                        // saved settings mode instead.
                        backupMode = -1;
                        prefs.setBackupMode(backupMode);
                        running = false;
                        retryCount = 1;
                        if (prefs.hasPrefsSaveMode()) {
                            runBackupTask(prefs.getPrefsSaveMode());
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges mode into the saved settings mode and, unless a run is active, uploads the settings
     * on a low-priority thread of its own so the executor is freed.
     */
    public void runBackupTask(final int mode) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (backupTasks[prefs.getCloudId()] == null) {
                    backupTasks[prefs.getCloudId()] = createTask(prefs.getCloudId(),
                            activity != null ? activity : RingtoneApplication.instance.activity);
                }
                // If the task is not signed in, nothing is recorded and the mode is not merged.
                if (!backupTasks[prefs.getCloudId()].isSignedIn()) {
                    return;
                }
                if (!backupTasks[prefs.getCloudId()].isEnabled()) {
                    initTaskFor(activity != null ? activity : RingtoneApplication.instance.activity);
                }

                // Modes combine by bitwise OR, e.g. saved 1 with mode 2 becomes 3.
                if (prefs.hasPrefsSaveMode()) {
                    prefs.setPrefsSaveMode(prefs.getPrefsSaveMode() | mode);
                } else {
                    prefs.setPrefsSaveMode(mode);
                }
                if (!running) {
                    running = true;
                    Thread backUpThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            running = true;
                            try {
                                BackupTask task = backupTasks[prefs.getCloudId()];
                                BackupTask.BackupItem item = task.getLocalItem();
                                // Any non-null item from getLocalItem, getRootItem or the
                                // background file counts as failure: it is retried or reported as
                                // step 310, 311 or 312, and the saved mode is kept for a later
                                // attempt.
                                if (item != null) {
                                    if (item.folder) {
                                        retryBackup(item);
                                    } else {
                                        reportBackupError(item, 310, "prefs", 0);
                                    }
                                    return;
                                }
                                item = task.getRootItem();
                                if (item != null) {
                                    if (item.folder) {
                                        retryBackup(item);
                                    } else {
                                        reportBackupError(item, 311, "prefs", 0);
                                    }
                                    return;
                                }
                                // Checks the mode argument, not the merged saved mode.
                                if (mode == 3) {
                                    File f = new File(RingtoneApplication.instance.getFilesDir(), "background");
                                    if (f.exists()) {
                                        item = task.itemFor(f);
                                        if (item != null) {
                                            if (item.folder) {
                                                retryBackup(item);
                                            } else {
                                                reportBackupError(item, 312, "prefs", 0);
                                            }
                                            return;
                                        }
                                    }
                                }
                                // The saved mode is cleared to -1 only when every step returned
                                // null.
                                prefs.setPrefsSaveMode(-1);
                                running = false;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    backUpThread.setPriority(Thread.MIN_PRIORITY);
                    backUpThread.start();
                }
            }
        });
    }

    public class FileEntry {
        public File file;

        public boolean selected = false;

        public FileEntry(File f) {
            file = f;
        }
    }

    /**
     * Events reach the activity only when one is attached and not finishing, otherwise they are
     * dropped; each one is preceded by a type 10 event with false, the type that runAsync sends
     * with true when it locks the UI.
     */
    public final void postEvent(final BackupEvent event) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackupEvent(new BackupEvent(10, false));
                    activity.onBackupEvent(event);
                }
            });
        }
    }

    /**
     * Acts only for the current cloud id with an existing task: cloud 1 without a token starts
     * onBegin, cloud 0 passes a non-null intent to its task, both on a new thread with the UI
     * locked, and every other case does nothing.
     */
    public void handleIntent(final Intent intent, final int mode) {
        if (backupTasks[mode] != null && mode == prefs.getCloudId()) {
            if (mode == 1 && prefs.getToken().isEmpty()) {//authenticate, request token
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        backupTasks[mode].onBegin();
                    }
                }, true);
            } else {
                if (mode == 0 && intent != null) {
                    runAsync(new Runnable() {
                        @Override
                        public void run() {
                            backupTasks[mode].handleIntent(intent);
                        }
                    }, true);
                }
            }
        }
    }

    /**
     * Persists the cloud id, then on a new thread requests sign-in, restores the session or just
     * sends a type 10 false event; after a request or restore the thread blocks on lock until
     * onSignInFailed or resumeBackup reports the result. backupTasks[mode] must already exist.
     */
    public void switchMode(final int mode, final boolean autoResume) {
        prefs.setCloudId(mode);
        runAsync(new Runnable() {
            @Override
            public void run() {
                boolean requiresRecovery = false;
                synchronized (lock) {
                    signInNotified = false;
                }
                // Neither signed in nor resuming, so sign-in is requested.
                if (!backupTasks[mode].isSignedIn() && !autoResume) {
                    backupTasks[mode].requestSignIn();
                    requiresRecovery = true;
                } else if (!backupTasks[mode].isSignedIn() || !autoResume) {
                    if (autoResume && mode == 3) {
                        backupTasks[mode].restoreSession();
                        requiresRecovery = true;
                    } else {
                        postEvent(new BackupEvent(10, false));
                    }
                } else {
                    // Signed in and resuming.
                    backupTasks[mode].restoreSession();
                    requiresRecovery = true;
                }
                if (requiresRecovery) {
                    //wait until the sign in result notifies the lock
                    synchronized (lock) {
                        try {
                            // The flag, not the wake-up, ends the wait: a result reported before
                            // the wait starts skips it, and a spurious wake-up waits again.
                            while (!signInNotified) {
                                lock.wait();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, autoResume);
    }

    /**
     * The lock event goes straight to the activity on the calling thread before the work starts,
     * and each call creates a new thread.
     */
    public final void runAsync(Runnable r, boolean lockUi) {
        if (lockUi) {
            if (activity != null && !activity.isFinishing()) {
                activity.onBackupEvent(new BackupEvent(10, true));
            }
        }
        new Thread(r).start();
    }

    /**
     * Releases the waiting switchMode thread first, then shows the error; the remote report is
     * skipped for a null or empty error.
     */
    public void onSignInFailed(String error) {
        synchronized (lock) {
            signInNotified = true;
            lock.notify();
        }
        postEvent(new BackupEvent(2, error));
        if (error != null && !error.isEmpty()) {
            new RemoteReporter().report(120, "ID:  " + prefs.getCloudId() + "  faile sign in: " + error);
        }
    }

    /**
     * Releases the waiting switchMode thread, posts type 1 and records mode as the current cloud
     * id.
     */
    public void resumeBackup(int mode) {
        try {
            synchronized (lock) {
                signInNotified = true;
                lock.notify();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        postEvent(new BackupEvent(1));
        prefs.setCloudId(mode);
    }

    /**
     * Same reset as cancelAll, but posts type 4 with msg instead of type 3 and does it first.
     */
    public void cancelWithMessage(final String msg) {
        postEvent(new BackupEvent(4, msg));

        //clear auth token
        if (prefs.getCloudId() == 1) {
            prefs.setToken("");
        }

        //delete mode
        backupMode = -1;
        prefs.setBackupMode(-1);

        prefs.setBackupVersion("");
    }

    /**
     * Recording the success time is what makes isAutoBackupScheduled true and getLastBackupDate
     * non-null.
     */
    public void onBackupComplete() {
        prefs.prefs.edit().putLong("_lst_scs_bckp_", System.currentTimeMillis()).apply();

        running = false;

        backupMode = -1;
        prefs.setBackupMode(-1);
        postEvent(new BackupEvent(6));
        pendingFiles.size();
        if (backupService != null) {
            backupService.showResultNotification(2);
        }

        // Files enqueued during the run are started again when no deferred deadline is set or
        // once it has passed.
        if (!queue.isEmpty()) {
            // When called from UploadThread the deadline has just been reset to -1, so entries
            // added during the run are restarted; enqueueFile(null, false) adds nothing and only
            // posts a new timer.
            if (prefs.getDeferredTime() == -1) {
                enqueueFile(null, false);
            } else {
                if (System.currentTimeMillis() - prefs.getDeferredTime() > 0) {
                    enqueueFile(null, false);
                }
            }
        }

        new RemoteReporter().report(121, "");
    }

    /**
     * Stops the current run, shows the failure and resets retryCount to 1 for the next run;
     * item.path must be non-null because it is compared at the end.
     */
    public final void reportBackupError(BackupTask.BackupItem item, int step, String path, long length) {
        String details = "cloud: " + prefs.getCloudId() + "; mode: " + backupMode + "/" + prefs.getBackupMode() + "; v: " + prefs.getBackupVersion() + "; reason: " + item.path + "; msg: " + item.label + "; size: " + (pendingFiles != null ? pendingFiles.size() + "/" + totalBytes : null) + "; step: " + step + "; path: " + path + "; length: " + length;
        backupMode = -1;
        prefs.setBackupMode(-1);
        running = false;
        retryCount = 1;

        if (item.label == null) {
            // A label, when present, replaces the index in the event.
            postEvent(new BackupEvent(11, item.index));
        } else {
            postEvent(new BackupEvent(11, item.label));
        }

        Context ctx;
        if (activity != null) {
            ctx = activity;
        } else {
            ctx = RingtoneApplication.instance;
        }
        // item.index is passed on as the string resource id for the notification text.
        showNotification(ctx, item.index, R.string.notif_backup_error, -1);

        // The remote report goes out only for steps below 200 or checked items.
        if (step < 200 || item.checked) {
            new RemoteReporter().report(120, details);
        }

        // A path of "INVCRED" in any letter case also sends type 3, the same event cancelAll
        // sends.
        if (item.path.equalsIgnoreCase("INVCRED")) {
            postEvent(new BackupEvent(3));
        }
    }

    /**
     * Same reset and display as reportBackupError, but only checked items are reported remotely
     * and no extra event follows.
     */
    public final void reportRestoreError(BackupTask.BackupItem item) {
        String details = "cloud: " + prefs.getCloudId() + "; mode: " + backupMode + "/" + prefs.getBackupMode() + "; reason: " + item.path + "; msg: " + item.label;
        backupMode = -1;
        prefs.setBackupMode(-1);
        running = false;
        retryCount = 1;

        if (item.label == null) {
            postEvent(new BackupEvent(11, item.index));
        } else {
            postEvent(new BackupEvent(11, item.label));
        }

        Context ctx;
        if (activity != null) {
            ctx = activity;
        } else {
            ctx = RingtoneApplication.instance;
        }
        showNotification(ctx, item.index, R.string.notif_restore_error, -1);

        if (item.checked) {
            new RemoteReporter().report(122, details);
        }
    }

    /**
     * Schedules a delayed check while retryCount is below 4; the delay is retryCount seconds, e.g.
     * retryCount 2 waits 2000 ms and then becomes 3, and once 4 is reached the error is reported
     * as step 220.
     */
    public final void retryBackup(final BackupTask.BackupItem item) {
        if (retryCount < 4) {
            // For a path of "BIC" the user is told which connection is awaited, chosen by the
            // Wi-Fi-only setting.
            if (item.path.equals("BIC")) {
                int msg;
                if (prefs.prefs.getBoolean("_only_wifi_", true)) {
                    msg = R.string.backup_msg_wait_for_wifi;
                } else {
                    msg = R.string.backup_msg_wait_for_internet_connection;
                }
                postEvent(new BackupEvent(14, msg));
            }
            // With no network right now no check is scheduled, and work resumes only through
            // another trigger such as onNetworkChange.
            if (RingtoneApplication.instance.isNetworkConnected()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean connected = RingtoneApplication.instance.isNetworkConnected();
                        if (connected) {
                            if (isWifiAvailable()) {
                                if (!running) {
                                    //continue backing up files
                                    startPendingBackup(true);
                                }
                            }
                        } else {
                            // Losing the network during the wait is reported at once as step 222
                            // instead of being retried.
                            reportBackupError(item, 222, "", 0);
                        }
                    }
                }, retryCount * 1000);
            }
            retryCount++;
            // Cleared so the delayed check and onNetworkChange can start the next run.
            running = false;
        } else {
            reportBackupError(item, 220, "", 0);
        }
    }

    /**
     * startService keeps the service alive beyond the binding; the thread starts in
     * onServiceConnected once the bind completes.
     */
    public final void bindBackupService() {
        Application application = RingtoneApplication.instance;
        Intent backUp = new Intent(application, BackUpService.class);
        application.startService(backUp);
        application.bindService(backUp, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Ids outside 1 to 3 get the same task type as id 0.
     */
    public final BackupTask createTask(int mode, Activity activity) {
        switch (mode) {
            case 0:
                return new DriveBackupTask(activity, this);
            case 1:
                return new DropboxBackup(this);
            case 3:
                return new OneDriveBackup(this);
            case 2:
                return new BoxBackupTask(this);
            default:
                return new DriveBackupTask(activity, this);
        }
    }

    /**
     * If the task is already signed in, switchMode restores its session on a background thread.
     */
    public void initTaskFor(Activity activity) {//detect account
        if (backupTasks[prefs.getCloudId()] == null) {
            backupTasks[prefs.getCloudId()] = createTask(prefs.getCloudId(), activity);
        }
        if (backupTasks[prefs.getCloudId()].isSignedIn()) {
            switchMode(prefs.getCloudId(), true);
        }
    }

    /**
     * backupMode is set before the scan so FileScanTask can persist it for tracks with playCount
     * 1.
     */
    public void startScan(final boolean totalSizeNeeded, int mode) {
        backupMode = mode;
        new Thread(new FileScanTask(this, totalSizeNeeded, mode)).start();
    }

    /**
     * Always returns 0 and ignores its arguments.
     */
    @Override
    public int tryResume(long param, boolean isVisible) {
        return 0;
    }

    @Override
    public void onNetworkChange(final boolean autoTask, boolean available) {
        if (isWifiAvailable()) {
            int delay = 1000;
            if (running) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (running) {//wait while current backup completed
                            new Handler().postDelayed(this, 1000);
                        } else {
                            startPendingBackup(autoTask);//otherwise continue
                        }
                    }
                }, delay);
            } else {
                startPendingBackup(autoTask);
            }
        } else {
            if (backupService != null) {
                backupService.showWifiWaitNotification();
            }
        }
    }

    /**
     * Returns true whenever the Wi-Fi-only setting is off; only with it on, the default, does it
     * check that Wi-Fi is connected.
     */
    public final boolean isWifiAvailable() {
        boolean allow = prefs.prefs.getBoolean("_only_wifi_", true);
        if (allow) {
            ConnectivityManager cm = (ConnectivityManager) RingtoneApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
        return true;
    }

    /**
     * resultCount is a string resource id for the body, 0 meaning none, and action, when not -1,
     * reaches BackUpActivity as NEED_CONTINUE. The fixed request code with FLAG_UPDATE_CURRENT
     * reuses one PendingIntent and replaces its extras, and the fixed notification id makes each
     * call replace the previous notification.
     */
    public final void showNotification(Context ctx, int resultCount, int messageResId, int action) {
        Intent intent = new Intent(RingtoneApplication.instance, BackUpActivity.class);
        if (action != -1) {
            intent.putExtra("NEED_CONTINUE", action);
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(RingtoneApplication.instance, 500, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(RingtoneApplication.instance, "bckupchd");
        builder.setSubText(ctx.getString(R.string.title_backup));
        builder.setSmallIcon(R.mipmap.icon);
        builder.setContentTitle(ctx.getString(messageResId));
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(resultPendingIntent);

        if (resultCount != 0) {
            builder.setContentText(ctx.getString(resultCount));
        }

        NotificationManager mNotifyMgr;
        // The class-based service lookup exists from Android M; older versions look the service up
        // by name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNotifyMgr = (NotificationManager) RingtoneApplication.instance.getSystemService(NotificationManager.class);
        } else {
            mNotifyMgr = (NotificationManager) RingtoneApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        mNotifyMgr.notify(2127325447, builder.build());
    }

    /**
     * In mode 3 the total is entries left plus entries handled, otherwise tracks plus extra files;
     * e.g. 3 handled of 12 gives progress 25 and text "3/12". The service notification is
     * throttled and skipped in mode 3, but every call posts a type 9 event.
     */
    public void updateProgress(int position) {
        long time = System.currentTimeMillis();
        int total = 0;
        if (backupMode == 3) {
            if (queue != null) {
                total = queue.size() + processedCount;
            }
        } else {
            total = pendingFiles.size() + files.size();
        }

        int progress = (int) ((float) processedCount / total * 100);

        String text = processedCount + "/" + total;

        if ((time - lastProgressTime) >= progressIntervalMs) {
            lastProgressTime = time;
            if (backupMode != 3) {
                if (backupService != null) {
                    backupService.showProgress(position, progress, text);
                }
            }
        }

        postEvent(new BackupEvent(9, position, progress, text));
    }

    /**
     * Shares the throttle with updateProgress; backupService must be set, since it is used
     * whenever the interval has passed.
     */
    public void reportProgress(int position, int progress, String text) {
        long time = System.currentTimeMillis();
        if ((time - lastProgressTime) >= progressIntervalMs) {
            lastProgressTime = time;
            backupService.showProgress(position, progress, text);
        }

        postEvent(new BackupEvent(9, position, progress, text));
    }

    /**
     * Appends without clearing, so callers clear files first; it takes each entry of every
     * subfolder of images, one level deep, then the background file, adding sizes to totalBytes
     * only when asked.
     */
    public final void collectFiles(boolean needTotalSize) {
        File imageDir = new File(RingtoneApplication.instance.getFilesDir() + "/images/");
        File[] imageDirs = imageDir.listFiles();
        if (imageDirs != null) {
            for (File albumDir : imageDirs) {
                if (albumDir.isDirectory()) {
                    File[] imageFiles = albumDir.listFiles();
                    if (imageFiles != null) {
                        for (File f : imageFiles) {
                            files.add(new FileEntry(f));
                            if (needTotalSize) {
                                totalBytes += f.length();
                            }
                        }
                    }
                }
            }
        }

        File bg = new File(RingtoneApplication.instance.getFilesDir(), "background");
        if (bg.exists()) {
            files.add(new FileEntry(bg));
            if (needTotalSize) {
                totalBytes += bg.length();
            }
        }
    }
}
