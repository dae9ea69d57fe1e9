package com.mp3.music.player.invenio.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.reborn.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.backup.BackupPrefs;
import app.backup.ui.BackupItemAdapter;
import app.backup2.BackupManager2;
import app.backup2.BackupTask;
import app.backup2.DriveBackupTask;
import app.backup2.DropboxBackup;
import stubs.servers.DriveServer;
import stubs.servers.DropboxServer;

/**
 * The host's part behind the backup screen's four clouds (index 0 Google Drive, 1 Dropbox, 2 Box,
 * 3 OneDrive): the network, the storage of each cloud (the Drive and Dropbox stand-in servers, which
 * the app is pointed at; the Box and OneDrive stand-ins keep their folders in the app's files), the
 * part of each sign-in the device or the cloud's web page plays, and the user's taps on the screen.
 */
public class CloudHost {
    public static final String GOOGLE_EMAIL = "local@google.stand-in";
    public static final String[] ACCOUNTS = {GOOGLE_EMAIL, DropboxServer.EMAIL, "local@box.stand-in", "Local OneDrive account"};

    public final int cloud;
    public final Application application = RuntimeEnvironment.getApplication();
    public DriveServer drive;
    public DropboxServer dropbox;
    /** The device's Music folder, with one.mp3, two.mp3 and three.mp3. */
    public File tracks;
    public ActivityController<BackUpActivity> screen;
    private final File serverFolder;

    /** A device on Wi-Fi and the cloud's storage in serverFolder (Drive, Dropbox). */
    public CloudHost(int cloud, File serverFolder) throws Exception {
        this.cloud = cloud;
        this.serverFolder = serverFolder;
        freshProcess();
        network(ConnectivityManager.TYPE_WIFI);
        if (cloud == 0) {
            drive = new DriveServer(serverFolder, 0);
            DriveBackupTask.rootUrl = drive.url();
        } else if (cloud == 1) {
            dropbox = new DropboxServer(serverFolder, 0);
            DropboxBackup.requestor = dropbox.requestor();
        }
    }

    /**
     * A new process for the backup's singletons (final, so AppHost.newProcess keeps them): their
     * state from an earlier test in the same sandbox is let go and the preferences are this test's.
     */
    private void freshProcess() {
        BackupPrefs.INSTANCE.prefs = application.getSharedPreferences("bckpprefs", 0);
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
        AuthActivity.result = null;
    }

    /** The device's only connected network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    t, 0, true, t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadowOf(connectivity).setNetworkInfo(t, info);
            if (t == type) shadowOf(connectivity).setActiveNetworkInfo(info);
        }
    }

    /** The start with three tracks in storage/Music, then the drawer's Backup item and this cloud's icon. */
    public BackUpActivity open(File storage) throws Exception {
        tracks = new File(storage, "Music");
        tracks.mkdirs();
        AppHost.makeTrack(tracks, "one.mp3", "First Song", "Alpha", "Sky", 1);
        AppHost.makeTrack(tracks, "two.mp3", "Second Song", "Alpha", "Sky", 1);
        AppHost.makeTrack(tracks, "three.mp3", "Third Song", "Beta", "Sea", 1);
        AppHost host = new AppHost(storage);
        host.launch(true);
        host.next(60000);
        ((NavigationView) host.current.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        screen = Robolectric.buildActivity(BackUpActivity.class, shadowOf(host.current).getNextStartedActivity()).setup();
        if (cloud != 0) screen.get().cloudIcons[cloud].performClick();
        waitFor(() -> !BackupManager2.INSTANCE.running);
        return screen.get();
    }

    /** Waits for the work the screen started, then stops the servers and puts the settings back. */
    public void stop() throws Exception {
        waitFor(() -> !BackupManager2.INSTANCE.running);
        if (drive != null) drive.stop();
        if (dropbox != null) dropbox.stop();
        DriveBackupTask.rootUrl = "https://www.googleapis.com/";
        DropboxBackup.requestor = com.dropbox.core.http.StandardHttpRequestor.INSTANCE;
    }

    public String text(int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    public void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    /** Taps "Log in" and answers the sign-in until the account shows. */
    public void signIn() throws Exception {
        click(R.id.btn_log);
        answerSignIn();
        waitFor(() -> text(R.id.account_email).equals(ACCOUNTS[cloud]));
    }

    /** Taps "Backup" and waits for the last backup line. */
    public void backUp() throws Exception {
        click(R.id.button_backup);
        waitFor(() -> screen.get().findViewById(R.id.last_backup_info).getVisibility() == View.VISIBLE);
    }

    /** Opens "choose what is backed up", taps the rows of the tracks named (all start chosen) and saves. */
    public void leaveOut(String... names) throws Exception {
        click(R.id.select_backup_content);
        Intent open = waitFor(() -> started(screen.get(), BackUpContentActivity.class.getName()));
        screen.pause();
        BackUpContentActivity content = Robolectric.buildActivity(BackUpContentActivity.class, open).setup().get();
        BackupItemAdapter rows = content.pagerAdapter.tabs[3].adapter;
        for (String name : names) {
            for (int i = 0; i < rows.items.size(); i++) {
                int row = i;
                if (rows.items.get(i).entity.data.endsWith("/" + name))
                    waitFor(() -> content.pagerAdapter.tabs[3].list.findViewHolderForAdapterPosition(row)).itemView.performClick();
            }
        }
        content.findViewById(R.id.btn_save).performClick();
        assertTrue(content.isFinishing());
        screen.resume();
    }

    /** Taps the view and returns the dialog that then shows, with the texts on it. */
    public List<String> dialogAfterTapping(int id) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(id);
        Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * Plays the device's or web page's part of the sign-in the screen started: Google's sign-in
     * screen (signs the local Google account in, keeps it where the library keeps it, answers the
     * request) or Dropbox's web page (gives the app a token of the stand-in server through the
     * redirect to its AuthActivity). The Box and OneDrive stand-ins sign in by themselves.
     */
    private void answerSignIn() throws Exception {
        Activity activity = screen.get();
        if (cloud == 0) {
            ShadowActivity.IntentForResult request = waitFor(() -> {
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                return next != null && next.requestCode == 1 ? next : null;
            });
            // The library's own form of a signed-in account (what it keeps in its storage).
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
     * their folders; Box and OneDrive keep the folder in the name: "Music%2fone.mp3", "Music2fone.mp3").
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
}
