/*
 * Application base that, on creation, publishes itself as the global RingtoneApplication instance
 * and applies the theme. It also decides whether ads are disabled and owns the binding to
 * MusicService. Subclasses supply the player setup and the PlaybackController; setLibrary stores
 * the library, runs initPlayer and then binds when storage permission allows. PlaybackController
 * wraps the bound service. Most of its methods first call ensureBound, which starts a bind and
 * returns false while no service is connected. In that case they do nothing or return a default,
 * except play, which stores the track and plays it once the connection arrives.
 */
package app.player;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;

import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.MusicService;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import app.playback.ui.LoadingProgressDialog;
import app.playback.ui.PlayerControllerView;
import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.dialog.TrackLoader;
import media.receiver.TrackActionListener;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.settings.AppSettings;
import app.settings.ThemeConfig;
import app.settings.ThemeSettings;
import net.galriren.RemoteReporter;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

public abstract class BaseApplication extends androidx.multidex.MultiDexApplication {

    private final String TAG = this.getClass().getSimpleName();
    public MediaEntity openedEntity;
    public ThemeConfig themeConfig;
    public NeedPermissionActivity activity;
    public PlayerControllerView playbackSession;
    public long startTime;
    public LibrarySyncer library;
    public MediaEntity pendingEntity;
    /**
     * Null until PlaybackController.addListener creates the set; adding the same listener twice
     * keeps one entry.
     */
    public HashSet<TrackActionListener> listeners = null;
    public LoadingProgressDialog scanDialog;
    /**
     * Once isAdsDisabled has set adsDisabled to true it returns true without further checks; ready
     * becomes true once setAdsDisabled has been called.
     */
    public boolean adsDisabled = false, ready = false;
    /**
     * The value -1 means the marker-file check has not completed; afterwards it holds 1 if the
     * file existed and 0 if it did not.
     */
    public int adsState = -1;

    public abstract PlaybackController createPlaybackController();

    public abstract void initPlayer();

    /**
     * Each call creates a new controller through createPlaybackController and binds its
     * connection, so the service is delivered to that new controller.
     */
    public final void bindPlayback() {
        PlaybackController.bindService(createPlaybackController());
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }
    public abstract int getThemeResId();

