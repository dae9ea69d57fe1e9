package com.mp3.music.player.invenio;

import android.app.NotificationManager;
import android.content.Context;
import android.util.LongSparseArray;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import app.dialog.MusicDatabase;
import app.download.manager.DownloadManager;
import app.download.manager.DownloadNotifier;
import app.download.manager.NotificationHolder;
import app.download.manager.WakeLockManager;
import app.locale.strings.BackgroundTasks;
import app.locale.strings.ConfigPrefs;
import app.locale.strings.HttpConnection;
import app.locale.strings.search.SearchSettings;
import app.media.info.RemoteTrack;
import app.media.source.SourceRegistry;
import app.media.ui.MediaFileUtils;

/**
 * Online tests' helpers. A result row (app.ui.browse.WebItemAdapter) is the only start of a download and
 * of a stream, and rows come from the hidden hosts: the Search tab itself needs the hidden separator, so
 * without it the app shows five tabs. These helpers make the calls a result row's taps make, for a track a
 * test serves from this machine. reset() drops what a test set, so that it does not reach a later test.
 */
public final class OnlineConfig {

    public static void reset() {
        app.media.ui.StorageHelper.instance = null;
        app.settings.AppSettings.instance = null;
        HttpConnection.instance = null;
        ConfigPrefs.instance = null;
        SearchSettings.instance = null;
        SourceRegistry.instance = null;
        BackgroundTasks.instance = null;
        NotificationHolder.instance = null;
        DownloadManager.instance = null;
        WakeLockManager.instance = null;
    }

    /** The calls of a tap on a result row's download button (WebTrackHolder.onClick). */
    public static void download(RemoteTrack track) {
        track.cacheLevel = 3;
        DownloadNotifier notifier = (DownloadNotifier) NotificationHolder.getInstance().delegate;
        NeedPermissionActivity activity = notifier.app.activity;
        if (activity == null || !activity.checkStoragePermission(true))
            throw new AssertionError("no activity or no storage permission");
        if (notifier.notificationMap == null)
            notifier.notificationMap = new LongSparseArray<>();
        if (notifier.notificationManager == null)
            notifier.notificationManager = (NotificationManager) notifier.app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.notificationStates[0] = MediaFileUtils.ensureNotificationChannel(notifier.notificationStates[0], notifier.channelIds[0], notifier.notificationManager);
        if (notifier.reporter == null) {
            if (DownloadManager.instance == null)
                DownloadManager.instance = new DownloadManager(notifier);
            notifier.reporter = DownloadManager.instance;
        }
        notifier.reporter.taskQueue.add(track);
    }

    /** The calls of a tap on a result row (WebItemAdapter.onClick, BaseTrackAdapter.onClick, WebItemAdapter.playTrack). */
    public static void play(AudioListActivity host, RemoteTrack track) {
        RingtoneApplication app = RingtoneApplication.instance;
        host.hideKeyboard();
        if (app.controller.isLoading() || !app.isNetworkConnected())
            throw new AssertionError("the row refuses the tap");
        if (app.controller.ensureBound()) {
            new MusicDatabase(host).removeStaleEntries(track);
            app.controller.play(track);
            if (app.playbackSession == null) {
                host.attachPlayerView();
                app.playbackSession.setTrack(track);
            }
        }
    }
}
