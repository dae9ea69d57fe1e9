/*
 * Base class for cloud backup providers. Subclasses supply sign-in, remote listing and item
 * building; the shared code here handles preference export and import, folder creation, path
 * mapping and restore bookkeeping. exportPrefs writes two preference maps to a cache file, and
 * importPrefs splits such a file at its marker line and stores the halves in BackupPrefs. During
 * restore, syncTracks keeps the list of track IDs in the MusicDatabase cache table, and moveFile
 * deletes each ID's entry once its file is renamed into place, so an interrupted run resumes with
 * the IDs that remain.
 */
package app.backup2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.backup.BackupPrefs;
import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;
import app.media.ui.AppConstants;
import app.media.ui.StorageHelper;
import app.settings.AppSettings;
import app.settings.ThemeSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BackupTask {
    public final String simpleName = getClass().getSimpleName();
    public BackupManager2 listener;
    public String cloudPath;
    /**
     * Stays -1 until a subclass records a backup time; hasBackupInfo counts only positive values.
     */
    public long lastBackupTime = -1;
    /**
     * Zero means no backed-up file is known; hasBackupInfo treats any positive value as an
     * existing backup.
     */
    public int backupState = 0;

    public BackupTask(int type, BackupManager2 listener) {
        this.listener = listener;
    }

    public abstract boolean isEnabled();
    public abstract void signOut();

    public abstract void restoreSession();
    public abstract void cleanup();
    public abstract void requestSignIn();
    public abstract ArrayList<String> getFileNames();
    public abstract int getIconResId();
    public abstract int getNameResId();
    public abstract long getFreeSpace();
    public abstract String getWebUrl();

    public abstract String getAppPackage();

    public abstract void deleteRemoteCopy(String folder);
    public abstract void saveBackupState(int destination);

    public abstract boolean hasRemoteBackup();
    public abstract boolean isSignedIn();

    public abstract BackupItem getRemoteItem();
    public abstract BackupItem getLocalItem();
    public abstract BackupItem getRootItem();
    public abstract BackupItem itemFor(File file);
    public abstract BackupItem buildItem(LocalTrack lt);

    /** Whether cleanup found a backup on the cloud: its time or at least one backed-up file. */
    public boolean hasBackupInfo() {
        return lastBackupTime > 0 || backupState > 0;
    }

    public void onBegin(){

    }
    public void handleIntent(Intent intent) {}

    /**
     * Runs the subclass cleanup before the manager is told the backup is complete.
     */
    public void finishBackup(){
        cleanup();
        listener.onBackupComplete();
    }

    // Writes both preference sets to the cache dir, separated by a marker line.
    public File exportPrefs() {
        Map<String, ?> appPrefs = ThemeSettings.getInstance().sessionPrefs.getAll();
        Map<String, ?> cloudPrefs = AppSettings.getInstance("CUSTOM_CLOUD_BACKUP").preferences.getAll();


        StringBuilder builder = new StringBuilder();
        boolean first = true;
        // Entries are joined with "^_^" and each key is joined to its value's string form with
        // "::", so prefs a=1 and b=true give "a::1^_^b::true" on one line.
        for (Object o : appPrefs.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (!first) {
                builder.append("^_^");
            }
            builder.append((String) entry.getKey()).append("::").append(entry.getValue());
            first = false;
        }

        // The marker sits on its own line so importPrefs can find it by comparing whole lines.
        builder.append("\n");
        builder.append("@@@@@@@@@@@@@@@@@@");
        builder.append("\n");

        first = true;
        for (Object o : cloudPrefs.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (!first) {
                builder.append("^_^");
            }
            builder.append((String) entry.getKey()).append("::").append(entry.getValue());
            first = false;
        }
        builder.append("\n");


        // The file name is fixed, so each export overwrites the previous one.
        File file = new File(RingtoneApplication.instance.getCacheDir() + File.separator + "prefs");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(builder.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The file is returned even when the write failed, so it may be empty or stale.
        return file;
    }



    public String getMusicPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
    }

    public class BackupItem {
        public String path;
        public String label;
        public boolean folder;
        public int index;
        public boolean checked;

        public BackupItem(String path, String label, boolean isFolder, boolean checked) {
            this.path = path;
            this.label = label;
            folder = isFolder;
            this.checked = checked;
        }

        public BackupItem(String path, int index, boolean isFolder, boolean checked) {
            this.path = path;
            this.index = index;
            folder = isFolder;
            this.checked = checked;
        }
    }

    public void importPrefs(InputStream is) {

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            StringBuilder builder = new StringBuilder();
            String oldPrefs[] = new String[2];
            int prefIndex = 0;

            // Lines of a section are joined without newlines; each exported section is a single
            // line, so nothing is lost.
            while ((line = reader.readLine()) != null) {
                if (line.equals("@@@@@@@@@@@@@@@@@@")) {
                    oldPrefs[prefIndex] = builder.toString();
                    prefIndex++;
                    builder = new StringBuilder();
                } else {
                    builder.append(line);
                }
            }
            // The section after the last marker is not followed by another marker.
            if (prefIndex > 0 && prefIndex < oldPrefs.length) {
                oldPrefs[prefIndex] = builder.toString();
            }

            // The sections are saved as raw strings under separate keys; nothing is written back
            // to the live preferences here.
            BackupPrefs.INSTANCE.prefs.edit().putString("_glbl_prf_rest_", oldPrefs[0]).apply();
            BackupPrefs.INSTANCE.prefs.edit().putString("_app_pref_rest_", oldPrefs[1]).apply();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // The stream is closed here in every case, so callers must not use it afterwards.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // Creates each folder of the path below the app folder or the public music folder.
    public String ensureFolder(String path) {

        // Returns null for a null path; otherwise the result always ends with a separator.
        if (path == null) return path;

        StringBuilder builder;
        if (path.startsWith("appfolder")) {
            builder = new StringBuilder(RingtoneApplication.instance.getFilesDir().getPath() + '/');
        } else {
            builder = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + File.separator);
        }

        boolean firstRun = true;

        // "appfolder/Backups" becomes "/Backups" and resolves under the files dir, matching the
        // form toRelativePath produces.
        if (path.startsWith("appfolder")) {
            path = path.replaceFirst("appfolder", "");
        }

        // Directories are created one level at a time, so each parent exists before its child's
        // mkdir.
        for (String s : path.split(File.separator)) {
            if (!TextUtils.isEmpty(s) && !s.equals(".") && !s.equals("..")) {
                // A leading "Music" segment is dropped because the base is already the public
                // music folder; "Music/Rock/Live" yields the music folder plus "Rock/Live/".
                if (!firstRun || !s.equals(Environment.DIRECTORY_MUSIC)) {
                    builder.append(s).append(File.separator);
                    new File(builder.toString()).mkdir();
                }
                firstRun = false;
            }
        }
        return builder.toString();
    }

    public String toRelativePath(File file) {
        String primaryPath = StorageHelper.getInstance().getPrimaryPath();
        String secondaryPath = StorageHelper.getInstance().getSecondaryPath();
        String filesPath = RingtoneApplication.instance.getFilesDir().getPath();

        String parent = file.getParent();

        // The primary storage path is checked first; with primary "/storage/emulated/0", a file in
        // "/storage/emulated/0/Music" gives "/Music".
        if (parent.contains(primaryPath)) {
            parent = parent.replaceAll(primaryPath, "");
        } else if (secondaryPath != null && parent.contains(secondaryPath)) {
            parent = parent.replaceAll(secondaryPath, "");
        } else if (parent.contains(filesPath)) {
            // Files under the app's files dir get the "appfolder" prefix that ensureFolder
            // recognises.
            parent = "appfolder" + parent.replaceAll(filesPath, "");
        }
        // When no known root matches, the absolute parent path is returned unchanged.
        return parent;
    }

    public List<String> syncTracks(List<String> trackIds) {
        MusicDatabase dbInstance = new MusicDatabase(RingtoneApplication.instance);
        SQLiteDatabase readableDatabase = dbInstance.getReadableDatabase();

        // Reads every stored ID; entries left from an earlier run are the tracks not yet moved.
        Cursor cursor = readableDatabase.query(dbInstance.cacheRestoreTable, null, null, null, null, null, null, null);
        ArrayList<String> cachedIDs = null;
        // An empty table makes moveToFirst false, leaving cachedIDs null so the given list is
        // stored instead.
        if (cursor != null && cursor.moveToFirst()) {
            cachedIDs = new ArrayList<>();
            int columnIndex = cursor.getColumnIndex(dbInstance.cacheIdColumn);
            while (!cursor.isAfterLast()) {
                cachedIDs.add(cursor.getString(columnIndex));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // A non-empty cache replaces the argument, so a resumed restore processes only the stored
        // remaining IDs.
        if (cachedIDs != null) {
            trackIds = cachedIDs;
        } else {
            // Nothing stored yet: save the given list to the db.
            SQLiteDatabase db = dbInstance.getWritableDatabase();
            for (String trackId : trackIds) {
                ContentValues values = new ContentValues();
                values.put(dbInstance.cacheIdColumn, trackId);

                try {
                    db.insert(dbInstance.cacheRestoreTable, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return trackIds;
    }

    public void moveFile(File source, MusicDatabase dbInstance, String destPath, String currentFileName, String trackDbKey, int i, int numTracks) {
        File destFile = new File(destPath, currentFileName);
        // The cache entry is deleted only after a successful rename, so a resumed run skips tracks that
        // were already moved.
        if (source.renameTo(destFile)) {
            dbInstance.deleteCacheRestoreEntry(trackDbKey);
        }
        // Files under the app's private files dir are not scanned; others are passed to the media
        // scanner with the audio MIME filter.
        if (!destFile.getPath().startsWith(RingtoneApplication.instance.getFilesDir().getPath())) {
            MediaScannerConnection.scanFile(RingtoneApplication.instance, new String[]{destFile.getPath()}, new String[]{AppConstants.getInstance().audioMimeFilter}, null);
        }
        // Float division keeps the percent from truncating to zero: i=3, numTracks=12 gives 25 and
        // the label "3/12" when the separator is "/".
        listener.reportProgress(100, (int) ((1F * i) / numTracks * 100), i + File.separator + numTracks);
    }
}
