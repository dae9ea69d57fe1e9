/*
 * Connects the backup flow to a Dropbox account through the Dropbox Java SDK. Sign-in starts the
 * SDK's auth activity, onBegin reads the returned intent and stores a token, and startSession
 * builds the shared client that the listing, upload, download and delete calls use. A backup
 * uploads each local track under its relative path in overwrite mode, plus a preferences export
 * and a small appInfo file holding the last backup time in milliseconds. A restore pages through a
 * recursive listing of the remote root, downloads each needed file into a temp file in its target
 * folder and hands it to moveFile. finishBackup deletes remote files that match no current or
 * pending local file, and toFailure turns exceptions into BackupItem results.
 */
package app.backup2;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dropbox.core.android.AuthActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.backup.BackupPrefs;
import app.media.info.LocalTrack;
import common.text.PathBuilder;
import app.dialog.MusicDatabase;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeleteArg;
import com.dropbox.core.v2.files.DownloadBuilder;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderBuilder;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.SpaceAllocation;
import com.dropbox.core.v2.users.SpaceUsage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * Backup task for Dropbox, registered with type 1. The shared remote listing is kept in entries,
 * which getLocalItem fills and deleteRemoteCopy and uploadToRemote search. A non-empty stored token marks
 * the task as paused.
 */
public class DropboxBackup extends BackupTask {

    /**
     * Files from the last recursive listing made by getLocalItem. deleteRemoteCopy and
     * uploadToRemote match against this list by path suffix, so it is empty or stale until
     * getLocalItem has run.
     */
    public List<FileMetadata> entries = new ArrayList<>();

    /**
     * Set when requestSignIn runs. onBegin uses it to choose between the credentials error text
     * and an empty message when no token comes back.
     */
    public boolean authStarted = false;

    /**
     * Null until startSession runs, and null again after a successful signOut. isEnabled reports
     * on it, and uploadToRemote skips the upload and returns null while it is null.
     */
    public DbxClientV2 client;

    /** How the Dropbox API is reached (a setting: a stand-in server's requestor in tests). */
    public static HttpRequestor requestor = StandardHttpRequestor.INSTANCE;

    /**
     * Registers with the base task as type 1, the same number startSession passes to resumeBackup.
     */
    public DropboxBackup(BackupManager2 listener) {
        super(1, listener);
    }

    @Override
    public void requestSignIn() {
        // The flag is set before the app check, so it is true even when the SDK check fails and no
        // auth activity is started.
        authStarted = true;
        Context context = listener.activity;
        if (AuthActivity.checkAppBeforeAuth(context, "YOUR_DROPBOX_APP_KEY", true)) {
            Intent authIntent = AuthActivity.makeIntent(context, "YOUR_DROPBOX_APP_KEY", null,
                    null, null,"www.dropbox.com",  "1");
            context.startActivity(authIntent);
        }
    }

