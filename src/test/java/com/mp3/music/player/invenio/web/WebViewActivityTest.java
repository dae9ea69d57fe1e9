package com.mp3.music.player.invenio.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.OnlineConfig;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.advertising.AdvertiserManager;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Locale;

import ads.banner.billing.PlayStoreApp;
import com.startapp.android.publish.ads.banner.Banner;

/** The About and Privacy pages, the store page that Share and Rate name, and the ads of the page screen, on a device with the Play Store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayStoreApp.class)
public class WebViewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        OnlineConfig.reset();
    }

    @Test
    public void aboutOpensThePageScreenAndPrivacyWithoutItsHiddenAddressCloses() throws Exception {
        AppHost host = new AppHost(folder.newFolder("Music"));
        host.launch(true);
        host.next(60000);
        AudioListActivity main = (AudioListActivity) host.current;
        NavigationView drawer = main.findViewById(R.id.nav_view);

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        host.next(5000);
        assertEquals(WebViewActivity.class, host.current.getClass());
        WebView page = host.current.findViewById(R.id.wv);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("?pac=com.mp3.music.player.invenio.reborn&lng=" + Locale.getDefault().getLanguage()));

        host.current = main;
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.privacy));
        host.next(5000);
        assertEquals(WebViewActivity.class, host.current.getClass());
        assertTrue(host.current.isFinishing());
    }

    /** Share app sends, and Rate opens on a device with a browser and no store app, this app's store page. */
    @Test
    public void shareAndRateNameThisAppsStorePage() throws Exception {
        AppHost host = new AppHost(folder.newFolder("Music"));
        host.launch(true);
        host.next(60000);
        AudioListActivity main = (AudioListActivity) host.current;
        NavigationView drawer = main.findViewById(R.id.nav_view);
        String page = "https://play.google.com/store/apps/details?id=com.mp3.music.player.invenio.reborn";

        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_share));
        assertEquals(page, shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(host.application).checkActivities(true);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_rate));
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unpaidAppRunsTheAdsOfThePageScreenAndShowsNoAd() throws Exception {
        new AppHost(folder.newFolder("Music"));
        // the remote ad configuration (not downloaded by this source) names StartApp for this screen
        RingtoneApplication.instance.getSharedPreferences("APN_ZZ", 0).edit().putString("A", "startapp|203456789|unit|x!startapp|2|b|y").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("unpaid", RingtoneApplication.instance.isAdsDisabled());

        Intent open = new Intent(RingtoneApplication.instance, WebViewActivity.class).putExtra("utl__", "about:blank");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        AdvertiserManager ads = (AdvertiserManager) screen.advertiser;
        assertNotNull("ads are on", ads);
        assertEquals("startapp", ads.smallBannerAdvertisers[0][0]);
        // what the banner holder got is the StartApp stand-in's empty view, which reports no ad
        ViewGroup holder = screen.findViewById(R.id.advertisingviewholder);
        assertEquals(1, holder.getChildCount());
        assertNull(ads.advertisers[AdvertiserManager.IN_APP_BANNER]);
        for (int i = 0; i < holder.getChildCount(); i++) {
            assertTrue(holder.getChildAt(i) instanceof Banner);
            assertFalse(holder.getChildAt(i) instanceof ViewGroup);
        }
        screen.scheduleFullScreenAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }
}
