/*
 * Base activity that applies the configured app language and drives ads through an advertising
 * manager that it reaches only by reflection. showAds creates the manager on its first call and
 * starts its banners; later calls only invoke cfsIfItWasShown. scheduleFullScreenAd counts ticks
 * and shows full-screen ads according to a two-digit schedule. The lifecycle callbacks track the
 * paused state and forward orientation changes and destroy to the manager. Every reflective call
 * swallows its failure, so a missing manager class leaves advertiser null and no ads run.
 */
package app.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import app.settings.LocaleContextWrapper;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.Locale;
import java.util.Random;

public class AdActivity extends AppCompatActivity {

    /**
     * Ticks counted by scheduleFullScreenAd since the last schedule point; it is reset to zero
     * when it reaches the tens digit of the schedule.
     */
    public int tickCount = 0;
    /**
     * The value -1 means the schedule has not been read yet, so the reflective lookup is retried
     * on every tick until it succeeds.
     */
    public int fullScreenSchedule = -1;
    public int shownAds = 0;
    public boolean paused = false;
    /**
     * Held as Object and called only through reflection; it stays null until showAds manages to
     * construct the manager.
     */
    public Object advertiser;
    public AppSettings config;
    public String className;

    /**
     * This runs before onCreate, so config is usually still null here and must be fetched. The
     * default Locale is set and the base context is wrapped so that resources resolve in the
     * configured language.
     */
    public void attachBaseContext(Context context) {
        if(config == null)
            config = AppSettings.getInstance("NNNN");
        String language = config.appLanguage;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        super.attachBaseContext(LocaleContextWrapper.wrap(context, locale));
    }

    /**
     * Forwards to the manager's changeOrientation; any failure, such as the method being absent,
     * is ignored.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if( advertiser != null ) {
            try {
                advertiser.getClass().getMethod("changeOrientation")
                        .invoke(advertiser);
            } catch( Exception ignore ){}
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppSettings.getInstance("HAS_ADVERTISING_ACTIVITY");
        className = getClass().getSimpleName();
        paused = false;
    }

    public void onDestroy() {
        super.onDestroy();
        if( advertiser != null ){
            try{
                advertiser.getClass().getMethod( "destroyAdvertiser" ).invoke(advertiser);
            } catch( Exception ignore ){}
        }
    }

    public void onPause() {
        super.onPause();
        paused = true;
    }

    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Returns at once when ads are disabled app-wide. The first successful call constructs the
     * manager with this activity and then invokes four setup calls in order, each with a random
     * non-negative int. Because the setup calls have their own try, a failure among them keeps the
     * created manager but skips the calls after the failing one. Later calls only invoke
     * cfsIfItWasShown.
     */
    public void showAds() {
        if(RingtoneApplication.instance.isAdsDisabled())
            return;
        Random rand = new Random();
        if(advertiser == null) {
            try {
                // If the class or its constructor is missing, the stack trace is printed and
                // advertiser stays null, so the next showAds call tries again.
                advertiser = Class.forName("com.mp3.music.player.invenio.advertising.AdvertiserManager")
                        .getConstructor(AdActivity.class)
                        .newInstance( this );
                try {
                    Class<?> aClass = advertiser.getClass();
                    aClass.getMethod("changeAdvertisingSettings").invoke(advertiser);
                    aClass.getMethod("showInAppBanner", int.class)
                            .invoke(advertiser,
                            rand.nextInt(Integer.MAX_VALUE));
                    aClass.getMethod("cacheFullScreenBanner", int.class)
                            .invoke(advertiser,
                            rand.nextInt(Integer.MAX_VALUE));
                    aClass.getMethod("showAnotherAdvertising", int.class)
                            .invoke(advertiser,
                            rand.nextInt(Integer.MAX_VALUE));
                } catch( Exception ignore ) { }
            } catch( Exception ignore ) { ignore.printStackTrace(); }
        } else {
            try {
                advertiser.getClass().getMethod("cfsIfItWasShown", int.class)
                        .invoke(advertiser,
                        new Integer(rand.nextInt(Integer.MAX_VALUE)));
            } catch(Exception ignore) {}
        }
    }

    /**
     * Does nothing while paused. With the default null placement each call counts one tick against
     * the schedule; a non-null placement shows a full-screen ad on every call.
     */
    public void scheduleFullScreenAd() {
        if (paused) {
            return;
        }

        if(getAdPlacement() == null) {
            tickCount++;
            if(fullScreenSchedule < 0) {
                try {
                    Object obj = Class.forName("com.mp3.music.player.invenio.advertising.AdvertiserPreferences").newInstance();

                    int schedule = (Integer) obj.getClass().getMethod("getFullScreenSchedule").invoke(obj);
                    fullScreenSchedule = schedule;
                } catch (Exception e0) {
                }
            }

            // tens digit: ticks between ads, units digit: maximum number of ads shown
            if( fullScreenSchedule > 0 ) {
                // For example, a schedule of 53 gives a = 5 and b = 3: every fifth tick resets the
                // count and shows an ad while shownAds < 3, so at most three ads are shown. With a
                // schedule of 1 to 9, a is 0 and the incremented count never equals it, so no ad
                // is shown.
                int a = fullScreenSchedule / 10;
                if (tickCount == a) {
                    // The count resets even when advertiser is null or the cap has been reached,
                    // so each schedule point is consumed either way.
                    tickCount = 0;
                    int b = fullScreenSchedule % 10;
                    if(advertiser != null) {
                        if (shownAds < b) {
                            showFullScreenAd();
                            shownAds++;
                        }
                    }
                }
            } else
                tickCount = 0;
        } else {
            showFullScreenAd();
        }
    }
    /**
     * Shows the cached full-screen banner and then caches the next one with a random int. Nothing
     * happens when advertiser is null, and failures are printed rather than thrown.
     */
    public final void showFullScreenAd() {
        if(advertiser != null) {
            try {
                Class.forName("com.mp3.music.player.invenio.advertising.AdvertiserManager")
                        .getMethod("showFullScreenBanner").invoke(advertiser);
                Class.forName("com.mp3.music.player.invenio.advertising.AdvertiserManager")
                        .getMethod("cacheFullScreenBanner", int.class)
                        .invoke(advertiser, new Integer(new Random().nextInt(Integer.MAX_VALUE)));
            } catch( Exception e ){ e.printStackTrace(); }
        }
    }

    /**
     * A subclass that returns non-null here makes scheduleFullScreenAd bypass the tick schedule
     * and the shownAds cap.
     */
    public String getAdPlacement() {
        return null;
    }
}
