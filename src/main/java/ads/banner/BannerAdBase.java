/*
 * Holds the state shared by the ad network wrappers: the activity, the AdvertiserManager that
 * receives outcomes, the banner container found in the activity layout, and four ids taken from
 * the ids array. Subclasses implement the load and show methods. hideBanner gives them one common
 * way to empty the container and report a failed banner.
 */
package ads.banner;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.player.AdActivity;
import com.mp3.music.player.invenio.advertising.AdvertiserManager;
import com.mp3.music.player.invenio.reborn.R;

public abstract class BannerAdBase{

    public String advertiserName;
    public String appId;
    public AdActivity activity;
    public AdvertiserManager listener;
    /**
     * Looked up by id in the constructor. It is null when the layout lacks that view, and each use
     * here checks for that.
     */
    public RelativeLayout bannerContainer;
    public String adMode;
    public String splashMode;

    public boolean hasLoaded = false;
    public boolean hasFailed = false;

    public BannerAdBase(AdActivity ap, String[] ids, AdvertiserManager listener, BannerCallback bcallback) {

        this.activity = ap;
        this.listener = listener;

        bannerContainer = (RelativeLayout) ap.findViewById(R.id.advertisingviewholder);
        // ids needs at least four entries. Any id that is null or shorter than five characters is
        // stored as null, so a three-character adMode, for example, becomes null.
        this.advertiserName = ids[0] !=null && ids[0].length()>=5 ? ids[0] : null;
        this.appId = ids[1] !=null && ids[1].length()>=5 ? ids[1] : null;
        this.adMode = ids[2] !=null && ids[2].length()>=5 ? ids[2] : null;
        this.splashMode = ids[3] !=null && ids[3].length()>=5 ? ids[3] : null;
        this.getClass().getSimpleName();
    }

    /**
     * Empty defaults; subclasses override only the hooks they use.
     */
    public void loadAd(int position){

    }

    public void onNoFill(int position){

    }

    public void onSaveState(Bundle bundle){

    }


    public abstract void showFallbackBanner();

    public abstract boolean showAd(boolean secondary );

    public abstract void startLoad (final int position) throws Exception;

    public abstract void destroy(int position);

    public abstract void startSecondaryLoad(final int position) throws Exception;

    public abstract void loadBanner(final int position) throws Exception;

    /**
     * destroy and the fallback paths pass -1 to clear the view without telling the manager
     * anything.
     */
    public void hideBanner(int position) {

        if(bannerContainer !=null) {
            bannerContainer.removeAllViews();
            bannerContainer.invalidate();
        }
        // Only positive positions report failure, with ad type 0; zero and negative ones just
        // clear the container.
        if(position>0) {
            listener.onBannerRequestCompleted(2, position, 0, this);
            View v =activity.findViewById(android.R.id.content);
            if(v!=null) {
                v.invalidate();
            }
        }
    }
}
