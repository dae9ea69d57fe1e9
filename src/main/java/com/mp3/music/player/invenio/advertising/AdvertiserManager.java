/*
 * Chooses and loads ads for four placements, trying each configured ad network in order until one
 * loads. changeAdvertisingSettings parses network lists from AdvertiserPreferences.
 * showInAppBanner, cacheFullScreenBanner, cacheFullScreenBannerForBackPress and
 * showAnotherAdvertising each pick the first network that has not yet failed for a callback
 * position and start its load. onBannerRequestCompleted takes each load result, and the catch
 * blocks here report thrown failures through it: a failure records the network name and retries
 * the same placement with the next network, while a success clears that record and stores the
 * banner in the advertisers slot for its banner type. The show methods then display what those
 * slots hold.
 */
package com.mp3.music.player.invenio.advertising;

import android.os.Bundle;
import android.util.SparseArray;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import app.player.AdActivity;
import ads.banner.AdMobBanner;
import ads.banner.BannerAdBase;
import ads.banner.BannerCallback;
import ads.banner.StartAppBanner;

import java.util.regex.Pattern;

public class AdvertiserManager {
    public final String LOG_TAG = AdvertiserManager.class.getSimpleName();

    /**
     * Separates the fields of one network entry, whose element 0 is the network name; it also
     * joins the names in each failed list.
     */
    public final String ARRAY_DELIMITER = "|";
    /**
     * Separates network entries within a stored status string, so "a|x!b|y" holds two entries,
     * tried in that order.
     */
    public final String NESTED_ARRAY_DELIMITER = "!";

    /**
     * These four banner types double as indexes into advertisers, which is why that array has
     * length 4.
     */
    public static final int IN_APP_BANNER = 0;
    public static final int INTERSTITAL_BANNER = 1;
    public static final int ANOTHER_TYPE_BANNER = 2;
    public static final int BACK_PRESS_INTERSTITAL = 3;

    /**
     * onBannerRequestCompleted checks only for REQUEST_STATUS_FAILED, so any other value, not just
     * COMPLETED, takes the success branch.
     */
    public static final int REQUEST_STATUS_COMPLETED = 1;
    public static final int REQUEST_STATUS_FAILED = 2;

    /**
     * One callback object is shared by every banner created in getAdvertiser.
     */
    public BannerCallback advConstants = new BannerCallback();

    public final String ADVERTISER_ADMOB = "admob";
    public final String ADVERTISER_STARTAPP = "startapp";
    public final String ADVERTISER_FLY_MOB = "flymob";
    public final String ADVERTISER_MOBDAY = "mobday";
    public final String ADVERTISER_SMAATO = "smaato";
    public final String ADVERTISER_MOPUB = "mopub";
    public final String ADVERTISER_AIRPUSH = "airpush";
    public final String ADVERTISER_FACEBOOK = "facebook";

    /**
     * Holds at most one banner per banner type. A slot is filled only by a successful
     * onBannerRequestCompleted and is cleared by getAdvertiser or destroyAdvertiser.
     */
    public BannerAdBase[] advertisers;
    public AdActivity activity;
    /**
     * Each list is an ordered array of entries whose element 0 is the network name; null turns the
     * placement off, and its load method then returns at once.
     */
    public String[][] smallBannerAdvertisers;
    public String[][] fullScreenBannerAdvertisers;
    public String[][] anotherTypeBannerAdvertisers;
    public String[][] backPressFSBannerAdvertisers;
    /**
     * Maps a callback position to the "|"-joined names of networks that failed there. Matching
     * uses contains, so a name that is a substring of a failed name also counts as failed.
     */
    public SparseArray<String> alreadyFailedAdvertisers;

    public AdvertiserManager(AdActivity activity) {
        this.activity = activity;
        alreadyFailedAdvertisers = new SparseArray<>();
        advertisers = new BannerAdBase[4];
    }

