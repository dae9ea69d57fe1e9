package com.mp3.music.player.invenio.storage;

import android.net.Uri;

/**
 * Tests on Storage Access Framework URIs.
 */
public class DocumentUris {

    /**
     * True for documents of the external storage provider, whose ids have the form
     * "volume:relative/path", e.g. "primary:Music".
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
}