    /**
     * The instance is published first so that code run later in this method can reach
     * RingtoneApplication.instance; the cast throws unless the concrete application is a
     * RingtoneApplication.
     */
    public void onCreate() {
        super.onCreate();
        RingtoneApplication.instance = (RingtoneApplication) this;
        StringDecryptor.getInstance().register(this);
        this.themeConfig = ThemeSettings.getInstance().getThemeConfig();
        setTheme(getThemeResId());
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Records the decision and marks ready, then tells the current activity to destroyAds if it is
     * an AudioListActivity. Passing false can still be overridden later by isAdsDisabled if the
     * marker file exists.
     */
    public void setAdsDisabled(boolean disabled, int code) {
        this.adsDisabled = disabled;
        this.ready = true;
        NeedPermissionActivity activity = getActivity();
        if (activity != null && (activity instanceof AudioListActivity)) {
            ((AudioListActivity) activity).destroyAds(this.adsDisabled);
        }
    }

    public NeedPermissionActivity getActivity() {
        return this.activity;
    }

    public boolean isScanning() {
        return this.scanDialog != null;
    }

    /**
     * Checks for ".noAdsSecretFile" in the "d_path" storage directory and caches the outcome in
     * adsState. Because adsState is set before the report, the report is sent only on the first
     * successful check. If the check throws, adsState stays -1 and the check is retried on the
     * next call.
     */
    public boolean isAdsDisabled() {
        if (this.adsDisabled) {
            return this.adsDisabled;
        }
        if (this.adsState < 0) {
            try {
                int state;
                if (new File(AppSettings.getInstance("ABSTRACT_APP").getStoragePath("d_path"), ".noAdsSecretFile").exists()) {
                    state = 1;
                } else {
                    state = 0;
                }
                this.adsState = state;
                if (this.adsState == 1) {
                    new RemoteReporter().report(103, "Z");
                    this.adsDisabled = true;
                }
            } catch (Exception unused) {
            }
        } else if (this.adsState == 1) {
            this.adsDisabled = true;
        }
        return this.adsDisabled;
    }

    public void setLibrary(LibrarySyncer ql) {
        this.library = ql;
        // initPlayer runs before any bind, so subclass setup is done before the connection
        // callback can fire.
        initPlayer();
        // From API 23 the service is bound only if the storage permission is already granted.
        // Below 23 it is granted at install, so binding is unconditional.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                bindPlayback();
            }
        } else {
            bindPlayback();
        }
    }

    /**
     * Only drops the reference to the controller view; playback itself is not stopped.
     */
    public void clearSession() {
        if (this.playbackSession != null) {
            this.playbackSession = null;
        }
    }

    /**
     * Context.getDrawable is used only above API 21, so API 21 and below take the Resources path.
     */
    public Drawable getThemeDrawable(int i) {
        if (Build.VERSION.SDK_INT > 21) {
            return super.getDrawable(i);
        }
        return getResources().getDrawable(i);
    }

    public abstract class PlaybackController {
        public MusicService service;
        /**
         * The track most recently requested through play while unbound replaces any earlier one;
         * it is played and cleared when the service connects.
         */
        public MediaTrack pendingSong = null;
        // 3 means no play mode change is pending
        public int pendingMode = 3;
        /**
         * On connect the service is taken from the LocalBinder, then any pending song and pending
         * mode are applied. On disconnect service becomes null, so the next controller call starts
         * a rebind.
         */
        public ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                PlaybackController.this.service = ((MusicService.LocalBinder) iBinder).service;
                if (PlaybackController.this.pendingSong != null) {
                    PlaybackController.this.play(PlaybackController.this.pendingSong);
                    PlaybackController.this.pendingSong = null;
                }
                if (PlaybackController.this.pendingMode != 3) {
                    PlaybackController.this.service.setPlayMode(PlaybackController.this.pendingMode);
                }
            }

            public void onServiceDisconnected(ComponentName componentName) {
                PlaybackController.this.service = null;
            }
        };

        public static void bindService(PlaybackController controller) {
            Application application = RingtoneApplication.instance;
            // The service is created if it is not running.
            application.bindService(new Intent(RingtoneApplication.instance, MusicService.class), controller.connection, Context.BIND_AUTO_CREATE);
        }

        /**
         * Acts as a play/pause toggle. If the service is playing, the same track id pauses and a
         * different id starts the new track. If it is not playing, a different id starts the
         * track. The same id starts over when the position is ≤ 0 or past the duration, and
         * resumes otherwise (e.g. paused at 30000 of 180000 ms). If reading the current track's id
         * throws, for instance with no current track, the track is simply started. When unbound,
         * the track is kept as pendingSong.
         */
        public void play(MediaTrack track) {
            if (ensureBound()) {
                long currentId;
                try {
                    currentId = this.service.currentTrack.id;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    this.service.startTrack(track);
                    return;
                }
                if (this.service.isPlaying()) {
                    if (track.id == currentId) {
                        this.service.pausePlayback();
                    } else {
                        this.service.startTrack(track);
                    }
                } else if (track.id != currentId) {
                    this.service.startTrack(track);
                } else if (this.service.getPosition() <= 0 || this.service.getPosition() > this.service.getDuration()) {
                    this.service.startTrack(track);
                } else {
                    this.service.resumePlayback();
                }
            } else {
                this.pendingSong = track;
            }
        }

        public long getPosition() {
            // Returns -1 when the service is not bound yet.
            return ensureBound() ? this.service.getPosition() : -1;
        }

        public MediaTrack getCurrentSong() {
            return ensureBound() ? this.service.currentTrack : null;
        }

        public boolean isPlaying() {
            return ensureBound() && this.service.isPlaying();
        }

        public boolean isLoading() {
            return ensureBound() && this.service.isLoading();
        }

        public void pauseIfPlaying() {
            if (ensureBound() && isPlaying()) {
                this.service.pausePlayback();
            }
        }

        public boolean skipToNext() {
            if (ensureBound()) {
                return this.service.skipToNext();
            }
            return false;
        }

        public boolean skipToPrevious() {
            if (ensureBound()) {
                return this.service.skipToPrevious();
            }
            return false;
        }

        /**
         * Goes through play, so calling it on the current track pauses or resumes it rather than
         * restarting it.
         */
        public void playCurrent() {
            if (ensureBound()) {
                play(this.service.currentTrack);
            }
        }

        /**
         * Reloads the tracks of the service's playbackSource and installs them as the queue.
         * currentTrack is then replaced by the reloaded entry with the same id, the old entry's
         * artwork cache is cleared and listeners are notified. The loop does not stop at a match,
         * so with duplicate ids the last match wins and the notification fires once per match.
         */
        public void refreshQueue() {
            if (ensureBound()) {
                MusicService musicService = this.service;
                EntityList reloaded = musicService.app.library.loadTracks(musicService.playbackSource, null);
                musicService.setQueue(reloaded, musicService.currentTrack);
                if (musicService.currentTrack != null) {
                    Iterator it = musicService.playlist.iterator();
                    while (it.hasNext()) {
                        MediaTrack next = (MediaTrack) it.next();
                        MediaTrack current = musicService.currentTrack;
                        if (current != null && next.id == current.id) {
                            if (musicService.currentTrack.artworkCache != null) {
                                musicService.currentTrack.artworkCache.clear();
                            }
                            musicService.currentTrack = next;
                            musicService.notifyStateListeners(8);
                        }
                    }
                }
            }
        }

        public abstract int getPlayMode();

        /**
         * Returns true only when the service is connected. Otherwise it starts a bind through
         * bindPlayback, which hands the connection to a newly created controller rather than to
         * this one. Every call made while unbound starts another bind.
         */
        public boolean ensureBound() {
            boolean bellBind = false;
            if (service == null) {
                bellBind = true;
            }
            if (bellBind) {
                BaseApplication.startBindingPlayback(BaseApplication.this);
            }
            return !bellBind;
        }

        /**
         * Pauses first if playing, then asks the service to tear down.
         */
        public void stopPlayback() {
            if (ensureBound()) {
                if (this.service.isPlaying()) {
                    this.service.pausePlayback();
                }
                this.service.tearDown();
            }
        }

        /**
         * Returns -1 when unbound, when the track is null or when there is no playlist; matching
         * uses the list's indexOf.
         */
        public int indexOf(MediaTrack track) {
            int index = -1;
            if (ensureBound()) {
                MusicService musicService = this.service;
                if (track != null && musicService.playlist != null) {
                    index = musicService.playlist.indexOf(track);
                }
            }
            return index;
        }

        /**
         * Returns the service's own playlist object, or null when unbound.
         */
        public EntityList<? extends MediaTrack> getQueue() {
            if (ensureBound()) {
                MusicService musicService = this.service;
                return musicService.playlist;
            }
            return null;
        }

        /**
         * Three cases apply. If base is null and a track is given, the track becomes the playback
         * source and its tracks are loaded when no list is passed. If base is null and no track is
         * given, a supplied list is installed as is, otherwise nothing changes. If base is given,
         * it becomes the source and the list is loaded directly, or through the cache slot when
         * useCache is set.
         */
        public void updateQueue(MediaEntity base, MediaTrack mediaTrack, EntityList entityList, boolean useCache) {
            if (ensureBound()) {
                MusicService service = this.service;
                if (base == null) {
                    if (mediaTrack != null) {
                        service.playbackSource = mediaTrack;
                        if (entityList == null) {
                            entityList = service.app.library.loadTracks(mediaTrack, null);
                        }
                        service.setQueue(entityList, mediaTrack);
                    } else if (entityList != null) {
                        service.setQueue(entityList, mediaTrack);
                    }
                } else {
                    service.playbackSource = base;
                    if (entityList == null) {
                        TrackLoader tt = service.app.library;
                        if (useCache) {
                            // reuse the cached queue when it was built for the same source
                            TrackLoader.QueueSlot cache = tt.current;
                            EntityList<MediaTrack> cached;
                            if (cache != null) {
                                if (cache.track.isSameItem(base)) {
                                    cached = cache.trackList;
                                } else {
                                    cached = null;
                                }
                            } else {
                                // With no slot yet, an empty one is created here and filled below
                                // after loading.
                                tt.current = tt.new QueueSlot();
                                cached = null;
                            }
                            // A miss, either a new slot or a slot built for a different item,
                            // loads the tracks for base and overwrites the slot with them.
                            if (cached == null) {
                                cached = tt.loadTracks(base, null);
                                TrackLoader.QueueSlot newCache = tt.current;
                                newCache.track = base;
                                newCache.trackList = cached;
                            }
                            entityList = cached;
                        } else {
                            entityList = tt.loadTracks(base, null);
                        }
                    }
                    service.setQueue(entityList, mediaTrack);
                }
            }
        }

        /**
         * The set is created lazily on the enclosing application and shared by all controllers.
         */
        public void addListener(TrackActionListener listener) {
            if (listeners == null) {
                listeners = new HashSet<>();
            }
            listeners.add(listener);
        }
    }

    public static void startBindingPlayback(BaseApplication base) {
        base.bindPlayback();
    }
}