    /**
     * Picks the first network not yet failed for this position, or simply the first entry when
     * nothing has failed, and starts its load. hasFailed is cleared only if startLoad does not
     * throw; a throw goes into the failure path, which moves on to the next network.
     */
    public void cacheFullScreenBanner(int adSenseCallbackPosition) {
        if (fullScreenBannerAdvertisers == null)
            return;

        if (RingtoneApplication.instance.isAdsDisabled()){
            return;
        }
        BannerAdBase ba = null;
        String failedPlacements = alreadyFailedAdvertisers.get(adSenseCallbackPosition);
        if (failedPlacements != null) {
            for (String advertiserNameAndPackage[] : fullScreenBannerAdvertisers) {
                if (failedPlacements.contains(advertiserNameAndPackage[0]))
                    continue;

                ba = getAdvertiser(advertiserNameAndPackage, adSenseCallbackPosition, INTERSTITAL_BANNER);
                break;
            }
        } else {
            ba = getAdvertiser(fullScreenBannerAdvertisers[0], adSenseCallbackPosition, INTERSTITAL_BANNER);
        }
        // No usable network remains, either because every entry failed or because a "facebook"
        // entry yielded null. The failed list is cleared, so the next call starts again from the
        // first entry.
        if (ba == null) {
            alreadyFailedAdvertisers.delete(adSenseCallbackPosition);
            return;
        }
        try {
            ba.startLoad(adSenseCallbackPosition);
            ba.hasFailed = false;
        } catch (Exception e) {
            onBannerRequestCompleted(REQUEST_STATUS_FAILED, adSenseCallbackPosition, INTERSTITAL_BANNER, ba);
        }
    }

    /**
     * Uses the same selection as cacheFullScreenBanner for the back-press list, but calls loadAd
     * and leaves hasFailed untouched.
     */
    public void cacheFullScreenBannerForBackPress(int adSenseCallbackPosition) {
        if(backPressFSBannerAdvertisers == null) return;

        if (RingtoneApplication.instance.isAdsDisabled()){
            return;
        }
        BannerAdBase ba = null;
        String failedPlacements = alreadyFailedAdvertisers.get(adSenseCallbackPosition);
        if (failedPlacements != null) {
            for (String advertiserNameAndPackage[] : backPressFSBannerAdvertisers) {
                if (failedPlacements.contains(advertiserNameAndPackage[0]))
                    continue;

                ba = getAdvertiser(advertiserNameAndPackage, adSenseCallbackPosition, BACK_PRESS_INTERSTITAL);
                break;
            }
        } else {
            ba = getAdvertiser(backPressFSBannerAdvertisers[0], adSenseCallbackPosition, BACK_PRESS_INTERSTITAL);
        }
        if (ba == null) {
            alreadyFailedAdvertisers.delete(adSenseCallbackPosition);
            return;
        }
        try {
            ba.loadAd(adSenseCallbackPosition);
        } catch (Exception e) {
            onBannerRequestCompleted(REQUEST_STATUS_FAILED, adSenseCallbackPosition,
                    BACK_PRESS_INTERSTITAL, ba);
        }
    }

    /**
     * Reloads the interstitial only when its hasFailed flag is set. showFullScreenBanner sets that
     * flag to the result of showAd, so an interstitial that was shown gets reloaded here.
     */
    public void cfsIfItWasShown(int adSenseCallbackPosition) {
        if (fullScreenBannerAdvertisers == null)
            return;

        if (RingtoneApplication.instance.isAdsDisabled()){
            return;
        }

        BannerAdBase fsad = advertisers[INTERSTITAL_BANNER];
        if (fsad != null && fsad.hasFailed) {
            try {
                fsad.startLoad(adSenseCallbackPosition);
                fsad.hasFailed = false;
            } catch (Exception e) {
                onBannerRequestCompleted(REQUEST_STATUS_FAILED, adSenseCallbackPosition,
                        INTERSTITAL_BANNER, fsad);
            }
        }
    }

