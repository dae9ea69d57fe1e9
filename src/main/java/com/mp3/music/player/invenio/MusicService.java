/*
 * Runs music playback as a bound service on top of a base playback service, and clients reach the
 * instance through a local binder. When a track ends or the user skips, it picks the next or
 * previous track from the playlist according to repeatMode. In two of those modes it walks a
 * shuffled permutation of playlist indexes. A nested playback thread turns a track into a data
 * source: a local path, a direct URL, or, once the service is marked suspended, a local
 * StreamProxy. After a prepare failure it probes the remote URL over HTTP. Audio effects are
 * attached to the player's audio session in initPlayer and released in releasePlayer.
 */
package com.mp3.music.player.invenio;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.mp3.music.player.invenio.musicplayer.widget.BigWidgetProvider;
import com.mp3.music.player.invenio.musicplayer.widget.LiteWidgetProvider;

import app.dialog.EntityList;
import app.locale.strings.HttpConnection;
import app.locale.strings.LocalizedStrings;
import app.localserver.StreamProxy;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.RemoteTrack;
import app.media.source.MusicSource;
import app.media.source.SourceRegistry;
import app.player.PlaybackService;
import app.settings.AppSettings;
import app.settings.SettingsBase;
import app.settings.ThemeSettings;
import app.widget.PlayerWidgetProvider;
import net.galriren.RemoteReporter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Random;

public class MusicService extends PlaybackService {

    /**
     * Returned by every onBind call; clients cast it to LocalBinder and read its service field.
     */
    public final IBinder binder = new LocalBinder();
    /**
     * Shared by TrackPlayer and releasePlayer: created lazily in loadSource, then stopped and set
     * back to null in cancel and releasePlayer.
     */
    public StreamProxy streamProxy = null;

    public int bufferingPercent;
    /**
     * Each effect stays null unless its AppSettings flag is on and construction succeeded; the
     * getters below create them lazily.
     */
    public Virtualizer virtualizer;
    public BassBoost bassBoost;
    public LoudnessEnhancer loudnessEnhancer;
    public Equalizer equalizer;
    public PresetReverb presetReverb;

    /**
     * Stays -1 except after a recognised prepare failure, when onPlaybackError sets 24351;
     * getSourceUri passes it to the source's buildUrl on the next resolve.
     */
    public int playErrorCode = -1;

    /**
     * The array position is the play order and the value is a playlist index; for example,
     * {2,0,3,1} plays playlist index 3 after index 0. setPlayMode sets it to null for modes other
     * than 2 and 4.
     */
    public int[] shuffleOrder;

    /**
     * Playback thread for one track; the base thread calls these overrides to resolve, load,
     * report errors and cancel.
     */
    public class TrackPlayer extends PlaybackThread {

        public MusicSource source;
        /**
         * isRemoteProbed is true only when the HTTP probe after a prepare failure got status 200
         * with a body longer than 30000; isLocalFile is set when the path starts with "/".
         */
        public boolean isRemoteProbed = false, isLocalFile = false;

        public TrackPlayer(MediaTrack track) {
            super(track);
        }

        @Override
        public void cancel() {
            if (source != null)
                source.cancel();

            StreamProxy streamProxy = MusicService.this.streamProxy;
            if (streamProxy != null) {
                try {
                    streamProxy.stop();
                    MusicService.this.streamProxy = null;
                }
                catch (Exception ignore) {
                    // The proxy reference is dropped even when stop throws, so the next suspended
                    // load builds a fresh proxy.
                    MusicService.this.streamProxy = null;
                }
            }

            // loadingTrackId 0 means nothing is loading; resetting it makes a second cancel skip
            // the interrupt and the state notification.
            if (MusicService.this.loadingTrackId != 0) {
                cancelled = true;
                playbackThread.interrupt();
                MusicService.this.loadingTrackId = 0;
                notifyStateListeners(10);
            }
        }

        @Override
        public String getErrorMessage() {
            if (isRemoteProbed)
                return LocalizedStrings.getInstance().unplayableStreamMessage;
            else {
                track.release();
                if (cancelled && errorMessage == null)
                    return LocalizedStrings.getInstance().cancelledMessage;
            }
            return errorMessage;
        }

