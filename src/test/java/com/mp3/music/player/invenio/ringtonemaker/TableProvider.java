package com.mp3.music.player.invenio.ringtonemaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A device's content provider as the host gives it under Robolectric (test code): one table of
 * rows; insert adds a row and answers its uri (the given uri plus the row's _id), update changes
 * the row whose _id is the uri's last segment, query gives every row, or those of a one-column selection. Stands for the contacts
 * provider and for a media store that takes the file path (_data) as older devices do.
 */
public class TableProvider extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();

    /** Installs a new, empty provider for the authority. */
    public static TableProvider install(String authority) {
        return Robolectric.setupContentProvider(TableProvider.class, authority);
    }

    public ContentValues add(ContentValues row) {
        row.put("_id", String.valueOf(rows.size() + 1));
        rows.add(row);
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, add(new ContentValues(values)).getAsString("_id"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (ContentValues row : rows) {
            if (row.getAsString("_id").equals(uri.getLastPathSegment())) {
                row.putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            for (String c : projection) columns.add(c);
        } else {
            for (ContentValues row : rows) columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        // A "column = ?" or "column LIKE ?" selection keeps the rows whose column holds the argument.
        String column = selection == null ? null : selection.split("[ =]|LIKE")[0].trim();
        for (ContentValues row : rows) {
            if (column != null && !String.valueOf(row.get(column)).equals(selectionArgs[0])) continue;
            Object[] values = new Object[columns.size()];
            int i = 0;
            for (String c : columns) values[i++] = row.get(c);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
