/*
 * Wraps Google Mobile Ads behind the shared banner base. startLoad and startSecondaryLoad load an
 * interstitial under the splashMode unit id, and loadBanner loads a banner under adMode into the
 * inherited container. Each outcome goes to the AdvertiserManager through
 * onBannerRequestCompleted: 1 on load and 2 on failure, with an ad type that depends on the path
 * (0 for the banner, 1 for startLoad, 2 for startSecondaryLoad). Both interstitial paths share the
 * interstitial field, so showAd displays whichever ad is loaded there. destroy clears that field
 * and destroys the banner view.
 */
package ads.banner;

import android.view.View;

import app.player.AdActivity;
import com.mp3.music.player.invenio.advertising.AdvertiserManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Random;

public final class AdMobBanner extends BannerAdBase {
    /**
     * Set by startLoad or startSecondaryLoad and reused by the other. It is null after destroy or
     * after a failed primary load, and that null makes startSecondaryLoad build a fresh one.
     */
    public InterstitialAd interstitial;
    public PublisherAdView adView = null;
    public AdMobBanner (AdActivity ap, String[] ids, AdvertiserManager listener, BannerCallback bcallback) {
        super(ap, ids, listener, bcallback);

        // appId is filled by the base constructor, so the super call must come first.
        MobileAds.initialize(ap, appId);
    }

    @Override
    public boolean showAd(boolean secondary){
        // Secondary requests are never served here. Only a loaded interstitial is shown, and false
        // tells the caller that nothing was displayed.
        if(secondary){
            return false;
        }
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public void startLoad (final int position) throws Exception {
        final int adType = 1;

        // Each call builds a new InterstitialAd, so any ad loaded earlier is dropped.
        interstitial = new InterstitialAd(activity);
        // Unit ids shorter than ten characters are reported as failed at once, with no request
        // made; the base has already turned ids under five characters into null.
        if (splashMode != null && splashMode.length() >= 10)  {
            interstitial.setAdUnitId(splashMode);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
                    // Clearing the field makes a later startSecondaryLoad create its own
                    // interstitial instead of reusing this failed one.
                    interstitial = null;
                }

                @Override
                public void onAdLoaded() {
                    listener.onBannerRequestCompleted(1, position, adType, AdMobBanner.this);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
        else{
            listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
        }
    }

    /**
     * The position is ignored and -1 goes to hideBanner, so clearing the banner reports no
     * failure.
     */
    @Override
    public void destroy(int position) {
        interstitial = null;
        if(adView !=null) {
            adView.destroy();
        }
        hideBanner(-1);
    }

    public void startSecondaryLoad(final int position)  {
        final int adType = 2;

        // With no interstitial yet, one is created and shown as soon as it loads; otherwise the
        // one left by startLoad is reused.
        if(interstitial == null) {
            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(splashMode);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
                }

                @Override
                public void onAdLoaded() {
                    listener.onBannerRequestCompleted(1, position, adType, AdMobBanner.this);
                    // Showing inside onAdLoaded makes the ad appear as soon as it arrives, without
                    // waiting for showAd.
                    interstitial.show();
                }
            });
            interstitial.loadAd(adRequest);
        }
        else {
            if(interstitial.isLoaded()) {
                listener.onBannerRequestCompleted(1, position, adType, AdMobBanner.this);
                interstitial.show();
                // After showing, the same object at once requests its next ad, so a later call can
                // find it loaded.
                interstitial.loadAd(new AdRequest.Builder().build());
            } else {
                // ask the ad manager whether a load is still in progress
                boolean loading = interstitial.isLoading();
                // While a load is pending nothing is reported here; the listener already attached
                // to this interstitial reports later, with its own position and ad type.
                if (!loading) {
                    listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
                }
            }
        }
    }

    @Override
    public void loadBanner(final int position) throws Exception {

        adView = new PublisherAdView(activity);
        // SMART_BANNER sizes the ad to the screen width.
        adView.setAdSizes(AdSize.SMART_BANNER);
        adView.setAdUnitId(adMode);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures go through hideBanner, which empties the container and, only for
                // positions above zero, reports failure with ad type 0.
                hideBanner(position);
            }

            @Override
            public void onAdLoaded() {
                // Success is reported before attaching, so a missing container still counts as a
                // loaded banner.
                listener.onBannerRequestCompleted(1, position, 0, AdMobBanner.this);
                if(bannerContainer ==null) {
                    return;
                }
                // Old views are removed first so the container holds only this banner.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
                // Invalidating the activity's content view asks for a redraw so the new banner
                // shows up.
                View v =activity.findViewById(android.R.id.content);
                if(v!=null) {
                    v.invalidate();
                }
            }
        });

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        adView.loadAd(request);
    }



    @Override
    public void showFallbackBanner() {
        // The fallback runs only once a banner view exists. The in-app banner is given a random
        // int from 0 up to, but not including, Integer.MAX_VALUE.
        if(adView!=null){
            adView.destroy();
            hideBanner(-1);
            listener.showInAppBanner(new Random().nextInt(Integer.MAX_VALUE));
        }
    }
}