        @Override
        public String getSourceUri() {
            String path = track.getDisplayName();
            if (path == null) {
                // The numbered markers in the log trace which step ran.
                log.append("1.1 ");
                source = SourceRegistry.getInstance().getCurrentSource();
                log.append("ser: ").append(source.getSourceId()).append(" ");
                errorMessage = source.buildUrl(MusicService.this.currentTrack , playErrorCode);
                if (errorMessage == null) {
                    log.append("1.2 ");
                    path = track.getDisplayName();
                    log.append("1.3 ");
                }
                else {
                    log.append("1.1.1 ");
                }
            }
            return path;
        }

        @Override
        public void onPlaybackError(Exception ex) {
            // Errors that arrive after cancel are ignored, so playErrorCode and the probe state
            // stay as they were.
            if (cancelled)
                return;

            String msg = ex.getMessage();
            log.append(" 9  ").append(ex.getClass().getSimpleName()).append(" :: ").append(msg).append("   ");

            // The simple class name must equal "IOException" exactly, so subclasses do not match;
            // the message must contain both substrings.
            boolean preparationError =
                ex.getClass().getSimpleName().equals("IOException")
                && msg != null
                && msg.contains("Prepare failed")
                && msg.contains("status=0x1");
            // only a prepare failure of a playable track that was not set from a local file
            preparationError = preparationError && MusicService.this.currentTrack.playState == 1 && !isLocalFile;

            // Any other error resets the code to -1, so a later resolve does not carry a stale
            // code.
            MusicService.this.playErrorCode = preparationError ? 24351 : -1;

            if (preparationError) {
                String url = track.getDisplayName();

                // Opens a connection to the failing URL to see whether the server returns real
                // content.
                HttpConnection tr = new HttpConnection(40000, 50000);
                try {
                    tr.open(new HttpConnection.RequestConfig(1, url));

                    tr.connect();

                    log.append("\n CL = ").append(tr.getContentLength()).append(" :: resp: ").append(tr.getResponseCode()).append(" : ");

                    String responseMessage = null;
                    // The response message goes only into the log, so it is read only while the
                    // connection is open and any failure is ignored.
                    if (!tr.closed) {
                        HttpURLConnection connection = tr.connection;
                        if (connection != null) {
                            try {
                                responseMessage = connection.getResponseMessage();
                            }
                            catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    log.append(responseMessage).append("   ");

                    // For example, status 200 with length 50000 gives true; 200 with 20000 or a
                    // 404 gives false.
                    isRemoteProbed = tr.getResponseCode() == 200 && tr.getContentLength() > 30000;
                }
                catch (Exception e1) {
                    isRemoteProbed = false;
                    log.append("\n").append(e1.getClass().getSimpleName()).append(" :: ").append(e1.getMessage()).append("   ");
                }
                finally {
                    // Disconnect runs on success and on failure, and its own exceptions are
                    // swallowed.
                    try{ tr.disconnect(); }
                    catch (Exception ignored) { }
                }
            }
        }

        @Override
        public boolean loadSource(String path) {
            try {
                log.append("5.0 ");
                if (track.playState == 1) {

                    log.append("5.0.1 ");
                    if(path.startsWith("/")){// local file
                        mediaPlayer.setDataSource(path);
                        log.append("5.0.2 ");
                        isLocalFile = true;
                    }
                    else if(suspended) {
                        if(MusicService.this.streamProxy == null)
                            MusicService.this.streamProxy = new StreamProxy();

                        streamProxy.track = (RemoteTrack) track;

                        // The map is cleared and refilled under its own lock, so the proxy holds
                        // only this track, mapped to false.
                        synchronized (streamProxy.cachedTracks) {
                            streamProxy.cachedTracks.clear();
                            streamProxy.cachedTracks.put(streamProxy.track, false);
                        }

                        // play through the local stream proxy
                        mediaPlayer.setDataSource(MusicService.this.streamProxy.getUrl().toString());
                        log.append("5.0.3 ").append(MusicService.this.streamProxy.getUrl().toString()).append("  ");
                    }
                    else {
                        mediaPlayer.setDataSource(track.getDisplayName());  // send the direct URL
                        log.append("5.0.3.1 ").append(track.getDisplayName()).append("  ");
                    }
                }
                else {
                    log.append("5.0.100 ");
                    return super.loadSource(path);
                }
            }
            catch (Exception ex) {
                // Any exception while setting the data source becomes error code 9 with the
                // corrupted-file message, and the load fails.
                errorCode = 9;
                errorMessage = LocalizedStrings.getInstance().corruptedFileMessage;
                log.append("5.0.200 ").append("Corrupted file, impossible to play or download").append("   ").append(ex.getMessage()).append("   ").append(ex.getClass().getSimpleName()).append("  ");
                return false;
            }

            return true;
        }

        @Override
        public String getLogTag() {
            return "RT: ";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The track has ended; isPlaying reads this flag from API 28.
        playing = false;

        // Returns without clearing lastPlayStart or resumePosition when there is nothing to
        // advance to.
        if (playlist == null || playlist.size() == 0 || currentTrack == null)
            return;

        long now = System.currentTimeMillis();
        // For example, a start at 10000 ms, completion at 10300 ms and a duration of 200000 ms
        // give 300 < 500, so suspended becomes true. It is never set back to false here.
        if (!suspended && (lastPlayStart != 0 && now - lastPlayStart < 500  && duration > 500)) {
            // playback ended right after it started: play through the local stream proxy from now on
            suspended = true;
        }

        lastPlayStart = 0;

        // A matching resumePosition suppresses auto-advance once; finally clears it on both paths,
        // so only this completion is skipped.
        try {
            if (resumePosition == currentTrack.id)
                return;
        }
        finally {
            resumePosition = 0;
        }

        notifyStateListeners(3);

        // The index after the current track; if currentTrack is no longer in the list, indexOf
        // gives -1, so ind is 0.
        int ind = playlist.indexOf(currentTrack)+1;
        int next = -1;

        MediaTrack nextTrack = currentTrack;

        // next stays -1, and playback stops, only in mode 5, in mode 2 past the end of the shuffle
        // order, and in mode 3 past the end of the list. Mode 1 restarts the same track.
        switch (repeatMode) {
            case 0:
                // Mode 0 wraps: with 3 tracks and the current one at index 2, ind is 3, so the
                // first track plays.
                if (ind < playlist.size())
                    nextTrack = playlist.get(ind);
                else
                    nextTrack = playlist.get(0);
                next = 0;
                break;
            case 1:
                next = 0;
                break;
            case 2:
                ind = getNextIndex(1, false);
                if (ind < playlist.size() && ind >= 0) {
                    nextTrack = playlist.get(ind);
                    next = 0;
                }
                break;
            case 3:
                if (ind < playlist.size()) {
                    nextTrack = playlist.get(ind);
                    next = 0;
                }
                break;
            case 4:
                ind = getNextIndex(1, true);
                if (ind < playlist.size() && ind >= 0)
                    nextTrack = playlist.get(ind);
                else
                    nextTrack = playlist.get(0);
                next = 0;
                break;
            case 5:
                break;
            default:
                next = 0;
        }

        if (next == 0) {
            // Reports a suspicious pick: more than one track, not mode 1, yet the chosen track has
            // the current track's id.
            if (repeatMode != 1 && currentTrack != null && playlist.size() > 1 && nextTrack.id == currentTrack.id) {
                StringBuilder bld = new StringBuilder("current_track: ").append(currentTrack).append(",  next_track: ").append(nextTrack);
                new RemoteReporter().report(75, bld.toString());
            }
            startTrack(nextTrack);
        }
    }

    @Override
    public void releasePlayer(int releaseMode) {
        super.releasePlayer(releaseMode);

        if (streamProxy != null) {
            try {
                streamProxy.stop();
            }
            catch (Exception ignore) {  }
            finally {
                streamProxy = null;
            }
        }

        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }

        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }

        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }

        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }

        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
    }

    @Override
    public void tearDown() {
        super.tearDown();
        ThemeSettings.getInstance().setSleepTimerEndTime(0L);
        loadAlbumArt(false, null);
    }

    @Override
    public void initPlayer() {
        super.initPlayer();
        if (mediaPlayer != null) {
            //set the events on the player
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    MusicService.this.bufferingPercent = percent;
                }
            });

            // API 28 uses the legacy stream type; other versions above 20 use audio attributes;
            // older ones use the stream type.
            if (Build.VERSION.SDK_INT == 28)
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            else if (Build.VERSION.SDK_INT > 20)
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            else
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        getEqualizer();
        getBassBoost();
        getLoudnessEnhancer(false);
        getVirtualizer();
        getPresetReverb();
    }

    @Override
    public void setQueue(EntityList theTracks, MediaEntity entity){
        boolean update = (playlist == theTracks);
        playlist = theTracks;

        switch (repeatMode) {
            case 2:
            case 4:
                if (!update)
                    shuffleOrder = createShuffleOrder();
                if (entity != null && entity instanceof MediaTrack)
                    shuffleOrder = shuffleFrom((MediaTrack) entity);
                break;
            default:
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Gives bound clients direct access to the service instance.
         */
        public final MusicService service = MusicService.this;
    }

    public  Equalizer getEqualizer(){
        // Unlike the other effect getters, this one also shows a toast when there is no player
        // yet.
        if (mediaPlayer == null) {
            Toast.makeText(this, "Start mMediaPlayer before use scanner", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Built once while null; when the settings flag is off, null is returned and the next call
        // tries again.
        if (equalizer == null)
            try {
                if (AppSettings.getInstance("afgssg").equalizerEnabled) {
                    equalizer = new Equalizer(0, this.mediaPlayer.getAudioSessionId());
                    equalizer.setEnabled(true);

                    int eqPreset = AppSettings.getInstance("afgssg").eqPreset;
                    // Preset -1 means custom band levels from settings, each defaulting to the
                    // midpoint of the level range; for example, a range of -1500..1200 gives
                    // (-300)/2 = -150.
                    if (eqPreset == -1) {
                        short lowerEqualizerRange = equalizer.getBandLevelRange()[0];
                        short upperEqualizerRange = equalizer.getBandLevelRange()[1];

                        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                            int currentEqualizerLevel = AppSettings.getInstance("afgssg").getBandLevel(i,  //index
                                    (upperEqualizerRange + lowerEqualizerRange) / 2
                            );
                            equalizer.setBandLevel(i, (short) currentEqualizerLevel);
                        }
                    }
                    else
                        equalizer.usePreset((short) eqPreset);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                equalizer = null;
            }

        return equalizer;
    }

    /**
     * Moves next steps from the current track's shuffle position. Below 0 it wraps to the last
     * position. Past the end it wraps to 0 when loop is true, otherwise -1 is returned.
     */
    public int getNextIndex(int next, boolean loop) {
        // With {2,0,3,1} and the current track at playlist index 1, the position is 3; next=1
        // gives 4, which returns 2 when looping and -1 otherwise. Because findShuffleIndex gives 0
        // for a missing track, such a track counts as first.
        int sp = findShuffleIndex(currentTrack) + next;
        if (sp < 0) {
            sp = shuffleOrder.length-1;
        }
        else if (sp >= shuffleOrder.length)
            if (loop)
                sp = 0;
            else
                return -1;

        int ind = 0;

        try {
            ind = shuffleOrder[sp];
            // An index that is invalid for the current playlist size means the order is stale, so
            // it is rebuilt and 0 is returned.
            if (ind < 0 || ind >= playlist.size()) {
                shuffleOrder = createShuffleOrder();
                ind = 0;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Reports the position and both sizes, then rebuilds the order.
            String info = "sp: " + sp + "  shArrSize: " + shuffleOrder.length + "  curListSize " + playlist.size();
            new RemoteReporter().report(124, info);
            shuffleOrder = createShuffleOrder();
        }

        return ind;
    }

    /**
     * Returns a rotated copy that starts at the track's position, locked on the current array; for
     * {2,0,3,1} and playlist index 3 the position is 2, giving {3,1,2,0}. The field is not
     * assigned here; callers do that.
     */
    public final int[] shuffleFrom(MediaTrack track) {
        synchronized (shuffleOrder) {
            int sp = findShuffleIndex(track);
            int[] shuffle_order = new int[shuffleOrder.length];

            for (int i=0; i < shuffle_order.length; i++) {
                if (sp >= shuffleOrder.length)
                    sp = 0;
                shuffle_order[i] = shuffleOrder[sp];
                sp++;
            }

            return shuffle_order;
        }
    }

    /**
     * A null track falls back to currentTrack; a linear scan finds the position holding its
     * playlist index. 0 is returned when the track is absent, which looks the same as being first.
     */
    public final int findShuffleIndex(MediaTrack track) {
        int ind = 0;

        if (track == null)
            track = currentTrack;

        if (track != null) {
            int i = playlist.indexOf(track);
            if (i >= 0) {
                for (int shuffleIndex=0; shuffleIndex < shuffleOrder.length; shuffleIndex++)
                    if (shuffleOrder[shuffleIndex] == i) {
                        ind = shuffleIndex;
                        break;
                    }
            }
        }
        return ind;
    }

    /**
     * Assigns the field as well as returning it; the identity order is shuffled, so each playlist
     * index appears exactly once. An empty playlist gives an empty array.
     */
    public final int[] createShuffleOrder() {

        shuffleOrder = new int[playlist.size()];
        for(int i=0; i<shuffleOrder.length; i++)
            shuffleOrder[i]=i;

        Random rnd = new Random(); // cryptographically insecure lightweight rng
        // Fisher-Yates shuffle, swapping entries with XOR
        for (int i = shuffleOrder.length - 1; i > 0; i--)
            {
            int index = rnd.nextInt(i + 1);

            // An XOR swap of an entry with itself would zero it, so equal indexes are skipped.
            if (index != i) {
                shuffleOrder[index] ^= shuffleOrder[i];
                shuffleOrder[i] ^= shuffleOrder[index];
                shuffleOrder[index] ^= shuffleOrder[i];
                }
            }
        return shuffleOrder;
    }

    /**
     * Ignored without a playlist. The mode is saved under "PM" with a synchronous commit and
     * mirrored into settings.playMode.
     */
    public void setPlayMode(int mode) {
        if (playlist == null)
            return;

        repeatMode = mode;

        SettingsBase settings = ThemeSettings.getInstance();
        int playMode = repeatMode;
        SharedPreferences.Editor editor = settings.sessionPrefs.edit();
        editor.putInt("PM", playMode);
        editor.commit();
        settings.playMode = playMode;

        switch (repeatMode) {
            case 2:
            case 4:
                // The order is rebuilt, then rotated so the current track sits at position 0 and
                // stepping begins right after it.
                shuffleOrder = createShuffleOrder();
                shuffleOrder = shuffleFrom(currentTrack);
            break;
            default:
                shuffleOrder = null;
        }
        requestArt(false);
        notifyStateListeners(5);
    }

    public void seekTo(int seekTo) {
        // Seeking is ignored while a track is loading or when there is no player.
        if (!isLoading() && mediaPlayer != null) {
            mediaPlayer.seekTo(seekTo);
        }
    }

    @Override
    public boolean skipToNext() {

        if (isLoading()) {
            Toast.makeText(this, LocalizedStrings.getInstance().loadingMessage, Toast.LENGTH_LONG).show();
            return false;
        }

        boolean skipped = false;
        if (currentTrack != null && playlist != null && playlist.size() > 0) {

            int track_index = 0;
            MediaTrack track = null;

            switch (repeatMode) {
                case 0:
                    // A selectedIndex of 0 or more takes the place of the playlist position and is
                    // used up by resetting it to -1; for example, with 5 tracks, index 4 becomes 5
                    // and wraps to 0.
                    track_index = currentTrack.selectedIndex;
                    if (track_index < 0)
                        track_index = playlist.indexOf(currentTrack);

                    currentTrack.selectedIndex = -1;

                    track_index++;
                    if (track_index == playlist.size())
                        track_index = 0;

                    break;
                case 1:
                    track_index = currentTrack.selectedIndex;
                    if (track_index < 0)
                        track_index = playlist.indexOf(currentTrack);

                    currentTrack.selectedIndex = -1;

                    break;
                case 3:
                    track_index = currentTrack.selectedIndex;
                    if (track_index < 0)
                        track_index = playlist.indexOf(currentTrack);
                    currentTrack.selectedIndex = -1;
                    track_index++;
                    if (track_index == playlist.size())
                        track_index = 0;
                    break;
                case 4:
                    track_index = getNextIndex(1, true);
                    break;
                case 2:
                    track_index = getNextIndex(1, true);
                    break;
                // Mode 5 restarts the current track instead of moving on.
                case 5:
                    seekTo(0);
                    resumePlayback();
                    return true;
            }

            // Any other mode value leaves index 0; any exception while picking or starting falls
            // back to the first track.
            try {
                track = playlist.get(track_index);

                if (currentTrack != null && repeatMode != 1 && playlist.size() > 1 && track.id == currentTrack.id) {
                    StringBuilder bld = new StringBuilder("current_track: ").append(currentTrack).append(",  next_track: ").append(track);
                    new RemoteReporter().report(75, bld.toString());
                }

                startTrack(track);
            }
            catch (Exception ignored) {
                track = playlist.get(0);
                startTrack(track);
            }

            skipped = true;
        }
        return skipped;
    }

    @Override
    public boolean skipToPrevious() {

        if (isLoading()) {
            Toast.makeText(this, LocalizedStrings.getInstance().loadingMessage, Toast.LENGTH_LONG).show();
            return false;
        }

        if (currentTrack == null) {
            if (playlist != null && playlist.size() > 0) {
                MediaTrack track = playlist.get(playlist.size()-1);
                startTrack(track);
            }
            return false;
        }

        boolean skipped = false;

        if (currentTrack != null && playlist != null && playlist.size() > 0) {
            MediaTrack track;
            int track_index = 0;
            switch (repeatMode) {
                case 0:
                    // Modes 0 and 3 step back and wrap, so index 0 goes to the last track.
                    track_index = playlist.indexOf(currentTrack) - 1;
                    if (track_index < 0 || track_index >= playlist.size())
                        track_index = playlist.size()-1;
                    break;
                case 3:
                    track_index = playlist.indexOf(currentTrack) - 1;
                    if (track_index < 0 || track_index >= playlist.size())
                        track_index = playlist.size()-1;
                    break;
                case 1:
                    track_index = playlist.indexOf(currentTrack);
                    break;
                case 2:
                    track_index = getNextIndex(-1, true);
                    break;
                case 4:
                    track_index = getNextIndex(-1, true);
                    break;
                // Mode 5 restarts the current track and returns false.
                case 5:
                    seekTo(0);
                    resumePlayback();
                    return false;
                default:
                    break;
            }

            // Clamps a missing track in mode 1, where indexOf gives -1, to the first track.
            if (track_index < 0)
                track_index = 0;

            track = playlist.get(track_index);
            startTrack(track);
            skipped = true;
        }
        return skipped;
    }

    /**
     * Virtualizer, bass boost and reverb follow the same pattern: null without a player or with
     * the flag off, created once with priority 0 on the player's session, and null after any
     * failure.
     */
    public Virtualizer getVirtualizer(){
        if(mediaPlayer==null)
            return null;

        if (virtualizer == null)
            try {
                if(AppSettings.getInstance("afgssg").virtualizerEnabled) {
                    virtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());
                    virtualizer.setEnabled(true);
                    virtualizer.setStrength(AppSettings.getInstance("afgssg").virtualizerStrength);
                }
            }
            catch (Exception ex) { virtualizer = null; }

        return virtualizer;
    }
    public  BassBoost getBassBoost(){
        if(mediaPlayer==null)
            return null;

        if (bassBoost == null)
            try {
                if(AppSettings.getInstance("afgssg").bassBoostEnabled) {
                    bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
                    bassBoost.setEnabled(true);
                    bassBoost.setStrength(AppSettings.getInstance("afgssg").bassBoostStrength);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                bassBoost = null;
            }

        return bassBoost;
    }

    /**
     * reset releases the existing enhancer so it is rebuilt with the current gain setting; the API
     * 19 check matches the version that added LoudnessEnhancer.
     */
    public  LoudnessEnhancer getLoudnessEnhancer(boolean reset){
        if(mediaPlayer==null)
            return null;

        if (reset && loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (loudnessEnhancer == null)
            try {
                if (Build.VERSION.SDK_INT >= 19 && AppSettings.getInstance("afgssg").loudnessEnabled) {
                    loudnessEnhancer = new LoudnessEnhancer(mediaPlayer.getAudioSessionId());
                    loudnessEnhancer.setEnabled(true);
                    loudnessEnhancer.setTargetGain(AppSettings.getInstance("afgssg").loudnessGain);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                loudnessEnhancer = null;
            }

        return loudnessEnhancer;
    }

    public PresetReverb getPresetReverb() {
        if(mediaPlayer==null)
            return null;

        if (presetReverb == null)
            try {
                if(AppSettings.getInstance("afgssg").reverbEnabled) {
                    presetReverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
                    presetReverb.setEnabled(true);
                    presetReverb.setPreset((short)AppSettings.getInstance("afgssg").reverbPreset);
                }
            }
            catch (Exception ex) { presetReverb = null; }

        return presetReverb;
    }

    @Override
    public void loadAlbumArt(boolean load, Bitmap art) {

        if (currentTrack != null && (currentTrack.type == 3 || currentTrack.type == 5)) {
            ComponentName playerWidget;

            playerWidget = new ComponentName(this, LiteWidgetProvider.class);
            int[] widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(playerWidget);
            LiteWidgetProvider miniWidget = new LiteWidgetProvider();
            miniWidget.updateWidgets(this, AppWidgetManager.getInstance(this), widgetIds, art);

            playerWidget = new ComponentName(this, BigWidgetProvider.class);
            widgetIds = AppWidgetManager.getInstance(this).getAppWidgetIds(playerWidget);
            BigWidgetProvider bigWidget = new BigWidgetProvider();
            bigWidget.updateWidgets(this, AppWidgetManager.getInstance(this), widgetIds, art);
        }

        if (currentTrack != null && load) {
            PlayerWidgetProvider.saveTrack(currentTrack);
        }
    }
}
