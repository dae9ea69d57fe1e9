package com.mp3.music.player.invenio.ui.files;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * Finds the file-system path behind a content or file URI.
 */
public class UriPathResolver {

    /**
     * A file URI gives its path. A document of the downloads or media provider, or a plain content
     * URI, gives the "_data" column its provider reports. Returns null when no path is known.
     */
    public static String getPath(Uri uri) {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme()))
            return null;

        String authority = uri.getAuthority();
        if (DocumentsContract.isDocumentUri(RingtoneApplication.instance, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // ids are either "raw:/path/to/file" or a numeric download id
                if (docId.startsWith("raw:"))
                    return docId.substring(4);
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority)) {
                // ids have the form "type:id", e.g. "audio:42"
                String[] parts = docId.split(":");
                if (parts.length < 2)
                    return null;
                Uri contentUri;
                switch (parts[0]) {
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    default:
                        return null;
                }
                return queryData(contentUri, "_id=?", new String[]{parts[1]});
            }
            return null;
        }
        return queryData(uri, null, null);
    }

    private static String queryData(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = RingtoneApplication.instance.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } catch (Exception e) {
            // the provider has no "_data" column or refuses the query
        }
        return null;
    }
}