    @Override
    public boolean isSignedIn() {
        // Only the stored token is checked. No network call is made, so a true result says nothing
        // about whether the server still accepts that token.
        String token = BackupPrefs.INSTANCE.getToken();
        if (token != null && !token.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void restoreSession() {
        // startSession handles the failure cases itself and clears the stored token when the
        // account check throws.
        startSession(BackupPrefs.INSTANCE.getToken());
    }

    @Override
    public void signOut() {
        try {
            // client must be set here; only DbxException is caught, so any other exception
            // reaches the caller.
            client.auth().tokenRevoke();
            // These resets run only after the revoke succeeds. On a DbxException the client,
            // backupState and lastBackupTime keep their values and the error message is shown
            // instead.
            client = null;
            backupState = 0;
            lastBackupTime = -1;
            listener.cancelAll();
        } catch (DbxException e) {
            e.printStackTrace();
            listener.cancelWithMessage(e.getMessage());
        }
    }

    @Override
    public BackupItem getLocalItem() {
        // Refills entries from scratch on each call. Errors are only printed, so entries may hold
        // some pages or none, and null is returned in every case.
        entries.clear();
        try {
            String cursor = null;
            while(true){
                //getting a list of all the entities in folder.
                ListFolderResult result;

                // The first page comes from the builder; later pages are fetched with the cursor
                // from result.getCursor() for as long as result.getHasMore() is true.
                if(cursor == null){
                    ListFolderBuilder listFolderBuilder = client.files().listFolderBuilder("");

                    // A recursive listing from the root path "" reaches every subfolder, so
                    // entries hold files at any depth; deleted entries are left out.
                    listFolderBuilder.withRecursive(true);
                    listFolderBuilder.withIncludeDeleted(false);

                    result = listFolderBuilder.start();
                }else{
                    result = client.files().listFolderContinue(cursor);
                }

                // Only file entries are kept; folder metadata is dropped.
                for (Metadata item : result.getEntries()) {
                    if (item instanceof FileMetadata) {
                        entries.add((FileMetadata) item);
                    }
                }

                //checking if results contain more entries
                if(result.getHasMore()){
                    cursor = result.getCursor();
                }else{
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BackupItem getRemoteItem() {
        // Restores the backup. It lists all remote files, then downloads those whose id is in the
        // list syncTracks returns or whose local target is missing. It returns null on success or
        // a toFailure item on error.
        List<FileMetadata> listOfItems = new ArrayList<>();
        try {
            String cursor = null;
            while(true){
                //getting a list of all the entities in folder.
                ListFolderResult result;

                if(cursor == null){
                    ListFolderBuilder listFolderBuilder = client.files().listFolderBuilder("");

                    listFolderBuilder.withRecursive(true);
                    listFolderBuilder.withIncludeDeleted(false);

                    result = listFolderBuilder.start();
                }else{
                    result = client.files().listFolderContinue(cursor);
                }

                for (Metadata item : result.getEntries()) {
                    if (item instanceof FileMetadata) {
                        listOfItems.add((FileMetadata) item);
                    }
                }

                //checking if results contain more entries
                if(result.getHasMore()){
                    cursor = result.getCursor();
                }else{
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A listing failure ends the restore before anything is downloaded or imported.
            return toFailure(e);
        }
        try {
            if (!listOfItems.isEmpty()) {
                List<String> paths = new ArrayList<>();
                for (FileMetadata item : listOfItems) {
                    paths.add(item.getId());
                }

                // total counts every listed file, including appInfo and the preferences file, and
                // is the denominator of each progress percentage below.
                int total = listOfItems.size();
                List<String> exist = syncTracks(paths);

                int backupDone = 0;

                MusicDatabase playlistSync = new MusicDatabase(RingtoneApplication.instance);
                for (FileMetadata file : listOfItems) {
                    // appInfo holds only the last backup time and is not restored as a file.
                    if(file.getPathDisplay().endsWith("appInfo")){
                        continue;
                    }
                    if(file.getPathDisplay().endsWith("invenioPreferences")){
                        // The preferences stream goes to importPrefs, and the restore cache entry
                        // for that file id is removed. It advances backupDone without a progress
                        // report.
                        InputStream in = client.files().downloadBuilder(file.getPathLower()).start().getInputStream();
                        importPrefs(in);
                        playlistSync.deleteCacheRestoreEntry(file.getId());
                        backupDone++;
                        continue;
                    }
                    // The trailing name is removed from the display path. With "/Rock/a.mp3" and
                    // "a.mp3", filePath is "/Rock/".
                    String filePath = file.getPathDisplay().substring(0, file.getPathDisplay().length() - file.getName().length());
                    // ensureFolder maps the remote folder to a local one. When it returns null,
                    // the file goes to the music path instead.
                    String folderPath = ensureFolder(filePath);
                    if (folderPath == null) {
                        folderPath = getMusicPath();
                    }
                    String fileName = file.getName();
                    // A file whose id is not in exist and that already exists locally is skipped
                    // but counted as done. With 3 of 10 done, the progress is (3/10)*100 = 30 and
                    // the label reads "3/10" with a "/" separator.
                    if (!exist.contains(file.getId()) && new File(folderPath, fileName).exists()) {
                        backupDone++;
                        listener.reportProgress(100, (int) (((float) backupDone) / ((float) total) * 100.0f), backupDone + File.separator + total);
                        continue;
                    }
                    // The download goes to a temp file named by the current time in milliseconds
                    // inside the target folder. moveFile then places it under the real name, so
                    // the real name is not written to while bytes arrive.
                    File tempFile = new File(folderPath, String.valueOf(System.currentTimeMillis()));
                    tempFile.createNewFile();
                    int backupDone2 = backupDone + 1;
                    OutputStream outputStream = new FileOutputStream(tempFile);
                    DownloadBuilder downloadBuilder = client.files().downloadBuilder(file.getPathLower());
                    // done is a final copy because the anonymous listener can only capture
                    // effectively final locals. Each callback reports the count including the file
                    // in flight, so the fourth of 10 files shows 40.
                    final int done = backupDone2;
                    IOUtil.ProgressListener listener2 = new IOUtil.ProgressListener() {
                        @Override
                        public void onProgress(long progress) {
                            listener.reportProgress(0, (int) ((((float) done) / ((float) total)) * 100.0f), done + File.separator + total);
                        }
                    };
                    try {
                        downloadBuilder.start().download(outputStream, listener2);
                    } finally {
                        outputStream.close();
                    }
                    moveFile(tempFile, playlistSync, folderPath, fileName, file.getId(), backupDone2, total);
                    // The counter advances only after moveFile returns, so a failure in moveFile
                    // leaves the count at the previous file.
                    backupDone = backupDone2;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            return toFailure(e);
        }
        return null;
    }

    @Override
    public void saveBackupState(int mode) {
        try {
            // The mode is stored as backupState. cleanup later replaces this value with a count of
            // remote files.
            backupState = mode;
            File appInfo = new File(RingtoneApplication.instance.getCacheDir().getPath(), "appInfo");
            if (!appInfo.exists()) {
                appInfo.createNewFile();
            }
            FileWriter mWriterMain = new FileWriter(appInfo);

            // lastBackupTime is set before writing, so the field and the uploaded file hold the
            // same value, which cleanup reads back on the next session.
            lastBackupTime = System.currentTimeMillis();
            mWriterMain.write(String.valueOf(lastBackupTime));
            mWriterMain.flush();
            mWriterMain.close();
            // processing is false, so this upload reports no progress, and the returned failure
            // item is dropped.
            uploadToRemote(appInfo, "appInfo", false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getWebUrl() {
        return "https://www.dropbox.com";
    }

    @Override
    public long getFreeSpace() {
        try {
            // allocated space minus used space of an individual account
            SpaceUsage spaceUsage = client.users().getSpaceUsage();
            SpaceAllocation allocation = spaceUsage.getAllocation();
            // Team accounts fail this tag check. The exception is caught below, so they get -1
            // like any other failure.
            if (allocation.tag() != SpaceAllocation.Tag.INDIVIDUAL) {
                throw new IllegalStateException("Invalid tag: required Tag.INDIVIDUAL, but was Tag." + allocation.tag().name());
            }
            // Both values are in bytes. For example, 2,000,000 allocated and 500,000 used gives
            // 1,500,000.
            return allocation.getIndividualValue().getAllocated() - spaceUsage.getUsed();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void deleteRemoteCopy(String folder) {
        try {
            File f = new File(folder);
            // The remote path is built the same way as in buildItem and itemFor. If toRelativePath
            // gave "/Rock" for a.mp3, the lower-cased suffix would be "/rock/a.mp3".
            String folderUrl = toRelativePath(f) + File.separator + f.getName();
            if (entries == null || entries.isEmpty()) {
                return;
            }
            for (FileMetadata remoteFile : entries) {
                // Matching is by suffix, so a longer remote path ending in the same folder and
                // name also matches. Only the first match is deleted.
                if (remoteFile.getPathLower().endsWith(folderUrl.toLowerCase())) {
                    client.files().deleteV2(remoteFile.getPathLower());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled() {
        return client != null;
    }

    @Override
    public void onBegin() {
        // Reads the result intent left by the SDK's auth activity. A value is kept only when all
        // three extras are non-null and non-empty, and the ACCESS_SECRET extra is the one stored
        // and used as the token.
        Intent tokenIntent = AuthActivity.result;
        String token = null;
        if (tokenIntent != null) {
            String accessToken = tokenIntent.getStringExtra("ACCESS_TOKEN");
            String accessToken2 = tokenIntent.getStringExtra("ACCESS_SECRET");
            String uid = tokenIntent.getStringExtra("UID");
            if (accessToken != null && !accessToken.equals("")
                    && accessToken2 != null && !accessToken2.equals("")
                    && uid != null && !uid.equals("")) {
                token = accessToken2;
            }
        }
        if (token != null) {
            BackupPrefs.INSTANCE.setToken(token);
            startSession(token);
            return;
        }
        // Any other outcome clears the stored token, so isSignedIn turns false. The empty message
        // is used when requestSignIn never ran.
        BackupPrefs.INSTANCE.setToken("");
        if (authStarted) {
            listener.onSignInFailed(RingtoneApplication.instance.getString(R.string.cloud_credentionals_error_msg));
        } else {
            listener.onSignInFailed("");
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_dropbox;
    }

    @Override
    public int getNameResId() {
        return R.string.dropbox;
    }

    @Override
    public String getAppPackage() {
        return "com.dropbox.android";
    }

    public final void startSession(String token) {
        //create config for connecting to dropbox api
        DbxRequestConfig config = DbxRequestConfig.newBuilder(PathBuilder.b("dropbox/").append(RingtoneApplication.instance.getPackageName()).toString()).withHttpRequestor(requestor).build();
        //creating client with config and access token.
        client = new DbxClientV2(config, token);
        PathBuilder.b("client ").append(client).toString();

        try {
            //trying to retrieve user account details
            if (client.users().getCurrentAccount() != null) {
                cloudPath = client.users().getCurrentAccount().getEmail();
                cleanup();
                listener.resumeBackup(1);
            } else {
                //without account details we restart sign-in if a token is stored.
                String accessCode = BackupPrefs.INSTANCE.getToken();
                // Sign-in restarts only with a stored token and an attached activity, because
                // requestSignIn starts an activity from it. Otherwise the token is cleared and the
                // failure is reported.
                if (accessCode != null && !accessCode.isEmpty() && listener.activity != null) {
                    requestSignIn();
                } else {
                    BackupPrefs.INSTANCE.setToken("");
                    listener.onSignInFailed(RingtoneApplication.instance.getString(R.string.cloud_credentionals_error_msg));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception clears the stored token. Only an invalid-token error gets the
            // credentials message; other exceptions pass their own message.
            BackupPrefs.INSTANCE.setToken("");
            if (e instanceof InvalidAccessTokenException) {
                listener.onSignInFailed(RingtoneApplication.instance.getString(R.string.cloud_credentionals_error_msg));
            } else {
                listener.onSignInFailed(e.getMessage());
            }
        }
    }


    @Override
    public void cleanup() {
        // Recomputes backupState as a count of remote files and reloads lastBackupTime from the
        // remote appInfo file. The reset to 0 comes first, so a failed listing leaves the count at
        // 0.
        backupState = 0;
        try {
            List<FileMetadata> listOfItems = new ArrayList<>();
            try {
                String cursor = null;
                while(true){
                    //getting a list of all the entities in folder.
                    ListFolderResult result;

                    if(cursor == null){
                        ListFolderBuilder listFolderBuilder = client.files().listFolderBuilder("");

                        listFolderBuilder.withRecursive(true);
                        listFolderBuilder.withIncludeDeleted(false);

                        result = listFolderBuilder.start();
                    }else{
                        result = client.files().listFolderContinue(cursor);
                    }

                    for (Metadata item : result.getEntries()) {
                        if (item instanceof FileMetadata) {
                            listOfItems.add((FileMetadata) item);
                        }
                    }

                    //checking if results contain more entries
                    if(result.getHasMore()){
                        cursor = result.getCursor();
                    }else{
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!listOfItems.isEmpty()) {
                for (FileMetadata file : listOfItems) {
                    if(file.getPathDisplay().endsWith("invenioPreferences")){
                        continue;
                    }else if(file.getPathDisplay().endsWith("appInfo")){
                        BufferedReader r = new BufferedReader(new InputStreamReader(client.files().downloadBuilder(file.getPathLower()).start().getInputStream()));
                        String appInfo;
                        try {
                            appInfo = r.readLine();
                        } finally {
                            r.close();
                        }
                        try {
                            // A missing line makes readLine return null and parseLong throw, as
                            // does a non-numeric line. Both are caught, leaving lastBackupTime
                            // unchanged.
                            lastBackupTime = Long.parseLong(appInfo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    }
                    // Files whose lower-case path contains "appfolder" are not counted. A listing
                    // of appInfo, the preferences file and 12 tracks gives backupState 12.
                    if (!file.getPathLower().contains("appfolder")) {
                            backupState++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasRemoteBackup() {
        try {
            // true when the remote root holds a file other than the preferences
            ListFolderBuilder listFolderBuilder = client.files().listFolderBuilder("");
            listFolderBuilder.withIncludeDeleted(false);
            ListFolderResult result = listFolderBuilder.start();
            if (!result.getEntries().isEmpty()) {
                for (Metadata item : result.getEntries()) {
                    if (!(item instanceof FileMetadata)) {
                        continue;
                    } else {
                        if (!item.getName().equals("invenioPreferences")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void finishBackup() {
        try {
            // Prunes the remote copy. Each listed file except appInfo and the preferences file is
            // collected for deletion unless its path ends with the relative path and name of an
            // entry in listener.files or of a pending track.
            List<FileMetadata> listOfItems = new ArrayList<>();
            try {
                String cursor = null;
                while(true){
                    //getting a list of all the entities in folder.
                    ListFolderResult result;

                    if(cursor == null){
                        ListFolderBuilder listFolderBuilder = client.files().listFolderBuilder("");

                        listFolderBuilder.withRecursive(true);
                        listFolderBuilder.withIncludeDeleted(false);

                        result = listFolderBuilder.start();
                    }else{
                        result = client.files().listFolderContinue(cursor);
                    }

                    for (Metadata item : result.getEntries()) {
                        if (item instanceof FileMetadata) {
                            listOfItems.add((FileMetadata) item);
                        }
                    }

                    //checking if results contain more entries
                    if(result.getHasMore()){
                        cursor = result.getCursor();
                    }else{
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!listOfItems.isEmpty()) {
                List<DeleteArg> dlt = new ArrayList<>();
                for (FileMetadata file : listOfItems) {
                    if(file.getPathDisplay().endsWith("appInfo") || file.getPathDisplay().contains("invenioPreferences")){
                        continue;
                    }
                    boolean shouldRemove = true;
                    for (BackupManager2.FileEntry entry : listener.files) {
                        // The suffix is built as in buildItem and itemFor and compared in lower
                        // case, so a case-only difference still counts as a match.
                        if (file.getPathLower().endsWith((toRelativePath(entry.file) + File.separator + entry.file.getName()).toLowerCase())) {
                            shouldRemove = false;
                            break;
                        }
                    }
                    if (shouldRemove) {
                        // Pending tracks are checked only when no current file matched, since one
                        // match is enough to keep the remote file.
                        for (LocalTrack localTrack : listener.pendingFiles) {
                            File f2 = new File(localTrack.data);
                            String remotePath = toRelativePath(f2) + File.separator + f2.getName();
                            if (file.getPathLower().endsWith(remotePath.toLowerCase())) {
                                shouldRemove = false;
                                break;
                            }
                        }
                    }
                    if (shouldRemove) {
                        dlt.add(new DeleteArg(file.getPathLower(), null));
                    }
                }

                if (!dlt.isEmpty()) {
                   try {
                       // All collected paths go in one batch call, and its result is not read.
                       // Failures are printed, and super.finishBackup runs after either outcome.
                       client.files().deleteBatch(dlt);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finishBackup();
    }


    @Override
    public BackupItem buildItem(LocalTrack pending) {
        // pending.data is used as a local file path. The remote path is toRelativePath plus the
        // name, the same suffix that finishBackup keeps.
        File trackFile = new File(pending.data);
        String relPath = toRelativePath(trackFile);
        // No fileName is passed, so no remote entry is deleted before the upload; the upload
        // overwrites an existing copy.
        return uploadToRemote(trackFile, relPath + File.separator + trackFile.getName(), true, null);
    }

    @Override
    public BackupItem getRootItem() {
        // The exported preferences go to the remote root under a fixed name. getRemoteItem passes
        // that file to importPrefs, while cleanup, finishBackup and hasRemoteBackup skip it.
        return uploadToRemote(exportPrefs(), "invenioPreferences", false, null);
    }

    @Override
    public BackupItem itemFor(File file) {
        // Uses the same remote path rule as buildItem, with progress reported, so both uploads of
        // one file land on one remote path.
        return uploadToRemote(file, toRelativePath(file) + File.separator + file.getName(), true, null);
    }

    @Override
    public ArrayList<String> getFileNames() {
        // Builds the local target paths for each remote file except the preferences file. It
        // returns null when no files are listed or an error occurs.
        List<FileMetadata> listOfItems = new ArrayList<>();
        try {
            String cursor = null;
            while(true){
                //getting a list of all the entities in folder.
                ListFolderResult result;

                if(cursor == null){
                    ListFolderBuilder listFolderBuilder = client.files().listFolderBuilder("");

                    listFolderBuilder.withRecursive(true);
                    listFolderBuilder.withIncludeDeleted(false);

                    result = listFolderBuilder.start();
                }else{
                    result = client.files().listFolderContinue(cursor);
                }

                for (Metadata item : result.getEntries()) {
                    if (item instanceof FileMetadata) {
                        listOfItems.add((FileMetadata) item);
                    }
                }

                //checking if results contain more entries
                if(result.getHasMore()){
                    cursor = result.getCursor();
                }else{
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!listOfItems.isEmpty()) {
                ArrayList<String> paths = new ArrayList<>();
                for (FileMetadata item : listOfItems) {
                    if(item.getPathDisplay().endsWith("invenioPreferences")){
                        continue;
                    }
                    String filePath = item.getPathDisplay().substring(0, item.getPathDisplay().length() - item.getName().length());
                    String folderPath = ensureFolder(filePath);
                    if (folderPath == null) {
                        folderPath = getMusicPath();
                    }
                    // The public music directory prefix is removed. If folderPath were
                    // "<music>/Rock/", the file "a.mp3" would give "/Rock/a.mp3".
                    paths.add(folderPath.replace(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(),"") + item.getName());
                }
                return paths;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final BackupItem toFailure(Exception e) {
        BackupItem bi;
        e.printStackTrace();
        // Connection-level errors take the no-connection item and leave the stored token in place.
        if (!((e instanceof SSLException) ||
                (e instanceof SocketTimeoutException) ||
                (e instanceof UnknownHostException) ||
                (e instanceof ConnectException) ||
                (e instanceof NetworkIOException))) {
            if (e instanceof InvalidAccessTokenException) {
                // An invalid token also clears the stored token, so isSignedIn turns false until
                // the next sign-in.
                bi = new BackupItem("INVCRED", R.string.cloud_credentionals_error_msg, false, false);
                BackupPrefs.INSTANCE.setToken("");
            } else {
                try {
                    if (e instanceof UploadErrorException) {
                        UploadErrorException uploadException = (UploadErrorException) e;
                        String exStr = uploadException.errorValue.toString();
                        // The reason is read by parsing the SDK error's toString output as JSON.
                        // If parsing fails, the catch below builds the generic item with the
                        // exception message.
                        String id = new JSONObject(exStr).getString("reason");
                        // Any reason other than insufficient_space gets the generic cannot-finish
                        // message, with the reason as the id.
                        if (id == null || !id.equals("insufficient_space")) {
                            bi = new BackupItem(id, R.string.cloud_error_cant_finish_backup, false, true);
                        } else {
                            bi = new BackupItem(id, R.string.cloud_error_not_enough_space, false, false);
                        }
                    } else {
                        bi = new BackupItem(e.getMessage(), R.string.cloud_error_cant_finish_backup, false, true);
                    }
                } catch (Exception jse) {
                    e.printStackTrace();
                    bi = new BackupItem(e.getMessage(), R.string.cloud_error_cant_finish_backup, false, true);
                }
            }
        } else {
            bi = new BackupItem("BIC", R.string.no_connection, true, false);
        }
        return bi;
    }

    public final BackupItem uploadToRemote(File f, String remoteFolder, boolean processing, String fileName) {
        // Uploads a local file to a remote path in overwrite mode. It returns null on success or
        // when client is null, and a toFailure item otherwise.
        BackupItem backupItem = null;
        try {
            if (client != null) {
                String path = remoteFolder;
                // A leading separator is stripped and one is added back, so "/Rock/a.mp3" and
                // "Rock/a.mp3" both upload to "/Rock/a.mp3".
                if(path.startsWith(File.separator)){
                    path = path.substring(1);
                }
                // an existing remote copy is deleted before the upload
                if (fileName != null && !entries.isEmpty()) {
                    for (FileMetadata remoteFile : entries) {
                        if (remoteFile.getPathLower().endsWith(fileName.toLowerCase())) {
                            client.files().deleteV2(remoteFile.getPathLower());
                            break;
                        }
                    }
                }
                // The length is read before the upload and used for the percentage: 2,500,000 of
                // 10,000,000 bytes reports 25. For an empty file, 0/0 is NaN and the int cast
                // gives 0.
                final long length = f.length();
                FileInputStream inputStream = new FileInputStream(f);
                UploadBuilder uploadBuilder = client.files().uploadBuilder(File.separator + path);
                WriteMode mode = WriteMode.OVERWRITE;
                if (mode != null) {
                    uploadBuilder.withMode(mode);
                } else {
                    uploadBuilder.withMode(WriteMode.ADD);
                }
                try {
                    uploadBuilder.uploadAndFinish(inputStream, new IOUtil.ProgressListener() {
                        @Override
                        public void onProgress(long uploaded) {
                            // Progress goes to updateProgress only when processing is true; the
                            // appInfo and preferences uploads pass false.
                            if(processing){
                                listener.updateProgress((int) ((((float) uploaded) / ((float) length)) * 100));
                            }
                        }
                    });
                } finally {
                    // The stream is closed on success and on failure; an exception then goes to
                    // toFailure.
                    inputStream.close();
                }
            }
        } catch (Exception e) {
            backupItem = toFailure(e);
            e.printStackTrace();
        }
        return backupItem;
    }


}
