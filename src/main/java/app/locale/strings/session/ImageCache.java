package app.locale.strings.session;

import android.graphics.Bitmap;

import java.util.HashMap;

/** The pictures of the search session; cleared when the search tab is released. */
public class ImageCache {
    public static HashMap<String, Bitmap> cache;

    public static void clear() {
        if (cache != null) cache.clear();
    }
}
