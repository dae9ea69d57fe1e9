package com.mp3.music.player.invenio;

import android.app.Application;

/**
 * Gives back the app's hidden strings. Their decoding lived in a native library that is not part of this
 * source: nothing is loaded, {@link #isLibraryLoad} stays false and {@link #decrypt} decodes nothing, so every
 * caller takes the path it has for a missing value.
 */
public class StringDecryptor {

    public static boolean isLibraryLoad = false;

    private static StringDecryptor instance;

    private Application application;

    public static synchronized StringDecryptor getInstance() {
        if (instance == null) instance = new StringDecryptor();
        return instance;
    }

    /** The native library is not available, so the flag stays false. */
    public static void loadLibrary() {
    }

    public void register(Application application) {
        this.application = application;
    }

    /** Returns no text: the value stays hidden. */
    public String decrypt(String encoded) {
        return "";
    }
}
