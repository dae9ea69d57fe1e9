package com.mp3.music.player.invenio.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.mp3.music.player.invenio.RingtoneApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import app.backup.BackupPrefs;
import app.backup2.BackupManager2;
import app.backup2.BackupTask;
import app.backup2.DriveBackupTask;
import app.backup2.DropboxBackup;
import app.dialog.TrackDatabase2;
import app.media.ui.StorageHelper;
import app.settings.AppSettings;
import app.settings.ThemeSettings;
import stubs.servers.DriveServer;
import stubs.servers.DropboxServer;

/**
 * The host's part behind the backup screen's four clouds (index 0 Google Drive, 1 Dropbox, 2 Box,
 * 3 OneDrive): Wi-Fi, the storage of each cloud (the Drive and Dropbox stand-in servers, which the
 * app is pointed at; the Box and OneDrive stand-ins keep their folders in the app's files) and the
 * part of each sign-in the device or the cloud's web page plays.
 */
public class CloudHost {
    public static final String GOOGLE_EMAIL = "local@google.stand-in";
    public static final String[] ACCOUNTS = {GOOGLE_EMAIL, DropboxServer.EMAIL, "local@box.stand-in", "Local OneDrive account"};

    public final int cloud;
    public final Application application = RuntimeEnvironment.getApplication();
    private DriveServer drive;
    private DropboxServer dropbox;
    private final File serverFolder;

    public CloudHost(int cloud, File serverFolder) throws Exception {
        this.cloud = cloud;
        this.serverFolder = serverFolder;
        // A device on Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        if (cloud == 0) {
            drive = new DriveServer(serverFolder, 0);
            DriveBackupTask.rootUrl = drive.url();
        } else if (cloud == 1) {
            dropbox = new DropboxServer(serverFolder, 0);
            DropboxBackup.requestor = dropbox.requestor();
        }
    }

    /**
     * A new process: the app's singletons from an earlier test (same sandbox) are let go, so the
     * backup state and settings come from this test's application.
     */
    public static void freshProcess() {
        Application app = RuntimeEnvironment.getApplication();
        BackupPrefs.INSTANCE.prefs = app.getSharedPreferences("bckpprefs", 0);
        BackupManager2 manager = BackupManager2.INSTANCE;
        manager.backupTasks = new BackupTask[4];
        manager.activity = null;
        manager.backupService = null;
        manager.running = false;
        manager.enabled = true;
        manager.backupMode = -1;
        manager.retryCount = 1;
        manager.handler = null;
        manager.uploadThread = null;
        manager.queue.clear();
        ThemeSettings.instance = null;
        AppSettings.instance = null;
        StorageHelper.instance = null;
        TrackDatabase2.instance = null;
        AuthActivity.result = null;
    }

    public void stop() {
        if (drive != null) drive.stop();
        if (dropbox != null) dropbox.stop();
        DriveBackupTask.rootUrl = "https://www.googleapis.com/";
        DropboxBackup.requestor = com.dropbox.core.http.StandardHttpRequestor.INSTANCE;
    }

    /**
     * Plays the device's or web page's part of the sign-in the screen started: Google's sign-in
     * screen (signs the local Google account in, keeps it where the library keeps it, answers the
     * request) or Dropbox's web page (gives the app a token of the stand-in server through the
     * redirect to its AuthActivity). The Box and OneDrive stand-ins sign in by themselves.
     */
    public void answerSignIn(ActivityController<? extends Activity> screen) throws Exception {
        Activity activity = screen.get();
        if (cloud == 0) {
            ShadowActivity.IntentForResult request = waitFor(() -> {
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                return next != null && next.requestCode == 1 ? next : null;
            });
            GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"" + GOOGLE_EMAIL + "\",\"displayName\":\"Local\","
                    + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"1\","
                    + "\"grantedScopes\":[\"email\",\"https://www.googleapis.com/auth/drive.file\"]}");
            Storage.getInstance(application).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
            screen.pause();
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                    new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
            screen.resume();
        } else if (cloud == 1) {
            Intent auth = waitFor(() -> started(activity, AuthActivity.class.getName()));
            screen.pause();
            ActivityController<AuthActivity> page = Robolectric.buildActivity(AuthActivity.class, auth).setup();
            Intent web = waitFor(() -> started(page.get(), null));
            page.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:&oauth_token_secret="
                    + dropbox.issueToken() + "&uid=1&state=" + web.getData().getQueryParameter("state"))));
            screen.resume();
        }
    }

    /** The next activity started (of the class named, or a web page), passing over the others. */
    private static Intent started(Activity activity, String className) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        boolean wanted = next != null && (className != null ? next.getComponent() != null && className.equals(next.getComponent().getClassName())
                : next.getData() != null && "https".equals(next.getData().getScheme()));
        return wanted ? next : null;
    }

    /**
     * The names of the files in the cloud's backup folder (Dropbox: the app's folder, tracks under
     * their folders; Box and OneDrive keep the folder in the name: "Rock%2fone.mp3", "Rock2fone.mp3").
     */
    public List<String> backedUp() {
        File folder;
        if (cloud == 0) folder = new File(serverFolder, "InvenioBackUp");
        else if (cloud == 1) folder = serverFolder;
        else if (cloud == 2) folder = new File(application.getFilesDir(), "box-standin/local/InvenioBackUp");
        else folder = new File(application.getFilesDir(), "onedrive-standin/InvenioBackUp");
        List<String> names = new ArrayList<>();
        collect(folder, names);
        for (int i = 0; cloud >= 2 && i < names.size(); i++) names.set(i, names.get(i).replaceFirst("^.*" + (cloud == 2 ? "%2f" : "2f"), ""));
        return names;
    }

    private static void collect(File folder, List<String> names) {
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) collect(f, names);
            else names.add(f.getName());
        }
    }

    /** Lets the main looper run until the supplier gives something other than null or false (30 s at most). */
    public static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** The host's Google Play services: gives a token for the signed-in Google account. */
    @Implements(GoogleAuthUtil.class)
    public static class HostGoogleAuth {
        @Implementation
        public static String getToken(Context context, String accountName, String scope) {
            return "local-token-" + accountName;
        }
    }
}
