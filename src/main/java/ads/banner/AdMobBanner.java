package ads.banner;

import android.os.RemoteException;
import android.view.View;

import app.player.AdActivity;
import com.mp3.music.player.invenio.advertising.AdvertiserManager;

import d.g.b.a.a.b_2;
import d.g.b.a.a.d_2;
import d.g.b.a.a.e_2;
import d.g.b.a.a.i;
import d.g.b.a.g.a.ex1;
import d.g.b.a.g.a.fx1;
import d.g.b.a.g.a.ix1;
import d.g.b.a.g.a.jx1;
import d.g.b.a.g.a.qd;

import java.util.Random;

public final class AdMobBanner extends BannerAdBase {
    public i interstitial;
    public d.g.b.a.a.n.c_2 adView = null;
    public AdMobBanner (AdActivity ap, String[] ids, AdvertiserManager listener, BannerCallback bcallback) {
        super(ap, ids, listener, bcallback);

        ix1.a().a(ap, appId, null);
    }

    @Override
    public boolean showAd(boolean secondary){
        if(secondary){
            return false;
        }
        if (interstitial != null && interstitial.a()) {
            interstitial.b();
            return true;
        }
        return false;
    }

    @Override
    public void startLoad (final int position) throws Exception {
        final int adType = 1;

        interstitial = new i(activity);
        if (splashMode != null && splashMode.length() >= 10)  {
            interstitial.a(splashMode);
            interstitial.a(new b_2() {
                @Override
                public void a(int errorCode) {
                    listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
                    interstitial = null;
                }

                @Override
                public void d() {
                    listener.onBannerRequestCompleted(1, position, adType, AdMobBanner.this);
                }
            });
            d_2 adRequest = new d_2.a_2().a();
            interstitial.a(adRequest);
        }
        else{
            listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
        }
    }

    @Override
    public void destroy(int position) {
        interstitial = null;
        if(adView !=null) {
            adView.a();
        }
        hideBanner(-1);
    }

    public void startSecondaryLoad(final int position)  {
        final int adType = 2;

        if(interstitial == null) {
            interstitial = new i(activity);
            interstitial.a(splashMode);
            d_2 adRequest = new d_2.a_2().a();
            interstitial.a(new b_2() {
                @Override
                public void a(int errorCode) {
                    listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
                }

                @Override
                public void d() {
                    listener.onBannerRequestCompleted(1, position, adType, AdMobBanner.this);
                    interstitial.b();
                }
            });
            interstitial.a(adRequest);
        }
        else {
            if(interstitial.a()) {
                listener.onBannerRequestCompleted(1, position, adType, AdMobBanner.this);
                interstitial.b();
                interstitial.a((d_2) null);
            } else {
                // ask the ad manager whether a load is still in progress
                jx1 adManager = interstitial.a;
                boolean loading = false;
                try {
                    if (adManager.e != null) {
                        loading = adManager.e.r();
                    }
                } catch (RemoteException e) {
                    qd.e("#008 Must be called on the main UI thread.", e);
                }
                if (!loading) {
                    listener.onBannerRequestCompleted(2, position, adType, AdMobBanner.this);
                }
            }
        }
    }

    @Override
    public void loadBanner(final int position) throws Exception {

        adView = new d.g.b.a.a.n.c_2(activity);
        adView.setAdSizes(e_2.j);
        adView.setAdUnitId(adMode);

        adView.setAdListener(new b_2() {
            @Override
            public void a(int errorCode) {
                hideBanner(position);
            }

            @Override
            public void d() {
                listener.onBannerRequestCompleted(1, position, 0, AdMobBanner.this);
                if(bannerContainer ==null) {
                    return;
                }
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
                View v =activity.findViewById(android.R.id.content);
                if(v!=null) {
                    v.invalidate();
                }
            }
        });

        ex1 requestBuilder = new ex1();
        fx1 request = new fx1(requestBuilder);
        adView.a.a(request);
    }



    @Override
    public void showFallbackBanner() {
        if(adView!=null){
            adView.a();
            hideBanner(-1);
            listener.showInAppBanner(new Random().nextInt(Integer.MAX_VALUE));
        }
    }
}
