/*
 * Backs up and restores music files and preferences in the user's OneDrive, inside a folder named
 * InvenioBackUp. requestSignIn and restoreSession start a login whose callback chain
 * (SignInCallback or SilentSignInCallback, then ClientLoginCallback or SilentClientLoginCallback,
 * then a drive-owner callback) stores client and cloudPath and ends in cleanup. cleanup recounts
 * backupState from the remote files and reads lastBackupTime from the remote appInfo file. Uploads
 * go through uploadFile under names where the path separator is encoded as "2f", and getRemoteItem
 * reverses that encoding to download each file and pass it to moveFile. The shared state is
 * client, items, backupState and lastBackupTime: uploads need client to be non-null, and the
 * delete steps in uploadFile and deleteRemoteCopy need items, which loadItems fills.
 */
package app.backup2;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.ISearchRequestBuilder;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.generated.BaseItem;
import com.onedrive.sdk.http.IBaseCollectionPage;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;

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
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

public class OneDriveBackup extends BackupTask {

    /**
     * Sent with every chunked upload so that a remote item with the same name is replaced rather
     * than kept beside the new one.
     */
    public final Option conflictOption = new QueryOption("@name.conflictBehavior","replace");

    /**
     * One authenticator serves requestSignIn, restoreSession and signOut and is the source of
     * clientConfig. Both sign-in methods call init on it before login or loginSilent.
     */
    public final MSAAuthenticator authenticator = new MSAAuthenticator() {
        @Override
        public String getClientId() {
            return "YOUR_ONEDRIVE_CLIENT_ID";
        }

        @Override
        public String[] getScopes() {
            // Requests access to the app folder plus read/write access to files.
            return new String[] {"onedrive.appfolder","onedrive.readwrite"};
        }
    };

    /**
     * Null until a sign-in callback or the login inside getLocalItem or getRemoteItem sets it.
     * Login failures and signOut reset it to null, and isSignedIn and isEnabled only test it.
     */
    public IOneDriveClient client;
    /**
     * Built once from authenticator. Its executors, HTTP provider and logger are passed to
     * authenticator.init, and every client builder reads it through fromConfig.
     */
    public IClientConfig clientConfig = DefaultClientConfig.createWithAuthenticator(authenticator);
    /**
     * File items found by the last loadItems search. While it is null or empty, uploadFile skips
     * its delete step.
     */
    public ArrayList<Item> items;

    public OneDriveBackup(BackupManager2 listener) {
        // The 3 passed to super is the same id cleanup hands to listener.resumeBackup(3).
        super(3, listener);
    }

    @Override
    public BackupItem buildItem(LocalTrack f) {
        File file = new File(f.data);
        String remotePath = toRelativePath(file) + File.separator + file.getName();
        // Strips one leading separator and replaces the rest with "2f". For example, "/Music/Rock"
        // plus "a.mp3" gives "Music2fRock2fa.mp3". finishBackup, uploadFile, itemFor and deleteRemoteCopy
        // repeat this encoding, and all of them must stay identical.
        return uploadFile(file, (remotePath.startsWith(File.separator) ? remotePath.replaceFirst(File.separator, "") : remotePath).replaceAll(File.separator, "2f"),f.genre);
    }

