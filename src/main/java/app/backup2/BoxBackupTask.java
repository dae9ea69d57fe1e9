package app.backup2;

import android.content.Context;
import android.os.Environment;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;

import d.d.a.a.k.t;
import d.d.a.a.k.u;
import d.d.a.a.k.v;
import d.d.a.a.k.y;
import d.d.a.a.k.z;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

public class BoxBackupTask extends BackupTask implements d.d.a.a.i.c_2.c_3 {
    public d.d.a.a.c_2 metadataClient;
    public d.d.a.a.b_2 fileClient;
    public String backupFolderId;
    public d.d.a.a.k.o manifest;
    public z boxSession = null;
    public z pendingSession = null;
    public boolean authFailed = false;

    public BoxBackupTask(BackupManager2 backupManager) {
        super(2, backupManager);
        d.d.a.a.e_2.c = "YOUR_BOX_CLIENT_ID";
        d.d.a.a.e_2.d = "YOUR_BOX_CLIENT_SECRET";
        RingtoneApplication app = RingtoneApplication.instance;
        // Use the last authenticated user, or the only stored one
        String userId = d.d.a.a.i.c_2.f_3.e.a(app);
        Map storedAuth = d.d.a.a.i.c_2.f_3.a(app);
        if (storedAuth != null) {
            if (d.d.a.a.m.e_2.b(userId) || storedAuth.get(userId) == null) {
                String onlyUser = null;
                if (storedAuth.size() == 1) {
                    Iterator iterator = storedAuth.keySet().iterator();
                    if (iterator.hasNext()) {
                        onlyUser = (String) iterator.next();
                    }
                }
                userId = onlyUser;
            }
        } else {
            userId = null;
        }
        z session = new z(app, userId, d.d.a.a.e_2.c, d.d.a.a.e_2.d, d.d.a.a.e_2.f);
        if (!d.d.a.a.m.e_2.b(d.d.a.a.e_2.g)) {
            session.j = d.d.a.a.e_2.g;
        }
        if (!d.d.a.a.m.e_2.b(d.d.a.a.e_2.h)) {
            session.j = d.d.a.a.e_2.h;
        }
        // The session is kept in boxSession, and this task is set on it, so the callbacks below (a
        // and b) are reached through it.
        boxSession = session;
        session.k = true;
        session.c = this;
    }

    @Override
    public void start2() {
        z boxSession = this.boxSession;
        z.c_2 refreshRequest = new z.c_2(boxSession);
        d.d.a.a.h future = new d.d.a.a.h<>(refreshRequest);
        new y(boxSession, future).start();
    }

    @Override
    public boolean isPaused() {
        return boxSession.c() != null;
    }

    @Override
    public boolean isEnabled() {
        // Both clients are created only in retry() and b(event), and set back to null in a(event,
        // error).
        return (fileClient != null) && (metadataClient != null);
    }

    @Override
    public BackupItem getLocalItem() {
        BackupItem result = null;
        try {
            // The folder id is cached after the first lookup. The first child of "0" named
            // "InvenioBackUp" wins; if there is none, the id comes from metadataClient.a. Returns
            // null on success.
            if (backupFolderId == null) {
                for (d.d.a.a.k.q i : (t) metadataClient.c("0").f()) {
                    if (i.f().equals("InvenioBackUp")) {
                        backupFolderId = i.d();
                        break;
                    }
                }
                if (backupFolderId == null) {
                    backupFolderId = metadataClient.a("0", "InvenioBackUp").f().d();
                }
            }
            manifest = (d.d.a.a.k.o) metadataClient.b(backupFolderId).f();
        } catch (d.d.a.a.f error) {
            result = handleBackupError(error, null);
        } catch (Exception error) {
            result = new BackupItem((error.getMessage()), R.string.backup_not_finished, false, true);
        }
        return result;
    }

