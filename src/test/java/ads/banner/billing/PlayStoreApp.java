package ads.banner.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;

import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * The app on a device with the Play Store: its billing service can be found and bound (Robolectric binds
 * it), so the app's billing code reaches the billing stand-in, which answers unpaid. Set up before the
 * app's own start, which asks for the Pro status.
 */
public class PlayStoreApp extends RingtoneApplication {

    @Override
    public void onCreate() {
        ComponentName billing = new ComponentName("com.android.vending", "com.google.android.finsky.billing.iab.InAppBillingService");
        shadowOf(getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(getPackageManager()).addIntentFilterForService(billing, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        super.onCreate();
    }
}
