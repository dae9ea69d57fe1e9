/*
 * Runs a backup or restore pass on a worker thread and keeps the service in the foreground with
 * notifications while it runs. BackupManager2 binds through LocalBinder and calls startThread with
 * a mode: 1 or 2 uploads tracks, 4 restores. BackUpThread reads and changes shared state on
 * BackupManager2.INSTANCE, such as running, retryCount, processedCount, pendingFiles, files and
 * queue, and reports through posted events. The progress, Wi-Fi-wait and result notifications all
 * use channel "bckupchd", which onCreate must create on Android O and later, and the same
 * notification id, so each one replaces the last.
 */
package com.mp3.music.player.invenio.backup;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import common.text.PathBuilder;
import app.backup2.ActivityLaunchListener;
import app.backup2.BackupCancelRunnable;
import app.backup2.BackupManager2;
import app.backup2.BackupTask;
import app.backup2.DialogActionRunnable;
import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;
import app.settings.SettingsBase;
import app.settings.ThemeSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

public class BackUpService extends Service {
    /**
     * Handed to every binding client by onBind; its getService gives direct access to this
     * service's methods.
     */
    public Binder binder = new LocalBinder();

    /**
     * Builds a custom two-bar notification, with both bars on a 0 to 100 scale. trackProgress is
     * also printed as a percentage, so 42 shows as "42%", and progress is shown as given.
     * startForeground with the shared id replaces the previous notification and keeps the service
     * in the foreground.
     */
    public void showProgress(int trackProgress, int backupProgressValue, String progress) {
        Intent cancelIntent = new Intent(this, BackUpService.class);
        int cancelId = 2256;
        cancelIntent.putExtra("id", cancelId);

        //Create the intent that'll fire when the user taps the notification//

        Intent backupIntent = new Intent(this, BackUpActivity.class);
        backupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification brings back an existing BackUpActivity instead of stacking a
        // new one. Request code 2257 is shared with the other notifications, and
        // FLAG_UPDATE_CURRENT refreshes the stored intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2257, backupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.backup_progress_notif);
        mContentView.setTextViewText(R.id.backup_text, getString(R.string.title_backup));
        mContentView.setTextViewText(R.id.track_progress_value, "" + trackProgress + "%");
        mContentView.setTextViewText(R.id.backup_progress_value, progress);
        mContentView.setProgressBar(R.id.track_progress, 100, trackProgress, false);
        mContentView.setProgressBar(R.id.backup_progress, 100, backupProgressValue, false);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "bckupchd");
        mBuilder.setSubText(getString(R.string.title_backup));
        mBuilder.setSmallIcon(R.mipmap.icon);
        mBuilder.setContentTitle(getString(R.string.title_backup));
        mBuilder.setContent(mContentView);
        // Progress updates arrive many times per run, so only the first one sounds.
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setContentIntent(pendingIntent);
        startForeground(2127325447, mBuilder.build());
    }

    /**
     * Non-null while a run is active. run sets it back to null on each of its return paths, which
     * lets startThread begin the next run.
     */
    public BackUpThread backupThread;

    /**
     * A call made while a thread exists is ignored, so at most one run starts per thread lifetime.
     */
    public void startThread(int mode) {
        if (backupThread == null) {
            backupThread = new BackUpThread(mode);
            backupThread.start();
        }
    }

    public final class BackUpThread extends Thread {
        public int mode;

        public BackUpThread(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            BackupManager2 backupManager = BackupManager2.INSTANCE;
            if (mode == 1 || mode == 2) {
                backupManager.running = true;
                MusicDatabase musicDatabase = new MusicDatabase(RingtoneApplication.instance);
                backupManager.processedCount = 0;
                // A stored backup mode of -1 means no backup is in progress, so this run starts a
                // new backup version keyed by the current time in milliseconds.
                if (backupManager.prefs.getBackupMode() == -1) {
                    backupManager.prefs.setBackupVersion(String.valueOf(System.currentTimeMillis()));
                }
                // Without Wi-Fi the run shows the wait notification, clears running and stops.
                // Event 13 is posted only while enabled is true, and enabled is cleared for the
                // length of a run and set true again at the end.
                if (!backupManager.isWifiAvailable()) {
                    if (backupManager.enabled) {
                        backupManager.postEvent(backupManager.new BackupEvent(13));
                    }
                    if (backupManager.backupService != null) {
                        backupManager.backupService.showWifiWaitNotification();
                    }
                    backupManager.running = false;
                    backupThread = null;
                    return;
                } else {
                    backupManager.enabled = false;
                }
                backupManager.prefs.setBackupMode(backupManager.backupMode);
                // Starts the progress display at "0/N" for the pending count; 25 pending tracks
                // shows "0/25".
                backupManager.postEvent(backupManager.new BackupEvent(5, 0, 0, PathBuilder.start("0/").append(backupManager.pendingFiles.size()).toString()));

                // backupTasks is indexed by the stored cloud id. A leftover local item means
                // earlier work is unfinished: a folder item is retried, and any other item is
                // reported as error 100 and ends the run.
                BackupTask.BackupItem backupItem = backupManager.backupTasks[backupManager.prefs.getCloudId()].getLocalItem();
                if (backupItem != null) {
                    if (backupItem.folder) {
                        backupManager.retryBackup(backupItem);
                        backupThread = null;
                        return;
                    } else {
                        backupManager.reportBackupError(backupItem, 100, "", 0);
                        backupThread = null;
                        return;
                    }
                }
                backupManager.retryCount = 1;
                // A null root item lets the upload go ahead. A non-null one is handled in the else
                // branch, where a folder item is retried and any other item is reported with code
                // 110.
                backupItem = backupManager.backupTasks[backupManager.prefs.getCloudId()].getRootItem();
                if (backupItem == null) {
                    backupManager.retryCount = 1;
                    if (!backupManager.files.isEmpty()) {
                        // Each file entry not yet marked selected is handed to itemFor. A null
                        // result means it was handled, so it is marked selected and skipped on
                        // later runs. Anything else ends the run with a retry or an error 111
                        // report whose size is 0 when the file is missing.
                        for (Iterator<BackupManager2.FileEntry> iterator = backupManager.files.iterator(); iterator.hasNext(); ) {
                            BackupManager2.FileEntry fileEntry = iterator.next();
                            if (!fileEntry.selected) {
                                BackupTask.BackupItem item = backupManager.backupTasks[backupManager.prefs.getCloudId()].itemFor(fileEntry.file);
                                if (item != null) {
                                    if (item.folder) {
                                        backupManager.retryBackup(item);
                                    } else {
                                        long size = 0;
                                        File file = new File(fileEntry.file.getPath());
                                        if (file.exists()) {
                                            size = fileEntry.file.length();
                                        }
                                        backupManager.reportBackupError(item, 111, fileEntry.file.getPath(), size);
                                    }
                                    backupThread = null;
                                    return;
                                } else {
                                    fileEntry.selected = true;
                                    backupManager.retryCount = 1;
                                }
                            }
                        }
                    }
                    // processedCount goes up for every pending track, including missing files and
                    // tracks already marked 1. A missing file has its backup row deleted, and a
                    // track already marked 1 is skipped, so a run that resumes does not upload it
                    // again.
                    for (Iterator<LocalTrack> iterator = backupManager.pendingFiles.iterator(); iterator.hasNext(); ) {
                        LocalTrack track = iterator.next();
                        backupManager.processedCount++;
                        File soundFile = new File(track.data);
                        if (soundFile.exists()) {
                            if (1 != track.playCount) {
                                // queuePosition is 1 only while buildItem runs for this track and
                                // is reset to -1 once the track is done.
                                track.queuePosition = 1;
                                BackupTask.BackupItem item = backupManager.backupTasks[backupManager.prefs.getCloudId()].buildItem(track);
                                if (item != null) {
                                    if (item.folder) {
                                        backupManager.retryBackup(item);
                                    } else {
                                        long itemSize = 0;
                                        File itemFile = new File(track.data);
                                        if (itemFile.exists()) {
                                            itemSize = itemFile.length();
                                        }
                                        backupManager.reportBackupError(item, 111, track.data, itemSize);
                                    }
                                    backupThread = null;
                                    return;
                                }
                                backupManager.retryCount = 1;
                                // Stores playCount 1 per uploaded track right away, so an
                                // interrupted run resumes after it. The track is also taken out of
                                // the manager's queue.
                                track.playCount = 1;
                                track.queuePosition = -1;
                                track.genre = null;
                                musicDatabase.updateBackupEntry(track);
                                if (backupManager.queue != null && !backupManager.queue.isEmpty()) {
                                    backupManager.queue.remove(backupManager.new QueueItem(track));
                                }
                            }
                        } else {
                            musicDatabase.deleteBackupByPath(track.data);
                        }
                    }
                    // Once every pending track is done, the count is saved and all pending tracks
                    // are marked 2 and stored. Mode 1 then calls finishBackup; any other mode
                    // cleans up and signals completion. enabled is set back to true.
                    backupManager.backupTasks[backupManager.prefs.getCloudId()].saveBackupState(backupManager.pendingFiles.size());
                    for (Iterator<LocalTrack> iterator = backupManager.pendingFiles.iterator(); iterator.hasNext(); ) {
                        LocalTrack queueItem = iterator.next();
                        queueItem.playCount = 2;
                    }
                    musicDatabase.saveBackup(backupManager.pendingFiles);
                    if (backupManager.backupMode == 1) {
                        backupManager.backupTasks[backupManager.prefs.getCloudId()].finishBackup();
                    } else {
                        backupManager.backupTasks[backupManager.prefs.getCloudId()].cleanup();
                        backupManager.onBackupComplete();
                    }
                    backupManager.enabled = true;
                } else {
                    if (backupItem.folder) {
                        backupManager.retryBackup(backupItem);
                        backupThread = null;
                        return;
                    } else {
                        backupManager.reportBackupError(backupItem, 110, "prefs", 0);
                        backupThread = null;
                        return;
                    }
                }
            } else if (mode == 4) {
                backupManager.running = true;
                backupManager.postEvent(backupManager.new BackupEvent(7, -1, -1, ""));
                if (!backupManager.isWifiAvailable()) {
                    backupManager.postEvent(backupManager.new BackupEvent(13));
                    if (backupManager.backupService != null) {
                        backupManager.backupService.showWifiWaitNotification();
                    }
                    backupManager.running = false;
                    backupThread = null;
                    return;
                }
                BackupTask.BackupItem backupItem = backupManager.backupTasks[backupManager.prefs.getCloudId()].getRemoteItem();
                // A null remote item means the restore is complete. The run resets mode and step
                // to -1, sets "_restart_" and puts the restored settings back. It clears the
                // restore cache table, where a failure is only logged. Then it notifies and asks
                // for an app restart.
                if (backupItem == null) {
                    backupManager.backupMode = -1;
                    backupManager.prefs.setBackupMode(-1);
                    backupManager.prefs.prefs.edit().putBoolean("_restart_", true).apply();
                    backupManager.prefs.applyRestoredPrefs();
                    MusicDatabase musicDatabase = new MusicDatabase(RingtoneApplication.instance);
                    try {
                        musicDatabase.getWritableDatabase().execSQL("delete from " + musicDatabase.cacheRestoreTable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    backupManager.postEvent(backupManager.new BackupEvent(8));

                    // Sets the library filter mode to 1 and stores it under "FL" in the library
                    // preferences.
                    backupManager.backupService.showResultNotification(4);
                    Activity activity = RingtoneApplication.instance.activity;
                    SettingsBase settings = ThemeSettings.getInstance();
                    settings.filterMode = 1;
                    SharedPreferences.Editor editor = settings.libraryPrefs.edit();
                    editor.putInt("FL", settings.filterMode);
                    editor.apply();
                    if (activity != null) {
                        // The dialog cannot be dismissed with back and offers only the restart
                        // button. It is shown through runOnUiThread because this code runs on the
                        // worker thread.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle(R.string.notif_msg_restore_completed);
                        alertDialog.setMessage(R.string.backup_msg_restart_app_after_restore);
                        alertDialog.setPositiveButton(R.string.dialog_btn_restart, new ActivityLaunchListener(backupManager, activity));
                        alertDialog.setCancelable(false);
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(new DialogActionRunnable(backupManager, alertDialog));
                        }
                    }
                    PathBuilder.dispatch(123, "");
                    backupManager.retryCount = 1;
                    backupManager.running = false;
                    backupThread = null;
                    return;
                }
                // A folder item is retried after retryCount times 1000 ms, so retryCount 1, 2 and
                // 3 give 1 s, 2 s and 3 s. Once retryCount reaches 4 the error is reported
                // instead. Without a network connection nothing is scheduled and retryCount stays
                // the same. A non-folder item is reported at once.
                if (backupItem.folder) {
                    if (backupManager.retryCount >= 4) {
                        backupManager.reportRestoreError(backupItem);
                        backupThread = null;
                        return;
                    }
                    if (RingtoneApplication.instance.isNetworkConnected()) {
                        (new Handler(Looper.getMainLooper())).
                                postDelayed(new BackupCancelRunnable(backupManager), backupManager.retryCount * 1000);
                        backupManager.retryCount++;
                    }
                    backupThread = null;
                    return;
                }
                backupManager.reportRestoreError(backupItem);

            }
            backupThread = null;
        }


    }

    /**
     * stopForeground(true) removes the ongoing progress notification. A plain notification that
     * cancels itself on tap is then posted under the same id. Modes 1 and 2 open BackUpActivity
     * and add the last successful backup time as "dd.MM.yyyy HH:mm" when it is not -1. Mode 4
     * opens LaunchActivity in a new cleared task, using a fresh PendingIntent. Any other mode
     * posts empty text with no tap action.
     */
    public void showResultNotification(int mode) {
        stopForeground(true);
        Intent resultIntent = null;
        String text = "";
        PendingIntent pendingIntent = null;
        switch (mode) {
            case 1:
            case 2: {
                resultIntent = new Intent(this, BackUpActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent.getActivity
                        (this, 2257,
                                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                text = getString(R.string.notif_msg_backup_completed);
                text += "  ";
                if (BackupManager2.INSTANCE.prefs.getLastSuccessfulBackupTime() != -1) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
                    text += formatter.format(BackupManager2.INSTANCE.prefs.getLastSuccessfulBackupTime());
                }
                break;
            }
            case 4: {
                resultIntent = new Intent(this, LaunchActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity
                        (this, 2257,
                                resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                text = getString(R.string.notif_msg_restore_completed);
                text += ". ";
                text += getString(R.string.backup_msg_restart_app_after_restore);
                break;
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "bckupchd");
        mBuilder.setSmallIcon(R.mipmap.icon);
        mBuilder.setContentTitle(getString(BackupManager2.INSTANCE.getCloudNameResId()));
        mBuilder.setContentText(text);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = null;
        // The class-based getSystemService needs API 23; older versions look the service up
        // through the application context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNotificationManager = getSystemService(NotificationManager.class);
        } else {
            mNotificationManager = (NotificationManager) RingtoneApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        mNotificationManager.notify(2127325447, mBuilder.build());
    }

    /**
     * While waiting, the service stays in the foreground, and tapping the notification opens the
     * system Wi-Fi network picker.
     */
    public void showWifiWaitNotification() {
        Intent resultIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");

        PendingIntent pendingIntent = PendingIntent.getActivity
                (this, 2257,
                        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "bckupchd");
        mBuilder.setSubText(getString(R.string.title_backup));
        mBuilder.setContentText(getString(R.string.backup_msg_wait_for_wifi));
        mBuilder.setSmallIcon(R.mipmap.icon);
        mBuilder.setContentTitle(getString(R.string.title_backup));
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setContentIntent(pendingIntent);
        startForeground(2127325447, mBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives binding clients (BackupManager2) the service itself.
     */
    public class LocalBinder extends Binder {
        public BackUpService getService() {
            return BackUpService.this;
        }
    }

    /**
     * Notification channels exist only from API 26, and all three notification builders post to
     * "bckupchd", so it is created here before any of them runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "bckpsrc";
            String description = "bckpsrc";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("bckupchd", name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
