package app.download.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.LongSparseArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.locale.strings.LocalizedStrings;
import app.media.info.RemoteTrack;
import app.media.ui.MediaFileUtils;
import app.settings.AppSettings;
import app.ui.pages.SearchFragment;

import net.galriren.RemoteReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds download notifications and error messages, and reacts to network changes by waking or
 * resuming workers. It creates the shared DownloadManager if none exists.
 */
public final class DownloadNotifier extends DownloadFinisher implements NetworkChangeReceiver.NetworkListener {

    public volatile LongSparseArray<Notification> notificationMap;
    public DownloadManager reporter;
    public String timeRemainText;
    public long lastId;
    public Set<ProgressListener> listeners;
    public boolean notified = false;
    public RingtoneApplication app;

    public DownloadNotifier() {
        this.app = RingtoneApplication.instance;
        if (DownloadManager.instance == null) {
            DownloadManager.instance = new DownloadManager(this);
        }
        this.reporter = DownloadManager.instance;
        this.timeRemainText = this.app.getResources().getString(R.string.time_remain);
        this.listeners = new HashSet<>();
        app.addListener(this);
    }

    public final Notification buildNotification(PendingIntent intent, String contentTitle, String contentText, String title, int icon, Context context, int type) {

        NotificationCompat.Builder builder;
        // Notification channels exist from API 26, so older releases get no channel id.
        if (Build.VERSION.SDK_INT > 25) {
            builder = new NotificationCompat.Builder(context, channelIds[type]);
        } else {
            builder = new NotificationCompat.Builder(context, null);
        }
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        if (contentTitle != null) {
            builder.setContentTitle(contentTitle);
        }
        if (contentText != null) {
            builder.setContentText(contentText);
        }
        builder.setSmallIcon(icon);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(title);
        return builder.build();
    }

    @Override
    public void finalize() throws Throwable {
        // Unregisters from the network receiver so it is not called after collection.
        NetworkChangeReceiver receiver = RingtoneApplication.instance.networkReceiver;
        if (receiver != null) {
            receiver.listeners.remove(this);
        }
        super.finalize();
    }

