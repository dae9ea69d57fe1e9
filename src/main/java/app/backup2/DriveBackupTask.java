/*
 * Backs up local audio and image files and an exported preferences file to a Drive folder named
 * "InvenioBackUp" in the signed-in Google account, and restores them from it. Sign-in goes through
 * GoogleSignIn; handleIntent or restoreSession passes the account to initDriveService, which
 * builds driveService and then, on a new thread, runs cleanup and resumes the backup through the
 * listener. Most operations first resolve backupFolderId through findOrCreateFolder and share the
 * cached folder listing in driveFiles, which uploadFile and deleteRemoteCopy search by name plus
 * the "folder" app property. Each uploaded entry is tagged with the current backupVersion, and
 * finishBackup deletes entries tagged older. All Drive calls are synchronous execute() calls, and
 * most failures are logged and turned into BackupItem results by toBackupResult.
 */
package app.backup2;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.backup.BackupPrefs;
import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;
import app.media.ui.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class DriveBackupTask extends BackupTask {

    /** Where the Drive service is reached (a setting: a stand-in server's URL in tests). */
    public static String rootUrl = Drive.DEFAULT_ROOT_URL;

    /**
     * Null until initDriveService builds it and set back to null by a successful signOut;
     * isEnabled reports whether it exists, and calls made while it is null throw inside their try
     * blocks.
     */
    private Drive driveService;
    /**
     * Built once in the constructor and used only to start the sign-in intent and to sign out.
     */
    private GoogleSignInClient signInClient;
    /**
     * Starts as the last signed-in account, or null; handleIntent replaces it through
     * initDriveService. restoreSession needs it non-null, because initDriveService dereferences it
     * without a check.
     */
    private GoogleSignInAccount account;
    /**
     * Drive id of the backup folder, cached once found or created; null means it has not been
     * resolved yet or does not exist. getLocalItem clears it before searching again, and signOut
     * leaves it as is.
     */
    private String backupFolderId;
    /**
     * Latest listing of the backup folder's children, holding only the fields that listFiles
     * requests. Several methods set it to null before they relist. findFileId treats null as "no
     * match", so uploads made without a listing create new entries.
     */
    private List<com.google.api.services.drive.model.File> driveFiles;

    public DriveBackupTask(Activity activity, BackupManager2 listener) {
        super(0, listener);

        // DRIVE_FILE limits access to files the app created or opened, so listings and queries
        // here see only the app's own backup entries.
        String scope = Scopes.DRIVE_FILE;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(scope))
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(activity, gso);
        // Returns null when no account has signed in, and cloudPath then stays unset until
        // initDriveService assigns the email.
        account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account != null) {
            cloudPath = account.getEmail();
        }
    }

    @Override
    public void signOut() {
        // On success all Drive state is dropped, so isEnabled and isSignedIn return false until the
        // next sign-in.
        signInClient.signOut()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Clearing the service and the account makes both isEnabled and isSignedIn
                        // false, and backupState 0 with lastBackupTime -1 resets the cached backup
                        // status.
                        driveService = null;
                        account = null;
                        backupState = 0;
                        lastBackupTime = -1;
                        listener.cancelAll();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure only the message is forwarded, and the service, the account
                        // and the status fields keep their values.
                        listener.cancelWithMessage(e.getMessage());
                    }
                });
    }

    @Override
    public String getAppPackage() {
        return "com.google.android.apps.docs";
    }

    @Override
    public String getWebUrl() {
        return "https://drive.google.com/drive/u/0/my-drive";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_drive;
    }

    @Override
    public int getNameResId() {
        return R.string.google_drive;
    }

    @Override
    public void restoreSession() {
        // Rebuilds the Drive client from the stored account without a new sign-in; this also
        // triggers the cleanup thread in initDriveService.
        initDriveService(account);
    }

    /**
     * Deletes, in one batch, every backup entry whose backupVersion app property is missing,
     * empty, not numeric or lower than the current version. For example, with a current version of
     * "5", an entry tagged "3" is deleted and an entry tagged "5" is kept. The preferences and
     * appInfo entries are never deleted here.
     */
    @Override
    public void finishBackup() {
        try {
            // The listing is refreshed, so entries uploaded during this backup run are included
            // when versions are compared.
            driveFiles = null;
            if (backupFolderId == null)
                findOrCreateFolder(false);

            // When no folder exists, the method returns here, before super.finishBackup is
            // reached.
            if (backupFolderId == null)
                return;

            driveFiles = listFiles(backupFolderId);

            if (driveFiles != null) {
                boolean requested = false;
                boolean queued = false;
                // All deletions go into this batch, so they are sent as a single HTTP request.
                BatchRequest batch = driveService.batch();

                for (com.google.api.services.drive.model.File file : driveFiles) {
                    if (!file.getName().equals("invenioPreferences") && !file.getName().equals("appInfo")) {
                        Map<String, String> appProperties = file.getAppProperties();

                        if (appProperties != null) {
                            String prop = appProperties.get("backupVersion");
                            // Recomputed for each file, so one file's outcome never carries over
                            // to the next.
                            requested = prop == null;

                            if (!requested) {
                                try {
                                    // Both values are compared as longs, not as strings, so "10"
                                    // counts as newer than "9".
                                    requested = TextUtils.isEmpty(prop)
                                            || Long.parseLong(prop) < Long.parseLong(BackupPrefs.INSTANCE.getBackupVersion());
                                } catch (Exception e1) {
                                    e1.printStackTrace();

                                    // An unparsable tag counts as outdated, so the entry is
                                    // deleted.
                                    requested = true;
                                }
                            }
                        }
                        else {
                            // Entries with no app properties at all carry no version tag and are
                            // treated as outdated.
                            requested = true;
                        }

                        // files from an older backup version are removed
                        if (requested) {
                            Drive.Files.Delete delete = driveService.files().delete(file.getId());
                            // The batch callbacks are empty, so a delete that fails for one file
                            // is ignored and does not stop the others.
                            delete.queue(batch, new JsonBatchCallback<Void>() {
                                @Override
                                public void onFailure(GoogleJsonError e, HttpHeaders responseHeaders) throws IOException {

                                }

                                @Override
                                public void onSuccess(Void aVoid, HttpHeaders responseHeaders) throws IOException {

                                }
                            });
                            queued = true;
                        }
                    }
                }

                // The batch is sent only when at least one delete was queued, so an empty batch is
                // never executed.
                if (queued)
                    batch.execute();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Reached after the cleanup pass, whether it succeeded or an exception was logged, except
        // on the early return above.
        super.finishBackup();
    }

    @Override
    public void handleIntent(Intent data) {
        // Reads the account from the result Intent of the sign-in activity started by
        // requestSignIn.
        Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);

        getAccountTask.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            public void onSuccess(GoogleSignInAccount googleAccount) {
                // Success builds the service. initDriveService then continues the backup on its
                // own thread, which keeps Drive calls off the thread running this listener.
                initDriveService(googleAccount);
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        listener.onSignInFailed(e.getMessage());
                    }
                });
    }

    /**
     * Finds the Drive entry for a local path and deletes it. It uses the cached listing when there
     * is one and otherwise lists the folder once, without creating a folder.
     */
    @Override
    public void deleteRemoteCopy(String path) {

        try {
            if (driveFiles == null) {
                if (backupFolderId == null)
                    findOrCreateFolder(false);

                if (backupFolderId == null)
                    return;

                driveFiles = listFiles(backupFolderId);
            }

            File folder = new File(path);
            String name = folder.getName();
            // The path parameter is replaced by the relative form of its parent, which is the form
            // uploadFile stores in the "folder" property.
            path = toRelativePath(folder);

            // A match needs both the relative path and the file name to agree; when nothing
            // matches, nothing is deleted.
            String fileId = findFileId(driveFiles, path, name);

            if (fileId != null) {
                driveService.files().delete(fileId).execute();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void saveBackupState(int mode) {
        // The mode is stored even when the upload below fails.
        backupState = mode;

        try {
            // Passing true creates the backup folder when it is missing, so the marker always has
            // a parent.
            if (backupFolderId == null)
                findOrCreateFolder(true);

            // A local cache file is used as the upload source because FileContent reads from a
            // File.
            File file = new File(RingtoneApplication.getInstance().getCacheDir().getPath(), "appInfo");

            if (!file.exists())
                file.createNewFile();

            FileWriter writer = new FileWriter(file);
            // lastBackupTime is updated locally before the upload, so it changes even if the
            // upload throws.
            lastBackupTime = System.currentTimeMillis();
            writer.write(String.valueOf(lastBackupTime));
            writer.flush();
            writer.close();

            FileContent content = new FileContent(AppConstants.getInstance().textMimeType, file);
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
            metadata.setName("appInfo");
            metadata.setMimeType(AppConstants.getInstance().textMimeType);

            String id = null;
            // The query matches a non-trashed text entry named appInfo directly inside the backup
            // folder, so an existing marker is overwritten instead of a duplicate being added.
            Drive.Files.List request = driveService.files().list()
                    .setQ("'"+backupFolderId+"' in parents and " +
                            "mimeType='"+AppConstants.getInstance().textMimeType+"' " +
                            "and trashed = false " +
                            "and name='appInfo'");

            FileList result = request.execute();

            // The first result of the query is taken as the entry to overwrite.
            for (com.google.api.services.drive.model.File driveFile : result.getFiles()) {
                if (file.getName().equals("appInfo")) {
                    id = driveFile.getId();
                    break;
                }
            }

            AbstractGoogleClientRequest<com.google.api.services.drive.model.File> update = null;

            if (id != null) {
                update = driveService.files().update(id, metadata, content);
            }
            else {
                update = driveService.files().create(metadata, content);
                // The parent is set only for a new entry; an update keeps the existing entry where
                // it is.
                metadata.setParents(Collections.singletonList(backupFolderId));
            }

            // The marker holds a single number, so it is sent in one request instead of a
            // resumable chunked upload.
            update.getMediaHttpUploader().setDirectUploadEnabled(true);
            update.execute();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public long getFreeSpace() {
        try {
            About.StorageQuota storageQuota = driveService.about().get()
                    .setFields("storageQuota")
                    .execute()
                    .getStorageQuota();

            return storageQuota.getLimit() - storageQuota.getUsage();
        } catch (Exception e1) {
            e1.printStackTrace();

            return -1L;
        }
    }

    @Override
    public boolean isSignedIn() {
        // True whenever an account is known, even if the Drive service has not been built yet;
        // isEnabled covers that second condition.
        boolean isPaused = false;

        isPaused = account != null;

        return isPaused;
    }

    @Override
    public boolean isEnabled() {
        return driveService != null;
    }

    @Override
    public BackupItem itemFor(File file) {
        // Images are uploaded under the image MIME filter and looked up by their own name and
        // path.
        return uploadFile(file, AppConstants.getInstance().imageMimeFilter, null);
    }

    @Override
    public BackupItem buildItem(LocalTrack track) {
        // track.data is used as the path of the local file to upload.
        File file = new File(track.data);
        String mimeType = AppConstants.getInstance().audioMimeFilter;

        // track.genre goes in as uploadFile's third argument, which replaces the file's own name
        // and path when an existing entry is looked up.
        return uploadFile(file, mimeType, track.genre);
    }

    @Override
    public ArrayList<String> getFileNames() {
        try {
            driveFiles = null;
            if (backupFolderId == null)
                findOrCreateFolder(false);

            if (backupFolderId == null)
                return null;

            driveFiles = listFiles(backupFolderId);

            if (driveFiles != null) {
                ArrayList<String> paths = new ArrayList<>();
                String localPath = null;

                for (com.google.api.services.drive.model.File file : driveFiles) {
                    // The preferences entry is left out, but appInfo is not.
                    if (file.getName().equals("invenioPreferences"))
                        continue;

                    Map<String, String> appProperties = file.getAppProperties();

                    if (appProperties != null) {
                        // ensureFolder maps the stored relative folder to a local folder; its null
                        // result falls back to the music path below.
                        localPath = ensureFolder(appProperties.get("folder"));
                    }

                    if (localPath == null) {
                        localPath = getMusicPath();
                    }

                    // Removes the public Music directory prefix. For example, with that directory
                    // at "/storage/emulated/0/Music", the folder "/storage/emulated/0/Music/Rock/"
                    // becomes "/Rock/", and "a.mp3" gives "/Rock/a.mp3".
                    localPath = localPath.replace(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(), "");
                    paths.add(localPath + file.getName());
                }

                return paths;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean hasRemoteBackup() {
        try {
            findOrCreateFolder(false);

            if (backupFolderId == null)
                return false;

            // listFiles never returns null, so isEmpty is safe to call here.
            if (!listFiles(backupFolderId).isEmpty())
                return true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return false;
    }

    @Override
    public BackupItem getLocalItem() {
        BackupItem result = null;
        // Cleared first so that a folder removed since the last lookup is not used.
        backupFolderId = null;

        try {
            driveFiles = null;
            String pageToken = null;

            do {
                // Every page is read and the loop does not stop at a match, so when several
                // folders share the name the last one listed is kept.
                Drive.Files.List request = driveService.files().list()
                        .setQ("name = 'InvenioBackUp' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .setPageToken(pageToken);

                FileList list = request.execute();

                for (com.google.api.services.drive.model.File file : list.getFiles()) {
                    if (file.getName().equals("InvenioBackUp")) {
                        backupFolderId = file.getId();
                    }
                }

                pageToken = list.getNextPageToken();
            } while (pageToken != null);

            // a trashed backup folder is deleted for good
            if (backupFolderId == null) {
                // pageToken is null again here, because the loop above ends only on a null token,
                // so this search starts from the first page.
                do {
                    Drive.Files.List request = driveService.files().list()
                            .setQ("name = 'InvenioBackUp' and mimeType='application/vnd.google-apps.folder' and trashed = true")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken);

                    FileList list = request.execute();

                    for (com.google.api.services.drive.model.File file : list.getFiles()) {
                        if (file.getName().equals("InvenioBackUp")) {
                            backupFolderId = null;
                            // Permanent deletion, not a move to the trash, so that folder can no
                            // longer be restored from the Drive trash.
                            driveService.files().delete(file.getId()).execute();
                        }
                    }

                    pageToken = list.getNextPageToken();
                } while (pageToken != null);
            }

            if (backupFolderId == null)
                return null;

            driveFiles = listFiles(backupFolderId);
        } catch (Exception e1) {
            result = toBackupResult(e1);
        }

        return result;
    }

    @Override
    public BackupItem getRemoteItem() {
        BackupItem result = null;

        try {
            driveFiles = null;
            if (backupFolderId == null)
                findOrCreateFolder(false);

            if (backupFolderId == null) {
                return new BackupItem("NTR", R.string.nothing_to_restore, false, false);
            }

            driveFiles = listFiles(backupFolderId);

            RingtoneApplication app = RingtoneApplication.getInstance();
            MusicDatabase db = new MusicDatabase(app);

            if (driveFiles == null) {
                return new BackupItem("NTR", R.string.nothing_to_restore, false, false);
            }
            else {
                List<String> ids = new ArrayList<>();

                for (com.google.api.services.drive.model.File file : driveFiles) {
                    ids.add(file.getId());
                }

                // The ids of all listed entries go to syncTracks, and the returned list is used
                // below to decide whether an existing local file can be skipped.
                List<String> cachedIds = syncTracks(ids);

                int count = 0;
                String localPath = null;

                for (com.google.api.services.drive.model.File file : driveFiles) {
                    // The marker file is skipped without being counted, so the progress count can
                    // end below driveFiles.size().
                    if (file.getName().equals("appInfo")) {
                        continue;
                    }
                    else if (file.getName().equals("invenioPreferences")) {
                        Drive.Files.Get getFiles = driveService.files().get(file.getId());
                        InputStream inputStream = getFiles.executeMedia().getContent();

                        // The preferences are applied straight from the download stream, without a
                        // local copy.
                        importPrefs(inputStream);
                        // The restore entry for this Drive id is removed from the local database
                        // once the import is done.
                        db.deleteCacheRestoreEntry(file.getId());
                        count++;
                        continue;
                    }

                    Map<String, String> appProperties = file.getAppProperties();

                    localPath = null;
                    if (appProperties != null) {
                        String folder = appProperties.get("folder");
                        localPath = ensureFolder(folder);
                    }

                    // Without a mapped folder the file goes to the music path and is always
                    // downloaded, with no existence check.
                    if (localPath == null) {
                        localPath = getMusicPath();
                    }
                    else {
                        // an existing local copy that is not listed is only counted
                        if (!cachedIds.contains(file.getId()) && new File(localPath, file.getName()).exists()) {
                            count++;
                            // Overall progress is count over total as a percentage; for example, 3
                            // of 8 gives (int) 37.5 = 37 and the label "3/8", since File.separator
                            // is "/".
                            listener.reportProgress(100, (int) (((float) count / driveFiles.size()) * 100), count + File.separator + driveFiles.size() );

                            continue;
                        }
                    }

                    // Downloads go to a file named after the current time in milliseconds and are
                    // moved to their Drive name once complete.
                    String name = String.valueOf(System.currentTimeMillis());

                    File target = new File(localPath, name);
                    // The empty temporary file is created before the download, so the output
                    // stream has a target.
                    target.createNewFile();

                    try {
                        Drive.Files.Get getFiles = driveService.files().get(file.getId());
                        // The count is raised before the download, so progress reports include the
                        // file being fetched.
                        count++;
                        MediaHttpDownloader downloader = getFiles.getMediaHttpDownloader();
                        // A final copy of count, because the anonymous listener below can only
                        // capture effectively final locals.
                        final int current = count;

                        downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
                            int progress;

                            @Override
                            public void progressChanged(MediaHttpDownloader downloader) throws IOException {
                                switch (downloader.getDownloadState()) {
                                    case MEDIA_IN_PROGRESS:
                                        // Per-file progress is the downloader's fraction turned
                                        // into a percentage, reported next to the overall
                                        // percentage computed the same way as above.
                                        progress = (int) (downloader.getProgress() * 100);
                                        listener.reportProgress(progress, (int) (((float) current / driveFiles.size()) * 100), current + File.separator + driveFiles.size() );
                                        break;
                                    case MEDIA_COMPLETE:
                                    case NOT_STARTED:
                                        break;
                                }
                            }
                        });
                        // The largest chunk size cuts down the number of ranged requests for large
                        // audio files.
                        downloader.setChunkSize(MediaHttpDownloader.MAXIMUM_CHUNK_SIZE);

                        OutputStream outputStream = new FileOutputStream(target);
                        try {
                            getFiles.executeMediaAndDownloadTo(outputStream);
                        } finally {
                            // The stream is closed before the move or the delete, whether or not
                            // the download threw.
                            outputStream.close();
                        }
                        // moveFile moves the finished temporary file to its Drive name in
                        // localPath, using the database, the Drive id and the position/total
                        // counts.
                        moveFile(target, db, localPath, file.getName(), file.getId(), current, driveFiles.size());
                    } catch (Exception e2) {
                        result = toBackupResult(e2);
                        // A partial or empty temporary file is removed when the download fails.
                        target.delete();
                    }

                    // The first failure ends the loop; files already restored stay in place.
                    if (result != null)
                        break;
                }
            }
        } catch (Exception e1) {
            result = toBackupResult(e1);
        }

        return result;
    }

    @Override
    public BackupItem getRootItem() {
        BackupItem result = null;

        try {
            if (backupFolderId == null)
                findOrCreateFolder(true);

            FileContent content = new FileContent(AppConstants.getInstance().textMimeType, exportPrefs());
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
            metadata.setName("invenioPreferences");
            metadata.setMimeType(AppConstants.getInstance().textMimeType);

            Map<String, String> appProperties = new HashMap<>();
            appProperties.put("backupVersion", BackupPrefs.INSTANCE.getBackupVersion());
            metadata.setAppProperties(appProperties);

            AbstractGoogleClientRequest<com.google.api.services.drive.model.File> update = null;
            String id = null;

            // The existing entry is looked up only in the cached listing; when driveFiles is null,
            // a new entry is created.
            if (driveFiles != null) {
                for (com.google.api.services.drive.model.File driveFile : driveFiles) {
                    if (driveFile.getName().equals("invenioPreferences")) {
                        id = driveFile.getId();
                        break;
                    }
                }
            }

            if (id != null) {
                update = driveService.files().update(id, metadata, content);
            }
            else {
                // The parent is set before create here, so the new entry lands inside the backup
                // folder.
                metadata.setParents(Collections.singletonList(backupFolderId));
                update = driveService.files().create(metadata, content);
            }

            // A resumable upload in minimum-size chunks; the progress listener below handles every
            // state without acting on it.
            update.getMediaHttpUploader().setDirectUploadEnabled(false);
            update.getMediaHttpUploader().setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
            update.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    switch (uploader.getUploadState()) {
                        case INITIATION_STARTED:
                            break;
                        case INITIATION_COMPLETE:
                            break;
                        case MEDIA_IN_PROGRESS:
                            break;
                        case MEDIA_COMPLETE:
                            break;
                    }
                }
            });

            com.google.api.services.drive.model.File uploaded = update.execute();
        } catch (Exception e) {
            result = toBackupResult(e);
        }

        return result;
    }

    @Override
    public void requestSignIn() {
        // The result is delivered to the listener's activity with request code 1; handleIntent
        // reads the account from such a result Intent.
        Intent intent = signInClient.getSignInIntent();
        Activity activity = listener.activity;

        // With no activity attached, no sign-in screen is shown and nothing else happens.
        if (activity != null) {
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void cleanup() {
        Pair<Long, Integer> result = new Pair<>(0L, 0);

        try {
            if (backupFolderId == null)
                findOrCreateFolder(false);

            if (backupFolderId == null)
                return;

            driveFiles = listFiles(backupFolderId);

            if (driveFiles == null || driveFiles.isEmpty())
                return;

            int count = 0;
            // Reset first, so it stays 0 when there is no appInfo entry or its content does not
            // parse.
            lastBackupTime = 0;

            for (com.google.api.services.drive.model.File file : driveFiles) {
                if (file.getName().equals("appInfo")) {
                    Drive.Files.Get getFiles = driveService.files().get(file.getId());
                    InputStream inputStream = getFiles.executeMedia().getContent();

                    BufferedReader textReader = new BufferedReader(new InputStreamReader(inputStream));
                    String contents;
                    try {
                        // Only the first line is read; saveBackupState writes a single millisecond
                        // value without a line break.
                        contents = textReader.readLine();
                    } finally {
                        textReader.close();
                    }

                    try {
                        lastBackupTime = Long.parseLong(contents);
                    }
                    catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                else if (file.getMimeType().contains("audio")) {
                    count++;
                }
            }

            // Here backupState receives the audio count, while saveBackupState stores its mode
            // argument in the same field.
            backupState = count;

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Maps an exception to a BackupItem. Connection-level exceptions become "BIC" with
     * no_connection and true as the third argument. FileNotFoundException carries its cause and
     * message. Anything else is read as a Drive JSON error, and its first "reason" selects the
     * message string and the retry flag.
     */
    private BackupItem toBackupResult(Exception e) {
        BackupItem result = null;

        e.printStackTrace();

        if (e instanceof SSLException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof ConnectException) {
            result = new BackupItem("BIC", R.string.no_connection, true, false);
        }
        else if (e instanceof FileNotFoundException) {
            result = new BackupItem(String.valueOf(e.getCause()), e.getMessage(), false, false);
        }
        else {
            int success = R.string.cloud_error_cant_finish_backup;

            try {
                String msg = e.getMessage();
                // Keeps everything from the first line break onward, where the JSON error body is
                // expected. With no line break, indexOf returns -1 and substring throws, and a
                // null message throws as well; both cases fall through to the generic item below.
                msg = msg.substring(msg.indexOf("\n"));

                JSONObject obj = new JSONObject(msg);
                String description = obj.getString("message");

                // For a body such as
                // {"errors":[{"reason":"storageQuotaExceeded"}],"message":"..."}, this yields
                // "storageQuotaExceeded".
                String errors = obj.getJSONArray("errors")
                        .getJSONObject(0)
                        .getString("reason");

                boolean retry = false;

                // Quota exhaustion switches to the not-enough-space message without retry. Rate
                // limits and backendError keep the generic message but allow a retry, and any
                // other reason keeps the generic message with no retry.
                switch (errors) {
                    case "storageQuotaExceeded":
                        success = R.string.cloud_error_not_enough_space;
                        retry = false;
                        break;
                    case "rateLimitExceeded":
                    case "userRateLimitExceeded":
                    case "backendError":
                        retry = true;
                        break;
                }

                result = new BackupItem(errors, success, retry, true);
            } catch (Exception e2) {
                e.printStackTrace();
                result = new BackupItem(e.getMessage(), success, false, true);
            }
        }

        return result;
    }

    /**
     * Reads only the first page of results and keeps the first match. backupFolderId is never
     * cleared here, so a previously cached id survives a failed search.
     */
    private void findOrCreateFolder(boolean create) {

        try {
            Drive.Files.List request = driveService.files().list()
                    .setQ("name = 'InvenioBackUp' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                    .setSpaces("drive");

            FileList result = request.execute();

            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                if (file.getName().equals("InvenioBackUp")) {
                    backupFolderId = file.getId();
                    break;
                }
            }
        } catch (Exception e1) {
            // A failed lookup is only logged, so with create true a new folder is still created
            // afterward.
            e1.printStackTrace();
        }

        if (backupFolderId == null && create) {
            try {
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("InvenioBackUp");
                // This MIME type is what makes Drive create a folder rather than a file; with no
                // parent set, it is created at the Drive root.
                fileMetadata.setMimeType("application/vnd.google-apps.folder");
                Drive.Files fileCreation = driveService.files();
                Drive.Files.Create create1 = fileCreation.create(fileMetadata);
                // Only the id is requested back, since that is all that gets stored.
                create1.setFields("id");
                backupFolderId = create1.execute().getId();
            } catch (Exception e) {
                e.printStackTrace();
                backupFolderId = null;
            }
        }
    }

    private BackupItem uploadFile(File file, String mimeType, String preparePost) {
        // Uploads one local file into the backup folder, replacing the entry that findFileId
        // matches or creating a new one. It returns null on success and a BackupItem from
        // toBackupResult on failure.
        BackupItem result = null;

        try {
            if (backupFolderId == null)
                findOrCreateFolder(true);

            FileContent content = new FileContent(mimeType, file);

            String name = file.getName();
            String path = toRelativePath(file);

            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
            metadata.setName(file.getName());
            metadata.setMimeType(mimeType);

            Map<String, String> appProperties = new HashMap<>();
            appProperties.put("backupVersion", BackupPrefs.INSTANCE.getBackupVersion());
            // The "folder" property stores the relative parent path, which findFileId,
            // getFileNames and getRemoteItem later use to place the file.
            appProperties.put("folder", path);
            metadata.setAppProperties(appProperties);

            AbstractGoogleClientRequest<com.google.api.services.drive.model.File> update = null;

            // When an alternate path is given, only the name and path used for the lookup change;
            // the metadata still describes the uploaded file itself.
            if (preparePost != null) {
                File post = new File(preparePost);
                name = post.getName();
                path = toRelativePath(post);
            }

            String id = findFileId(driveFiles, path, name);

            if (id != null) {
                update = driveService.files().update(id, metadata, content);
            }
            else {
                update = driveService.files().create(metadata, content);
                // As in saveBackupState, the parent is set only on the new-entry branch.
                metadata.setParents(Collections.singletonList(backupFolderId));
            }

            com.google.api.services.drive.model.File remoteFile = run(update);

        } catch (Exception e2) {
            result = toBackupResult(e2);
        }

        return result;
    }

    /**
     * Returns the id of the first listed entry whose "folder" property equals path and whose name
     * equals name. For example, path "/Rock" with name "a.mp3" matches only an entry stored with
     * exactly those two values. It returns null when there is no match or no listing.
     */
    private String findFileId(List<com.google.api.services.drive.model.File> driveFiles, String path, String name) {
        if (driveFiles == null)
            return null;

        for (com.google.api.services.drive.model.File driveFile : driveFiles) {
            // These two entries carry no "folder" property and are never upload targets.
            if (driveFile.getName().equals("invenioPreferences") || driveFile.getName().equals("appInfo"))
                continue;

            try {
                Map<String, String> params = driveFile.getAppProperties();
                String value = params.get("folder");
                String drivePath = driveFile.getName();

                boolean found = value != null
                        && value.equals(path)
                        && drivePath.equals(name);

                if (found) {
                    return driveFile.getId();
                }
            } catch (Exception e1) {
                // An entry without app properties makes params.get throw; the exception is logged
                // and that entry is skipped.
                e1.printStackTrace();
            }
        }

        return null;
    }

    private com.google.api.services.drive.model.File run(AbstractGoogleClientRequest<com.google.api.services.drive.model.File> update) throws IOException {
        // Switches the request to a resumable upload in minimum-size chunks and reports progress
        // to an UploadProgressListener bound to this task. It returns the created or updated Drive
        // file.
        MediaHttpUploader uploader = update.getMediaHttpUploader();
        uploader.setDirectUploadEnabled(false);
        uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
        uploader.setProgressListener(new UploadProgressListener(this));
        return update.execute();
    }

    /**
     * Collects every non-trashed child of the folder by following nextPageToken until it is null.
     * Only id, name, appProperties and mimeType are requested, so other fields of the returned
     * files stay null. The result is never null, and API errors propagate to the caller.
     */
    private List<com.google.api.services.drive.model.File> listFiles(String folder) throws Exception {
        List<com.google.api.services.drive.model.File> driveFiles = new ArrayList<>();

        String pageToken = null;

        do {
            Drive.Files.List request = driveService.files().list()
                    .setQ("'"+folder+"' in parents and trashed = false")
                    .setSpaces("drive")
                    .setFields("nextPageToken, files(id, name, appProperties, mimeType)")
                    .setPageToken(pageToken);

            FileList result = request.execute();

            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                driveFiles.add(file);
            }

            pageToken = result.getNextPageToken();
        } while (pageToken != null);

        return driveFiles;
    }

    /**
     * Builds the Drive client for the account with the DRIVE_FILE scope and the current rootUrl,
     * so a later change to rootUrl affects only clients built afterward.
     */
    private void initDriveService(GoogleSignInAccount googleAccount) {
        account = googleAccount;
        RingtoneApplication app = RingtoneApplication.getInstance();

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                app, Collections.singleton(DriveScopes.DRIVE_FILE));

        credential.setSelectedAccount(googleAccount.getAccount());

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new JacksonFactory();
        Drive.Builder builder = new Drive.Builder(
                transport, jsonFactory, credential)
                .setRootUrl(rootUrl)
                .setApplicationName(RingtoneApplication.getInstance().getString(R.string.app_name));

        driveService = builder.build();
        // The account email becomes the cloudPath once the client exists.
        cloudPath = googleAccount.getEmail();

        // cleanup makes blocking Drive calls, so it runs on a new thread; resumeBackup is called
        // only after cleanup has refreshed backupState and lastBackupTime.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                cleanup();
                listener.resumeBackup(0);
            }
        };

        new Thread(r).start();
    }
}
