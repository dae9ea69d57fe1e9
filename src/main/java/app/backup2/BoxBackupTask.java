/*
 * Backs up local music files and app preferences to one Box folder named InvenioBackUp under the
 * account root, and restores them from it. Sign-in runs through the single BoxSession built in the
 * constructor. onAuthCreated or restoreSession then creates the folder and file API clients that
 * every request needs, reads the backup state through cleanup, and resumes the backup. The folder
 * id is found or created once and cached in backupFolderId, and its listing is cached in manifest,
 * which uploadFile and deleteRemoteCopy read without refreshing it. Local paths become remote
 * names by replacing each separator with "%2f", restores reverse that mapping, and
 * handleBackupError turns Box failures into BackupItem results.
 */
package app.backup2;

import android.content.Context;
import android.os.Environment;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxEntity;
import com.box.androidsdk.content.models.BoxError;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxJsonObject;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;
import com.box.androidsdk.content.requests.BoxRequestBatch;
import com.box.androidsdk.content.requests.BoxRequestUpload;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.content.utils.StringMappedThreadPoolExecutor;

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

public class BoxBackupTask extends BackupTask implements BoxAuthentication.AuthListener {
    /**
     * Folder API client used for listings, folder creation and lookup; it stays null until sign-in
     * completes and is cleared on logout.
     */
    public BoxApiFolder metadataClient;
    public BoxApiFile fileClient;
    /**
     * Id of the InvenioBackUp folder, null until getLocalItem finds or creates it; once set it is
     * never recomputed.
     */
    public String backupFolderId;
    /**
     * Cached listing of the backup folder. getRemoteItem, finishBackup, getFileNames, cleanup and
     * hasRemoteBackup reset it to null and fetch it again before use.
     */
    public BoxIteratorItems manifest;
    public BoxSession boxSession = null;
    /**
     * Read only in onAuthFailure: when it is set and the failure carries neither event nor error,
     * it replaces boxSession and sign-in is treated as done.
     */
    public BoxSession pendingSession = null;
    /**
     * Set when sign-in fails with an exception; the next handleBackupError reports a credentials
     * error once and clears it, and a new sign-in or restore also clears it.
     */
    public boolean authFailed = false;

