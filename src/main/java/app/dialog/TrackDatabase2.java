package app.dialog;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.media.info.FolderEntity;

import java.util.HashMap;
import java.util.Map;

public class TrackDatabase2 extends TrackDatabase {
    public static TrackDatabase2 instance = null;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Only an upgrade whose target is version 5 clears tracklist. Other version steps keep the
        // data.
        if (newVer == 5) db.execSQL("delete from tracklist");
    }

    /**
     * Lazily created shared instance, opened on the application context.
     */
    public static TrackDatabase2 getInstance() {
        if (instance == null) instance = new TrackDatabase2();
        return instance;
    }

    public TrackDatabase2() {
        super(RingtoneApplication.instance, "local_mediastore", null, 5);
    }

    public void updateArtist(long oldId, long newId, String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("artist", name);
        cv.put("artist_id", newId);
        // Moves every row with the old artist id to the new id and name. The database is closed
        // after each call.
        db.update("tracklist", cv, "artist_id=?", new String[]{String.valueOf(oldId)});
        db.close();
    }

    public void updateAlbum(long oldId, long newId, String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("album", name);
        cv.put("album_id", newId);
        db.update("tracklist", cv, "album_id=?", new String[]{String.valueOf(oldId)});
        db.close();
    }

    @Override
    public void persistCounts(HashMap<String, Integer> map, EntityList list) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // Each map entry becomes one FolderEntity appended to list, in map iteration order.
            FolderEntity folder = new FolderEntity(entry.getKey());
            folder.childCount = entry.getValue();
            list.add(folder);
        }
    }
}
