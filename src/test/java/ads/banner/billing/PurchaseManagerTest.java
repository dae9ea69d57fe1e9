package ads.banner.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import com.android.billingclient.api.BillingClientImpl;
import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.OnlineConfig;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Pro status and purchase through the billing stand-in, which always answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayStoreApp.class)
public class PurchaseManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    RingtoneApplication app;
    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(folder.newFolder("Music")); // the app starts, and asks for its Pro status
        app = RingtoneApplication.instance;
    }

    @After
    public void tearDown() {
        OnlineConfig.reset();
    }

    @Test
    public void proStatusAskedAtStartIsNotPurchased() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();

        BillingClientImpl client = (BillingClientImpl) app.bootstrap.billingClient;
        assertTrue("connected to the billing service", client.isReady());
        assertFalse("not purchased: ads stay on", app.isAdsDisabled());
    }

    @Test
    public void buyProFromTheDrawerReachesTheBillingStandInAndTheAppStaysNonPro() throws Exception {
        host.launch(true);
        host.next(60000);
        AudioListActivity main = (AudioListActivity) host.current;
        MenuItem buyPro = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.buy_pro);
        openDrawer(main);
        assertTrue("Buy Pro is offered to an unpaid app", buyPro.isVisible());

        main.onNavigationItemSelected(buyPro);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.pro_version_prepurchase_message),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        BillingClientImpl client = (BillingClientImpl) app.bootstrap.billingClient;
        // the item query was answered by the stand-in (nothing for sale), so no purchase happened
        assertEquals(1, ((java.util.concurrent.ThreadPoolExecutor) client.executor).getCompletedTaskCount());
        assertFalse("still not Pro", app.isAdsDisabled());
    }

    /** The billing service answers a purchase with "already owned": the drawer shows the Pro header, which tells so. */
    @Test
    public void paidAppShowsTheProHeaderWhoseTapShowsThePurchasedMessage() throws Exception {
        host.launch(true);
        host.next(60000);
        AudioListActivity main = (AudioListActivity) host.current;
        ((BillingClientImpl) app.bootstrap.billingClient).purchasesUpdatedListener.onPurchasesUpdated(7, null);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        openDrawer(main);

        assertFalse(drawer.getMenu().findItem(R.id.buy_pro).isVisible());
        android.view.View header = drawer.getHeaderView(0).findViewById(R.id.pro_header_text);
        assertTrue(header.isShown());
        header.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.pro_version_purchased_message),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Opens the main screen's drawer once the Pro status is known. */
    private void openDrawer(AudioListActivity main) {
        AppHost.waitUntil(10000, () -> app.ready);
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(androidx.core.view.GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
