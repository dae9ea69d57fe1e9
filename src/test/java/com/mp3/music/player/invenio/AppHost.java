package com.mp3.music.player.invenio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part of a start under Robolectric: the device's music storage, the answer to the
 * storage permission request, and the starting of each activity that the app starts.
 */
public class AppHost {

    public final Application application = RuntimeEnvironment.getApplication();
    public Activity current;

    /** The app's singletons; a new process starts without them. */
    private static final String[] SINGLETONS = {
            "app.settings.AppSettings", "app.settings.ThemeSettings", "app.media.ui.StorageHelper",
            "app.media.ui.AppConstants", "app.dialog.TrackDatabase", "app.media.info.EntityManager",
            "app.image.ImageCache", "com.mp3.music.player.invenio.imageloader.ImageLoader",
            "app.audio.convert.ConverterManager", "app.download.manager.DownloadManager",
            "app.download.manager.NotificationHolder", "app.download.manager.WakeLockManager",
            "app.media.source.SourceRegistry", "app.locale.strings.BackgroundTasks",
            "app.locale.strings.ConfigPrefs", "app.locale.strings.search.SearchSettings",
            "app.locale.strings.session.SessionManager", "app.locale.strings.HttpConnection",
            "app.locale.strings.LocalizedStrings", "net.galriren.LogBuffer"};

    /**
     * The folder becomes the device's external (music) storage, and the app starts as a new process:
     * Robolectric keeps static singletons from one test to the next, so they are dropped and the
     * application is created again on this test's storage.
     */
    public AppHost(File musicFolder) {
        ShadowEnvironment.setExternalStorageDirectory(musicFolder.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(musicFolder.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        newProcess();
    }

    /** What a new process of the app starts from: none of the app's singletons, a new application. */
    public void newProcess() {
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (java.lang.reflect.Field field : type.getDeclaredFields())
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type
                            && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // The library's FileProvider keeps each authority's roots, under an earlier test's data folder, in a static cache.
            java.lang.reflect.Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        application.onCreate();
    }

    /** Launches the manifest's launcher activity and answers its storage request. */
    public Activity launch(boolean grantStorage) throws Exception {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        current = start(launch);
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request != null) {
            int answer = PackageManager.PERMISSION_DENIED;
            if (grantStorage) {
                shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                answer = PackageManager.PERMISSION_GRANTED;
            }
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, answer);
            current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        return current;
    }

    /** Lets the main looper run until the current activity starts another one, which then becomes current. */
    public Activity next(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(current).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                current = start(started);
                return current;
            }
            if (started != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()))
                System.out.println("Host: not an activity of this app: " + started);
            Thread.sleep(20);
        }
        return current;
    }

    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** The texts that are shown on the current activity's screen, in view order. */
    public List<String> visibleTexts() {
        shadowOf(Looper.getMainLooper()).idle();
        return texts(current.getWindow().getDecorView());
    }

    /** The texts shown in the tree below view, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Runs the main looper, its clock moving on, and lets worker threads run until the condition holds; fails after millis. */
    public static void waitUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + millis + " ms");
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view of the type in the tree below view (view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Makes a tagged MP3 of the given length with Debian's ffmpeg. */
    public static File makeTrack(File folder, String name, String title, String artist, String album, int seconds) throws Exception {
        File file = new File(folder, name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-metadata", "title=" + title, "-metadata", "artist=" + artist, "-metadata", "album=" + album,
                "-codec:a", "libmp3lame", "-b:a", "64k", file.getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + name);
        return file;
    }
}