    /**
     * AudioListActivity reads all four lists. Any other activity reads one string stored under its
     * getAdPlacement key and uses it for both the small and full-screen lists, leaving the other
     * two lists as they were. When ads are disabled nothing changes, so lists parsed earlier stay
     * in place.
     */
    public void changeAdvertisingSettings() {
        if (RingtoneApplication.instance.isAdsDisabled()){
            return;
        }
        AdvertiserPreferences apreff = new AdvertiserPreferences();
        if (activity instanceof AudioListActivity){
            smallBannerAdvertisers = parseAdvertiser(apreff.getInAppBannerStatus());
            apreff.getFullScreenBannerStatus();
            fullScreenBannerAdvertisers = parseAdvertiser(apreff.getFullScreenBannerStatus());
            anotherTypeBannerAdvertisers = parseAdvertiser(apreff.getAnotherBannerStatus());
            backPressFSBannerAdvertisers = parseAdvertiser(apreff.getBackPressBannerStatus());
        }else{
            String adPlacementString = activity.getAdPlacement();
            if(adPlacementString != null){
                String savedAdvertiserStatus = apreff.getPeriphericalAdvertisingPreferences(adPlacementString);
                smallBannerAdvertisers = parseAdvertiser(savedAdvertiserStatus);
                fullScreenBannerAdvertisers = parseAdvertiser(savedAdvertiserStatus);
            }
        }
    }

    /**
     * Only the in-app banner slot reacts, by switching to its fallback banner.
     */
    public void changeOrientation() {
        BannerAdBase fallbackad = advertisers[IN_APP_BANNER];
        if (fallbackad != null)
            fallbackad.showFallbackBanner();
    }

    /**
     * Destroys each held banner with code 2 and nulls all four slots, so the show methods return
     * false until a load succeeds again.
     */
    public void destroyAdvertiser() {
        for (int i = 0; i < advertisers.length; i++) {
            if (advertisers[i] != null)
                advertisers[i].destroy(2);
            advertisers[i] = null;
        }
    }

    /**
     * On failure, appends the network name to this position's failed list, notifies the slot's
     * current banner through onNoFill and calls the placement's load method again, which skips the
     * failed names. On success, clears the failed list and stores ba in the slot.
     */
    public void onBannerRequestCompleted(int result, int adSenseCallbackPosition, int bannerType,
                                         BannerAdBase ba) {
        if (result == REQUEST_STATUS_FAILED) {
            boolean alreadyFailed = false;
            String failedPlacements = alreadyFailedAdvertisers.get(adSenseCallbackPosition);
            if (failedPlacements == null) {
                // ba must be non-null; its advertiserName starts the failed list.
                failedPlacements = ba.advertiserName;
            } else {
                alreadyFailed = failedPlacements.contains(ba.advertiserName);
                if (!alreadyFailed) {
                    failedPlacements = failedPlacements + ARRAY_DELIMITER + ba.advertiserName;
                }
            }
            alreadyFailedAdvertisers.put(adSenseCallbackPosition, failedPlacements);

            // A second failure of a network already in the list ends here, which stops the retry
            // chain from looping.
            if (alreadyFailed)
                return;

            // onNoFill goes to the object already in the slot, which may not be the failing ba.
            if (advertisers[bannerType] != null)
                advertisers[bannerType].onNoFill(bannerType);
            switch (bannerType) {
                case IN_APP_BANNER:
                    showInAppBanner(adSenseCallbackPosition);
                    break;
                case BACK_PRESS_INTERSTITAL:
                    cacheFullScreenBannerForBackPress(adSenseCallbackPosition);
                    break;
                case INTERSTITAL_BANNER:
                    cacheFullScreenBanner(adSenseCallbackPosition);
                    break;
                case ANOTHER_TYPE_BANNER:
                    showAnotherAdvertising(adSenseCallbackPosition);
                    break;
            }
        } else {
            alreadyFailedAdvertisers.delete(adSenseCallbackPosition);

            // Trace: the slot holds "admob" and ba is "startapp". The names differ, so if the old
            // object sits only in this slot it is destroyed with code 1 and replaced by ba. If the
            // names match, the existing object is kept and ba is not stored.
            if (advertisers[bannerType] != null) {
                if (advertisers[bannerType].advertiserName.equals(ba.advertiserName)) return;
                int n = 0;
                // This is a reference comparison, so n includes this slot itself. n > 1 means the
                // object is shared with another slot, and ba is then turned away with onNoFill
                // instead of destroying the shared object.
                for (BannerAdBase aa : advertisers) if (aa == advertisers[bannerType]) n++;
                if (n > 1) {
                    ba.onNoFill(bannerType);
                    return;
                }
                advertisers[bannerType].destroy(1);
            }
            advertisers[bannerType] = ba;
        }
    }