    @Override
    public BackupItem getRemoteItem() {
        BackupItem result = null;
        try {
            // The manifest is cleared so a listing from an earlier call is never reused.
            // getLocalItem runs only when the folder id is unknown, and it also reloads the
            // manifest.
            manifest = null;
            if (backupFolderId == null) {
                getLocalItem();
            }
            if (manifest == null) {
                manifest = (d.d.a.a.k.o) metadataClient.b(backupFolderId).f();
            }
            if (manifest != null && manifest.g().size() > 0) {
                List<String> remoteIds = new ArrayList();
                for (d.d.a.a.k.q i : manifest.g()) {
                    remoteIds.add(i.d());
                }

                // The total counts every manifest entry, so progress is position/total; 3 of 12
                // gives 25 and the label "3/12".
                int total = manifest.g().size();
                List<String> tracksId = syncTracks(remoteIds);
                MusicDatabase db = new MusicDatabase(RingtoneApplication.instance);
                int i = 0;

                for (d.d.a.a.k.q j : manifest.g()) {

                    // The preferences file is restored through importPrefs rather than written as
                    // a track, and it still advances the counter.
                    if (j.f().equals("appInfo"))
                        continue;

                    if (j.f().equals("invenioPreferences")) {
                        File prefsFile = new File(RingtoneApplication.instance.getCacheDir(), "prefs");
                        prefsFile.createNewFile();
                        fileClient.a(prefsFile, j.d()).f();
                        importPrefs(new FileInputStream(prefsFile));
                        db.savePrefsId(j.d());
                        i++;
                        continue;
                    }

                    // Remote names are flat, with "%2f" standing for the separator. "Rock%2fa.mp3"
                    // gives dirs "Rock" and filename "a.mp3".
                    String path = j.f().replace("%2f", File.separator);
                    // Any name with a ".." segment is skipped, so nothing is written from it.
                    if (hasParentSegment(path)) {
                        continue;
                    }
                    String filename = path.substring(path.lastIndexOf(File.separator) + 1);
                    String dirs = path.substring(0, path.lastIndexOf(File.separator));

                    String dirPath = ensureFolder(dirs);
                    if (dirPath == null) {
                        dirPath = getMusicPath();
                    }

                    File file = new File(dirPath, filename);

                    // A file is fetched again when syncTracks listed its id, or when it is missing
                    // locally. It is downloaded under a millisecond-stamped temp name and only
                    // moved to its final name after downloadTask.f() returns.
                    if (tracksId.contains(j.d()) || !file.exists()) {
                        File tempFile = new File(dirPath, String.valueOf(System.currentTimeMillis()));
                        tempFile.createNewFile();
                        final int position = ++i;
                        d.d.a.a.l.c_2 downloadTask = fileClient.a(tempFile, j.d());
                        downloadTask.h = new d.d.a.a.j.b_2() {
                            @Override
                            public void a(long numBytes, long totalBytes) {
                                listener.reportProgress(0, (int) (((float) position / total) * 100),
                                        position + File.separator + total);
                            }
                        };
                        downloadTask.f();
                        String id = j.c("type");
                        // Entries without "type" fall back to "item_type".
                        if (id == null) {
                            id = j.c("item_type");
                        }
                        moveFile(tempFile, db, dirPath, filename, id, position, total);
                    } else {
                        listener.reportProgress(100, (int) (((float)++i / total) * 100),
                                i + File.separator + total);
                    }
                }
            }
        } catch (d.d.a.a.f error) {
            result = handleBackupError(error, null);
        } catch (Exception error) {
            error.printStackTrace();
            result = new BackupItem((error.getMessage()), R.string.restore_not_finished, false, true);
        }
        return result;
    }

    @Override
    public BackupItem getRootItem() {
        return uploadFile(exportPrefs(), "invenioPreferences", null);
    }

    @Override
    public int getCount() {
        return R.drawable.ic_box;
    }

    @Override
    public int getProgress() {
        return R.string.box;
    }

    /**
     * If the request id in boxSession.n still maps to a queued z.b_2.b_3 runnable, no second
     * request is queued. Otherwise a new one is queued and its id recorded so the next call can
     * find it.
     */
    @Override
    public void stop() {
        authFailed = false;
        z boxSession = this.boxSession;
        Context context = listener.activity;
        if (context != null) {
            d.d.a.a.e_2.i = boxSession.b = context.getApplicationContext();
        }
        if (!d.d.a.a.m.e_2.a(boxSession.n)) {
            ThreadPoolExecutor threadPoolExecutor = z.q;
            if (threadPoolExecutor instanceof d.d.a.a.m.f) {
                d.d.a.a.m.f executors = (d.d.a.a.m.f) threadPoolExecutor;
                String requestID = boxSession.n;
                WeakReference<Runnable> reference = executors.a.get(requestID);
                Runnable runnable;
                if (reference == null) {
                    runnable = null;
                } else {
                    runnable = reference.get();
                }
                if (runnable instanceof z.b_2.b_3) {
                    d.d.a.a.l.c_2 boxTask = ((z.b_2.b_3) runnable).a;
                    if (boxTask instanceof z.b_2) {
                        z.b_2 task = (z.b_2) boxTask;
                        if (task.r) {
                            d.d.a.a.i.c_2.f_3.d(task.q);
                        }
                    }
                    // An authentication request for this session is already queued
                    return;
                }
            }
        }
        d.d.a.a.h<z> newTask = new z.b_2(boxSession).g();
        boxSession.n = newTask.toString();
        z.q.execute(newTask);
    }

