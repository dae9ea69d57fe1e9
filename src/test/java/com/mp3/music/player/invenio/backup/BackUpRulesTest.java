package com.mp3.music.player.invenio.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.mp3.music.player.invenio.reborn.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules a backup rests on: the Wi-Fi-only setting, the cloud's free space, credentials the cloud no longer takes. */
@RunWith(RobolectricTestRunner.class)
public class BackUpRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudHost host;
    private BackUpActivity screen;

    private void open(int cloud) throws Exception {
        host = new CloudHost(cloud, folder.newFolder("cloud"));
        screen = host.open(folder.newFolder("storage"));
        host.signIn();
    }

    @After
    public void stopCloud() throws Exception {
        if (host != null) host.stop();
    }

    @Test
    public void onMobileDataABackupWaitsForWifiUnlessWifiOnlyIsOff() throws Exception {
        open(2);
        host.network(ConnectivityManager.TYPE_MOBILE);

        List<String> dialog = host.dialogAfterTapping(R.id.button_backup);
        assertTrue(dialog.toString(), dialog.contains(screen.getString(R.string.dialog_title_need_wifi)));
        assertTrue(host.backedUp().toString(), host.backedUp().isEmpty());

        host.click(R.id.chbx_use_wifi);
        host.backUp();
        assertTrue(host.backedUp().toString(), host.backedUp().contains("one.mp3"));
    }

    @Test
    public void aBackupLargerThanTheCloudsFreeSpaceIsRefused() throws Exception {
        open(1);
        host.dropbox.quotaBytes = 1000;

        List<String> dialog = host.dialogAfterTapping(R.id.button_backup);

        String notEnough = screen.getString(R.string.cloud_error_not_enough_space);
        assertTrue(dialog.toString(), dialog.stream().anyMatch(t -> t.startsWith(notEnough) && t.endsWith(" / 1.00 kB")));
        assertTrue(host.backedUp().toString(), host.backedUp().isEmpty());
    }

    @Test
    public void credentialsTheCloudNoLongerTakesEndInSignedOut() throws Exception {
        open(1);
        host.dropbox.revokeAll();

        List<String> dialog = host.dialogAfterTapping(R.id.button_backup);

        assertTrue(dialog.toString(), dialog.contains(screen.getString(R.string.cloud_credentionals_error_msg)));
        CloudHost.waitFor(() -> host.text(R.id.btn_log).equals("Log in"));
        assertEquals(screen.getString(R.string.cloud_email_placeholder), host.text(R.id.account_email));
    }
}