    /**
     * Only the interstitial slot saves state.
     */
    public void onSaveInstanceState(Bundle outState) {
        if(advertisers[INTERSTITAL_BANNER] != null) advertisers[INTERSTITAL_BANNER].onSaveState(outState);
    }

    /**
     * Uses the same selection as the other load methods for the other-type list, and starts the
     * load with startSecondaryLoad.
     */
    public void showAnotherAdvertising(int adSenseCallbackPosition) {
        if (anotherTypeBannerAdvertisers == null)
            return;

        if (RingtoneApplication.instance.isAdsDisabled()){
            return;
        }
        BannerAdBase ba = null;
        String failedPlacements = alreadyFailedAdvertisers.get(adSenseCallbackPosition);
        if (failedPlacements != null) {
            for (String advertiserNameAndPackage[] : anotherTypeBannerAdvertisers) {
                if (failedPlacements.contains(advertiserNameAndPackage[0]))
                    continue;

                ba = getAdvertiser(advertiserNameAndPackage, adSenseCallbackPosition, ANOTHER_TYPE_BANNER);
                break;
            }
        } else {
            ba = getAdvertiser(anotherTypeBannerAdvertisers[0], adSenseCallbackPosition, ANOTHER_TYPE_BANNER);
        }

        if (ba == null) {
            alreadyFailedAdvertisers.delete(adSenseCallbackPosition);
            return;
        }
        try {
            ba.startSecondaryLoad(adSenseCallbackPosition);
        } catch (Exception e) {
            onBannerRequestCompleted(REQUEST_STATUS_FAILED, adSenseCallbackPosition, ANOTHER_TYPE_BANNER, ba);
        }
    }

    /**
     * Returns false when ads are off or no interstitial is held. Otherwise it returns the showAd
     * result, which is also stored in hasFailed so that cfsIfItWasShown can react to it.
     */
    public boolean showFullScreenBanner() {
        if (RingtoneApplication.instance.isAdsDisabled()){
            return false;
        }
        if(advertisers[INTERSTITAL_BANNER] == null) return false;

        boolean result = false;
        result = advertisers[INTERSTITAL_BANNER].showAd(false);
        advertisers[INTERSTITAL_BANNER].hasFailed = result;
        return result;
    }

    /**
     * Once a show returns true, hasLoaded becomes true, and later calls return false without
     * showing until hasLoaded is false again.
     */
    public boolean showFullScreenOnBackPressed(){
        if (RingtoneApplication.instance.isAdsDisabled()){
            return false;
        }
        if(advertisers[BACK_PRESS_INTERSTITAL] == null) return false;
        if(advertisers[BACK_PRESS_INTERSTITAL].hasLoaded) return false;

        boolean result = false;
        result = advertisers[BACK_PRESS_INTERSTITAL].showAd(true);
        advertisers[BACK_PRESS_INTERSTITAL].hasLoaded = result;
        return result;
    }