    public BoxBackupTask(BackupManager2 backupManager) {
        // The same 2 is passed to listener.resumeBackup once sign-in completes.
        super(2, backupManager);
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        RingtoneApplication app = RingtoneApplication.instance;
        // Use the last authenticated user, or the only stored one
        String userId = BoxAuthentication.getInstance().getAuthStorage().getLastAuthentictedUserId(app);
        Map storedAuth = BoxAuthentication.getInstance().getAuthStorage().loadAuthInfoMap(app);
        if (storedAuth != null) {
            // Example: with one stored user "u1" and a blank or unknown last id, the session opens
            // for "u1"; with two stored users and an unknown last id it opens with no user.
            if (SdkUtils.isBlank(userId) || storedAuth.get(userId) == null) {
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
            // With no stored authentication at all the session starts without a user, so
            // isSignedIn stays false until requestSignIn succeeds.
            userId = null;
        }
        BoxSession session = new BoxSession(app, userId, BoxConfig.CLIENT_ID, BoxConfig.CLIENT_SECRET, BoxConfig.REDIRECT_URL);
        // Device id and name are copied onto the session only when they are non-blank.
        if (!SdkUtils.isBlank(BoxConfig.DEVICE_ID)) {
            session.deviceId = BoxConfig.DEVICE_ID;
        }
        if (!SdkUtils.isBlank(BoxConfig.DEVICE_NAME)) {
            session.deviceName = BoxConfig.DEVICE_NAME;
        }
        // The session is kept in boxSession, and this task is set on it, so the callbacks below (a
        // onAuthCreated and the others) are reached through it.
        boxSession = session;
        session.refreshEnabled = true;
        session.sessionAuthListener = this;
    }

    @Override
    public void signOut() {
        BoxSession boxSession = this.boxSession;
        // The logout request is wrapped in a BoxFutureTask and run on its own thread, so signOut
        // returns before the network call ends.
        BoxSession.BoxSessionLogoutRequest refreshRequest = new BoxSession.BoxSessionLogoutRequest(boxSession);
        BoxFutureTask future = new BoxFutureTask<>(refreshRequest);
        new Thread(future).start();
    }

    @Override
    public boolean isSignedIn() {
        // A session can have a user while the API clients are still null, so this may be true
        // while isEnabled is false.
        return boxSession.getUser() != null;
    }

    @Override
    public boolean isEnabled() {
        // Both clients are created only in restoreSession() and onAuthCreated, and set back to null in
        // onLoggedOut.
        return (fileClient != null) && (metadataClient != null);
    }

    @Override
    public BackupItem getLocalItem() {
        BackupItem result = null;
        try {
            if (backupFolderId == null) {
                // Lists the root folder (id "0") and takes the first entry named InvenioBackUp.
                for (BoxItem i : (BoxIteratorItems) metadataClient.getItemsRequest("0").send()) {
                    if (i.getName().equals("InvenioBackUp")) {
                        backupFolderId = i.getId();
                        break;
                    }
                }
                if (backupFolderId == null) {
                    // No such entry exists, so the folder is created in the root and its new id is
                    // kept.
                    backupFolderId = metadataClient.getCreateRequest("0", "InvenioBackUp").send().getId();
                }
            }
            manifest = (BoxIteratorItems) metadataClient.getItemsRequest(backupFolderId).send();
        } catch (BoxException error) {
            result = handleBackupError(error, null);
        } catch (Exception error) {
            // Any other exception, including a call made before the clients exist, becomes a
            // not-finished item that carries its message.
            result = new BackupItem((error.getMessage()), R.string.backup_not_finished, false, true);
        }
        return result;
    }

    @Override
    public BackupItem getRemoteItem() {
        BackupItem result = null;
        try {
            // Clearing the listing forces a fresh one: getLocalItem fetches it when the folder is
            // unknown, otherwise the request below does.
            manifest = null;
            if (backupFolderId == null) {
                getLocalItem();
            }
            if (manifest == null) {
                manifest = (BoxIteratorItems) metadataClient.getItemsRequest(backupFolderId).send();
            }
            if (manifest != null && manifest.getEntries().size() > 0) {
                // syncTracks receives every remote id and returns the ids that must be downloaded
                // even if a local file with that name exists.
                List<String> remoteIds = new ArrayList();
                for (BoxItem i : manifest.getEntries()) {
                    remoteIds.add(i.getId());
                }

                // The total counts every entry, including appInfo and invenioPreferences.
                int total = manifest.getEntries().size();
                List<String> tracksId = syncTracks(remoteIds);
                MusicDatabase db = new MusicDatabase(RingtoneApplication.instance);
                int i = 0;

                for (BoxItem j : manifest.getEntries()) {

                    if (j.getName().equals("appInfo"))
                        continue;

                    // Preferences are downloaded to a cache file named "prefs", imported, and
                    // their cache-restore record is removed from the database.
                    if (j.getName().equals("invenioPreferences")) {
                        File prefsFile = new File(RingtoneApplication.instance.getCacheDir(), "prefs");
                        prefsFile.createNewFile();
                        fileClient.getDownloadRequest(prefsFile, j.getId()).send();
                        importPrefs(new FileInputStream(prefsFile));
                        db.deleteCacheRestoreEntry(j.getId());
                        i++;
                        continue;
                    }

                    // Example: the name "Rock%2fa.mp3" decodes to "Rock/a.mp3", giving folder
                    // "Rock" and filename "a.mp3".
                    String path = j.getName().replace("%2f", File.separator);
                    // Names with a ".." segment are skipped, so a restored file cannot land
                    // outside the folder it maps to.
                    if (hasParentSegment(path)) {
                        continue;
                    }
                    int sep = path.lastIndexOf(File.separator);
                    String filename = path.substring(sep + 1);

                    // A name with no separator, or one for which ensureFolder returns null, is
                    // restored into the music path.
                    String dirPath = sep < 0 ? null : ensureFolder(path.substring(0, sep));
                    if (dirPath == null) {
                        dirPath = getMusicPath();
                    }

                    File file = new File(dirPath, filename);

                    // A file is fetched again when syncTracks listed its id, or when it is missing
                    // locally. It is downloaded under a millisecond-stamped temp name and only
                    // moved to its final name after downloadTask.send() returns.
                    if (tracksId.contains(j.getId()) || !file.exists()) {
                        File tempFile = new File(dirPath, String.valueOf(System.currentTimeMillis()));
                        tempFile.createNewFile();
                        // The counter is advanced before the download so this file counts toward
                        // the progress value; position is final so the listener can capture it.
                        final int position = ++i;
                        BoxRequest downloadTask = fileClient.getDownloadRequest(tempFile, j.getId());
                        downloadTask.setProgressListener(new ProgressListener() {
                            @Override
                            public void onProgressChanged(long numBytes, long totalBytes) {
                                // Example: position 3 of total 10 reports 30 percent and the label
                                // "3/10" when the separator is "/".
                                listener.reportProgress(0, (int) (((float) position / total) * 100),
                                        position + File.separator + total);
                            }
                        });
                        downloadTask.send();
                        // The entry's "type" property, or "item_type" when that is missing, is
                        // passed on to moveFile.
                        String id = j.getPropertyAsString("type");
                        if (id == null) {
                            id = j.getPropertyAsString("item_type");
                        }
                        moveFile(tempFile, db, dirPath, filename, id, position, total);
                    } else {
                        // A file that is kept as it is still advances the counter and reports 100
                        // percent for its own step.
                        listener.reportProgress(100, (int) (((float)++i / total) * 100),
                                i + File.separator + total);
                    }
                }
            }
        } catch (BoxException error) {
            result = handleBackupError(error, null);
        } catch (Exception error) {
            error.printStackTrace();
            result = new BackupItem((error.getMessage()), R.string.restore_not_finished, false, true);
        }
        return result;
    }

    @Override
    public BackupItem getRootItem() {
        // Uploads the exported preferences under the fixed remote name "invenioPreferences"; a
        // null parent name means no other remote entry is deleted.
        return uploadFile(exportPrefs(), "invenioPreferences", null);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_box;
    }

    @Override
    public int getNameResId() {
        return R.string.box;
    }

    /**
     * If the request id in boxSession.lastAuthCreationTaskId still maps to a queued auth task, no second
     * request is queued. Otherwise a new one is queued and its id recorded so the next call can
     * find it.
     */
    @Override
    public void requestSignIn() {
        authFailed = false;
        BoxSession boxSession = this.boxSession;
        // When the listener has an activity, its application context is set on both BoxConfig and
        // the session before authentication starts.
        Context context = listener.activity;
        if (context != null) {
            BoxConfig.APPLICATION_CONTEXT = boxSession.applicationContext = context.getApplicationContext();
        }
        if (!SdkUtils.isEmptyString(boxSession.lastAuthCreationTaskId)) {
            ThreadPoolExecutor threadPoolExecutor = BoxSession.AUTH_EXECUTOR;
            if (threadPoolExecutor instanceof StringMappedThreadPoolExecutor) {
                StringMappedThreadPoolExecutor executors = (StringMappedThreadPoolExecutor) threadPoolExecutor;
                String requestID = boxSession.lastAuthCreationTaskId;
                // The executor maps request ids to weak references, so either may be gone; in that
                // case the code falls through and queues a new request.
                WeakReference<Runnable> reference = executors.runnableMap.get(requestID);
                Runnable runnable;
                if (reference == null) {
                    runnable = null;
                } else {
                    runnable = reference.get();
                }
                if (runnable instanceof BoxSession.BoxSessionAuthCreationRequest.BoxAuthCreationTask) {
                    BoxRequest boxTask = ((BoxSession.BoxSessionAuthCreationRequest.BoxAuthCreationTask) runnable).request;
                    if (boxTask instanceof BoxSession.BoxSessionAuthCreationRequest) {
                        BoxSession.BoxSessionAuthCreationRequest task = (BoxSession.BoxSessionAuthCreationRequest) boxTask;
                        // A queued request that is waiting for the login screen gets that screen
                        // opened again instead of a duplicate request.
                        if (task.waitingForLoginUi) {
                            BoxAuthentication.getInstance().startAuthenticationUI(task.session);
                        }
                    }
                    // An authentication request for this session is already queued
                    return;
                }
            }
        }
        BoxFutureTask<BoxSession> newTask = new BoxSession.BoxSessionAuthCreationRequest(boxSession).toTask();
        // The task's toString value is the key the executor map is checked with on the next call.
        boxSession.lastAuthCreationTaskId = newTask.toString();
        BoxSession.AUTH_EXECUTOR.execute(newTask);
    }

    @Override
    public void restoreSession() {
        // Does the same work as onAuthCreated, but also clears authFailed; boxSession must already
        // have a user, since its login becomes cloudPath.
        authFailed = false;
        metadataClient = new BoxApiFolder(boxSession);
        fileClient = new BoxApiFile(boxSession);
        cloudPath = boxSession.getUser().getLogin();
        cleanup();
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
                manifest = (BoxIteratorItems) metadataClient.getItemsRequest(backupFolderId).send();
            } catch (BoxException error) {
                error.printStackTrace();
            }
        }
        // Deletion runs only when the folder is known and its listing has entries; a failed
        // listing just skips it.
        if (backupFolderId != null && manifest != null && manifest.getEntries().size() > 0) {
            BoxRequestBatch batch = new BoxRequestBatch();
            ArrayList<LocalTrack> musicFiles = listener.pendingFiles;
            for (BoxItem i : manifest.getEntries()) {
                if (i.getName().equals("invenioPreferences") || i.getName().equals("appInfo")) {
                    continue;
                }
                boolean found = false;
                for (LocalTrack track: musicFiles) {
                    File file = new File(track.data);
                    // Builds the remote name as uploads do: a relative folder "Music/Rock" and
                    // file "a.mp3" become "Music%2fRock%2fa.mp3".
                    String path = toRelativePath(file) + File.separator + file.getName();
                    String metaName = path.replaceAll(File.separator, "%2f");
                    if (i.getName().equals(metaName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (BackupManager2.FileEntry track: listener.files) {
                        File file = track.file;
                        String path = toRelativePath(file) + File.separator + file.getName();
                        String metaName = path.replaceAll(File.separator, "%2f");
                        if (i.getName().equals(metaName)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    // All deletions are collected into one batch and sent together; a batch
                    // failure is only printed.
                    batch.addRequest(fileClient.getDeleteRequest(i.getId()));
                }
            }
            try {
                batch.send();
            } catch (BoxException error) {
                error.printStackTrace();
            }
        }
        // The base class finish runs in every case, even when the listing or the batch failed.
        super.finishBackup();
    }

    @Override
    public void deleteRemoteCopy(String folderPath) {
        File folder = new File(folderPath);
        // The folder is encoded as uploads are, but matched against the cached manifest, which is
        // not refreshed here.
        String path = toRelativePath(folder) + File.separator + folder.getName();
        String metaName = path.replaceAll(File.separator, "%2f");
        // Only the first entry with the encoded folder name is deleted. Nothing
        // happens when the manifest is empty.
        if (manifest == null || manifest.getEntries().size() <= 0) {
            return;
        }
        try {
            for (BoxItem i : manifest.getEntries()) {
                if (i.getName().equals(metaName)) {
                    fileClient.getDeleteRequest(i.getId()).send();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ArrayList<String> getFileNames() {
        try {
            manifest = null;
            if (backupFolderId == null) {
                getLocalItem();
            }
            if (manifest == null) {
                manifest = (BoxIteratorItems) metadataClient.getItemsRequest(backupFolderId).send();
            }
            if (manifest != null && manifest.getEntries().size() > 0) {
                ArrayList<String> names = new ArrayList<>();
                for (BoxItem i : manifest.getEntries()) {
                    // Preferences and the appInfo record are not track files, so they are left out
                    // of the names.
                    if (i.getName().equals("invenioPreferences") || i.getName().equals("appInfo")) {
                        continue;
                    }
                    String path = i.getName().replace("%2f", File.separator);
                    if (hasParentSegment(path)) {
                        continue;
                    }
                    int sep = path.lastIndexOf(File.separator);
                    String filename = path.substring(sep + 1);
                    String dirPath = sep < 0 ? null : ensureFolder(path.substring(0, sep));
                    if (dirPath == null) {
                        dirPath = getMusicPath();
                    }
                    // The public Music directory prefix is removed from dirPath and the filename
                    // is appended directly, with no separator added.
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
            // Unlike the other listing methods, this fetch is skipped when the folder is still
            // unknown, leaving manifest null and the count at zero.
            if (manifest == null && backupFolderId != null) {
                manifest = (BoxIteratorItems) metadataClient.getItemsRequest(backupFolderId).send();
            }
            // backupState is recounted from scratch as the number of entries other than
            // invenioPreferences, appInfo and names containing "appfolder".
            backupState = 0;
            if (manifest != null && manifest.getEntries().size() > 0) {
                for (BoxItem i : manifest.getEntries()) {
                    if (i.getName().equals("invenioPreferences"))
                        continue;

                    if (i.getName().equals("appInfo")) {
                        // appInfo is downloaded to a millisecond-named cache file; its first line
                        // is read and the file is deleted in the finally block.
                        File prefsFile = new File(RingtoneApplication.instance.getCacheDir(), String.valueOf(System.currentTimeMillis()));
                        prefsFile.createNewFile();
                        fileClient.getDownloadRequest(prefsFile, i.getId()).send();
                        InputStreamReader isReader = new InputStreamReader(new FileInputStream(prefsFile));
                        BufferedReader bufReader = new BufferedReader(isReader);
                        String line;
                        try {
                            line = bufReader.readLine();
                        } finally {
                            bufReader.close();
                            prefsFile.delete();
                        }
                        try {
                            // The first line holds the milliseconds written by saveBackupState; a
                            // missing or unparsable line leaves lastBackupTime unchanged.
                            lastBackupTime = Long.parseLong(line);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    }

                    if (!i.getName().contains("appfolder"))
                        backupState++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean hasRemoteBackup() {
        boolean result = false;
        try {
            manifest = null;
            if (backupFolderId == null) {
                getLocalItem();
            }
            if (manifest == null) {
                manifest = (BoxIteratorItems) metadataClient.getItemsRequest(backupFolderId).send();
            }
            if (manifest != null && manifest.getEntries().size() > 0)
                result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void saveBackupState(int mode) {
        try {
            backupState = mode;
            File infoFile = new File(RingtoneApplication.instance.getCacheDir().getPath(), "appInfo");
            if (!infoFile.exists()) {
                infoFile.createNewFile();
            }
            // FileWriter truncates the file, so appInfo holds only the newest time.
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
     * Returns null on success or on a local I/O failure, and a BackupItem from handleBackupError
     * when Box rejects the request.
     */
    public final BackupItem uploadFile(File file, String remoteName, String parentName) {
        BackupItem result = null;
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(file);
            // Look for the file for possible update
            String fileId = null;
            // Matching is done against the cached manifest, so an entry added since the last
            // listing is not found and gets a fresh upload.
            if (manifest != null && manifest.getEntries().size() > 0) {
                for (BoxItem i : manifest.getEntries()) {
                    if (i.getName().equals(remoteName)) {
                        fileId = i.getId();
                        break;
                    }
                }
            }
            BoxRequestUpload uploadTask;
            if (fileId == null) {
                uploadTask = fileClient.getUploadRequest(fileInput, file.getName(), backupFolderId);
                // The request is built with the local file name, then given the encoded remote
                // name, which later lookups match against.
                uploadTask.fileName = remoteName;
            } else {
                // An existing entry with the same name gets a new version instead of a second
                // file.
                uploadTask = fileClient.getUploadNewVersionRequest(fileInput, fileId);
            }
            final long length = file.length();
            uploadTask.setProgressListener(new ProgressListener() {
                @Override
                public void onProgressChanged(long numBytes, long totalBytes) {
                    // Example: 512 of 2048 bytes reports 25 percent, measured against the local
                    // file length rather than the SDK total.
                    listener.updateProgress((int)(((float) numBytes / length) * 100));
                }
            });
            BoxFile boxFile = (BoxFile) uploadTask.send();
            // Only the first manifest entry with the encoded parent name is deleted, and only
            // after the upload succeeded.
            if (parentName != null) {
                File parentFile = new File(parentName);
                String path = toRelativePath(parentFile) + File.separator + parentFile.getName();
                String metaName = path.replaceAll(File.separator, "%2f");
                if (manifest != null && manifest.getEntries().size() > 0) {
                    for (BoxItem i : manifest.getEntries()) {
                        if (i.getName().equals(metaName)) {
                            fileId = i.getId();
                            fileClient.getDeleteRequest(fileId).send();
                            break;
                        }
                    }
                }
            }
        } catch (IOException error) {
            error.printStackTrace();
        } catch (BoxException error) {
            // The file is passed so a 409 conflict can be retried as a new version of the
            // conflicting file.
            result = handleBackupError(error, file);
        } finally {
            // The input stream is closed on every path, including failures.
            closeQuietly(fileInput);
        }
        return result;
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo event) {
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo event) {
        metadataClient = new BoxApiFolder(boxSession);
        fileClient = new BoxApiFile(boxSession);
        cloudPath = boxSession.getUser().getLogin();
        cleanup();
        listener.resumeBackup(2);
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo event, Exception error) {
        if (error != null) {
            authFailed = true;
            listener.onSignInFailed(error.getMessage());
            error.printStackTrace();
        } else if (event == null && pendingSession != null) {
            boxSession = pendingSession;
            boxSession.sessionAuthListener = BoxBackupTask.this;
            pendingSession = null;
            onAuthCreated(boxSession.getAuthInfo());
        } else {
            listener.onSignInFailed("");
        }
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo event, Exception error) {
        fileClient = null;
        metadataClient = null;
        backupState = 0;
        lastBackupTime = -1;
        listener.cancelAll();
    }

    @Override
    public String getAppPackage() {
        return "com.box.android";
    }

    @Override
    public String getWebUrl() {
        return "https://box.com/";
    }

    @Override
    public long getFreeSpace() {
        return -1;
    }

    /**
     * Accepts null, and a failure to close is printed instead of thrown.
     */
    private static void closeQuietly(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException error) {
                error.printStackTrace();
            }
        }
    }

    private static boolean hasParentSegment(String path) {
        // Pattern.quote makes split treat the separator literally; "a/../b" yields true, while
        // "a..b" yields false because ".." must be a whole segment.
        for (String segment : path.split(Pattern.quote(File.separator))) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The checks run in a fixed order: a pending sign-in failure wins and is consumed once; then
     * the Box error code and status are checked; then, without a Box error body, refresh failures,
     * network errors and SSL causes.
     */
    public final BackupItem handleBackupError(BoxException error, File file) {
        BackupItem result = null;
        error.printStackTrace();

        if (authFailed) {
            result = new BackupItem("INVCRED", R.string.cloud_credentionals_error_msg, false, false);
            authFailed = false;
            return result;
        }

        BoxError errorResponse = error.getAsBoxError();
        if (errorResponse != null) {
            // Running out of storage is checked by code before any status.
            if (errorResponse.getCode().equals("storage_limit_exceeded")) {
                result = new BackupItem(errorResponse.getCode(), R.string.cloud_error_not_enough_space, false, true);
            } else if (errorResponse.getStatus() != null && (errorResponse.getStatus() == 409) & (file != null)) {
                // CONFLICTS
                BoxJsonObject context = (BoxError.ErrorContext) errorResponse.getPropertyAsJsonObject(
                        new BoxJsonObject.BoxJsonObjectCreator(BoxError.ErrorContext.class), "context_info");
                // The conflict is resolved only when context_info lists exactly one conflicting
                // BoxFile; otherwise result stays null.
                ArrayList list = context.getPropertyAsJsonObjectArray(BoxEntity.getBoxJsonObjectCreator(), "conflicts");
                if (list != null && list.size() == 1 && list.get(0) instanceof BoxFile) {
                    BoxEntity conflict = (BoxFile) list.get(0);
                    FileInputStream fileInput = null;
                    try {
                        fileInput = new FileInputStream(file);
                        // The local file is uploaded as a new version of the conflicting file; on
                        // success result stays null, so the conflict counts as done.
                        BoxRequest uploadTask = fileClient.getUploadNewVersionRequest(fileInput, conflict.getId());
                        final long length = file.length();
                        uploadTask.setProgressListener(new BoxProgressListener(this, length));
                        BoxFile boxFile = (BoxFile) uploadTask.send();
                    } catch (IOException ioError) {
                        ioError.printStackTrace();
                    } catch (BoxException apiError) {
                        // The nested error is handled with a null file, so a second conflict
                        // cannot start another retry.
                        result = handleBackupError(apiError, null);
                    } finally {
                        closeQuietly(fileInput);
                    }
                }
            } else if ((errorResponse.getStatus() != null) && (errorResponse.getStatus() == 404)) {
                // A 404 produces the generic failure message, with its third argument true where
                // the other Box-body cases pass false.
                result = new BackupItem(errorResponse.getCode(), R.string.cloud_error_cant_finish_backup, true, true);
            } else if (errorResponse.getCode().equalsIgnoreCase("invalid_grant")) {
                // A 409 without a file falls through to here, and then to the generic item unless
                // the code is invalid_grant.
                result = new BackupItem("INVCRED", R.string.cloud_credentionals_error_msg, false, false);
            } else {
                result = new BackupItem(errorResponse.getCode(), R.string.cloud_error_cant_finish_backup, false, true);
            }
        } else {
            if (error instanceof BoxException.RefreshFailure) {
                result = new BackupItem("INVCRED", R.string.cloud_credentionals_error_msg, false, false);
            } else if (error.getErrorType() == BoxException.ErrorType.NETWORK_ERROR || (error.getCause() != null && error.getCause().toString().contains("SSLException"))) {
                result = new BackupItem("BIC", R.string.no_connection, true, false);
            } else {
                result = new BackupItem(error.getMessage(), R.string.cloud_error_cant_finish_backup, false, true);
            }
        }
        return result;
    }

}
