/*
 * Wraps the StartApp SDK behind the shared banner base. The constructor initializes the SDK with
 * appId and records user consent. startLoad and loadAd request an interstitial in AUTOMATIC mode,
 * and StartAppAdListener reports the outcome. loadBanner builds a Banner view and attaches it to
 * the inherited container. startAppAd is shared by both interstitial paths and is what showAd
 * displays and onSaveState saves; startSecondaryLoad does nothing.
 */
package ads.banner;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.player.AdActivity;
import com.mp3.music.player.invenio.advertising.AdvertiserManager;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Random;

public class StartAppBanner extends BannerAdBase {

    public StartAppAd startAppAd;
    public Banner banner;

    public StartAppBanner(AdActivity ap, String[] ids, AdvertiserManager listener, BannerCallback bcallback) {
        super(ap, ids, listener, bcallback);

        // The return-ad flag passed to init is true only when adMode equals one fixed literal; a
        // null adMode gives false.
        boolean isReturnAd = adMode!=null && adMode.equals("shretads");
        StartAppSDK.init(ap, appId, isReturnAd);
        StartAppSDK.setUserConsent (activity,
                "pas",
                System.currentTimeMillis(),
                true);

        // Splash ads stay enabled only when splashMode equals a fixed literal; any other value,
        // including null, disables them.
        boolean i =  splashMode!=null && splashMode.equals("shsplshads");
        if(!i) {
            StartAppAd.disableSplash();
        }
    }



    @Override
    public void loadAd(final int position){
        int adType = 3;
        // loadAd requests only once. When startAppAd already exists, whether from here or from
        // startLoad, the call does nothing and reports nothing.
        if(startAppAd == null){
            startAppAd = new StartAppAd(activity);
            AdEventListener l = new StartAppAdListener(this, position, adType);
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, l);
        }
    }

    @Override
    public boolean showAd(boolean secondary){
        if(startAppAd!=null && startAppAd.isReady()) {
            startAppAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public void startSecondaryLoad(int position) throws Exception {
    }

    @Override
    public void startLoad (final int position) throws Exception  {
        int adType = 1;
        // Unlike loadAd, startLoad always replaces startAppAd, dropping any ad already loaded.
        startAppAd = new StartAppAd(activity);
        AdEventListener l = new StartAppAdListener(this, position, adType);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, l);
    }

    @Override
    public void destroy(int position) {
        hideBanner(-1);
    }

    public void onNoFill(int position){
        // Only position 0 clears the banner, and hideBanner(-1) reports nothing to the manager.
        if(position==0){
            hideBanner(-1);
        }
    }

    public void onAdReceived(View ad,int position){

        // Success is reported with ad type 0 before the view is attached.
        listener.onBannerRequestCompleted(1, position, 0, this);
        attachBanner();
    }

    private void attachBanner() {
        // loadBanner and onAdReceived both call this, and the parent check stops the same Banner
        // view from being added twice.
        if(bannerContainer !=null && banner.getParent() == null){
            // The banner keeps its wrap-content size and sits centered horizontally at the top of
            // the container.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bannerContainer.addView(banner, rl);
        }
    }

    @Override
    public void loadBanner(final int position) throws Exception {

        banner = new Banner(activity, new BannerListener()
        {
            @Override
            public void onReceiveAd(View banner)
            {
                onAdReceived(banner,position);
            }

            @Override
            public void onFailedToReceiveAd(View banner)
            {
                listener.onBannerRequestCompleted(2, position, 0, StartAppBanner.this);
            }

            @Override
            public void onClick(View banner)
            {
            }
        });
        // The view is attached right after showBanner, so it may already be in the container
        // before onReceiveAd fires; the later attach then sees a parent and skips.
        banner.showBanner();
        attachBanner();
    }

    @Override
    public void showFallbackBanner() {
        // The Banner view is only detached from the container here, not destroyed.
        if(banner!=null){
            hideBanner(-1);
            listener.showInAppBanner(new Random().nextInt(Integer.MAX_VALUE));
        }
    }

    public void onSaveState(Bundle bundle){
        // Only the interstitial saves state, and nothing is saved before the first load.
        if(startAppAd !=null) {
            startAppAd.onSaveInstanceState(bundle);
        }
    }
}