    /**
     * Starts a banner load from the small-banner list. A thrown exception goes through
     * onBannerRequestCompleted, which retries with the next network.
     */
    public void showInAppBanner(int adSenseCallbackPosition) {
        if (smallBannerAdvertisers == null)
            return;

        if (RingtoneApplication.instance.isAdsDisabled()){
            return;
        }
        BannerAdBase ba = null;
        String failedPlacements = alreadyFailedAdvertisers.get(adSenseCallbackPosition);
        if (failedPlacements != null) {
            for (String advertiserNameAndPackage[] : smallBannerAdvertisers) {
                if (failedPlacements.contains(advertiserNameAndPackage[0]))
                    continue;

                ba = getAdvertiser(advertiserNameAndPackage, adSenseCallbackPosition, IN_APP_BANNER);
                break;
            }
        } else {
            ba = getAdvertiser(smallBannerAdvertisers[0], adSenseCallbackPosition, IN_APP_BANNER);
        }

        if (ba == null) {
            alreadyFailedAdvertisers.delete(adSenseCallbackPosition);
            return;
        }
        try {
            ba.loadBanner(adSenseCallbackPosition);
        } catch (Exception e) {
            onBannerRequestCompleted(REQUEST_STATUS_FAILED, adSenseCallbackPosition, IN_APP_BANNER, ba);
        }
    }

    /**
     * Reuses the slot's object only when its advertiserName matches the requested name; otherwise the
     * old one is destroyed and the slot emptied. A new object is not stored here; it enters the
     * slot only through a successful onBannerRequestCompleted. "admob" maps to AdMobBanner,
     * "facebook" to null, and any other name to StartAppBanner.
     */
    private BannerAdBase getAdvertiser(String[] advertiserNameAndPackage, int adSenseCallbackPosition,
                                       int bannerPlacementPosition) {
        BannerAdBase availableAdvertiser = advertisers[bannerPlacementPosition];

        if (availableAdvertiser != null && !availableAdvertiser.advertiserName.equals(advertiserNameAndPackage[0])) {
            availableAdvertiser.destroy(3);
            advertisers[bannerPlacementPosition] = null;
            availableAdvertiser = null;
        }

        if (availableAdvertiser == null) {
            if (advertiserNameAndPackage[0].equals(ADVERTISER_ADMOB))
                availableAdvertiser = new AdMobBanner(activity, advertiserNameAndPackage, this, advConstants);
            else if (advertiserNameAndPackage[0].equals(ADVERTISER_STARTAPP))
                availableAdvertiser = new StartAppBanner(activity, advertiserNameAndPackage, this, advConstants);
            else if (advertiserNameAndPackage[0].equals(ADVERTISER_FLY_MOB))
                availableAdvertiser = new StartAppBanner(activity, advertiserNameAndPackage, this, advConstants);
            else if (advertiserNameAndPackage[0].equals(ADVERTISER_MOBDAY))
                availableAdvertiser = new StartAppBanner(activity, advertiserNameAndPackage, this, advConstants);
            else if (advertiserNameAndPackage[0].equals(ADVERTISER_SMAATO))
                availableAdvertiser = new StartAppBanner(activity, advertiserNameAndPackage, this, advConstants);
            else if (advertiserNameAndPackage[0].equals(ADVERTISER_MOPUB))
                availableAdvertiser = new StartAppBanner(activity, advertiserNameAndPackage, this, advConstants);
            else if (advertiserNameAndPackage[0].equals(ADVERTISER_AIRPUSH))
                availableAdvertiser = new StartAppBanner(activity, advertiserNameAndPackage, this, advConstants);
            // Facebook gets no advertiser
            else if (!advertiserNameAndPackage[0].equals(ADVERTISER_FACEBOOK))
                availableAdvertiser = new StartAppBanner(activity, advertiserNameAndPackage, this, advConstants);
        }

        return availableAdvertiser;
    }

    /**
     * Null, or a string of 10 characters or fewer, gives null, which turns the placement off.
     * Pattern.quote is needed because split takes a regex, and a bare "|" would split between
     * every character. Example: "admob|a!startapp|b" has 18 characters and gives
     * {{"admob","a"},{"startapp","b"}}.
     */
    private String[][] parseAdvertiser(String status) {
        String s[][] = null;
        if (status != null && status.length() > 10) {
            String advertisersStringArray[] = status.split(Pattern.quote(NESTED_ARRAY_DELIMITER));
            s = new String[advertisersStringArray.length][];
            for (int i = 0; i < advertisersStringArray.length; i++) {
                s[i] = advertisersStringArray[i].split(Pattern.quote(ARRAY_DELIMITER));
            }
        }
        return s;
    }

}
