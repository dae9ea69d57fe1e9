/*
 * Forwards StartApp interstitial load events to the owning banner's AdvertiserManager, reporting 1
 * on receipt and 2 on failure. The position and ad type are fixed at construction, so each load
 * request needs its own instance.
 */
package ads.banner;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAdListener implements AdEventListener {

    public final int position;
    public final StartAppBanner owner;
    public final int adType;

    public StartAppAdListener(StartAppBanner owner, int position, int adType) {
        this.owner= owner;
        this.position = position;
        this.adType = adType;
    }


    @Override
    public void onReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(1, position, adType, owner);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        owner.listener.onBannerRequestCompleted(2, position, adType, owner);
    }
}
