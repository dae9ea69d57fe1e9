/*
 * Drives a home-screen music player widget: it builds the widget views with play, previous, next
 * and launch click targets, and handles the broadcasts those targets send. Subclasses supply the
 * layout and the intent the buttons broadcast. Update and enable broadcasts redraw all instances
 * of the concrete subclass. Other actions either open an activity or drive the application's
 * shared controller, first loading the library on a background thread when it is not loaded.
 * saveTrack persists the last track and its picture to private files, and readCachedTrack reads
 * the track back for both the receiver and the redraw when no song is current.
 */
package app.widget;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.widget.WidgetPermissionActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.LibrarySyncer;
import app.image.ImageCache;
import app.media.info.LocalTrack;
import app.media.info.MediaTrack;
import app.media.info.RemoteTrack;
import app.playback.ui.LoadingProgressDialog;
import app.player.BaseApplication;
import app.settings.ThemeSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class PlayerWidgetProvider extends AppWidgetProvider {

    public PlayerWidgetProvider() {
        getClass().getSimpleName();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches to the standard widget callbacks first; the checks below then
        // act on the same intent again.
        super.onReceive(context, intent);

        // The action is compared with equals and used in a switch below, and a switch on a null
        // String throws, so intents without an action stop here.
        if (intent.getAction() == null)
            return;

        // Update and enable both redraw every instance of this concrete subclass, found through
        // its component name; passing a null icon means a picture is only shown if the cached one
        // can be read.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
            // Get all ids
            ComponentName thisWidget = new ComponentName(context, this.getClass());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            updateWidgets(context, appWidgetManager, appWidgetIds, null);
        } else {
            ThemeSettings settings = ThemeSettings.getInstance();
            // Checked before any button action: while resetIfExpired returns true, every button
            // press only opens LaunchActivity.
            if (settings.resetIfExpired()) {
                launchPlayer(context, false);
            } else if ("-wca".equals(intent.getAction())) {
                // Whole-widget click; inside is true, so the track list opens only when the
                // library is loaded and no scan runs.
                launchPlayer(context, true);
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Without storage write permission no playback action runs; this activity is
                // opened instead.
                Intent i = new Intent(context, WidgetPermissionActivity.class);
                // Required to start an activity from the receiver's context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                RingtoneApplication app = RingtoneApplication.instance;
                MediaTrack track = null;

                // While a scan runs only the play action is honoured; previous and next presses
                // are ignored until it ends.
                if (app.library != null && app.isScanning()) {
                    if (app.isScanning()) {
                        switch (intent.getAction()) {
                            case "_-ps": // play
                                RingtoneApplication.instance.controller.playCurrent();
                                break;
                        }
                    }
                } else if (app.library == null || !app.library.isLoaded()) {

                    // Library missing or not loaded: a new LibrarySyncer is created and stored on
                    // the application when none exists, so the background scan has an instance to
                    // fill.
                    LibrarySyncer library = app.library;
                    if (library == null) {
                        library = new LibrarySyncer(null);
                        app.setLibrary(library);
                    }
                    final LibrarySyncer finalLibrary = library;
                    // A cached track is queued and played at once, before the scan finishes.
                    track = readCachedTrack();
                    if (track != null) {
                        app.controller.updateQueue(null, track, null, false);
                        RingtoneApplication.instance.controller.play(track);
                    }
                    final MediaTrack finalTrack = track;
                    // The scan runs off the main thread; its result is posted to the main looper,
                    // and only there are the queue and controller touched.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            finalLibrary.scan(new LoadingProgressDialog(), -1, false);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    // An empty scan changes nothing. Without a cached track, the
                                    // first scanned track is queued and played. With one, only the
                                    // stored play mode is applied: directly if the service is bound,
                                    // otherwise stored as pending.
                                    if (finalLibrary.tracks.size() > 0) {
                                        if (finalTrack == null) {
                                            app.controller.updateQueue(null, finalLibrary.tracks.get(0), null, false);
                                            RingtoneApplication.instance.controller.playCurrent();
                                        } else {
                                            int playMode = ThemeSettings.getInstance().playMode;
                                            // Apply the mode directly when the service is bound, otherwise keep it pending
                                            if (app.controller.ensureBound()) {
                                                app.controller.service.setPlayMode(playMode);
                                            } else {
                                                app.controller.pendingMode = playMode;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                    t.start();
                    // With no cached track nothing has started yet, so every instance is redrawn
                    // now with no icon.
                    if (track == null) {
                        ComponentName thisWidget = new ComponentName(context, this.getClass());
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                        updateWidgets(context, AppWidgetManager.getInstance(context), appWidgetIds, null);
                    }
                } else {
                    // Library loaded and not scanning. When no song is current, the cached track
                    // is queued and played.
                    if (app.controller.getCurrentSong() == null) {
                        track = readCachedTrack();
                        if (track != null) {
                            app.controller.updateQueue(null, track, null, false);
                            RingtoneApplication.instance.controller.play(track);
                        }
                    }
                    // Button actions run only when no cached track was just started, so a press
                    // that restored the cached track does not also play, skip back or skip
                    // forward.
                    if (track == null) {
                        switch (intent.getAction()) {
                            case "_-ps": // play
                                RingtoneApplication.instance.controller.playCurrent();
                                break;
                            case "_-pr": // previous
                                RingtoneApplication.instance.controller.skipToPrevious();
                                break;
                            case "_-cl": // next
                                RingtoneApplication.instance.controller.skipToNext();
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclasses return the intent each button broadcast starts from; a fresh one is built per
     * action and setAction sets which action it carries.
     */
    public abstract Intent buildActionIntent(Context context);

    /**
     * Opens LaunchActivity unless inside is true and the library is loaded and not scanning, in
     * which case AudioListActivity opens.
     */
    public final void launchPlayer(Context context, boolean inside) {
        BaseApplication app = RingtoneApplication.instance;
        Intent intent = new Intent(context, LaunchActivity.class);
        if (inside && app.library != null && app.library.isLoaded() && !app.isScanning()) {
            intent = new Intent(context, AudioListActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * For each widget id, wires the four click targets, picks the play button or progress bar,
     * fills title, artist and picture, then pushes the views. The passed icon is kept when a
     * current song exists or no cached track is found; otherwise it is replaced by the picture
     * read from lcltrackbmp, or by null if that read fails.
     */
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bitmap smallIcon) {
        // Update each of the widgets
        for (int appWidgetId : appWidgetIds) {
            buildActionIntent(context).setAction("_-ps");
            // The widget id is the request code, so each instance gets its own PendingIntent, and
            // the four actions differ by their action string.
            PendingIntent pendingIntentplay = PendingIntent.getBroadcast(context, appWidgetId, buildActionIntent(context).setAction("_-ps"), 0);
            PendingIntent pendingIntentBackward = PendingIntent.getBroadcast(context, appWidgetId, buildActionIntent(context).setAction("_-pr"), 0);
            PendingIntent pendingIntentForward = PendingIntent.getBroadcast(context, appWidgetId, buildActionIntent(context).setAction("_-cl"), 0);
            PendingIntent pendingIntentLaunch = PendingIntent.getBroadcast(context, appWidgetId, buildActionIntent(context).setAction("-wca"), 0);

            // Get the layout for the App Widget and inject actions.
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());

            views.setOnClickPendingIntent(R.id.btn_play, pendingIntentplay);
            views.setOnClickPendingIntent(R.id.btn_prev, pendingIntentBackward);
            views.setOnClickPendingIntent(R.id.btn_next, pendingIntentForward);
            views.setOnClickPendingIntent(R.id.parent_layout, pendingIntentLaunch);

            RingtoneApplication app = RingtoneApplication.instance;
            // Play button shows unless the library exists and is scanning or the controller is
            // loading. Otherwise the progress bar shows only when the controller is null, no song
            // is current or the current song differs from the cached track; if it matches, this
            // update leaves visibility as it was. Example: library scanning and controller null
            // fails the first test and passes the second on the null controller, so the progress
            // bar shows.
            if ((app.library == null || !app.isScanning()) && (app.controller == null || !app.controller.isLoading())) {
                views.setViewVisibility(R.id.btn_play, View.VISIBLE);
                views.setViewVisibility(R.id.load_track_progress, View.GONE);
            } else if (app.controller == null || app.controller.getCurrentSong() == null || !app.controller.getCurrentSong().equals(readCachedTrack())) {
                views.setViewVisibility(R.id.btn_play, View.GONE);
                views.setViewVisibility(R.id.load_track_progress, View.VISIBLE);
            }

            MediaTrack libraryTrack = null;
            // With a library and a current song, the button icon follows the play state and the
            // labels come from that song; otherwise the cached track fills the labels.
            if (app.library != null && app.controller.getCurrentSong() != null) {

                if (RingtoneApplication.instance.controller.isPlaying()) {
                    views.setImageViewResource(R.id.btn_play, R.drawable.ic_pause_black);
                } else {
                    views.setImageViewResource(R.id.btn_play, R.drawable.ic_play_arrow_black);
                }
                views.setTextViewText(R.id.tvTitle, app.controller.getCurrentSong().title);
                views.setTextViewText(R.id.tvArtist, app.controller.getCurrentSong().artist);
            } else {
                libraryTrack = readCachedTrack();
                if (libraryTrack != null) {
                    views.setTextViewText(R.id.tvTitle, libraryTrack.title);
                    views.setTextViewText(R.id.tvArtist, libraryTrack.artist);
                    FileInputStream streamIn = null;
                    // Cleared before reading so that a missing file or failed decode leaves no
                    // icon rather than the one passed in.
                    smallIcon = null;
                    try {
                        streamIn = (RingtoneApplication.instance.openFileInput("lcltrackbmp"));
                        smallIcon = BitmapFactory.decodeStream(streamIn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (streamIn != null) {
                                streamIn.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A recycled bitmap cannot be drawn, so none is set in that case.
            if (smallIcon != null && !smallIcon.isRecycled()) {
                views.setImageViewBitmap(R.id.small_icon, smallIcon);
            }
            // On Lollipop and later the views are merged into the widget's current ones by a
            // partial update; earlier versions get a full replacement.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
            } else {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /*
     * Reads the cached track from a file
     */
    public final MediaTrack readCachedTrack() {
        // Deserializes one object from the private file lcltrack; any failure, a missing file
        // included, is logged and yields null. The finally block closes the object stream before
        // the file stream.
        ObjectInputStream input = null;
        FileInputStream fIn = null;
        MediaTrack track = null;
        try {
            fIn = (RingtoneApplication.instance.openFileInput("lcltrack"));

            input = new ObjectInputStream(fIn);
            String type = "lcltrack";
            track = type == "lcltrack" ? (LocalTrack) input.readObject() : (RemoteTrack) input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (fIn != null) {
                    fIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return track;
    }

    /**
     * Layout resource inflated into the RemoteViews for every widget instance.
     */
    public abstract int getLayoutId();


    /**
     * Type 3 writes lcltrack and lcltrackbmp after deleting rmttrack and rmttrackbmp; type 5
     * writes rmttrack and rmttrackbmp; any other type returns without writing.
     */
    public static void saveTrack(MediaTrack track) {
        int trackType = track.type;
        String targetFile = "lcltrack";
        String pathToSaveImage = "lcltrackbmp";
        if (trackType == 3) {
            File outFileLoc = RingtoneApplication.instance.getFilesDir();
            new File(outFileLoc.getPath() + "/rmttrack").delete();
            new File(outFileLoc.getPath() + "/rmttrackbmp").delete();
        } else if (trackType == 5) {
            targetFile = "rmttrack";
            pathToSaveImage = "rmttrackbmp";
        } else {
            return;
        }

        FileOutputStream fOut = null;
        ObjectOutputStream output = null;
        try {
            // MODE_PRIVATE overwrites any earlier file, so only the latest track of each kind is
            // kept.
            fOut = RingtoneApplication.instance.openFileOutput(targetFile, Context.MODE_PRIVATE);
            output = new ObjectOutputStream(fOut);
            output.writeObject(track);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The picture is written in a separate try, so it is still attempted when the track write
        // failed.
        fOut = null;
        try {
            // Only the in-memory cache is read; when it has no bitmap under the track's key, no
            // picture file is opened and an earlier one stays.
            Bitmap bitmap = ImageCache.getInstance().getFromMemory(track.getKey());
            if (bitmap != null) {
                fOut = RingtoneApplication.instance.openFileOutput(pathToSaveImage, Context.MODE_PRIVATE);
                // JPEG at quality 100, the highest setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
