/*
 * Plays one track at a time through a MediaPlayer and mirrors its state to a foreground
 * notification, to a RemoteControlClient below API 21 or a MediaSessionCompat from API 21, and to
 * the application's TrackActionListeners. startTrack sets currentTrack and loadingTrackId, then
 * starts a PlaybackThread that resets or creates the player, sets its source, blocks until
 * asynchronous preparation ends and reports back through messages to the handler. The handler's
 * message codes drive notification refreshes, per-second position updates, error handling and
 * teardown. initPlayer sets up audio focus, media buttons and the session, and releasePlayer
 * undoes that work so the next initPlayer repeats it. On API 28 the position comes from a counter
 * that the handler advances, not from the player. Subclasses supply the queue, skipping and
 * artwork loading, and several methods cast the service to MusicService, so the concrete service
 * must be that class.
 */
package app.player;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.mp3.music.player.invenio.MusicService;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoNative;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.image.BitmapLoader;
import app.locale.strings.LocalizedStrings;
import net.galriren.RemoteReporter;
import app.playback.ui.HeadsetStateReceiver;
import app.playback.ui.PlaybackReceiver;
import app.media.info.EntityManager;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.dialog.EntityList;
import app.dialog.TrackLoader;
import media.receiver.ControlReceiver;
import media.receiver.MediaButtonReceiver;
import media.receiver.TrackActionListener;
import app.settings.ThemeSettings;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PlaybackService extends Service
    implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
               AudioManager.OnAudioFocusChangeListener
{
    /**
     * Shared application object; its listeners set, library, playbackSession and themeConfig are
     * read throughout this class.
     */
    public RingtoneApplication app = RingtoneApplication.instance;
    /**
     * Simple name of the concrete subclass, used as the first entry of the media button log text.
     */
    public final String tag = getClass().getSimpleName();

    /**
     * Artwork used for the API 26+ notification. It is kept between calls so that refreshes
     * passing null art reuse it, and it is filled from the track_preview drawable when nothing was
     * loaded.
     */
    public Bitmap albumArt;
    public MediaEntity playbackSource;
    /**
     * Player duration in milliseconds, written once preparation finishes; getDuration reports 0
     * instead while a track is loading.
     */
    public int duration;

    /**
     * Current queue, set through setQueue; showNotification checks it for null to pick how the
     * activity back stack is built.
     */
    public EntityList<? extends MediaTrack> playlist;
    public MediaTrack currentTrack;
    /**
     * Selects the mode icons in the pre-26 notification: 0 repeat, 1 repeat one, 2 shuffle, 3 no
     * icon, 4 repeat plus shuffle. Any other value leaves those views untouched.
     */
    public int repeatMode = 3;

    /**
     * Holds whatever ensureNotificationChannel returned last time and is passed back to it on
     * every notification refresh.
     */
    public Object notificationChannel = null;
    public NotificationManager notificationManager = null;
    /**
     * Id of the track being prepared. Any nonzero value makes isLoading true, so a track whose id
     * is 0 is never reported as loading. It is cleared after preparation, on errors and on
     * uncaught thread exceptions.
     */
    public long loadingTrackId = 0L;
    /**
     * Reset to 0 by startTrack, and set to the failed track's id when a preparation fails without
     * the track being replaced.
     */
    public long resumePosition = 0L;

    /**
     * Most recently started worker. onPrepared compares its name with the listener's stored name,
     * so preparations finished by older threads do not start playback.
     */
    public PlaybackThread playbackThread = null;
    public PlaybackReceiver sleepTimerReceiver;
    public ControlReceiver notificationReceiver = null;
    public AudioManager audioManager;
    public ComponentName mediaButtonComponent;
    public MediaButtonReceiver mediaButtonReceiver = null;
    @SuppressWarnings("deprecation")
    public RemoteControlClient remoteControlClient;
    public MediaSessionCompat mediaSession; // Only used on API 21 and above, RemoteControlClient below
    public BroadcastReceiver screenReceiver = null;
    /**
     * Playing flag written by preparation, pause, resume and release. isPlaying returns it
     * directly on API 28 and above instead of asking the player.
     */
    public boolean playing = false;
    /**
     * Wall-clock time in milliseconds at which the player was last started after preparation.
     */
    public long lastPlayStart = 0L;
    public HeadsetStateReceiver headsetReceiver;
    public MediaPlayer mediaPlayer;
    public boolean suspended = false;
    /**
     * On API 28 only, the playback position in milliseconds. Handler message 2334 advances it by
     * 1000 each second while playing, and getPosition returns it.
     */
    public int seekPosition = 0;

    // Pushes the playback state and the track metadata to the remote control client or the media session
    public final void updateMediaMetadata(final int state, final Bitmap artwork)
    {
        // The artwork is kept only through a weak reference on the track, so initPlayer and the
        // screen receiver can attach it again later without keeping the bitmap alive.
        if (artwork != null) {
            this.currentTrack.artworkCache = new WeakReference<>(artwork);
        }
        try {
            // A state of -1 leaves the playback state unchanged and only refreshes metadata, as
            // the artwork-loaded message does. A state of 1 means paused and every other value
            // means playing.
            if (Build.VERSION.SDK_INT < 21) {
                if (state != -1) {
                    this.remoteControlClient.setPlaybackState
                        (state == 1 ? RemoteControlClient.PLAYSTATE_PAUSED : RemoteControlClient.PLAYSTATE_PLAYING);
                }

                // If building the metadata with the bitmap runs out of memory, the code asks for a
                // garbage collection and retries with the text fields only.
                try {
                    try {
                        this.remoteControlClient.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, this.currentTrack.artist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, this.currentTrack.sourceId)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.currentTrack.title)
                            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, this.currentTrack.durationMs)
                            .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, (artwork == null || artwork.isRecycled()) ? null : artwork)
                            .apply();
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        this.remoteControlClient.editMetadata(true)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, this.currentTrack.artist)
                            .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, this.currentTrack.sourceId)
                            .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, this.currentTrack.title)
                            .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, this.currentTrack.durationMs)
                            .apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sticky metachanged broadcast for other apps. The playing extra is true only for
                // state 0, so a metadata-only update with -1 reports false.
                final Intent intent_scrobble = new Intent("com.android.music.metachanged");
                intent_scrobble.putExtra("id", 1);
                intent_scrobble.putExtra("track", this.currentTrack.title);
                intent_scrobble.putExtra("artist", this.currentTrack.artist);
                intent_scrobble.putExtra("album", this.currentTrack.sourceId);
                intent_scrobble.putExtra("playing", state == 0);
                this.sendStickyBroadcast(intent_scrobble);
            } else if (this.mediaSession != null) {
                if (state != -1) {
                    ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
                    // The position comes from getPosition, so on API 28 it is the handler's
                    // counter.
                    PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(state == 1 ? PlaybackStateCompat.STATE_PAUSED : PlaybackStateCompat.STATE_PLAYING, this.getPosition(), 0.0F, SystemClock.elapsedRealtime()).setActions(567L).build();
                    this.mediaSession.setPlaybackState(playbackState);
                }

                // Same fallback as the older branch: on OutOfMemoryError the metadata is sent
                // again without the album art bitmap.
                try {
                    MediaSessionCompat session = this.mediaSession;
                    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, this.currentTrack.artist);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, this.currentTrack.sourceId);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.currentTrack.title);
                    metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, this.currentTrack.durationMs);
                    metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
                    session.setMetadata(metadataBuilder.build());
                } catch (OutOfMemoryError e) {
                    System.gc();
                    MediaSessionCompat session = this.mediaSession;
                    MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, this.currentTrack.artist);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, this.currentTrack.sourceId);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, this.currentTrack.title);
                    metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, this.currentTrack.durationMs);
                    session.setMetadata(metadataBuilder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public @Override void onCreate() {
        super.onCreate();
        this.duration = 0;

        // Assigns and tests in one expression. A negative stored play mode falls back to 3, which
        // shows no mode icon.
        if ((repeatMode = ThemeSettings.getInstance().playMode) < 0) {
            repeatMode = 3;
        }
        // Seeds the queue with every library track and no current entity, when the library has
        // already been created.
        TrackLoader library = app.library;
        if (library != null) {
            this.setQueue(library.tracks, null);
        }
        int playlistSize = this.playlist != null ? this.playlist.size() : 0;
        HeadsetStateReceiver receiver = new HeadsetStateReceiver(this);
        this.headsetReceiver = receiver;
        // The headset receiver is registered through its own context only from API 21. onDestroy
        // unregisters it the same way and swallows the failure if it was never registered.
        if (Build.VERSION.SDK_INT > 20) {
            IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
            receiver.context.registerReceiver(receiver, headsetFilter);
        }

        // Starts the API 28 position counter. Message 2334 schedules itself again every second
        // until the handler's queue is cleared in onDestroy or tearDown.
        if (Build.VERSION.SDK_INT == 28) {
            handler.sendEmptyMessageDelayed(2334, 1000L);
        }
    }

    public @Override void onDestroy() {
        // Releases the player, session and audio focus first, then drops the receivers, tells
        // listeners with event 7 and finally clears every pending handler message so no loop keeps
        // running.
        this.releasePlayer(7);

        HeadsetStateReceiver receiver = this.headsetReceiver;
        if (receiver != null) {
            try {
                receiver.context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.headsetReceiver = null;
        }

        if (this.notificationReceiver != null) {
            this.unregisterReceiver(this.notificationReceiver);
            this.notificationReceiver = null;
        }

        if (this.mediaButtonReceiver != null) {
            this.unregisterReceiver(this.mediaButtonReceiver);
            this.mediaButtonReceiver = null;
        }

        if (this.screenReceiver != null) {
            this.unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }

        this.notifyStateListeners(7);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public @Override int onStartCommand(final Intent intent, final int extraFlags, final int startID) {
        super.onStartCommand(intent, extraFlags, startID);
        // START_STICKY asks the system to recreate the service after it has been killed, with a
        // null intent.
        return START_STICKY;
    }

    /**
     * Transient and permanent focus loss both pause, and mark a resume only if the player was
     * playing. Focus gain resumes only when that mark is set and then clears it. Other focus
     * changes, such as ducking, are ignored.
     */
    public @Override void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (this.isPlaying()) {
                    this.pausePlayback();
                    this.resumeOnFocusGain = true;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (this.resumeOnFocusGain) {
                    this.resumePlayback();
                }
                this.resumeOnFocusGain = false;
                break;
        }
    }

    public @Override boolean onUnbind(final Intent intent) {
        // Returning false means onRebind will not be called when a client binds again.
        this.releasePlayer(6);
        return false;
    }

    /**
     * Wakes a worker blocked in run's wait loop. Setting cancelled and prepareFinished before
     * notifyAll lets the loop exit and run return at its cancelled check.
     */
    public @Override boolean onError(final MediaPlayer player, final int what, final int extra) {
        if (this.playbackThread != null) {
            this.playbackThread.cancel();
            synchronized (this.playbackThread) {
                this.playbackThread.cancelled = true;
                this.playbackThread.prepareFinished = true;
                this.playbackThread.notifyAll();
            }
        }
        this.releasePlayer(5);
        this.loadingTrackId = 0L;
        this.seekPosition = 0;
        this.loadingTrackId = 0L;
        this.notifyStateListeners(3);
        // Returning false makes MediaPlayer also call the completion listener for this error.
        return false;
    }

    /**
     * Does nothing when there is no current track. Codes sent in this class include 1 after
     * preparation, 2 on resume, 4 on pause, 6 when loading starts, 7 on shutdown, 3 after a player
     * failure, and 9, 10, 11 and 12 for load errors.
     */
    public void notifyStateListeners(final int eventType) {
        MediaTrack track = this.currentTrack;
        HashSet<TrackActionListener> listeners = this.app.listeners;
        if (track != null && listeners != null) {
            Iterator<TrackActionListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                TrackActionListener listener = iterator.next();
                // Removal goes through the iterator so the loop does not throw
                // ConcurrentModificationException. The removed playback session still receives
                // this last event because the call comes after the removal.
                if (eventType == 7 && listener == this.app.playbackSession) {
                    iterator.remove();
                }
                listener.onTrackAction(this.currentTrack, eventType);
            }
        }
    }

    /**
     * With onLoading true, queues an asynchronous artwork load that carries this handler, the
     * track and the track_preview fallback drawable. Otherwise it asks the handler to redraw the
     * notification at once with message 123.
     */
    public void requestArt(final boolean onLoading) {
        if (this.currentTrack != null) {
            if (onLoading) {
                BitmapLoader loader = ImageLoader.getInstance();
                Uri artworkUri = this.currentTrack.getArtworkUri(true);
                BitmapLoader.LoadRequest request =
                    loader.new LoadRequest(artworkUri, this.handler, this.currentTrack, R.drawable.track_preview, 2);
                loader.queue.add(request);
            } else {
                this.handler.sendEmptyMessage(123);
            }
        }
    }

    /**
     * Builds the playback notification and keeps the service in the foreground. It does nothing
     * when there is no current track.
     */
    public static void showNotification(final PlaybackService playbackService, Bitmap albumArt, final int progress) {
        if (playbackService.currentTrack != null) {
            // All four broadcasts share request code 2223 but have different actions, so they stay
            // separate PendingIntents. The same four actions are registered for the
            // ControlReceiver at the end of this method.
            final PendingIntent prevIntent = PendingIntent.getBroadcast(playbackService, 2223, new Intent("_-pr"), PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntent playPauseIntent = PendingIntent.getBroadcast(playbackService, 2223, new Intent("_-ps"), PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntent nextIntent = PendingIntent.getBroadcast(playbackService, 2223, new Intent("_-cl"), PendingIntent.FLAG_UPDATE_CURRENT);
            final PendingIntent closeIntent = PendingIntent.getBroadcast(playbackService, 2223, new Intent("_-cn"), PendingIntent.FLAG_UPDATE_CURRENT);
            // This cast throws ClassCastException for any subclass that is not MusicService.
            final PlaybackService musicService = (MusicService) playbackService;
            final Intent mainIntent = new Intent(musicService, MusicPlayerActivity.class);
            mainIntent.putExtra("whcta", "ecmspn");
            // The current time makes the extras of each launch intent differ between refreshes.
            mainIntent.putExtra("whntfcr", System.currentTimeMillis());

            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(musicService);
            // A type 100 track with no queue opens the activity alone. Otherwise the activity's
            // declared parents are placed on the back stack first, so Back leads to them.
            if (musicService.currentTrack.type == 100 && musicService.playlist == null) {
                stackBuilder.addNextIntent(mainIntent);
            } else {
                Context sourceContext = musicService;
                stackBuilder.addParentStack(new ComponentName(sourceContext, MusicPlayerActivity.class));
                stackBuilder.addNextIntent(mainIntent);
            }
            final PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            playbackService.notificationChannel =
                MediaFileUtils.ensureNotificationChannel(playbackService.notificationChannel, "inci",
                    playbackService.notificationManager);

            final NotificationCompat.Builder builderCompat;
            // Channel ids only matter from API 26, so older versions build without one.
            if (Build.VERSION.SDK_INT > 25) {
                builderCompat = new NotificationCompat.Builder(playbackService, "inci");
            } else {
                builderCompat = new NotificationCompat.Builder(playbackService, null);
            }

            builderCompat.setSmallIcon(R.drawable.ic_play_arrow_black);
            builderCompat.setContentIntent(contentIntent);
            builderCompat.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builderCompat.setPriority(NotificationCompat.PRIORITY_MAX);
            builderCompat.setGroup(playbackService.getPackageName());

            // Below API 26 the notification uses custom small and expanded layouts, dark or light
            // to match the theme. From 26 it uses the standard MediaStyle with actions.
            if (Build.VERSION.SDK_INT < 26) {
                RemoteViews remoteViews = new RemoteViews(playbackService.getPackageName(),
                    playbackService.app.themeConfig.isDark() ? R.layout.notification_layout_dark : R.layout.notification_layout);
                remoteViews.setOnClickPendingIntent(R.id.btn_play_prev, prevIntent);
                remoteViews.setOnClickPendingIntent(R.id.btn_play_pause, playPauseIntent);
                remoteViews.setOnClickPendingIntent(R.id.btn_play_next, nextIntent);
                remoteViews.setOnClickPendingIntent(R.id.btn_close_notif, closeIntent);

                RemoteViews remoteViewsBig = new RemoteViews(playbackService.getPackageName(),
                    playbackService.app.themeConfig.isDark() ? R.layout.notification_expend_layout_dark : R.layout.notification_expend_layout);
                remoteViewsBig.setOnClickPendingIntent(R.id.btn_play_prev, prevIntent);
                remoteViewsBig.setOnClickPendingIntent(R.id.btn_play_pause, playPauseIntent);
                remoteViewsBig.setOnClickPendingIntent(R.id.btn_play_next, nextIntent);
                remoteViewsBig.setOnClickPendingIntent(R.id.btn_close_notif, closeIntent);

                remoteViews.setTextViewText(R.id.notif_title, playbackService.currentTrack.title);

                // A null or recycled bitmap leaves the layouts' own image in place, since a fresh
                // RemoteViews is built on every call.
                if (albumArt != null && !albumArt.isRecycled()) {
                    remoteViews.setImageViewBitmap(R.id.small_icon, albumArt);
                    remoteViewsBig.setImageViewBitmap(R.id.small_icon, albumArt);
                }
                remoteViewsBig.setTextViewText(R.id.notif_title, playbackService.currentTrack.title);
                remoteViewsBig.setTextViewText(R.id.notif_artist, playbackService.currentTrack.artist);

                if (playbackService.isPlaying()) {
                    remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_pause_black);
                    remoteViewsBig.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_pause_black);
                } else {
                    remoteViews.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play_arrow_black);
                    remoteViewsBig.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_play_arrow_black);
                }

                // While loading, all three transport buttons are hidden. For a smart playlist only
                // play/pause is shown, and otherwise all three are shown.
                if (playbackService.isLoading()) {
                    remoteViews.setViewVisibility(R.id.btn_play_prev, View.GONE);
                    remoteViews.setViewVisibility(R.id.btn_play_pause, View.GONE);
                    remoteViews.setViewVisibility(R.id.btn_play_next, View.GONE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_prev, View.GONE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_pause, View.GONE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_next, View.GONE);
                } else if (EntityManager.getInstance().isSmartPlaylist(playbackService.currentTrack)) {
                    remoteViews.setViewVisibility(R.id.btn_play_prev, View.GONE);
                    remoteViews.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.btn_play_next, View.GONE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_prev, View.GONE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_next, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.btn_play_prev, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.btn_play_next, View.VISIBLE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_prev, View.VISIBLE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_pause, View.VISIBLE);
                    remoteViewsBig.setViewVisibility(R.id.btn_play_next, View.VISIBLE);
                }

                switch (musicService.repeatMode) {
                    case 0: {
                        remoteViews.setImageViewResource(R.id.playerMode, R.drawable.ic_repeat);
                        remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.ic_repeat);
                        remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        break;
                    }
                    case 1: {
                        remoteViews.setImageViewResource(R.id.playerMode, R.drawable.ic_repeat_one);
                        remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.ic_repeat_one);
                        remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        break;
                    }
                    case 2: {
                        remoteViews.setImageViewResource(R.id.playerMode, R.drawable.ic_shuffle);
                        remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.ic_shuffle);
                        remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        break;
                    }
                    case 3: {
                        remoteViews.setImageViewResource(R.id.playerMode, android.R.color.transparent);
                        remoteViewsBig.setImageViewResource(R.id.playerMode, android.R.color.transparent);
                        remoteViews.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        remoteViewsBig.setImageViewResource(R.id.playerModeSecond, android.R.color.transparent);
                        break;
                    }
                    case 4: {
                        remoteViews.setImageViewResource(R.id.playerMode, R.drawable.ic_repeat);
                        remoteViewsBig.setImageViewResource(R.id.playerMode, R.drawable.ic_repeat);
                        remoteViews.setImageViewResource(R.id.playerModeSecond, R.drawable.ic_shuffle);
                        remoteViewsBig.setImageViewResource(R.id.playerModeSecond, R.drawable.ic_shuffle);
                        break;
                    }
                }

                // The bar's maximum is 1000, so progress is the per-mille value that the handler
                // computes: 90,000 ms into a 180,000 ms track gives 500. Only API 21 to 25 reach
                // this, inside the pre-26 branch.
                if (Build.VERSION.SDK_INT >= 21) {
                    remoteViewsBig.setProgressBar(R.id.notif_progress, 1000, progress, false);
                    if (playbackService.isLoading()) {
                        remoteViews.setViewVisibility(R.id.load_track_progress, View.VISIBLE);
                        remoteViewsBig.setViewVisibility(R.id.load_track_progress, View.VISIBLE);
                    } else {
                        remoteViews.setViewVisibility(R.id.load_track_progress, View.GONE);
                        remoteViewsBig.setViewVisibility(R.id.load_track_progress, View.GONE);
                    }
                }

                builderCompat.setCustomContentView(remoteViews);
                builderCompat.setCustomBigContentView(remoteViewsBig);
            } else {
                // From API 26 the art is remembered on the service, so later calls with null art
                // keep showing it.
                if (albumArt != null) {
                    playbackService.albumArt = albumArt;
                }
                if (playbackService.albumArt == null) {
                    playbackService.albumArt = BitmapFactory.decodeResource
                        (playbackService.getResources(), R.drawable.track_preview);
                }
                Bitmap largeIcon = playbackService.albumArt;
                // Below API 27 oversized art is scaled down to fit the allowed large-icon size
                // while keeping its aspect ratio. With a 128x128 limit, 512x256 art gives factors
                // 0.25 and 0.5, and the smaller one yields 128x64. Math.max(1, ...) avoids
                // dividing by zero.
                if (largeIcon != null && Build.VERSION.SDK_INT < 27) {
                    Context context_start = playbackService;
                    Resources resources = context_start.getResources();
                    int width = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
                    int height = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
                    if (largeIcon.getWidth() > width || largeIcon.getHeight() > height) {
                        final double widthFactor = (double) width / Math.max(1, largeIcon.getWidth());
                        final double heightFactor = (double) height / Math.max(1, largeIcon.getHeight());
                        final double scaleFactor = Math.min(widthFactor, heightFactor); // Fit inside the allowed bounds
                        final int scaledWidth = (int) Math.ceil(scaleFactor * largeIcon.getWidth());
                        final int scaledHeight = (int) Math.ceil(scaleFactor * largeIcon.getHeight());
                        largeIcon = Bitmap.createScaledBitmap(largeIcon, scaledWidth, scaledHeight, true);
                    }
                }
                builderCompat.setLargeIcon(largeIcon);

                builderCompat.setContentTitle(playbackService.currentTrack.title);
                builderCompat.setContentText(playbackService.currentTrack.artist);

                // The vibrant swatch of the artwork tints the notification, with notif_color used
                // when the palette has no such swatch.
                Bitmap paletteSource = playbackService.albumArt;
                if (paletteSource != null) {
                    // Builds the palette of the artwork to pick the notification colour
                    Palette palette = Palette.from(paletteSource).generate();

                    final int defaultColor = ContextCompat.getColor(playbackService, R.color.notif_color);
                    Palette.Swatch colorSwatch = palette.getSwatchForTarget(Target.VIBRANT);
                    builderCompat.setColor(colorSwatch != null ? colorSwatch.getRgb() : defaultColor);
                }

                builderCompat.setColorized(true);

                // While loading, the transport actions get null intents so taps do nothing, and
                // the middle action shows the pause icon.
                builderCompat.addAction(
                    R.drawable.ic_skip_previous_black, "",
                    playbackService.isLoading() ? null : prevIntent);
                builderCompat.addAction(
                    playbackService.isLoading() || playbackService.isPlaying() ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black, "",
                    playbackService.isLoading() ? null : playPauseIntent);
                builderCompat.addAction(
                    R.drawable.ic_skip_next_black, "",
                    playbackService.isLoading() ? null : nextIntent);
                builderCompat.addAction(
                    R.drawable.ic_close_black, "",
                    closeIntent);
                // The compact view shows actions 1, 2 and 3 in the order they were added:
                // play/pause, next and close, leaving out previous.
                if (playbackService.mediaSession != null) {
                    androidx.media.app.NotificationCompat.MediaStyle compactStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                    compactStyle.setMediaSession(playbackService.mediaSession.getSessionToken());
                    compactStyle.setShowActionsInCompactView(1, 2, 3);
                    builderCompat.setStyle(compactStyle);
                }
            }

            // Id 22 is reused on every call, so each refresh replaces the same foreground
            // notification.
            playbackService.startForeground(22, builderCompat.build());

            // Registered only once. tearDown and onDestroy unregister it and set the field back to
            // null.
            if (playbackService.notificationReceiver == null) {
                playbackService.notificationReceiver = new ControlReceiver();
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("_-ps");
                intentFilter.addAction("_-cl");
                intentFilter.addAction("_-pr");
                intentFilter.addAction("_-cn");
                playbackService.registerReceiver(playbackService.notificationReceiver, intentFilter);
            }
        }
    }

    /**
     * On API 28 this returns the handler's counter. Elsewhere it returns 0 while loading and the
     * player's position otherwise. It returns -1 when the player call throws, for example on a
     * null player; handler messages 2 and 123 skip their work when the value is negative.
     */
    public int getPosition() {
        int currentPosition = Build.VERSION.SDK_INT == 28 ?
            this.seekPosition : -1;
        try {
            if (Build.VERSION.SDK_INT != 28) {
                currentPosition = this.isLoading() ? 0 : this.mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPosition;
    }

    public int getDuration() {
        // Reports 0 while a track is being prepared, which keeps the handler's progress
        // calculation at 0.
        return this.isLoading() ? 0 : duration;
    }

    public boolean isLoading() {
        return this.loadingTrackId != 0L;
    }

    /**
     * From API 28 the playing flag is trusted. Below that the player is asked, giving false when
     * there is no player or the call throws.
     */
    public boolean isPlaying() {
        if (Build.VERSION.SDK_INT >= 28) {
            return this.playing;
        }
        boolean playerPlaying = false;
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            try {
                playerPlaying = player.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playerPlaying;
    }

    /**
     * Worker for local tracks: the source is the track's display name, and preparation failures
     * are classified by probing the file's codec.
     */
    public class LocalPlaybackThread extends PlaybackThread {

        private LocalPlaybackThread(final MediaTrack track) {
            super(track);
        }

        public @Override void onPlaybackError(final Exception e) {
            // After cancellation the failure is dropped, leaving errorCode and errorMessage
            // untouched.
            if (this.cancelled) { return; }

            String exceptionMessage = e.getMessage();
            this.log.append(" 9  ").append(e.getClass().getSimpleName()).append(" :: ").append(exceptionMessage).append("   ");

            // The simple-name comparison matches IOException itself but not its subclasses. Any
            // other failure keeps errorCode -1 and a null message, so handler case 28 shows the
            // unknown-error toast and sends event 10.
            if (e.getClass().getSimpleName().equals("IOException") && exceptionMessage != null
                && exceptionMessage.contains("Prepare failed") && exceptionMessage.contains("status=0x1")) {
                String path = TrackLoader.getPathFromUri(Uri.parse(PlaybackService.this.currentTrack.getDisplayName()));
                if (path != null) {
                    String codec = new MusicFileInfoNative().getFileCodec(path).message;
                    this.log.append("codec: ").append(codec).append(" ");

                    // A codec probe reporting Stream not found gives error 11 with the
                    // not_audio_file text. Any other probe result gives 12 with the
                    // unsupported-format text.
                    if (codec.contains("Stream not found")) {
                        this.errorCode = 11;
                        this.errorMessage = PlaybackService.this.getString(R.string.not_audio_file);
                    } else {
                        this.errorCode = 12;
                        this.errorMessage = PlaybackService.this.getString(R.string.not_supported_audio_format);
                    }
                }
            }
        }

        public @Override String getErrorMessage() {
            return this.errorMessage;
        }

        public @Override String getSourceUri() {
            return this.track.getDisplayName();
        }

        public @Override String getLogTag() {
            return "LT: ";
        }
    }

    /**
     * Installs a new queue. onCreate calls it with the library's tracks and no current entity.
     */
    public abstract void setQueue(final EntityList<? extends MediaTrack> queue, final MediaEntity currentEntity);

    /**
     * Base worker that prepares one track. Its cancelled and prepareFinished fields are also
     * written by the service's onError, and prepareFinished is read and written under the thread's
     * own monitor.
     */
    public abstract class PlaybackThread extends Thread {
        /**
         * Stays -1 unless a load or preparation failure sets 9, 11 or 12; handler case 28 maps
         * these to listener events.
         */
        public int errorCode = -1;
        public boolean shouldLog = true; // No need to log some events
        public boolean cancelled = false;
        public MediaTrack track;
        public String errorMessage;
        public StringBuilder log;
        /**
         * Guarded by this thread's monitor. Both onPrepared and onError set it and notify, which
         * releases run's wait loop.
         */
        public boolean prepareFinished = false;

        public PlaybackThread(final MediaTrack taskTrack) {
            this.track = taskTrack;
            this.errorMessage = null;
            this.log = new StringBuilder();
            // An uncaught failure clears loadingTrackId, so the service no longer reports itself
            // as loading once the worker dies.
            setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public @Override void uncaughtException(final Thread thread, final Throwable throwable) {
                    throwable.printStackTrace();
                    PlaybackService.this.loadingTrackId = 0L;
                }
            });
        }

        // Sets the data source of the player, falling back to the real file path when the URI is rejected
        public boolean loadSource(String playbackSource) {
            this.log.append(playbackSource).append(" ");
            try {
                // Strings with either prefix go to the path overload. Everything else is parsed as
                // a Uri and resolved with the application context.
                // The local prefix is a hidden text; while it is absent (null) nothing matches it.
                String localUriPrefix = LocalizedStrings.getInstance().localUriPrefix;
                if ((localUriPrefix == null || !playbackSource.startsWith(localUriPrefix)) &&
                    !playbackSource.startsWith(AppConstants.getInstance().fileUriPrefix))
                {
                    log.append("5.2.1 ");
                    PlaybackService.this.mediaPlayer.setDataSource(PlaybackService.this.app, Uri.parse(playbackSource));
                    log.append("5.2.2 ");
                } else {
                    log.append("5.1.1 ");
                    PlaybackService.this.mediaPlayer.setDataSource(playbackSource);
                    log.append("5.1.2 ");
                }
            } catch (Exception e) {
                String exceptionMessage = e.getMessage();

                log.append("5.3 ");
                if (!e.getClass().getSimpleName().equals("IOException") || exceptionMessage == null
                    || !exceptionMessage.contains("setDataSource failed")) {
                    this.errorCode = 9;
                    this.errorMessage = LocalizedStrings.getInstance().text58;
                    String realPath = TrackLoader.getPathFromUri(Uri.parse(playbackSource));
                    // The path is logged as null, or as the path followed by whether that file
                    // exists.
                    log.append("5.3.100  ").append("Corrupted file").append("   ")
                        .append(e.getMessage()).append("   ")
                        .append(e.getClass().getSimpleName()).append("  ")
                        .append("path ").append(realPath == null ? "null" : realPath + "/" + new File(realPath).exists())
                        .append(" ");
                    return false;
                }

                log.append("5.4 ");
                String realPath = TrackLoader.getPathFromUri(Uri.parse(playbackSource));
                if (realPath == null || !new File(realPath).exists()) {
                    this.errorCode = 9;
                    this.errorMessage = LocalizedStrings.getInstance().text58;
                    // A missing file is not sent in the failure report, because run checks
                    // shouldLog before reporting.
                    this.shouldLog = false;
                    log.append("5.4.100  ").append("Corrupted file").append("   ")
                        .append(e.getMessage()).append("   ")
                        .append(e.getClass().getSimpleName()).append("  ");
                    return false;
                }

                log.append("5.5 ");
                if (!exceptionMessage.contains("status=0x80000000")) {
                    this.errorCode = 9;
                    this.errorMessage = LocalizedStrings.getInstance().text58;
                    log.append("5.5.100  ").append("Corrupted file").append("   ")
                        .append(e.getMessage()).append("   ")
                        .append(e.getClass().getSimpleName()).append("  ")
                        .append("path ").append(realPath).append(" ");
                    return false;
                }

                try {
                    log.append("5.6 ");
                    // reset returns the player to the idle state, which another setDataSource call
                    // needs after the failed one.
                    PlaybackService.this.mediaPlayer.reset();
                    PlaybackService.this.mediaPlayer.setDataSource(realPath);
                } catch (Exception eImmediate) {
                    log.append("5.7 ");
                    try {
                        File realFile = new File(realPath);
                        FileInputStream inputStream = new FileInputStream(realFile);

                        // The player may be given a file descriptor and the stream closed as soon
                        // as setDataSource returns, which the finally block does even when the
                        // call fails.
                        try {
                            PlaybackService.this.mediaPlayer.reset();
                            PlaybackService.this.mediaPlayer.setDataSource(inputStream.getFD());
                        } finally {
                            inputStream.close();
                        }
                        log.append("5.8 ");
                    } catch (Exception eFileFD) {
                        this.errorCode = 9;
                        this.errorMessage = LocalizedStrings.getInstance().text58;
                        log.append("5.7.100  ").append("Corrupted file").append("   ")
                            .append(eImmediate.getMessage()).append("   ")
                            .append(eImmediate.getClass().getSimpleName()).append("  ")
                            .append("path ").append(realPath).append("/")
                            .append(new MusicFileInfoNative().getFileCodec(realPath).message).append(" ");
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public void run() {
            // Every step appends a marker to the log, so a failure report shows how far loading
            // got.
            this.log.append(getLogTag());
            RemoteReporter reporter = new RemoteReporter();
            boolean prepared = false;
            boolean trackChanged = false;

            try {
                // The flag is cleared before loading, so isPlaying on API 28 reports false until
                // onPrepared starts the player.
                PlaybackService.this.playing = false;
                this.log.append("1 ");

                // Identity and cancellation are checked again before each costly step. startTrack
                // may replace currentTrack or cancel this worker at any moment.
                if (this.track != null && this.track == PlaybackService.this.currentTrack && !this.cancelled) {
                    String sourceUri = this.getSourceUri();
                    this.log.append("2 ").append(sourceUri).append(" ");
                    if (sourceUri != null && !this.cancelled) {
                        this.log.append("3 ");
                        if (this.track == PlaybackService.this.currentTrack && !this.cancelled) {
                            this.log.append("4 ");

                            // An existing player is reset and reused. The first track creates one
                            // through initPlayer, which also sets up focus and the session.
                            if (PlaybackService.this.mediaPlayer != null) {
                                PlaybackService.this.mediaPlayer.reset();
                            } else {
                                PlaybackService.this.initPlayer();
                            }

                            this.log.append("5 ");
                            if (this.loadSource(sourceUri) && !this.cancelled) {
                                this.log.append("6 ");
                                if (!this.cancelled) {
                                    // The listener records this thread's name. Playback starts
                                    // only if this thread is still the service's worker and is not
                                    // cancelled, but waiters are always released so a stale thread
                                    // never blocks.
                                    PlaybackService.this.mediaPlayer.setOnPreparedListener(new NamedPreparedListener(this.getName()) {
                                        public @Override void onPrepared(final MediaPlayer mediaPlayer) {
                                            if (PlaybackService.this.playbackThread != null) {
                                                PlaybackThread.this.log.append("7 ");
                                                if (this.threadName.equals(PlaybackService.this.playbackThread.getName()) && !PlaybackThread.this.cancelled) {
                                                    PlaybackThread.this.log.append("7.1 ");
                                                    PlaybackService.this.mediaPlayer.start();
                                                    PlaybackService.this.lastPlayStart = System.currentTimeMillis();
                                                    PlaybackThread.this.log.append("7.2 ");
                                                    PlaybackService.this.playing = true;
                                                }
                                            }

                                            synchronized (PlaybackThread.this) {
                                                PlaybackThread.this.prepareFinished = true;
                                                PlaybackThread.this.notify();
                                            }
                                        }
                                    });
                                    // prepareAsync returns at once. The thread then waits on
                                    // itself until onPrepared or onError notifies it, so on
                                    // success the code after this block sees a prepared player
                                    // and its duration.
                                    PlaybackService.this.mediaPlayer.prepareAsync();
                                    synchronized (this) {
                                        while (!this.prepareFinished) {
                                            this.wait();
                                        }
                                    }
                                    // Set by onError while waiting. Returning here still runs the
                                    // finally block.
                                    if (this.cancelled) { return; }
                                }
                                this.log.append("8 ");
                                // Success suppresses the failure report for the rest of this run.
                                shouldLog = false;
                                prepared = true;

                                PlaybackService.this.duration = PlaybackService.this.mediaPlayer.getDuration();
                                // Copies the prepared duration onto the track so later metadata
                                // updates show the real length.
                                this.track.durationMs = PlaybackService.this.duration;
                                PlaybackService.this.loadingTrackId = 0L;
                            } else {
                                this.log.append("5.100 ");
                            }
                        } else {
                            // The track was replaced between checks, so the finally block neither
                            // reports nor sends an error for it.
                            trackChanged = true;
                        }
                    } else if (!this.cancelled) {
                        // A null source URI is reported, and a default message is kept for the
                        // error toast.
                        reporter.report(3, " message : " + this.errorMessage);
                        this.errorMessage = this.errorMessage == null ? "NULL DIRECT URI" : this.errorMessage;
                    }
                }
            } catch (Exception e) {
                this.onPlaybackError(e);
            } finally {
                // Runs only when this worker's track has the same id as the current track. In that
                // case it clears loading and redraws art and notification. Success posts 29, which
                // sends event 1 to the listeners.
                if (this.track != null && this.track.id == PlaybackService.this.currentTrack.id) {
                    PlaybackService.this.loadingTrackId = 0L;
                    PlaybackService.this.loadAlbumArt(false, null);
                    PlaybackService.this.requestArt(false);
                    if (prepared) {
                        PlaybackService.this.handler.obtainMessage(29).sendToTarget();
                    } else if (!trackChanged) {
                        // A cancelled load sends event 10 from the main thread. Any other failure
                        // sends the log report when shouldLog allows it, then message 28, which
                        // shows a toast and tears the service down.
                        PlaybackService.this.resumePosition = this.track.id;
                        if (this.cancelled) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public @Override void run() {
                                    PlaybackService.this.notifyStateListeners(10);
                                }
                            });
                        } else {
                            if (this.shouldLog) {
                                reporter.report(81, this.log.toString());
                            }

                            Message message = Message.obtain();
                            message.what = 28;
                            message.arg1 = errorCode;
                            message.obj = this.getErrorMessage();
                            PlaybackService.this.handler.sendMessage(message);
                        }
                    }
                }
            }
        }

        /**
         * Empty here, so cancelPlayback and onError change nothing through it unless a subclass
         * overrides it.
         */
        public void cancel() {}

        public abstract void onPlaybackError(final Exception e);

        public abstract String getLogTag();

        public abstract String getErrorMessage();

        public abstract String getSourceUri();
    }

    @SuppressWarnings("deprecation")
    public void initPlayer() {
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setWakeMode(RingtoneApplication.instance, PowerManager.PARTIAL_WAKE_LOCK);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            if (Build.VERSION.SDK_INT > 20) {
                this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            } else {
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        }
        // A null audioManager means focus and media-button setup have not been done yet.
        // releasePlayer clears it, so the next call repeats the whole setup.
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (this.mediaButtonReceiver == null) {
                this.mediaButtonReceiver = new MediaButtonReceiver();
                final IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_BUTTON);
                this.registerReceiver(this.mediaButtonReceiver, filter);
            }
            if (this.mediaButtonComponent == null) {
                this.mediaButtonComponent = new ComponentName(this, MediaButtonReceiver.class);
            }
            final Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(this.mediaButtonComponent);
            final PendingIntent pendingMediaButtonIntent =
                PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

            // Below API 21 media keys reach a registered RemoteControlClient that advertises the
            // previous, play, pause, stop and next keys.
            if (Build.VERSION.SDK_INT < 21) {
                this.audioManager.registerMediaButtonEventReceiver(this.mediaButtonComponent);
                this.remoteControlClient = new RemoteControlClient(pendingMediaButtonIntent);
                this.audioManager.registerRemoteControlClient(this.remoteControlClient);
                this.remoteControlClient.setTransportControlFlags
                    (RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            } else {
                // The session is created on the main looper through a post. mediaSession therefore
                // stays null until that runs, and updateMediaMetadata checks for null.
                // currentTrack must already be set when the runnable runs.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public @Override void run() {
                        PlaybackService.this.mediaSession =
                            new MediaSessionCompat(PlaybackService.this, PlaybackService.this.getClass().getSimpleName(),
                                PlaybackService.this.mediaButtonComponent, null);
                        ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
                        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, 0L, 0.0F, SystemClock.elapsedRealtime()).setActions(567L).build();
                        PlaybackService.this.mediaSession.setPlaybackState(playbackState);
                        PlaybackService.this.mediaSession.setCallback(PlaybackService.this.mediaSessionCallback);
                        PlaybackService.this.mediaSession.setMediaButtonReceiver(pendingMediaButtonIntent);
                        MediaSessionCompat session = PlaybackService.this.mediaSession;
                        session.setActive(true);
                        MediaMetadataCompat.Builder builderCompat = new MediaMetadataCompat.Builder();
                        builderCompat.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, PlaybackService.this.currentTrack.artist);
                        builderCompat.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, PlaybackService.this.currentTrack.sourceId);
                        builderCompat.putString(MediaMetadataCompat.METADATA_KEY_TITLE, PlaybackService.this.currentTrack.title);
                        builderCompat.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlaybackService.this.currentTrack.durationMs);
                        WeakReference<Bitmap> artworkCacheRef =
                            PlaybackService.this.currentTrack.artworkCache;
                        if (artworkCacheRef != null) {
                            Bitmap artwork = artworkCacheRef.get();
                            if (artwork != null) {
                                builderCompat.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
                            }
                        }
                        if (PlaybackService.this.mediaSession != null) {
                            PlaybackService.this.mediaSession.setMetadata(builderCompat.build());
                        }
                        final IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
                        // Each screen on or off event sends the current metadata to the session
                        // again, with the cached artwork if it is still alive.
                        PlaybackService.this.screenReceiver = new BroadcastReceiver() {
                            public @Override void onReceive(final Context context, final Intent intent) {
                                if (PlaybackService.this.currentTrack != null) {
                                    MediaMetadataCompat.Builder builderCompat = new MediaMetadataCompat.Builder();
                                    builderCompat.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, PlaybackService.this.currentTrack.artist);
                                    builderCompat.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, PlaybackService.this.currentTrack.sourceId);
                                    builderCompat.putString(MediaMetadataCompat.METADATA_KEY_TITLE, PlaybackService.this.currentTrack.title);
                                    builderCompat.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, PlaybackService.this.currentTrack.durationMs);
                                    WeakReference<Bitmap> artworkCacheRef =
                                        PlaybackService.this.currentTrack.artworkCache;
                                    if (artworkCacheRef != null) {
                                        Bitmap artwork = artworkCacheRef.get();
                                        if (artwork != null) {
                                            builderCompat.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork);
                                        }
                                    }
                                    if (PlaybackService.this.mediaSession != null) {
                                        PlaybackService.this.mediaSession.setMetadata(builderCompat.build());
                                    }
                                }
                            }
                        };
                        PlaybackService.this.registerReceiver(PlaybackService.this.screenReceiver, screenFilter);
                    }
                });
            }
        }
    }

    public abstract boolean skipToNext();

    public abstract boolean skipToPrevious();

    /**
     * Clears the playing flag, releases the media buttons or the session, and abandons audio
     * focus. The player field is set to null at once, so callers see no player while the
     * low-priority thread finishes the release.
     */
    public void releasePlayer(final int notificationMask) {
        this.playing = false;
        if (Build.VERSION.SDK_INT < 21) {
            if (this.audioManager != null) {
                this.audioManager.unregisterMediaButtonEventReceiver(this.mediaButtonComponent);
            }
        } else if (this.mediaSession != null) {
            this.mediaSession.release();
            this.mediaSession = null;
        }

        if (this.audioManager != null) {
            this.audioManager.abandonAudioFocus(this);
            this.audioManager = null;
        }

        final MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            // The player is released on a separate low priority thread
            this.mediaPlayer = null;
            Runnable mediaPlayerTearDown = new Runnable() {
                public @Override void run() {
                    try { if (player != null) { player.release(); } } catch (Exception ignored) {}
                }
            };
            Thread releasePlayerThread = new Thread(mediaPlayerTearDown);
            releasePlayerThread.setName("MP release thread");
            releasePlayerThread.setPriority(Thread.MIN_PRIORITY);
            releasePlayerThread.start();
        }
        if (this.screenReceiver != null) {
            try {
                unregisterReceiver(this.screenReceiver);
                this.screenReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing only drops the weak link from the track; the bitmap itself is not recycled
        // here.
        if (this.currentTrack != null && this.currentTrack.artworkCache != null && this.currentTrack.artworkCache.get() != null) {
            this.currentTrack.artworkCache.clear();
        }
    }

    public void startTrack(MediaTrack mediaTrackToPlay) {
        // While a track is loading, a new start is refused with a toast. The one exception is a
        // current track of the special type with a new track of type 3.
        if (this.isLoading() && (!EntityManager.getInstance().isSpecialType(this.currentTrack) || mediaTrackToPlay.type != 3)) {
            Toast.makeText(this, LocalizedStrings.getInstance().text57, Toast.LENGTH_LONG).show();
            return;
        }
        this.seekPosition = 0;
        this.resumePosition = 0L;
        // A playing player is stopped first. If stop throws, the player is released and no new
        // track is started.
        if (this.isPlaying()) {
            boolean stopFailed;
            try {
                this.mediaPlayer.stop();
                stopFailed = false;
            } catch (Exception e) {
                e.printStackTrace();
                this.releasePlayer(12);
                stopFailed = true;
            }
            this.notifyStateListeners(3);
            if (stopFailed) {
                return;
            }
        }
        // With no track given, the library's first track is used, and an empty result starts
        // nothing.
        if (mediaTrackToPlay == null) {
            EntityList<MediaTrack> tracks = this.app.library.loadTracks(mediaTrackToPlay, null);
            if (tracks.size() == 0) {
                return;
            }
            mediaTrackToPlay = tracks.get(0);
        }
        MediaTrack previousTrack = this.currentTrack;
        if (previousTrack != null) {
            WeakReference<Bitmap> artworkCacheRef = previousTrack.artworkCache;
            if (artworkCacheRef != null) {
                artworkCacheRef.clear();
            }
        }
        // The old worker is cancelled before currentTrack and loadingTrackId change, so the new
        // worker's identity check sees the new track.
        this.cancelPlayback();
        this.currentTrack = mediaTrackToPlay;
        this.loadingTrackId = mediaTrackToPlay.id;
        this.notifyStateListeners(6);
        this.loadAlbumArt(true, null);
        this.requestArt(true);
        this.updateMediaMetadata(0, null);
        MusicService musicService = (MusicService) this;
        PlaybackThread thread;
        // Type 5 tracks are prepared by MusicService's TrackPlayer thread and all others by
        // LocalPlaybackThread.
        if (mediaTrackToPlay.type == 5) {
            thread = musicService.new TrackPlayer(mediaTrackToPlay);
        } else {
            thread = musicService.new LocalPlaybackThread(mediaTrackToPlay);
        }
        this.playbackThread = thread;
        thread.start();
    }

    public void cancelPlayback() {
        if (this.playbackThread != null) {
            this.playbackThread.cancel();
        }
    }

    /**
     * Remembers the name of the worker that installed it, so onPrepared can tell whether that
     * worker is still current.
     */
    public abstract class NamedPreparedListener implements MediaPlayer.OnPreparedListener {
        public String threadName;

        public NamedPreparedListener(final String playbackThreadName) {
            this.threadName = playbackThreadName;
        }
    }

    /**
     * Refused with a toast while loading. If the player throws, pending redraws are dropped, the
     * player is rebuilt through releasePlayer and initPlayer, and listeners get event 3.
     */
    public void pausePlayback() {
        if (this.isLoading()) {
            Toast.makeText(PlaybackService.this, LocalizedStrings.getInstance().text57, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (this.isPlaying()) {
                this.mediaPlayer.pause();
                this.playing = false;
                this.requestArt(false);
                this.updateMediaMetadata(1, null);
                this.loadAlbumArt(false, null);
                this.notifyStateListeners(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.removeMessages(123);

            this.releasePlayer(4);
            this.initPlayer();

            this.notifyStateListeners(3);
        }
    }

    /**
     * There is no loading check here. Starting the player also restarts the per-second
     * notification loop through message 123, and a failure recovers the same way as pausePlayback.
     */
    public void resumePlayback() {
        try {
            this.mediaPlayer.start();
            this.playing = true;
            this.requestArt(false);
            this.updateMediaMetadata(0, null);
            this.loadAlbumArt(false, null);
            this.handler.sendEmptyMessage(123);
            this.notifyStateListeners(2);
        } catch (Exception e) {
            e.printStackTrace();
            this.handler.removeMessages(123);

            this.releasePlayer(3);
            this.initPlayer();

            this.notifyStateListeners(3);
        }
    }

    // Unregisters the receivers, leaves the foreground and releases the player
    public void tearDown() {
        PlaybackReceiver receiver = this.sleepTimerReceiver;
        if (receiver != null) {
            try {
                this.app.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.sleepTimerReceiver = null;
        }
        this.playing = false;
        // Removing every message also stops the 2334 and 2567 loops, not just the notification
        // refresh.
        this.handler.removeMessages(123);
        this.handler.removeCallbacksAndMessages(null);
        // Passing true also removes the foreground notification.
        stopForeground(true);
        this.releasePlayer(2);
        this.notifyStateListeners(7);

        if (this.notificationReceiver != null) {
            this.unregisterReceiver(this.notificationReceiver);
            this.notificationReceiver = null;
        }

        if (this.mediaButtonReceiver != null) {
            this.unregisterReceiver(this.mediaButtonReceiver);
            this.mediaButtonReceiver = null;
        }

        if (this.screenReceiver != null) {
            this.unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }
    }

    /**
     * Called with true when a track starts loading, and with false, plus the loaded bitmap when
     * there is one, afterwards.
     */
    public abstract void loadAlbumArt(final boolean defferedClear, final Bitmap bitmap);

    /**
     * Built with the callback only, so it uses the looper of the thread that creates the service,
     * which is the main thread. The worker threads therefore hand their results to the main thread
     * through this handler.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        public @Override boolean handleMessage(final Message message) {
            int logicalProgress;
            int currentDuration = PlaybackService.this.getPosition();
            int musicDuration = PlaybackService.this.getDuration();
            if (musicDuration > 0) {
                // Per-mille progress, computed in long arithmetic: 3,000,000 ms times 1000 would
                // overflow an int. For example, 45,000 ms into 180,000 ms gives 250.
                logicalProgress = (int) (currentDuration * 1000L / musicDuration);
            } else {
                logicalProgress = 0;
            }

            switch (message.what) {
                case 2: { // Artwork loaded
                    // A negative position means the player could not be read, and then the artwork
                    // is not applied. Below API 26 this also starts the one-second redraw loop.
                    if (currentDuration >= 0) {
                        Bitmap img = message.obj == null ? null : (Bitmap) message.obj;
                        PlaybackService.this.updateMediaMetadata(-1, img);
                        PlaybackService.showNotification(PlaybackService.this, img, logicalProgress);
                        PlaybackService.this.loadAlbumArt(false, img);
                        if (Build.VERSION.SDK_INT < 26) {
                            Message messageProgress = PlaybackService.this.handler.obtainMessage(123);
                            PlaybackService.this.handler.sendMessageDelayed(messageProgress, 1000L);
                        }
                    }
                    break;
                }

                case 123: { // Notification progress update
                    if (Build.VERSION.SDK_INT < 26) {
                        if (currentDuration >= 0) {
                            PlaybackService.showNotification(PlaybackService.this, null, logicalProgress);
                            // Below API 26, queued duplicates are removed before rescheduling, and
                            // the loop stops while paused. From 26 the notification is drawn with
                            // 0 progress, and above 28 the session position is pushed and the 2567
                            // loop started.
                            PlaybackService.this.handler.removeMessages(123);
                            if (PlaybackService.this.isPlaying()) {
                                Message nextMessage = PlaybackService.this.handler.obtainMessage(123);
                                PlaybackService.this.handler.sendMessageDelayed(nextMessage, 1000L);
                            }
                        }
                    } else {
                        PlaybackService.showNotification(PlaybackService.this, null, 0);
                        if (Build.VERSION.SDK_INT > 28) {
                            MediaSessionCompat session = PlaybackService.this.mediaSession;
                            if (session != null) {
                                ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
                                PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(PlaybackService.this.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, currentDuration, 0.0F, SystemClock.elapsedRealtime()).setActions(567L).build();
                                session.setPlaybackState(playbackState);
                            }
                            Message messageProgress = PlaybackService.this.handler.obtainMessage(2567);
                            PlaybackService.this.handler.sendMessageDelayed(messageProgress, 1000L);
                        }
                    }
                    break;
                }

                // Pauses, then unregisters receivers, leaves the foreground and releases the
                // player.
                case 125: { // Pause and shut the service down
                    MusicService musicService = (MusicService) PlaybackService.this;
                    musicService.pausePlayback();
                    musicService.tearDown();
                    break;
                }

                case 2334: { // Position counter used on API 28
                    // While loading the counter is reset to 0. While playing it grows by 1000 and
                    // is capped at the duration, so a 3,500 ms track reads 3,500 after the fourth
                    // tick. While paused the counter stays put, but the loop still runs.
                    if (Build.VERSION.SDK_INT == 28) {
                        if (isLoading()) {
                            seekPosition = 0;
                        } else if (playing) {
                            seekPosition = seekPosition + 1000;
                            if (seekPosition >= musicDuration) {
                                seekPosition = musicDuration;
                            }
                        }
                        PlaybackService.this.handler.sendEmptyMessageDelayed(2334, 1000L);
                    }
                    break;
                }

                // Sends the position to the session and schedules itself again every second until
                // the handler's messages are cleared.
                case 2567: { // Media session position update
                    MediaSessionCompat session = PlaybackService.this.mediaSession;
                    if (session != null) {
                        ArrayList<PlaybackStateCompat.CustomAction> customActions = new ArrayList<>();
                        PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder().setState(PlaybackService.this.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, currentDuration, 0.0F, SystemClock.elapsedRealtime()).setActions(567L).build();
                        session.setPlaybackState(playbackState);
                    }
                    Message messageProgress = PlaybackService.this.handler.obtainMessage(2567);
                    PlaybackService.this.handler.sendMessageDelayed(messageProgress, 1000L);
                    break;
                }

                case 28: { // Playback error
                    // A null message shows the generic error toast and sends event 10. For text,
                    // arg1 values 9, 11 and 12 become the same events and any other value becomes
                    // 10. Every case then tears the service down.
                    Object errorText = message.obj;
                    if (errorText == null) {
                        Toast.makeText(PlaybackService.this,
                            PlaybackService.this.app.getResources().getString(R.string.dialog_msg_unknown_error),
                            Toast.LENGTH_LONG).show();
                        PlaybackService.this.notifyStateListeners(10);
                    } else if (errorText instanceof String) {
                        if (message.arg1 == 9) {
                            PlaybackService.this.notifyStateListeners(9);
                        } else if (message.arg1 == 11) {
                            PlaybackService.this.notifyStateListeners(11);
                        } else if (message.arg1 == 12) {
                            PlaybackService.this.notifyStateListeners(12);
                        } else {
                            PlaybackService.this.notifyStateListeners(10);
                        }
                        Toast.makeText(PlaybackService.this, (String) errorText, Toast.LENGTH_LONG).show();
                    }
                    PlaybackService.this.tearDown();
                    break;
                }

                // Posted by a worker after a successful preparation.
                case 29: { // Playback started
                    PlaybackService.this.notifyStateListeners(1);
                    break;
                }
            }
            // Returning false lets the handler run its own handleMessage as well.
            return false;
        }
    });

    /**
     * Only media button events are handled. The onPlay and onPause transport callbacks below are
     * empty, so those session commands do nothing.
     */
    public final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @SuppressWarnings("deprecation")
        public @Override boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            final String intentAction = mediaButtonIntent.getAction();

            StringBuilder log = new StringBuilder()
                .append(PlaybackService.this.tag).append("  ")
                .append(mediaButtonIntent).append("  ");

            Bundle extras = mediaButtonIntent.getExtras();
            if (extras != null) {
                Set<String> keySet = extras.keySet();
                for (String key : keySet) {
                    Object value = extras.get(key);
                    log.append(String.format("%s %s (%s)", key,
                        value != null ? value.toString() : "null",
                        value != null ? value.getClass().getName() : "null"));
                }
            }
            MediaTrack currentTrack = PlaybackService.this.currentTrack;
            String trackDisplayName = currentTrack != null ? currentTrack.title : null;

            // Buttons are ignored while a track is loading, and every path returns true to mark
            // the event consumed.
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && !isLoading()) {
                KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return true;
                }
                final int keyCode = event.getKeyCode();
                final int keyAction = event.getAction();
                // React once per key press, on the first non-repeated event that is not a key down
                if (event.getRepeatCount() == 0 && keyAction != KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            PlaybackService.this.pausePlayback();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            // Next and previous are ignored for smart playlists.
                            if (PlaybackService.this.currentTrack != null && !EntityManager.getInstance().isSmartPlaylist(PlaybackService.this.currentTrack)) {
                                PlaybackService.this.skipToNext();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (PlaybackService.this.currentTrack != null && !EntityManager.getInstance().isSmartPlaylist(PlaybackService.this.currentTrack)) {
                                PlaybackService.this.skipToPrevious();
                            }
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if (PlaybackService.this.isPlaying()) {
                                PlaybackService.this.pausePlayback();
                            } else {
                                // Resumes only when the position lies strictly between 0 and the
                                // duration. At 0, or at the end, which the API 28 counter reaches
                                // once capped, the current track starts again from the beginning.
                                if (PlaybackService.this.getPosition() > 0 && PlaybackService.this.getPosition() < PlaybackService.this.getDuration()) {
                                    PlaybackService.this.resumePlayback();
                                } else {
                                    PlaybackService.this.startTrack(PlaybackService.this.currentTrack);
                                }
                            }
                            break;
                    }
                }
            }
            return true;
        }

        @Override
        public void onPlay() {

        }

        @Override
        public void onPause() {

        }
    };

    /**
     * Set only when focus is lost while playing, and cleared on the next focus gain.
     */
    public boolean resumeOnFocusGain = false;

    /**
     * Releases the player, session and focus if the object is collected without a prior release.
     */
    public @Override void finalize() throws Throwable {
        this.releasePlayer(1);
        super.finalize();
    }
}