    public final Notification buildProgressNotification(RemoteTrack dt, int maxLength, int maxLength2, float progress, String timeElapsed, String timeRemain) {
        // Used as the delete intent: dismissing the notification broadcasts "ZZF" with this task's
        // id, which leads to tryResume.
        Intent intent = new Intent("ZZF");
        intent.putExtra("DPID", dt.id);
        Intent i = new Intent(this.app, AudioListActivity.class);
        i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("DPID", dt.id);
        i.putExtra("DT", dt);
        // The task id, cast to int, is the request code, so each task gets its own PendingIntent.
        // CANCEL_CURRENT replaces an older one and its extras.
        PendingIntent pI = PendingIntent.getActivity(this.app, (int) dt.id, i, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT > 25) {
            builder = new NotificationCompat.Builder(this.app, channelIds[0]);
        } else {
            builder = new NotificationCompat.Builder(this.app, null);
        }
        AppSettings dndLogger = AppSettings.getInstance("DNOLD");
        String ddf = dndLogger.getStoragePath("d_path");
        builder.setSmallIcon(R.drawable.ic_download_white);

            builder.setSubText("downloading to " + ddf);

        builder.setWhen(System.currentTimeMillis());
        // Only applied on API 24 and later.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        RemoteViews views = new RemoteViews(this.app.getPackageName(), R.layout.dn_progress_notif);
        views.setTextViewText(R.id.status_text, LocalizedStrings.getInstance().text59 + " " + dt.title + "...");
        views.setProgressBar(R.id.status_progress, maxLength, maxLength2, false);
        views.setTextViewText(R.id.percents_downloaded, progress + "%");
        views.setTextViewText(R.id.time_elapsed, timeElapsed);
        // Remaining time is shown only after 1% progress.
        if (progress > 1.0f) {
            views.setTextViewText(R.id.time_remain, timeRemain);
        }

        builder.setContent(views);
        builder.setContentIntent(pI);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.app, (int) dt.id, intent, 0);
        builder.setDeleteIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        return builder.build();
    }

    /**
     * Turns milliseconds into unpadded h:m:s, e.g. 3725000 ms is 3725 s, shown as "1:2:5".
     */
    public final String formatElapsed(long j) {
        long sec = j / 1000;
        int sec_2 = (int) sec;
        int minutes = 0;
        int hr = 0;
        if (sec >= 60) {
            minutes = (int) (sec / 60);
            sec_2 = (int) (sec - ((long) (minutes * 60)));
            if (minutes >= 60) {
                hr = minutes / 60;
                minutes -= hr * 60;
            }
        }
        return hr + ":" + minutes + ":" + sec_2;
    }

    /**
     * Reports the error, then for a known track replaces its progress notification with an error
     * one and notifies listeners. Any current activity also gets a toast.
     */
    public void showError(RemoteTrack dt, int status, String error) {
        PendingIntent intent = null;
        RemoteReporter remoteReporter = new RemoteReporter();
        if (dt == null) {
            remoteReporter.report(4, "NULL " + error);
        } else {
            remoteReporter.report(5, " status " + status + "   " + dt.data + "   " + dt.streamPath + "   " + error);
        }
        // 414 keeps the file because its notification opens streamPath.
        if (status != 414 && dt != null) {
            cleanupDownload(dt,false);
        }
        String message = null;
        if (dt != null) {
            switch (status) {
                case 301:
                    message = this.app.getResources().getString(R.string.error_not_enough_storage) + " (" + status + ")";
                    break;
                case 302:
                    message = this.app.getResources().getString(R.string.unmounted_sd) + " (" + status + ")";
                    break;
                case 400:
                    message = this.app.getResources().getString(R.string.dialog_msg_unknown_error) + " (" + status + ")";
                    break;
                case 401:
                    message = this.app.getResources().getString(R.string.no_connection) + " (" + status + ")";
                    break;
                case 402:
                    message = LocalizedStrings.getInstance().text68;
                    // Status 402 releases the track only on its first attempt.
                    if (dt.attempts == 1) {
                        dt.release();
                        break;
                    }
                    break;
                case 403:
                case 405:
                    message = LocalizedStrings.getInstance().text69;
                    break;
                case 404:
                    message = LocalizedStrings.getInstance().text43;
                    break;
                case 406:
                    if (dt.remoteAlbumArt == null) {
                        message = LocalizedStrings.getInstance().text45;
                        break;
                    }
                    message = dt.remoteAlbumArt + " : " + dt.data + "   " + dt.streamPath;
                    break;
                case 407:
                    message = LocalizedStrings.getInstance().text44;
                    break;
                case 408:
                    message = LocalizedStrings.getInstance().text46;
                    break;
                case 409:
                    message = this.app.getResources().getString(R.string.dialog_msg_unknown_error) + " (" + status + ")";
                    break;
                case 412:
                    message = this.app.getResources().getString(R.string.connection_failed);
                    break;
                case 414:
                    intent = createOpenIntent(this.app, Uri.parse(dt.streamPath));
                    message = LocalizedStrings.getInstance().text70;
                    break;
                case 415:
                case 416:
                    message = this.app.getResources().getString(R.string.location_is_not_writable) + dt.data + "   " + dt.streamPath + "    (" + status + ")";
                    break;
                case 417:
                case 418:
                    message = this.app.getResources().getString(R.string.failed_to_write_on_sd) + " (" + status + ")";
                    break;
                default:
                    message = this.app.getResources().getString(R.string.error) + " (" + status + ")";
                    break;
            }
            // The error notification reuses the task id, so it takes the progress notification's
            // place.
            this.notificationManager.cancel((int) dt.id);
            this.notificationMap.remove(dt.id);
            this.notificationStates[2] = MediaFileUtils.ensureNotificationChannel(this.notificationStates[2], channelIds[2], this.notificationManager);
            Notification notification = buildNotification(intent, message, dt.title, LocalizedStrings.getInstance().text59, R.mipmap.icon, this.app, 2);
            this.notificationManager.notify((int) dt.id, notification);
            // Set after cleanupDownload, so this overrides its 5.
            dt.cacheLevel = 6;
            for (ProgressListener l : this.listeners) {
                ((SearchFragment) l).onTrackAction(dt, 100);
            }
        }
        final NeedPermissionActivity activity = this.app.activity;
        if(activity!=null && !activity.isFinishing()) {
            // With a null track the message stays null and the toast shows "null".
            final String toastText = message;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,toastText+"  ("+status+")", Toast.LENGTH_LONG).show();
                }});
        }
    }

    public final PendingIntent createOpenIntent(Context context, Uri audioUri) {
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        intent.setData(audioUri);
        intent.putExtra("whcta", "exdc");
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addParentStack(new ComponentName(context, MusicPlayerActivity.class));
        builder.addNextIntent(intent);
        return builder.getPendingIntent(0, 134217728);

    }

    @Override
    public int tryResume(long id, boolean all) {
        DownloadManager listener = reporter;
        int r = 3;
        for (int i = 0; i < 4; i++) {
            DownloadManager.DownloadWorker worker = listener.workers[i];
            long taskId = -13;
            if (worker.task != null) {
                taskId = worker.task.id;
            }
            if (taskId == id) {
                worker.startOffset = id;
                worker.startOffset = id;
                // The connection is reset even when the worker is running, and only a paused
                // worker is woken.
                worker.connection.reset();
                if (worker.paused) {
                    worker.wakeUp();
                }
                r = 1;
            }
        }
        Iterator it = listener.taskQueue.iterator();
        while (it.hasNext()) {
            RemoteTrack dt = (RemoteTrack) it.next();
            if (id == dt.id) {
                r = 1;
            }
        }
        return r;

    }

    @Override
    public void onNetworkChange(boolean splitscreen, boolean activate) {
        if (this.reporter != null) {
            if (splitscreen) {
                // Only acts when the first flag is set. It wakes paused workers after 5 s when
                // activate is true, otherwise at once.
                new Handler().postDelayed(new ListenerNotifier(this.reporter, activate), (long) (activate ? 5000 : 0));
            }
        }
    }
}