    @Override
    public void retry() {
        authFailed = false;
        metadataClient = new d.d.a.a.c_2(boxSession);
        fileClient = new d.d.a.a.b_2(boxSession);
        cloudPath = boxSession.c().g();
        cleanup();
        // 2 is the same id this task passes to super.
        listener.resumeBackup(2);
    }

    @Override
    public void finishBackup() {
        manifest = null;
        if (backupFolderId == null) {
            getLocalItem();
        }
        if (manifest == null) {
            try {
                manifest = (d.d.a.a.k.o) metadataClient.b(backupFolderId).f();
            } catch (d.d.a.a.f error) {
                error.printStackTrace();
            }
        }
        // Remote entries whose encoded name matches neither a pending track nor a file entry are
        // gathered into one batch. The encoding must stay the same as in buildItem and itemFor, or
        // live files would fall into the batch. Batch errors are only logged, and
        // super.finishBackup always runs.
        if (backupFolderId != null && manifest != null && manifest.g().size() > 0) {
            d.d.a.a.l.d_2 batch = new d.d.a.a.l.d_2();
            ArrayList<LocalTrack> musicFiles = listener.pendingFiles;
            for (d.d.a.a.k.q i : manifest.g()) {
                if (i.f().equals("invenioPreferences") || i.f().equals("appInfo")) {
                    continue;
                }
                boolean found = false;
                for (LocalTrack track: musicFiles) {
                    File file = new File(track.data);
                    String path = toRelativePath(file) + File.separator + file.getName();
                    String metaName = path.replaceAll(File.separator, "%2f");
                    if (i.f().equals(metaName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (BackupManager2.FileEntry track: listener.files) {
                        File file = track.file;
                        String path = toRelativePath(file) + File.separator + file.getName();
                        String metaName = path.replaceAll(File.separator, "%2f");
                        if (i.f().equals(metaName)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    batch.r.add(fileClient.a(i.d()));
                }
            }
            try {
                batch.f();
            } catch (d.d.a.a.f error) {
                error.printStackTrace();
            }
        }
        super.finishBackup();
    }

    @Override
    public void setFolder(String folderPath) {
        File folder = new File(folderPath);
        String path = toRelativePath(folder) + File.separator + folder.getName();
        String metaName = path.replaceAll(File.separator, "%2f");
        // Only the first entry with the encoded folder name is passed to fileClient.a. Nothing
        // happens when the manifest is empty.
        if (manifest == null || manifest.g().size() <= 0) {
            return;
        }
        try {
            for (d.d.a.a.k.q i : manifest.g()) {
                if (i.f().equals(metaName)) {
                    fileClient.a(i.d());
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getFileNames() {
        // Returns null on any exception or an empty manifest. Names are shown relative to the
        // public Music directory.
        try {
            manifest = null;
            if (backupFolderId == null) {
                getLocalItem();
            }
            if (manifest == null) {
                manifest = (d.d.a.a.k.o) metadataClient.b(backupFolderId).f();
            }
            if (manifest != null && manifest.g().size() > 0) {
                ArrayList<String> names = new ArrayList<>();
                for (d.d.a.a.k.q i : manifest.g()) {
                    if (i.f().equals("invenioPreferences") || i.f().equals("appInfo")) {
                        continue;
                    }
                    String path = i.f().replace("%2f", File.separator);
                    if (hasParentSegment(path)) {
                        continue;
                    }
                    String filename = path.substring(path.lastIndexOf(File.separator) + 1);
                    String dirs = path.substring(0,path.lastIndexOf(File.separator));
                    String dirPath = ensureFolder(dirs);
                    if (dirPath == null) {
                        dirPath = getMusicPath();
                    }
                    names.add(dirPath.replace(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MUSIC).getPath(), "") + filename);
                }
                return names;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override // Reads the last backup time and counts the backed-up files
    public void cleanup() {
        try {
            manifest = null;
            if (backupFolderId == null) {
                getLocalItem();
            }
            if (manifest == null && backupFolderId != null) {
                manifest = (d.d.a.a.k.o) metadataClient.b(backupFolderId).f();
            }
            // backupState counts entries other than the preferences file, appInfo and names
            // containing "appfolder". The first line of appInfo is parsed as milliseconds; an
            // unparsable line keeps the previous lastBackupTime.
            backupState = 0;
            if (manifest != null && manifest.g().size() > 0) {
                for (d.d.a.a.k.q i : manifest.g()) {
                    if (i.f().equals("invenioPreferences"))
                        continue;

                    if (i.f().equals("appInfo")) {
                        File prefsFile = new File(RingtoneApplication.instance.getCacheDir(), String.valueOf(System.currentTimeMillis()));
                        prefsFile.createNewFile();
                        fileClient.a(prefsFile, i.d()).f();
                        InputStreamReader isReader = new InputStreamReader(new FileInputStream(prefsFile));
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String line = bufReader.readLine();
                        try {
                            lastBackupTime = Long.parseLong(line);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    }

                    if (!i.f().contains("appfolder"))
                        backupState++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isCancelled() {
        boolean result = false;
        try {
            manifest = null;
            if (backupFolderId == null) {
                getLocalItem();
            }
            if (manifest == null) {
                manifest = (d.d.a.a.k.o) metadataClient.b(backupFolderId).f();
            }
            // True whenever the remote folder has at least one entry; any exception yields false.
            if (manifest != null && manifest.g().size() > 0)
                result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void setMode(int mode) {
        try {
            backupState = mode;
            // FileWriter overwrites the file, so appInfo always holds a single line, the
            // millisecond time that cleanup reads back.
            File infoFile = new File(RingtoneApplication.instance.getCacheDir().getPath(), "appInfo");
            if (!infoFile.exists()) {
                infoFile.createNewFile();
            }
            FileWriter writer = new FileWriter(infoFile);
            lastBackupTime = System.currentTimeMillis();
            writer.write(String.valueOf(lastBackupTime));
            writer.flush();
            writer.close();
            uploadFile(infoFile, "appInfo", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public BackupItem buildItem(LocalTrack item) {
        File file = new File(item.data);
        // "Rock/a.mp3" becomes "Rock%2fa.mp3". replaceAll treats the separator as a regex, which
        // is literal for "/".
        String path = toRelativePath(file) + File.separator + file.getName();
        path = path.replaceAll(File.separator, "%2f");
        return uploadFile(file, path, item.genre);
    }

    @Override
    public BackupTask.BackupItem itemFor(File file) {
        String path = toRelativePath(file) + File.separator + file.getName();
        path = path.replaceAll(File.separator, "%2f");
        return uploadFile(file, path, null);
    }

    /**
     * An existing manifest entry with the same remote name is updated by its id; otherwise a new
     * file goes into backupFolderId under remoteName. Returns null on success and after an
     * IOException, which is only logged.
     */
    public final BackupItem uploadFile(File file, String remoteName, String parentName) {
        BackupItem result = null;
        try {
            FileInputStream fileInput = new FileInputStream(file);
            // Look for the file for possible update
            String fileId = null;
            if (manifest != null && manifest.g().size() > 0) {
                for (d.d.a.a.k.q i : manifest.g()) {
                    if (i.f().equals(remoteName)) {
                        fileId = i.d();
                        break;
                    }
                }
            }
            d.d.a.a.l.j uploadTask;
            if (fileId == null) {
                uploadTask = fileClient.a(fileInput, file.getName(), backupFolderId);
                uploadTask.s = remoteName;
            } else {
                uploadTask = fileClient.a(fileInput, fileId);
            }
            final long length = file.length();
            uploadTask.h = new d.d.a.a.j.b_2() {
                @Override
                public void a(long numBytes, long totalBytes) {
                    // 5 MB sent of a 20 MB file gives 25.
                    listener.updateProgress((int)(((float) numBytes / length) * 100));
                }
            };
            d.d.a.a.k.m boxFile = (d.d.a.a.k.m) uploadTask.f();
            if (parentName != null) {
                File parentFile = new File(parentName);
                String path = toRelativePath(parentFile) + File.separator + parentFile.getName();
                String metaName = path.replaceAll(File.separator, "%2f");
                if (manifest != null && manifest.g().size() > 0) {
                    for (d.d.a.a.k.q i : manifest.g()) {
                        if (i.f().equals(metaName)) {
                            fileId = i.d();
                            fileClient.a(fileId).f();
                            break;
                        }
                    }
                }
            }
        } catch (IOException error) {
            error.printStackTrace();
        } catch (d.d.a.a.f error) {
            result = handleBackupError(error, file);
        }
        return result;
    }

    @Override
    public void a(d.d.a.a.i.c_2.f event) {
    }

    @Override
    public void b(d.d.a.a.i.c_2.f event) {
        metadataClient = new d.d.a.a.c_2(boxSession);
        fileClient = new d.d.a.a.b_2(boxSession);
        // After sign-in, both clients are built from the session, the counters are refreshed and
        // the backup resumes.
        cloudPath = boxSession.c().g();
        cleanup();
        listener.resumeBackup(2);
    }

    @Override
    public void b(d.d.a.a.i.c_2.f event, Exception error) {
        if (error != null) {
            // The flag makes the next handleBackupError report a credentials error.
            authFailed = true;
            listener.onSignInFailed(error.getMessage());
            error.printStackTrace();
        } else if (event == null && pendingSession != null) {
            // With no event and a pending session queued, that session replaces the current one
            // and the success path runs for it.
            boxSession = pendingSession;
            boxSession.c = BoxBackupTask.this;
            pendingSession = null;
            b(boxSession.h);
        } else {
            listener.onSignInFailed("");
        }
    }

    @Override
    public void a(d.d.a.a.i.c_2.f event, Exception error) {
        // Sign-out disables the task (see isEnabled) and clears the counters; -1 marks no known
        // backup time.
        fileClient = null;
        metadataClient = null;
        backupState = 0;
        lastBackupTime = -1;
        listener.cancelBackup();
    }

    @Override
    public String getLabel() {
        return "com.box.android";
    }

    @Override
    public String getRemotePath() {
        return "https://box.com/";
    }

    @Override
    public long getLastModified() {
        return -1;
    }

    private static boolean hasParentSegment(String path) {
        for (String segment : path.split(Pattern.quote(File.separator))) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    public final BackupItem handleBackupError(d.d.a.a.f error, File file) {
        BackupItem result = null;
        error.printStackTrace();

        // Checked first and cleared, so a sign-in failure is reported once as a credentials error,
        // whatever the server said.
        if (authFailed) {
            result = new BackupItem("INVCRED", R.string.cloud_credentionals_error_msg, false, false);
            authFailed = false;
            return result;
        }

        d.d.a.a.k.k errorResponse = error.a();
        if (errorResponse != null) {
            if (errorResponse.d().equals("storage_limit_exceeded")) {
                result = new BackupItem(errorResponse.d(), R.string.cloud_error_not_enough_space, false, true);
            } else if (errorResponse.e() != null && (errorResponse.e() == 409) & (file != null)) {
                // CONFLICTS
                v context = (d.d.a.a.k.k.a_2) errorResponse.a(
                        new u(d.d.a.a.k.k.a_2.class), "context_info");
                ArrayList list = context.b(d.d.a.a.k.j.e(), "conflicts");
                // Only a conflict with exactly one existing file is resolved, by uploading this
                // file as an update to that file's id; the result then stays null. A failure there
                // recurses with a null file, so no second conflict retry can occur.
                if (list != null && list.size() == 1 && list.get(0) instanceof d.d.a.a.k.m) {
                    d.d.a.a.k.j conflict = (d.d.a.a.k.m) list.get(0);
                    FileInputStream fileInput;
                    try {
                        fileInput = new FileInputStream(file);
                        d.d.a.a.l.c_2 uploadTask = fileClient.a(fileInput, conflict.d());
                        final long length = file.length();
                        uploadTask.h = new BoxProgressListener(this, length);
                        d.d.a.a.k.m boxFile = (d.d.a.a.k.m) uploadTask.f();
                    } catch (IOException ioError) {
                        ioError.printStackTrace();
                    } catch (d.d.a.a.f apiError) {
                        result = handleBackupError(apiError, null);
                    }
                }
            } else if ((errorResponse.e() != null) && (errorResponse.e() == 404)) {
                result = new BackupItem(errorResponse.d(), R.string.cloud_error_cant_finish_backup, true, true);
            } else if (errorResponse.d().equalsIgnoreCase("invalid_grant")) {
                result = new BackupItem("INVCRED", R.string.cloud_credentionals_error_msg, false, false);
            } else {
                result = new BackupItem(errorResponse.d(), R.string.cloud_error_cant_finish_backup, false, true);
            }
        } else {
            if (error instanceof d.d.a.a.f.f_2) {
                result = new BackupItem("INVCRED", R.string.cloud_credentionals_error_msg, false, false);
            } else if (error.b() == d.d.a.a.f.c_2.NETWORK_ERROR || (error.getCause() != null && error.getCause().toString().contains("SSLException"))) {
                result = new BackupItem("BIC", R.string.no_connection, true, false);
            } else {
                result = new BackupItem(error.getMessage(), R.string.cloud_error_cant_finish_backup, false, true);
            }
        }
        return result;
    }

}
