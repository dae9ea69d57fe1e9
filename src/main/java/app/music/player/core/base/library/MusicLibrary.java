package app.music.player.core.base.library;

import android.util.Log;

/**
 * Debug trace of the music sources: d(tag) notes that the named source builds a new request.
 */
public final class MusicLibrary {

    private MusicLibrary() {
    }

    public static void d(String tag) {
        Log.d(tag, "building request");
    }
}
