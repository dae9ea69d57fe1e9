package com.mp3.music.player.invenio;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric runs every test of a JVM in one class loader, so the app's process-wide singletons
 * (storage roots, settings, the converter's manager ...) would carry over from one test's app to the
 * next. A test that starts the app calls reset() first, as a fresh process would start.
 */
public final class FreshProcess {

    private static final String[] SINGLETONS = {
            "app.media.ui.StorageHelper", "app.media.ui.AppConstants", "app.settings.AppSettings",
            "app.settings.ThemeSettings", "app.media.info.EntityManager", "app.image.ImageCache",
            "app.audio.convert.ConverterManager", "app.media.source.SourceRegistry",
            "app.locale.strings.LocalizedStrings", "app.locale.strings.ConfigPrefs",
            "app.locale.strings.BackgroundTasks", "app.locale.strings.search.SearchSettings",
            "app.locale.strings.session.SessionManager", "app.locale.strings.HttpConnection",
            "app.download.manager.WakeLockManager", "app.download.manager.NotificationHolder",
            "app.download.manager.DownloadManager", "net.galriren.LogBuffer",
            "com.mp3.music.player.invenio.imageloader.ImageLoader",
    };

    private FreshProcess() {
    }

    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        // The library's FileProvider keeps each authority's roots (under the app's data folder).
        Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
