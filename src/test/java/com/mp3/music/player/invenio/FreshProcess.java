package com.mp3.music.player.invenio;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What a new process starts without, beyond the app's own singletons that AppHost drops: the library
 * FileProvider keeps each authority's roots (under the earlier test's data folder) in a static cache.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void reset() throws Exception {
        Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
