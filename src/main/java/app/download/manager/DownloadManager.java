/*
 * Runs a pool of four worker threads that take RemoteTrack tasks from a shared bounded queue,
 * fetch each one over HTTP or from a local file, and write it into the configured download folder.
 * Workers never touch the UI themselves: they post Message codes to the Handler built in the
 * constructor (204 start, 201 progress, 203 finished, 300 cleared, 301-302 and 400-418 failures).
 * handleMessage turns each code into notifications, listener callbacks, library updates and error
 * display through the DownloadNotifier. A transfer that ends early is resumed with a Range request
 * from the last byte written to disk, and tasks of types 1, 3 and 5 are converted to MP3 once
 * complete. Each worker keeps its current task's state in its own fields and clears it in reset
 * before taking the next task.
 */
package app.download.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import d.g.b.a.g.a.qd;
import app.media.ui.MediaFileUtils;
import app.media.ui.AppConstants;
import app.media.ui.StorageHelper;
import app.settings.AppSettings;
import app.dialog.MusicDatabase;
import app.dialog.TrackLoader;
import app.audio.convert.AbstractAudioConverter;
import app.audio.convert.AudioFormat;
import app.audio.convert.ProgressCallback;
import app.audio.encoder.Mp3EncoderSettings;
import app.backup2.BackupManager2;
import app.explorer.ui.FileManager;
import app.locale.strings.HttpConnection;
import app.locale.strings.LocalizedStrings;
import app.media.info.EntityManager;
import app.media.info.LocalTrack;
import app.media.info.RemoteTrack;
import app.ui.pages.SearchFragment;
import net.galriren.RemoteReporter;
import jni.ConversionResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public final class DownloadManager implements Handler.Callback {
    public static DownloadManager instance;
    /**
     * Target of every handled message: it owns the notification map, the notification manager, the
     * registered progress listeners and the error display.
     */
    public DownloadNotifier listener;
    public RingtoneApplication app;
    /**
     * Bounded to 512 pending tasks and shared by all four workers; each take() hands a task to
     * exactly one worker, so a task queued once is downloaded by one thread.
     */
    public volatile LinkedBlockingQueue<RemoteTrack> taskQueue;
    /**
     * Filled and started in the constructor; a worker started by the uncaught exception handler is
     * not stored in this array.
     */
    public DownloadManager.DownloadWorker[] workers;
    /**
     * Created with this object as its callback, so it is bound to the Looper of the thread running
     * the constructor, and every worker message is handled on that thread.
     */
    public Handler handler;

    /**
     * new Handler(this) needs a Looper on the constructing thread. The workers start before the
     * listener is assigned, but they only post messages, and those are dispatched on this same
     * thread after the constructor returns, so handleMessage always sees the listener.
     */
    public DownloadManager(DownloadNotifier l) {
        this.listener = null;
        this.app = RingtoneApplication.instance;
        this.taskQueue = new LinkedBlockingQueue<>(512);
        this.workers = new DownloadManager.DownloadWorker[4];
        this.handler = new Handler(this);

        // Four workers named PD(0) to PD(3); each blocks in taskQueue.take() until a task arrives.
        for(int i = 0; i < 4; ++i) {
            this.workers[i] = new DownloadManager.DownloadWorker(i);
            this.workers[i].setName("PD(" + i + ")");
            this.workers[i].start();
        }

        this.listener = l;
    }

    @Override
    public boolean handleMessage(Message m) {
        switch(m.what) {
            case 201: {
                // progress update; arg1 holds the notification id
                int id_1 = m.arg1;
                if (id_1 == -13) {
                    break;
                }

                DownloadManager.ProgressInfo pi = (DownloadManager.ProgressInfo) m.obj;
                DownloadNotifier l = this.listener;
                RemoteTrack task = pi.task;
                long done = pi.done;
                long total_2 = pi.total;
                long elapsed = pi.elapsed;
                String remaningText = "";
                // Once notificationMap exists, progress for an id with no entry is ignored; case
                // 204 adds entries and case 203 removes them, so progress arriving after
                // completion does not bring the notification back.
                if (l.notificationMap != null) {
                    if (l.notificationMap.indexOfKey(id_1) < 0) {
                        return true;
                    }
                }

                // Progress is in per-mille so the bar has 1000 steps. Example: done 300000 of
                // total 1200000 gives 300000*1000/1200000 = 250, percent 25.0. A total of 1 or
                // less, including -1 for an unknown length, leaves progress at 0.
                int progress = 0;
                if (total_2 > 1L) {
                    progress = (int) (done * 1000 / total_2);
                }

                float percent = progress / 10.0F;
                try {
                    String elapsedTimeText = l.formatElapsed(elapsed);
                    // The guard keeps (int)percent at 1 or more so the division is defined.
                    // Remaining time scales time per percent by the percent left: 10000 ms elapsed
                    // at 25% gives 10000/25*75 = 30000 ms.
                    if (percent > 1.0F) {
                        remaningText = l.timeRemainText + l.formatElapsed(elapsed / (long)((int)percent) * (long)(100 - (int)percent));
                    }

                    Notification notification = l.buildProgressNotification(task, 1000, progress, percent, elapsedTimeText, remaningText);
                    // Throttles updates to one per 1500 ms, timed through l.lastId, and none while
                    // l.notified is set; the update is handed to NotificationUpdater on a new
                    // maximum-priority thread so this handler thread does not wait for it.
                    if (!l.notified && System.currentTimeMillis() - l.lastId > 1500L) {
                        l.lastId = System.currentTimeMillis();
                        Thread ui_1 = new Thread(new NotificationUpdater(l, id_1, notification));
                        ui_1.setPriority(10);
                        ui_1.start();
                    }
                } catch (NullPointerException npe) {
                }

                // Tasks receiving progress get cacheLevel 4, against 1 at start and 2 on success;
                // each listener is cast to SearchFragment and given the whole percent.
                task.cacheLevel = 4;
                for (ProgressListener callback : l.listeners) {
                    ((SearchFragment) callback).onTrackAction(task, (int) percent);
                }
                break;
            }

            case 203: {
                // download finished
                if (m.obj == null) {
                    break;
                }

                RemoteTrack task_1 = (RemoteTrack) m.obj;
                DownloadNotifier l_1 = this.listener;
                // Completions for a task with no notification entry are dropped, and the entry is
                // removed below, so a second 203 for the same task does nothing.
                if (l_1.notificationMap != null && l_1.notificationMap.indexOfKey(task_1.id) < 0) {
                    break;
                }

                l_1.logger.getStoragePath("d_path");
                l_1.notificationManager.cancel((int) task_1.id);
                if (l_1.notificationMap != null) {
                    l_1.notificationMap.remove(task_1.id);
                }

                // st starts true and is cleared only on the two failure branches; an exception
                // thrown after the checks is caught and still ends in the success branch of
                // finally. errorCode stays -1 unless the file is too small.
                boolean st = true;
                int errorCode = -1;
                try {
                    File f_1 = new File(task_1.streamPath);
                    boolean exists = f_1.exists();
                    String d = "directLink : " + task_1.artworkPath + "   path : " + task_1.data + "   exists " + exists + "   KIND " + task_1.type;
                    // A missing file fails with errorCode -1 and the diagnostic string d is
                    // reported with code 6.
                    if (!exists) {
                        st = false;
                        new RemoteReporter().report(6, d);
                    } else if (f_1.length() > 10000L) {
                        new MusicDatabase(RingtoneApplication.instance).saveTrackEntry(task_1);
                        long hash = new File(task_1.streamPath).lastModified();
                        // Uses the artist unless it is null or the literal <unknown>, else falls
                        // back to the track title.
                        String title = task_1.artist != null && !"<unknown>".equals(task_1.artist)
                                ? task_1.artist : task_1.title;

                        LocalTrack localTrack = new LocalTrack(EntityManager.getInstance().buildId(hash, task_1.streamPath), title, task_1.streamPath);
                        // With auto-backup scheduled, the new track is queued for upload after
                        // playCount 3 and queuePosition 1 are set on it.
                        if (BackupManager2.INSTANCE.isAutoBackupScheduled()) {
                            localTrack.playCount = 3;
                            localTrack.queuePosition = 1;
                            BackupManager2.INSTANCE.scheduleUpload(localTrack, -1, null, true);
                        }

                        int status = RingtoneApplication.instance.library.addTrack(localTrack);
                        // A status above 200 counts as added; 0 is neither added nor reported, and
                        // any other value is reported with code 36.
                        boolean added = status > 200;
                        if (!added && status != 0) {
                            String msg = "    exists:" + exists;
                            (new RemoteReporter()).report(36, "n d track (" + task_1.title + ") added " + added + "   path " + task_1.data + "   ldy : " + task_1.streamPath + "   " + msg + "     status " + status);
                        }

                        // The progress notification is cancelled again, and the completion
                        // notification is posted by NotificationPoster one second later through a
                        // Handler on this thread.
                        PendingIntent pendingIntent = l_1.createOpenIntent(l_1.app, Uri.parse(Uri.encode(task_1.getDisplayName())));
                        l_1.notificationStates[1] = MediaFileUtils.ensureNotificationChannel(l_1.notificationStates[1], l_1.channelIds[1], l_1.notificationManager);
                        l_1.notificationManager.cancel((int) task_1.id);
                        NotificationPoster task_2 = new NotificationPoster(l_1, pendingIntent, task_1);
                        new Handler().postDelayed(task_2, 1000L);
                    } else {
                        // too small to be a valid track
                        st = false;
                        d = d + "    size " + f_1.length();
                        // Small files are handed to FileDumpTask on its own thread with the
                        // diagnostic text, and the finally block shows error 419.
                        new Thread(new FileDumpTask(l_1, f_1, d)).start();
                        errorCode = 419;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // On success the task moves to cacheLevel 2, listeners get 100, and
                    // MediaScannerConnection indexes the new file; any failure goes to showError
                    // with the code chosen above.
                    if (st) {
                        task_1.cacheLevel = 2;
                        for (ProgressListener cb1 : l_1.listeners) {
                            ((SearchFragment) cb1).onTrackAction(task_1, 100);
                        }

                        MediaScannerConnection.scanFile(l_1.app, new String[]{task_1.streamPath}, null, null);
                    } else {
                        l_1.showError(task_1, errorCode, "");
                    }
                }
                break;
            }

            case 204: {
                // download started
                if (m.obj == null) {
                    break;
                }

                DownloadNotifier l_2 = this.listener;
                RemoteTrack task_3 = (RemoteTrack) m.obj;
                long taskId = task_3.id;
                // A starting task gets cacheLevel 1, and a toast names the download folder only
                // while an activity is attached.
                task_3.cacheLevel = 1;
                String downloadPath = l_2.logger.getStoragePath("d_path");
                NeedPermissionActivity activity = l_2.app.activity;

                if (activity != null) {
                    Toast.makeText(activity,
                            LocalizedStrings.getInstance().text59 + " " + downloadPath,
                            Toast.LENGTH_LONG)
                            .show();
                }

                Notification notification = null;
                // An existing notification for this task id is reused, so a task that starts again
                // keeps the same notification instead of building a new one.
                if (l_2.notificationMap != null && l_2.notificationMap.size() > 0) {
                    notification = l_2.notificationMap.get(task_3.id);
                }

                if (notification == null) {
                    // The ZZF broadcast carries the task id as DPID and becomes the delete intent,
                    // sent when the user dismisses the notification; the tap intent opens
                    // AudioListActivity with the id and the task itself as extras.
                    Intent getterIntent = new Intent("ZZF");
                    getterIntent.putExtra("DPID", task_3.id);
                    Intent tapIntent = new Intent(l_2.app, AudioListActivity.class);
                    tapIntent.setFlags(tapIntent.getFlags() | 0x40000000 | 0x10000000);
                    tapIntent.putExtra("DPID", task_3.id);
                    tapIntent.putExtra("DT", task_3);
                    // The task id is the request code, which keeps a separate PendingIntent per
                    // task so extras of different downloads do not overwrite each other.
                    PendingIntent tapPendingIntent = PendingIntent.getActivity(l_2.app, (int) task_3.id, tapIntent, 1 << 28);
                    NotificationCompat.Builder notificationBuilder;
                    // Notification channels exist only from API 26, so older versions build
                    // without a channel id.
                    if (Build.VERSION.SDK_INT > 25) {
                        notificationBuilder = new NotificationCompat.Builder(l_2.app, l_2.channelIds[0]);
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(l_2.app, null);
                    }

                    notificationBuilder.setSmallIcon(R.drawable.ic_download_white);
                    notificationBuilder.setSubText("downloading to " + downloadPath);

                    long now = System.currentTimeMillis();
                    notificationBuilder.setWhen(now);
                    if (Build.VERSION.SDK_INT >= 24) {
                        notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle());
                    }

                    // The body is a custom RemoteViews layout whose status text shows the
                    // localized prefix and the track title.
                    RemoteViews progressView = new RemoteViews(l_2.app.getPackageName(), R.layout.dn_progress_notif);
                    progressView.setTextViewText(R.id.status_text, LocalizedStrings.getInstance().text59 + " " + task_3.title + "...");
                    notificationBuilder.setContent(progressView);
                    notificationBuilder.setContentIntent(tapPendingIntent);
                    PendingIntent deletePendingIntent = PendingIntent.getBroadcast(l_2.app, (int) task_3.id, getterIntent, 0);
                    notificationBuilder.setDeleteIntent(deletePendingIntent);
                    notification = notificationBuilder.build();
                }

                // Registering the notification under the task id is what lets cases 201 and 203
                // accept later messages for this task.
                l_2.notificationMap.put(task_3.id, notification);
                l_2.notificationManager.notify((int) taskId, notification);
                for (ProgressListener cb3 : l_2.listeners) {
                    ((SearchFragment) cb3).onTrackAction(task_3, 0);
                }
                break;
            }

            // Posted by a worker whose startOffset matches the task id; the listener clears that
            // download.
            case 300:
                this.listener.cleanupDownload((RemoteTrack) m.obj, true);
                return true;

            case 301:
            case 302:
                // storage failures carry the task alone
                if (m.obj != null) {
                    this.listener.showError((RemoteTrack) m.obj, m.what, "");
                }
                break;

            // Worker errors arrive as Object[]{task, text}, built at the end of DownloadWorker.run
            // and by the uncaught exception handler; a null obj, posted when a crash happens with
            // no task, is skipped.
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 409:
            case 412:
            case 413:
            case 415:
            case 416:
            case 417:
            case 418:
                // error codes carry {task, diagnostic text}
                if (m.obj != null) {
                    Object[] ar = (Object[]) m.obj;
                    this.listener.showError((RemoteTrack) ar[0], m.what, (String) ar[1]);
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Either a missing service or no active network gives false, and a worker then fails the task
     * with 401 instead of trying to connect.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager)this.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * A worker thread handles one task at a time; its fields hold that task's state and are
     * cleared by reset between tasks.
     */
    public class DownloadWorker extends Thread {
        public int index;
        /**
         * run clears it once at start; when set during a socket pause, the waiting task fails with
         * 412.
         */
        public boolean cancelled;
        /**
         * 16384-byte read buffer, allocated in run when first needed and dropped in reset, so an
         * idle worker holds no buffer.
         */
        public byte[] buffer;
        public boolean paused;
        /**
         * bytesRead counts bytes received for the task; lastBytes counts bytes written to the
         * file, updated at each full buffer and at the end, and is the offset a resume starts
         * from.
         */
        public long bytesRead;
        public long lastBytes;
        /**
         * startTime is set when the output stream opens; elapsed and lastReport are measured from
         * it to space progress messages at least 1701 ms apart.
         */
        public long startTime;
        /**
         * Compared with the task id after every read; when they match the task stops with status
         * 300.
         */
        public long startOffset;
        public File localFile;
        public File outputFile;
        /**
         * The stream the download is read from, set by downloadFrom for both HTTP and local-file
         * sources.
         */
        public BufferedInputStream errorStream;
        public RemoteTrack task;
        public HttpConnection connection;
        /**
         * Stays 200 while the task is progressing; any other value ends the read loop and is
         * posted to the handler as the message code.
         */
        public int status;

        public OutputStream bufferStream;
        public long lastReport;
        public long elapsed;

        /**
         * Starts with status 200 and no task; priority 10 is the Thread maximum.
         */
        public DownloadWorker(int i) {
            this.cancelled = false;
            this.task = null;
            this.errorStream = null;
            this.outputFile = null;
            this.bufferStream = null;
            this.paused = false;
            this.startOffset = 0L;
            this.status = 200;
            this.bytesRead = 0L;
            this.lastBytes = 0L;
            this.startTime = 0L;
            this.lastReport = 0L;
            this.elapsed = 0L;
            this.setPriority(10);
            this.index = i;
            // A crash in run posts 409 with the task and the exception text, clears the worker,
            // and starts a replacement with the same index so four threads keep taking tasks.
            this.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, final Throwable ex) {
                    status = 409;
                    // Without a task the message object is null, which handleMessage ignores.
                    final Object[] ticket = task != null ? new Object[]{task, String.valueOf(ex)} : null;
                    DownloadManager.this.handler.obtainMessage(409, ticket).sendToTarget();
                    reset();
                    // replace the crashed worker
                    if (thread instanceof DownloadWorker) {
                        thread.interrupt();
                        new DownloadWorker(((DownloadWorker) thread).index).start();
                    }
                }
            });
            this.task = null;
        }

        /**
         * Opens the task's source from byte pos and returns its length, leaving the stream in
         * errorStream and the outcome in status. pos 0 starts fresh; a positive pos is a resume,
         * sent as a Range header, and is refused with IOException for a task at cacheLevel 3.
         */
        public final long downloadFrom(long pos) throws IOException {
            long re = 0L;
            if (pos > 0L) {
                if (this.task != null && this.task.cacheLevel == 3) {
                    throw new IOException();
                }
            }

            final String url = this.task.getDisplayName();
            // local file instead of a remote url
            if (url != null && url.startsWith(AppConstants.getInstance().slash)) {
                this.localFile = new File(url);
                this.errorStream = new BufferedInputStream(new FileInputStream(this.localFile));
                return this.localFile.length();
            }

            this.connection = new HttpConnection(40000, 90000);
            this.connection.open(new HttpConnection.RequestConfig(1, url));
            // Range asks only for the remainder, e.g. pos 3997696 sends bytes=3997696-, so the
            // length returned afterwards is what is left, not the full size.
            if (pos > 0L) {
                this.connection.setHeader("Range", "bytes=" + pos + "-");
            }

            int failStatus = 412;
            try {
                this.connection.setFollowRedirects(true);
                this.connection.connect();
                this.status = 200;
            } catch (Exception e) {
                e.printStackTrace();
                // 412 marks a failed first connect and 413 a failed resume; in both cases the
                // length stays 0 and no stream is opened.
                this.status = (pos == 0L) ? 412 : 413;
            }

            if (this.status == 200) {
                // getContentLength gives -1 when the server sends no length.
                re = this.connection.getContentLength();
                // Any known length under 700 bytes is taken as an error page rather than audio. An
                // unknown length (-1) is read as it comes.
                if (re < 700L && re >= 0L) {
                    this.status = 402;
                    return re;
                }

                // A stream left from an earlier attempt is closed before the new one replaces it,
                // so a resume does not keep the old stream open.
                if (this.errorStream != null) {
                    try {
                        this.errorStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (re < 700L && re > 0L) {
                    try {
                        this.connection.disconnect();
                    } catch (Exception ignore) {
                    }

                    if (this.status == 200) {
                        this.connection.open(new HttpConnection.RequestConfig(1, this.task.getDisplayName()));
                        try {
                            this.connection.connect();
                        } catch (ConnectException ce) {
                            ce.printStackTrace();
                            this.status = (pos != 0L) ? 413 : failStatus;
                        }
                        re = this.connection.getContentLength();
                        if (re < 700L && re > 0L) {
                            this.status = 402;
                            if (this.task != null) {
                                this.task.artworkPath = null;
                            }
                        } else {
                            this.errorStream = new BufferedInputStream(this.connection.getInputStream());
                            this.status = 200;
                        }
                    }
                } else {
                    this.status = 200;
                    this.errorStream = new BufferedInputStream(this.connection.getInputStream());
                }

                // bytesRead restarts at the bytes already on disk, so progress and the early-end
                // check count the resumed part from there.
                if (this.status == 200) {
                    this.bytesRead = this.lastBytes;
                }
            }

            return re;
        }

        /**
         * Chooses the error code after an output file cannot be opened: 406 while external storage
         * is mounted, 302 when it is not.
         */
        public final boolean isStorageMounted() {
            return "mounted".equals(Environment.getExternalStorageState());
        }

        /**
         * Wakes a worker parked in wait() after a SocketException so it can try reading again.
         */
        public void wakeUp() {
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            if (this.task != null) {
                WakeLockManager manager = WakeLockManager.getInstance();
                long id = this.task.id;
                try {
                    manager.heldIds.remove(Long.valueOf(id));
                    manager.heldIds.isEmpty();
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void run() {
            this.cancelled = false;
            String downloadPath = null;
            File downloadDir = null;
            long len = -1L;
            long contentLength = -1L;
            while (!this.isInterrupted()) {
                try {
                    this.task = DownloadManager.this.taskQueue.take();
                } catch (InterruptedException interrupted) {
                    // take() clears the interrupt flag, so it is set again here and the worker
                    // stops.
                    this.interrupt();
                    break;
                } finally {
                    // Runs after take whether it returned or was interrupted; on interrupt task is
                    // null after the previous reset, status becomes 400, and the break then ends
                    // the loop.
                    if (this.task != null) {
                        this.startTime = 0L;
                        this.lastReport = 0L;
                        this.elapsed = 0L;
                        // The wake lock is keyed by the task id and released in reset or
                        // interrupt.
                        WakeLockManager.getInstance().acquire(this.task.getId());
                        AppSettings settings = AppSettings.getInstance("CUSTOM_PD");
                        downloadPath = settings.getStoragePath("d_path");
                        downloadDir = new File(downloadPath);
                        if (!downloadDir.exists()) {
                            // Uses plain mkdirs when the path is writable as a file; otherwise,
                            // under a custom root, the folder is made through DocumentFile.
                            if (MediaFileUtils.canWriteDirectory(downloadPath)) {
                                downloadDir.mkdirs();
                            } else if (settings.hasCustomRoot()) {
                                // create the folder through the storage access framework,
                                // walking up until a writable parent is found
                                try {
                                    // Each pass takes p from the current path with
                                    // TrackLoader.getFileNameWithoutExt, moves downloadPath to its
                                    // parent, and creates p there if that parent is an existing
                                    // DocumentFile, so only one missing level is created. If no
                                    // such parent is found while the path contains storage,
                                    // downloadPath is left at the last parent tried and later
                                    // stages use it.
                                    final String targetPath = downloadPath;
                                    do {
                                        final String p = TrackLoader.getFileNameWithoutExt(downloadPath, null);
                                        downloadPath = TrackLoader.getParentDir(downloadPath);
                                        final DocumentFile root = MediaFileUtils.findDocumentFile(downloadPath);
                                        if (root != null && root.exists()) {
                                            root.createDirectory(p);
                                            downloadPath = targetPath;
                                            break;
                                        }
                                    } while (downloadPath.contains("storage"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        this.status = 400;
                    }
                }

                try {
                    // A missing network or a failing check sets 401 whatever the status was
                    // before.
                    if (!DownloadManager.this.isNetworkAvailable()) {
                        this.status = 401;
                    }
                } catch (Exception e22) {
                    this.status = 401;
                }

                if (this.status == 200) {
                    if (this.buffer == null) {
                        this.buffer = new byte[16384];
                    }
                    try {
                        // len keeps the expected total for progress and the early-end check; a
                        // value of -1 for an unknown length disables resuming. Any exception while
                        // connecting becomes 404.
                        contentLength = this.downloadFrom(0L);
                        if (this.status == 200) {
                            this.lastBytes = 0L;
                            this.bytesRead = 0L;
                            len = contentLength;
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        this.status = 404;
                    }
                }

                if (this.status == 200) {
                    StorageHelper helper = StorageHelper.getInstance();
                    StorageHelper.SpaceInfo space;

                    // Free space is read from the secondary volume when the download folder lies
                    // on it, else from volume 1.
                    if (helper.hasExternalVolume() && downloadPath.startsWith(helper.getSecondaryPath())) {
                        space = helper.getStorageSpace(2);
                    } else {
                        space = helper.getStorageSpace(1);
                    }

                    // keep 10 MB free besides the download
                    if (space.available <= 10485760 + contentLength) {
                        this.status = 301;
                    }
                }

                if (this.status == 200) {
                    boolean writable;

                    // tplPath is the folder without a trailing separator and is used for the file
                    // name and the final path.
                    String tplPath = downloadPath;
                    if (tplPath.endsWith(AppConstants.getInstance().slash)) {
                        tplPath = tplPath.substring(0, tplPath.length() - 1);
                    }

                    try {
                        // Rebuilds downloadDir from tplPath if the preparation step left it unset.
                        if (downloadDir == null) {
                            downloadDir = new File(tplPath);
                        }
                        writable = downloadDir.canWrite();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        writable = false;
                    }

                    final FileManager fm = new FileManager();
                    String fileName = fm.makeUniqueName(this.task.getTitle(), tplPath);

                    // Names without one of the three known audio extensions get the task's sortKey
                    // appended.
                    if (!fileName.endsWith(AppConstants.getInstance().mp3Extension)
                            && !fileName.endsWith(AppConstants.getInstance().webmExtension)
                            && !fileName.endsWith(AppConstants.getInstance().wmaExtension)) {
                        fileName = new StringBuilder(fileName).append(this.task.sortKey).toString();
                    }

                    // Plain java.io is used when the folder is writable; otherwise the file is
                    // created through the storage access framework, with codes 415 to 418 naming
                    // the step that failed.
                    if (writable) {
                        File containingFolder = new File(tplPath);

                        if (!containingFolder.exists()) {
                            containingFolder.mkdirs();
                        }
                        // A failed createNewFile is ignored here; the FileOutputStream open below
                        // decides whether the file can be used.
                        this.outputFile = new File(containingFolder, fileName);
                        try {
                            if (!this.outputFile.exists()) {
                                this.outputFile.createNewFile();
                            }
                        } catch (Exception ex2) {
                        }
                        // Opens with truncation; on failure the half-made file is removed and the
                        // folder recreated before one retry.
                        try {
                            this.bufferStream = new FileOutputStream(this.outputFile, false);
                        } catch (Exception ex8) {
                            ex8.printStackTrace();
                            try {
                                if (this.outputFile.exists()) {
                                    this.outputFile.delete();
                                }
                            } catch (Exception ignore2) {
                            }

                            final String eMsg = ex8.getMessage();
                            try {
                                containingFolder = new File(tplPath);
                                if (!containingFolder.exists()) {
                                    containingFolder.mkdirs();
                                }
                            } catch (Exception ignore2) {
                            }

                            if (eMsg != null) {
                                // EINVAL retries with a random name ending in the mp3 extension;
                                // any other message retries the same name inside downloadDir. A
                                // failed retry sets 406 or 302 and is reported remotely.
                                if (eMsg.contains("EINVAL")) {
                                    // the name is not accepted by the file system, use a generated one
                                    try {
                                        fileName = "autogenereated_file_name" + new Random().nextInt(Integer.MAX_VALUE) + AppConstants.getInstance().mp3Extension;
                                        this.outputFile = new File(containingFolder, fileName);

                                        try {
                                            if (!this.outputFile.exists()) {
                                                this.outputFile.createNewFile();
                                            }
                                        } catch (Exception ex2) {
                                        }

                                        this.bufferStream = new FileOutputStream(this.outputFile, false);
                                    } catch (Exception ex7) {
                                        this.status = (isStorageMounted() ? 406 : 302);
                                        (new RemoteReporter()).report(35, "1 e:" + ex8.getClass().getSimpleName() + " message:" + ex8.getMessage() + "  status " + status + "   path " + this.outputFile.getAbsolutePath());
                                    }
                                } else {
                                    try {
                                        if (this.outputFile.exists()) {
                                            this.outputFile.delete();
                                        }
                                    } catch (Exception ex2) {
                                    }
                                    try {
                                        this.outputFile = new File(downloadDir, fileName);
                                        this.bufferStream = new FileOutputStream(this.outputFile, false);
                                    } catch (Exception ex6) {
                                        ex6.printStackTrace();
                                        this.task.remoteAlbumArt = ex6.getMessage();
                                        this.status = (isStorageMounted() ? 406 : 302);
                                        (new RemoteReporter()).report(34, "3 e:" + ex8.getClass().getSimpleName() + " message:" + ex8.getMessage() + "  status " + status + "   path " + this.outputFile.getAbsolutePath());
                                    }
                                }
                            } else {
                                this.status = (isStorageMounted() ? 406 : 302);
                            }
                        }
                    } else {
                        final DocumentFile parentFolder = MediaFileUtils.findDocumentFile(tplPath);
                        if (parentFolder != null && parentFolder.exists()) {
                            if (parentFolder.canWrite()) {
                                // The document is created with the mp3 MIME type whatever the
                                // name's extension; a null result gives 418.
                                final DocumentFile newFile = parentFolder.createFile(AppConstants.getInstance().mp3MimeType, fileName);
                                if (newFile != null) {
                                    try {
                                        this.bufferStream = DownloadManager.this.app.getContentResolver().openOutputStream(newFile.getUri());
                                    } catch (Exception ex3) {
                                        ex3.printStackTrace();
                                        this.status = 417;
                                    }
                                } else {
                                    this.status = 418;
                                }
                            } else {
                                this.status = 416;
                            }
                        } else {
                            this.status = 415;
                        }
                    }

                    // Only an open output stream lets the task start: message 204 creates the
                    // notification and startTime starts the elapsed clock.
                    if (this.status == 200) {
                        if (this.bufferStream != null) {
                            this.startTime = System.currentTimeMillis();
                            DownloadManager.this.handler.obtainMessage(204, this.task).sendToTarget();
                        } else {
                            this.status = 406;
                        }
                    }

                    // offset is how many bytes of buffer are filled but not yet written; the
                    // buffer goes to disk only when full or at the end of the stream.
                    int offset = 0;

                    // Runs until interrupted or until status leaves 200; reaching the end of the
                    // stream sets 203, which ends it.
                    while (!this.isInterrupted() && this.status == 200) {
                        int numRead = -1;
                        try {
                            // Each read fills only the free part of the buffer, so the file gets
                            // one 16384-byte write per full buffer.
                            numRead = this.errorStream.read(buffer, offset, 16384 - offset);
                            if (numRead != -1) {
                                this.bytesRead += numRead;
                            }
                            // stream ended too early: resume from the last written byte
                            if (numRead == -1 && this.bytesRead < len * 0.999 && len > 2048L) {
                                // Example: len 5000000, the stream ends after 4000000 bytes,
                                // 3997696 of them written. The resume asks for bytes=3997696-,
                                // gets length 1002304, and len becomes 3997696 + 1002304 =
                                // 5000000; resetting offset drops the unwritten tail, which is
                                // fetched again. Less than 0.999 of len, here 4995000, counts as
                                // early; a len of 2048 or less never resumes.
                                contentLength = downloadFrom(this.lastBytes);
                                if (this.status != 200) {
                                    break;
                                }
                                len = this.lastBytes + contentLength;
                                offset = 0;
                                this.bytesRead = this.lastBytes;
                                continue;
                            }
                            if (this.paused) {
                                this.paused = false;
                            }
                        } catch (SocketException e6) {
                            e6.printStackTrace();
                            // Sources of type 3 fail at once with 401; others park until wakeUp,
                            // then wait up to 3000 ms more, and fail with 412 if cancelled was set
                            // meanwhile.
                            if (this.startOffset != this.task.getId()) {
                                if (this.task.getSourceType() == 3) {
                                    this.status = 401;
                                } else {
                                    // wait until the connection comes back
                                    this.paused = true;
                                    synchronized (this) {
                                        try {
                                            this.wait();
                                            this.wait(3000L);
                                        } catch (Exception e5) {
                                        } finally {
                                            if (this.cancelled) {
                                                this.status = 412;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (SocketTimeoutException e8) {
                            // A timeout gets one more read with the same early-end rule; if that
                            // read throws too, the task ends with 407.
                            e8.printStackTrace();
                            try {
                                numRead = this.errorStream.read(buffer, offset, 16384 - offset);
                                if (numRead != -1) {
                                    this.bytesRead += numRead;
                                }
                                if (numRead == -1 && this.bytesRead < len * 0.999 && len > 2048L) {
                                    contentLength = downloadFrom(this.lastBytes);
                                    if (this.status != 200) {
                                        break;
                                    }
                                    len = this.lastBytes + contentLength;
                                    offset = 0;
                                    this.bytesRead = this.lastBytes;
                                    continue;
                                }
                            } catch (IOException timeoutEx) {
                                this.status = 407;
                                timeoutEx.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            try {
                                // Only an unexpected end of stream is resumed; any other
                                // exception, a null message, or a resume that does not return 200
                                // ends with 407.
                                if (ex.getLocalizedMessage().contains("unexpected end of stream")) {
                                    contentLength = downloadFrom(this.lastBytes);
                                    if (this.status == 200) {
                                        this.bytesRead = this.lastBytes;
                                        len = this.lastBytes + contentLength;
                                        offset = 0;
                                        continue;
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                                this.status = 407;
                            }
                            this.status = 407;
                        }

                        // A startOffset equal to the task id abandons the task with 300 and zeroed
                        // counters.
                        if (this.startOffset == this.task.getId()) {
                            this.status = 300;
                            this.bytesRead = 0L;
                            this.lastBytes = 0L;
                            break;
                        }

                        // After a pause the partly filled buffer is dropped by setting offset to 0
                        // and reading goes on, unless cancelled turned the pause into 412.
                        if (this.paused) {
                            try {
                                if (this.cancelled) {
                                    this.status = 412;
                                }
                            } catch (Exception ex3) {
                                this.status = 405;
                            }
                            if (this.status == 200) {
                                offset = 0;
                                continue;
                            }
                        }

                        if (this.status == 200) {
                            // End of stream: the remaining offset bytes are written, lastBytes
                            // catches up, and status 203 marks the download finished, which ends
                            // the loop after this pass.
                            if (numRead < 0 && !paused) {

                                final RemoteReporter reporter = new RemoteReporter();
                                try {
                                    bufferStream.write(buffer, 0, offset);
                                    this.lastBytes = bytesRead;
                                } catch (Exception ff) {
                                    this.status = 408;
                                    break;
                                }

                                // Joins folder and name with exactly one separator whether or not
                                // tplPath ends in one.
                                final String finalPath = tplPath.endsWith(AppConstants.getInstance().slash)
                                        ? new StringBuilder(tplPath).append(fileName).toString()
                                        : new StringBuilder(tplPath).append(AppConstants.getInstance().slash).append(fileName).toString();
                                this.status = 203;
                                int mediaType = this.task.type;
                                // Types 1, 3 and 5 go through conversion; for any other type the
                                // downloaded path is passed to setCachedArt.
                                if (mediaType != 1 && mediaType != 3 && mediaType != 5) {
                                    this.task.setCachedArt(finalPath);
                                } else {
                                    // these formats are converted to mp3 after the download
                                    String errorStr = "";
                                    ConversionResult r = null;
                                    try {
                                        final AbstractAudioConverter converter = qd.b();
                                        // Conversion progress is posted as 201 with an estimate:
                                        // total is the downloaded file's length and done its share
                                        // p/100, e.g. p 40 on 2000000 bytes gives 800000. p of 100
                                        // is skipped, leaving completion to message 203.
                                        converter.setFFmpegCallback(new ProgressCallback() {
                                            @Override
                                            public void onProgress(float p, String eta) {
                                                if (p == 100.0F) {
                                                    return;
                                                }

                                                elapsed = System.currentTimeMillis() - startTime;
                                                final ProgressInfo pi = new ProgressInfo();
                                                pi.elapsed = elapsed;
                                                pi.total = outputFile.length();
                                                pi.done = (long) (pi.total * (p / 100.0F));
                                                pi.task = task;
                                                DownloadManager.this.handler.obtainMessage(201, (int) pi.task.id, 0, pi).sendToTarget();
                                            }
                                        });
                                        // Asks for the source to be removed, MP3 output with the
                                        // encoder from Mp3EncoderSettings.selectEncoderName(1),
                                        // the final path's folder, and the title with the webm
                                        // extension swapped for mp3.
                                        converter.removeOriginalFileAfterConversion(true);
                                        converter.setFormat(AudioFormat.MP3);
                                        converter.setMP3EncoderLib(Mp3EncoderSettings.selectEncoderName(1));
                                        converter.setOutputFolder(TrackLoader.getParentDir(finalPath));
                                        converter.setOutputFilename(this.task.getTitle().replace(AppConstants.getInstance().webmExtension, AppConstants.getInstance().mp3Extension));
                                        converter.setTrack(this.task);
                                        r = converter.convert(this.outputFile);
                                    } catch (Exception ex2) {
                                        ex2.printStackTrace();
                                        errorStr = "\n" + ex2.getLocalizedMessage() + "   :  " + ex2.getClass().getSimpleName();
                                    } finally {
                                        // With no result, whether from an exception or not, the
                                        // downloaded file's path is passed to setCachedArt and the
                                        // failure is reported with errorStr.
                                        if (r == null) {
                                            this.task.setCachedArt(this.outputFile.getAbsolutePath());
                                            reporter.reportDndFailure("  5432 " + errorStr);
                                        }
                                    }

                                    if (r != null) {
                                        // A positive status takes r.message as the converted
                                        // file's path; it is kept only if that file exists and
                                        // exceeds 5000 bytes, else the downloaded path is used. A
                                        // status of 0 or less is only reported.
                                        if (r.status > 0) {
                                            this.task.setCachedArt(r.message);
                                            try {
                                                final File converted = new File(this.task.getCachedArt());
                                                if (converted.exists() && converted.length() > 5000L) {
                                                    reporter.reportDndSuccess();
                                                } else {
                                                    String info = " exists " + converted.exists() + "  size " + (converted.exists() ? converted.length() : -1L);
                                                    reporter.reportDndFailure(info);
                                                    this.task.setCachedArt(this.outputFile.getAbsolutePath());
                                                }
                                            } catch (Exception ex3) {
                                                String info = "1 ex: " + ex3.getLocalizedMessage() + " " + ex3.getClass().getSimpleName();
                                                reporter.reportDndFailure(info);
                                                this.task.setCachedArt(this.outputFile.getAbsolutePath());
                                            }
                                        } else {
                                            reporter.reportDndFailure("  5432 " + r.status + "    " + r.message);
                                        }
                                    }
                                }

                                // drop the cached copy of the streamed track
                                try {
                                    // Looks for a file named by the task key under the app's
                                    // external files folder plus cachedMediaPath; any error, such
                                    // as getExternalFilesDir returning null, is ignored so this
                                    // step never fails the download.
                                    File tempDir = new File(RingtoneApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + AppConstants.getInstance().cachedMediaPath);
                                    if (tempDir.exists() && tempDir.isDirectory()) {
                                        final File tempFile = new File(tempDir, this.task.getKeyValue());
                                        if (tempFile.exists()) {
                                            tempFile.delete();
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            if (!paused) {
                                offset += numRead;
                            }

                            // A full buffer is written in one call. A no-space message becomes
                            // 301; any other IOException gets one more write, then 408.
                            if (offset == 16384) {
                                try {
                                    bufferStream.write(buffer);
                                } catch (IOException ex10) {
                                    if (ex10.getMessage() != null && ex10.getMessage().contains("No space left on device")) {
                                        this.status = 301;
                                    } else {
                                        try {
                                            bufferStream.write(buffer);
                                        } catch (IOException ex11) {
                                            this.status = 408;
                                        }
                                    }
                                }

                                // lastBytes moves to bytesRead after each flush, so it is where
                                // the next resume starts.
                                this.lastBytes = this.bytesRead;
                                offset = 0;
                            }
                        }

                        // Progress goes out at most once per 1701 ms of elapsed time; done is
                        // lastBytes, so the reported amount advances in 16384-byte steps.
                        this.elapsed = System.currentTimeMillis() - this.startTime;
                        if (this.elapsed - this.lastReport >= 1701L) {
                            this.lastReport = this.elapsed;
                            final DownloadManager.ProgressInfo ht = new DownloadManager.ProgressInfo();
                            ht.total = len;
                            ht.elapsed = this.elapsed;
                            ht.done = this.lastBytes;
                            ht.task = this.task;
                            DownloadManager.this.handler.obtainMessage(201, (int) this.task.getId(), 0, ht).sendToTarget();
                        }
                    }

                    // Any outcome other than 203 still passes the planned final path to
                    // setCachedArt.
                    if (this.status != 203) {
                        final String finalPath = tplPath.endsWith(AppConstants.getInstance().slash)
                                ? new StringBuilder(tplPath).append(fileName).toString()
                                : new StringBuilder(tplPath).append(AppConstants.getInstance().slash).append(fileName).toString();
                        this.task.setCachedArt(finalPath);
                    }
                }
                // The connection is closed only when an input stream was opened; exceptions here
                // are ignored.
                if (this.errorStream != null) {
                    try {
                        this.connection.disconnect();
                    } catch (Exception ex5) {
                    }
                }

                // The output is closed before the result is posted, so the handler finds the
                // complete file in case 203.
                if (this.bufferStream != null) {
                    try {
                        this.bufferStream.close();
                        this.bufferStream = null;
                    } catch (Exception ex5) {
                    }
                }
                // Codes of 400 and up carry a diagnostic text. The reachability probe uses a 1500
                // ms connect timeout and counts as connected only on response 204 with an empty
                // body.
                if (this.status >= 400) {
                    boolean connectionInfo;

                    // check whether the internet is actually reachable
                    if (RingtoneApplication.getInstance().isNetworkConnected()) {
                        try {
                            final URL url = new URL("http://clients3.google.com/generate_204");
                            final HttpURLConnection cn = (HttpURLConnection) url.openConnection();
                            cn.setRequestProperty(LocalizedStrings.getInstance().text14, "Android");
                            cn.setRequestProperty(LocalizedStrings.getInstance().text24, "close");
                            cn.setConnectTimeout(1500);
                            try {
                                cn.connect();
                                connectionInfo = (cn.getResponseCode() == 204 && cn.getContentLength() == 0);
                            } finally {
                                cn.disconnect();
                            }
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                            connectionInfo = false;
                        }
                    } else {
                        connectionInfo = false;
                    }

                    // Records cancelled, device connectivity, the probe result and bytes read;
                    // sent as {task, text} to match the error cases in handleMessage.
                    final StringBuilder du = new StringBuilder("");
                    du.append("ip: ")
                            .append(String.valueOf(this.cancelled))
                            .append("  wifi/3g: ")
                            .append(RingtoneApplication.getInstance().isNetworkConnected())
                            .append("  connection: ")
                            .append(connectionInfo)
                            .append("   totread: ")
                            .append(bytesRead);

                    final Object[] ticket = new Object[]{this.task, du.toString()};
                    DownloadManager.this.handler.obtainMessage(this.status, ticket).sendToTarget();
                } else {
                    // Lower codes go with the task alone: 203 finished, 300 cleared, 301 and 302
                    // storage failures.
                    DownloadManager.this.handler.obtainMessage(this.status, this.task).sendToTarget();
                }
                // Runs after every task, so the next take starts with status 200, zero counters
                // and no stream or buffer.
                this.reset();
                downloadDir = null;
            }
        }

        /**
         * Releases the task's wake-lock id, zeroes the counters, restores status 200 and closes
         * the input stream and connection; the output stream is only dropped here, as run closes
         * it before calling reset.
         */
        public final void reset() {
            WakeLockManager manager = WakeLockManager.getInstance();
            if (this.task != null) {
                long id = this.task.id;
                try {
                    manager.heldIds.remove(Long.valueOf(id));
                    manager.heldIds.isEmpty();
                } catch (Throwable ignored) {
                }
            }
            this.bytesRead = 0L;
            this.lastBytes = 0L;
            this.status = 200;

            try {
                if (this.errorStream != null) {
                    this.errorStream.close();
                    this.errorStream = null;
                }

                this.connection.disconnect();
                this.connection = null;
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }

            this.bufferStream = null;
            this.buffer = null;
            this.task = null;
            System.gc();
        }
    }

    /**
     * Carries one progress snapshot to case 201 from the read loop or the conversion callback:
     * milliseconds since start, total and done bytes, and the task.
     */
    public class ProgressInfo {
        public long elapsed;
        public long total;
        public long done;
        public RemoteTrack task;
    }

}