    @Override
    public void finishBackup() {
        // Removes remote items whose name matches no backed-up track (listener.pendingFiles) and no
        // file in listener.files. Any failure is only printed, so super.finishBackup always runs.
        try {
            // Collects the files in listener.files and the pending tracks. A remote item survives
            // if its name equals the encoded name of any one of them.
            ArrayList<File> backedUp = new ArrayList<>();
            for (BackupManager2.FileEntry entry : listener.files) backedUp.add(entry.file);
            for (LocalTrack track : listener.pendingFiles) backedUp.add(new File(track.data));
            // Results arrive in pages, and the do/while follows getNextPage until it returns null.
            IBaseCollectionPage<Item, ISearchRequestBuilder> searchCollectionPage = client.getDrive().getRoot().getSearch("InvenioBackUp").buildRequest().get();
            if(searchCollectionPage!=null) {
                do {
                    for (Item i : searchCollectionPage.getCurrentPage()) {
                        // The folder, the preferences file and the appInfo timestamp file are
                        // never deleted. This test ignores case, while the name match below is
                        // case-sensitive.
                        if(i.name.equalsIgnoreCase("InvenioBackUp") || i.name.equalsIgnoreCase("invenioPreferences") || i.name.equalsIgnoreCase("appInfo")) //skip folder and metadata files
                            continue;
                        boolean toDelete = true;
                        // Every remote item re-encodes every backed-up file, so n files and m
                        // items cost n times m encodings.
                        for (File file : backedUp) {
                            String remotePath = toRelativePath(file) + File.separator + file.getName();
                            if (remotePath.startsWith(File.separator)) {
                                remotePath = remotePath.replaceFirst(File.separator, "");
                            }
                            remotePath = remotePath.replaceAll(File.separator, "2f");
                            if (i.name.equals(remotePath)) {//leave if file exist
                                toDelete = false;
                                break;
                            }
                        }
                        if(toDelete){
                            // The delete is a blocking call. If it throws, the rest of the scan is
                            // abandoned and later stale items stay in place until the next run.
                            client.getDrive().getItems(i.id).buildRequest().delete();
                        }
                    }
                    if (searchCollectionPage.getNextPage() != null) {
                        // The next-page builder is cast to ISearchRequestBuilder to fetch the
                        // following page of the same search.
                        searchCollectionPage = ((ISearchRequestBuilder) searchCollectionPage.getNextPage()).buildRequest().get();
                    } else searchCollectionPage = null;
                }while (searchCollectionPage!=null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finishBackup();
    }

    @Override
    public void cleanup() {
        // Runs on a new thread because every search and download call here blocks until the server
        // answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                IBaseCollectionPage<Item, ISearchRequestBuilder> searchCollectionPage = client.getDrive().getRoot().getSearch("InvenioBackUp").buildRequest().get();
                if(searchCollectionPage!=null) {
                    // backupState is reset only once the first page has arrived, so a failed
                    // search leaves the previous count untouched.
                    backupState = 0;
                    do {
                        for (Item i : searchCollectionPage.getCurrentPage()) {
                            // appInfo holds one line with the millisecond time written by
                            // saveBackupState. If that line does not parse as a long,
                            // lastBackupTime keeps its old value.
                            if(i.name.equalsIgnoreCase("appInfo")){
                                try{
                                    InputStream inputStream =  client.getDrive().getItems(i.id).getContent().buildRequest().get();
                                    String ln;
                                    try {
                                        ln = new BufferedReader(new InputStreamReader(inputStream)).readLine();
                                    } finally {
                                        inputStream.close();
                                    }
                                    try{
                                        lastBackupTime = Long.parseLong(ln);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // appInfo is never counted, whether reading it succeeds or
                                    // fails.
                                    continue;
                                }catch (Exception e){
                                    e.printStackTrace();
                                    continue;
                                }
                            }else if(i.name.equalsIgnoreCase("InvenioBackUp") ||
                                    i.name.equalsIgnoreCase("invenioPreferences") || i.name.contains("appfolder"))
                                continue;
                            // Every other item counts as one backed-up file. For example, a page
                            // holding InvenioBackUp, appInfo, invenioPreferences and two tracks
                            // leaves backupState at 2.
                            backupState++;
                        }
                        if (searchCollectionPage.getNextPage() != null) {
                            searchCollectionPage = ((ISearchRequestBuilder) searchCollectionPage.getNextPage()).buildRequest().get();
                        } else searchCollectionPage = null;
                    } while (searchCollectionPage != null);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after every page has been counted or the search has failed, so code
                // waiting on the lock is always woken.
                listener.resumeBackup(3);
                // Wakes one thread waiting on BackupManager2.INSTANCE.lock. The call must be made
                // while holding that same monitor, or notify throws IllegalMonitorStateException.
                synchronized (BackupManager2.INSTANCE.lock) {
                    BackupManager2.INSTANCE.lock.notify();
                }
            }
        }).start();
    }

    @Override
    public boolean hasRemoteBackup() {
        try{
            IBaseCollectionPage<Item, ISearchRequestBuilder> searchCollectionPage = client.getDrive().getRoot().getSearch("InvenioBackUp").buildRequest().get();
            if(searchCollectionPage!=null){
                for (BaseItem i : searchCollectionPage.getCurrentPage()) {
                    if(!i.name.equalsIgnoreCase("InvenioBackUp") && !i.name.equalsIgnoreCase("invenioPreferences"))
                        return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isSignedIn() {
        return client !=null;
    }

    @Override
    public boolean isEnabled() {
        return client!=null;
    }

    @Override
    public void signOut() {
        authenticator.logout(new ICallback<Void>() {
                                 @Override
                                 public void success(Void result) {
                                     listener.cancelAll();
                                     client=null;
                                     backupState = 0;
                                     lastBackupTime = -1;
                                 }

                                 @Override
                                 public void failure(ClientException ex) {
                                     listener.cancelWithMessage(ex.getMessage());
                                 }
                             }
        );
    }

    @Override
    public BackupItem getLocalItem() {
        // One-element arrays let the anonymous callbacks hand results back to the waiting method.
        final BackupItem result[] = {null};
        final boolean[] done = {false};
        try {
            if(client==null){
                OneDriveClient.Builder builder = new OneDriveClient.Builder();
                builder.fromConfig(clientConfig).loginAndBuildClient(listener.activity, new ICallback<IOneDriveClient>() {
                    @Override
                    public void success(IOneDriveClient iOneDriveClient) {
                        client = iOneDriveClient;
                        // loadItems runs inside the success callback before the waiter is
                        // released, so items is filled by the time getLocalItem returns.
                        loadItems();
                        synchronized (OneDriveBackup.this){
                            done[0] = true;
                            OneDriveBackup.this.notify();
                        }
                    }

                    @Override
                    public void failure(ClientException ex) {
                        result[0] = new BackupItem(ex.getMessage(),R.string.notif_backup_error,false,false);
                        client = null;
                        synchronized (OneDriveBackup.this){
                            done[0] = true;
                            OneDriveBackup.this.notify();
                        }
                    }
                });

                synchronized (this){
                    // done[0] is read under the same monitor the callbacks use to set it. This
                    // covers a notify that arrives before wait and any spurious wakeups.
                    while (!done[0])
                        this.wait();
                }
            }else {//normal case
                loadItems();
            }
        }catch (Exception e){
            // Errors from loadItems, an interrupted wait and exceptions thrown while starting the
            // login all become an error item here.
            result[0] = new BackupItem(e.getMessage(),R.string.notif_backup_error,false,false);
        }
        return result[0];
    }

    @Override
    public BackupItem getRemoteItem() {
        final boolean[] done = {false};
        try {
            if(client==null){
                OneDriveClient.Builder builder = new OneDriveClient.Builder();
                builder.fromConfig(clientConfig).loginAndBuildClient(listener.getActivity(), new ICallback<IOneDriveClient>() {
                    @Override
                    public void success(IOneDriveClient iOneDriveClient) {
                        client = iOneDriveClient;
                        synchronized (OneDriveBackup.this){
                            done[0] = true;
                            OneDriveBackup.this.notify();
                        }
                    }

                    @Override
                    public void failure(ClientException ex) {
                        client = null;
                        synchronized (OneDriveBackup.this){
                            done[0] = true;
                            OneDriveBackup.this.notify();
                        }
                    }
                });

                synchronized (this){
                    while (!done[0])
                        this.wait();
                }
            }
            IBaseCollectionPage<Item, ISearchRequestBuilder> searchCollectionPage = client.getDrive().getRoot().getSearch("InvenioBackUp").buildRequest().get();
            if(searchCollectionPage!=null){
                // localFiles holds the ids passed to syncTracks, and list holds the matching items
                // in the same order. Folders, whose file facet is null, are left out.
                List<String> localFiles = new ArrayList<>();
                List<Item> list = new ArrayList<>();
                do {
                    for (Item i : searchCollectionPage.getCurrentPage()) {
                        if (i.file!=null) {
                            list.add(i);
                            localFiles.add(i.id);
                        }
                    }
                    if (searchCollectionPage.getNextPage() != null) {
                        searchCollectionPage = ((ISearchRequestBuilder) searchCollectionPage.getNextPage()).buildRequest().get();
                    } else searchCollectionPage = null;
                }while (searchCollectionPage!=null);

                // The ids in existingItems are downloaded below even when a local file with the
                // target name already exists.
                List<String> existingItems = syncTracks(localFiles);
                MusicDatabase musicDatabase = new MusicDatabase(RingtoneApplication.getInstance());
                int count = 0;
                for (BaseItem i : list) {
                    if(i.name.equals("appInfo"))
                        continue;
                    String path = i.name;
                    String fileName = path;
                    String dir = null;
                    File file;


                    // Preferences are imported directly from the stream without a temporary file,
                    // and the restore-cache entry for that id is removed.
                    if(i.name.equals("invenioPreferences")){
                        InputStream inputStream = client.getDrive().getItems(i.id).getContent().buildRequest().get();
                        importPrefs(inputStream);
                        musicDatabase.deleteCacheRestoreEntry(i.id);
                        count++;
                        continue;
                    }


                    // remote names store the path with "2f" in place of the separator
                    path = path.replace("2f",File.separator);
                    // A decoded path with a ".." segment is counted but not restored, so nothing
                    // is written above the chosen folder. For example, "..2fx.mp3" decodes to
                    // "../x.mp3" and is skipped.
                    if (hasParentSegment(path)) {
                        count++;
                        continue;
                    }
                    // For "Music/Rock/a.mp3", sep is 10, fileName is "a.mp3" and ensureFolder
                    // receives "Music/Rock". With no separator, sep is -1 and the whole name
                    // becomes the file name.
                    int sep = path.lastIndexOf(File.separator);
                    fileName = path.substring(sep+1);
                    dir = sep < 0 ? null : ensureFolder(path.substring(0,sep));
                    // If there is no folder part or ensureFolder gives no folder, the file is
                    // restored to the music path instead.
                    if(dir==null)
                        dir = getMusicPath();

                    for (String e : existingItems) {
                        if(e == null)
                            continue;
                    }

                    // An item outside existingItems whose target already exists is not downloaded;
                    // it only moves the progress forward.
                    if (!existingItems.contains(i.id)) {
                        if(new File(dir,fileName).exists()){
                            count++;
                            // Progress is count over total as a percentage, followed by the text
                            // "count/total" with File.separator as the slash. For example, 3 of 12
                            // gives 25 and "3/12" where the separator is "/".
                            listener.reportProgress(100,(int) (((float) count/(float) list.size())*100f),count+File.separator+list.size());
                            continue;
                        }
                    }

                    // The download goes to a file named with the current millisecond time in the
                    // target folder. moveFile receives the real fileName separately.
                    file = new File(dir,String.valueOf(System.currentTimeMillis()));
                    file.createNewFile();

                    // count is raised before the download, so the progress moveFile reports
                    // already includes this item.
                    count++;

                    InputStream inputStream =  client.getDrive().getItems(i.id).getContent().buildRequest().get();
                    OutputStream output = null;
                    try {
                        output = new FileOutputStream(file);
                        // Copies in 4 KiB blocks until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[4 * 1024]; // or other buffer size
                        int read;

                        while ((read = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, read);
                        }

                        output.flush();
                    } catch (Exception e) {
                        // A failed copy deletes the partial file and rethrows, which stops the
                        // whole restore with an error item.
                        file.delete();
                        throw e;
                    } finally {
                        // Errors while closing are ignored so that they cannot replace the
                        // exception from the copy itself.
                        try {
                            inputStream.close();
                        } catch (Exception ignored) {
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    moveFile(file, musicDatabase, dir, fileName, i.id, count, list.size());
                }
            }
        } catch (SSLException|SocketTimeoutException|ConnectException|UnknownHostException e) {
            // Connection-type failures give a no_connection item with true as its third argument,
            // unlike the generic restore error.
            return new BackupItem("BIC",R.string.no_connection,true,false);
        } catch (Exception e){
            return new BackupItem(e.getMessage(),R.string.notif_restore_error,false,false);
        }
        return null;
    }

    @Override
    public BackupItem getRootItem() {
        // Uploads the exported preferences under the fixed name invenioPreferences. cleanup,
        // hasRemoteBackup and finishBackup skip that name, and getRemoteItem imports it.
        return uploadFile(exportPrefs(), "invenioPreferences",null);
    }

    /**
     * Splits on the quoted separator, so a regex-special separator such as a backslash is matched
     * literally.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split(Pattern.quote(File.separator))) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestSignIn() {
        authenticator.init(clientConfig.getExecutors(), clientConfig.getHttpProvider(), listener.activity,clientConfig.getLogger());
        authenticator.login(null, new SignInCallback());
    }

    @Override
    public void restoreSession() {
        authenticator.init(clientConfig.getExecutors(), clientConfig.getHttpProvider(), listener.activity,clientConfig.getLogger());
        authenticator.loginSilent(new SilentSignInCallback());
    }

    public final void loadItems() {
        // Caches the file items so uploadFile and deleteRemoteCopy can find the remote id to delete. If
        // the search returns null, the previous list is kept.
        IBaseCollectionPage<Item, ISearchRequestBuilder> searchCollectionPage = client.getDrive().getRoot().getSearch("InvenioBackUp").buildRequest().get();
        if(searchCollectionPage!=null) {
            items = new ArrayList<>();
            do {
                for (Item i : searchCollectionPage.getCurrentPage()) {
                    if (i.file != null) {
                        items.add(i);
                    }
                }
                if (searchCollectionPage.getNextPage() != null) {
                    searchCollectionPage = ((ISearchRequestBuilder) searchCollectionPage.getNextPage()).buildRequest().get();
                } else searchCollectionPage = null;
            } while (searchCollectionPage != null);
        }
    }

    /**
     * Uploads the file into InvenioBackUp under remotePath through a chunked session and blocks
     * until the upload finishes. If deletePath is given and items is loaded, it then deletes the
     * first cached item whose name equals deletePath's encoded name.
     */
    public final BackupItem uploadFile(File file, String remotePath, String deletePath){
        try {
            if (client != null) {
                // The progress callback stores any failure here. It is rethrown after the stream
                // is closed, so the catches below turn it into an error item.
                final ClientException[] uploadError = {null};
                FileInputStream fileStream = new FileInputStream(file);
                try {
                client.getDrive().getRoot().getItemWithPath("InvenioBackUp" + File.separator + remotePath)
                        .getCreateSession(new ChunkedUploadSessionDescriptor()).buildRequest().post()
                        .createUploadProvider(client, fileStream, (int)file.length(), Item.class)
                        .upload(Collections.singletonList(conflictOption), new IProgressCallback<Item>() {
                    @Override
                    public void progress(long current, long max) {
                        // For example, 327680 bytes sent of 1310720 reports 25.
                        listener.updateProgress((int) (((float) current/(float) max)*100f));
                    }

                    @Override
                    public void success(Item item) {
                    }

                    @Override
                    public void failure(ClientException ex) {
                        uploadError[0] = ex;
                    }
                }, 640 * 1024, 5);
                } finally {
                    fileStream.close();
                }
                if (uploadError[0] != null)
                    throw uploadError[0];

                // The name is encoded the same way as in buildItem. A name that matches nothing in
                // items deletes nothing.
                if(deletePath !=null && items!=null && items.size()>0) {
                    File file1 = new File(deletePath);
                    String remotePath1 = toRelativePath(file1) + File.separator + file1.getName();
                    remotePath1 = (remotePath1.startsWith(File.separator) ? remotePath1.replaceFirst(File.separator, "") : remotePath1)
                            .replaceAll(File.separator, "2f");
                    for (BaseItem i : items) {
                        if(i.name.equals(remotePath1)){
                            client.getDrive().getItems(i.id).buildRequest().delete();
                            break;
                        }
                    }
                }
            }
        } catch (SSLException|SocketTimeoutException|ConnectException|UnknownHostException e) {
            return new BackupItem("BIC",R.string.no_connection,true,false);
        } catch (Exception e){
            return new BackupItem(e.getMessage(),R.string.notif_restore_error,false,false);
        }
        return null;
    }

    @Override
    public BackupItem itemFor(File file) {
        String remotePath = toRelativePath(file) + File.separator + file.getName();
        return uploadFile(file, (remotePath.startsWith(File.separator) ? remotePath.replaceFirst(File.separator, "") : remotePath).replaceAll(File.separator, "2f"),null);
    }

    @Override
    public void saveBackupState(int val) {
        try {
            backupState = val;
            File file = new File(RingtoneApplication.instance.getCacheDir().getPath(),"appInfo");
            if(!file.exists())
                file.createNewFile();
            FileWriter writer = new FileWriter(file);
            long currentTimeMillis = System.currentTimeMillis();
            writer.write(String.valueOf(lastBackupTime = currentTimeMillis));
            writer.flush();
            writer.close();
            uploadFile(file, "appInfo",null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void deleteRemoteCopy(String path){
        try{
            File file1 = new File(path);
            String remotePath1 = toRelativePath(file1) + File.separator + file1.getName();
            remotePath1 = (remotePath1.startsWith(File.separator) ? remotePath1.replaceFirst(File.separator, "") : remotePath1)
                    .replaceAll(File.separator, "2f");
            for (BaseItem i : items) {
                if(i.name.equals(remotePath1)){
                    client.getDrive().getItems(i.id).buildRequest().delete();
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getAppPackage() {
        return "com.microsoft.skydrive";
    }

    @Override
    public ArrayList<String> getFileNames(){
        return null;
    }

    @Override
    public String getWebUrl() {
        return "https://onedrive.live.com/";
    }

    @Override
    public long getFreeSpace() {
        return -1;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_onedrive;
    }

    @Override
    public int getNameResId() {
        return R.string.one_drive;
    }

    /**
     * Builds the client with no activity after a silent login and hands it to
     * SilentClientLoginCallback. A failed silent login goes straight to listener.onSignInFailed.
     */
    public class SilentSignInCallback implements ICallback<IAccountInfo> {
        // gives the follow-up callbacks access to this backup task
        public final OneDriveBackup owner = OneDriveBackup.this;

        @Override
        public void success(IAccountInfo iAccountInfo) {
            OneDriveClient.Builder builder = new OneDriveClient.Builder();
            builder.fromConfig(clientConfig).loginAndBuildClient(null, new SilentClientLoginCallback(this));
        }

        @Override
        public void failure(ClientException ex) {
            listener.onSignInFailed(ex.getMessage());
        }
    }

    /**
     * Unlike the silent path, it passes authenticator to the builder explicitly and supplies
     * listener.activity for the login UI.
     */
    public class SignInCallback implements ICallback<IAccountInfo> {
        // gives the follow-up callbacks access to this backup task
        public final OneDriveBackup owner = OneDriveBackup.this;

        @Override
        public void success(IAccountInfo iAccountInfo) {
            OneDriveClient.Builder builder = new OneDriveClient.Builder();
            builder.authenticator(authenticator).fromConfig(clientConfig).loginAndBuildClient(listener.activity, new ClientLoginCallback(this));
        }

        @Override
        public void failure(ClientException ex) {
            listener.onSignInFailed(ex.getMessage());
        }
    }
}
