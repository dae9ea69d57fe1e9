/*
 * Reads and writes the ad network settings kept in a private SharedPreferences file. The
 * constructor loads the four status strings and the full-screen schedule into fields, and the
 * getters return those fields without re-reading storage. putAdvertiserPreferences replaces the
 * fields and commits them, while per-placement strings are read and written with the placement
 * name as the key. AdvertiserManager parses the status strings into network lists.
 */
package com.mp3.music.player.invenio.advertising;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp3.music.player.invenio.RingtoneApplication;

public class AdvertiserPreferences {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String inAppBannerStatus;
    public String fullScreenBannerStatus;
    public String anotherBannerStatus;
    public String backPressBannerStatus;
    /**
     * Defaults to BASIC_FS_APPEARANCE when no value is stored or when the stored value fails to
     * parse.
     */
    public int fullScreenSchedule;
    public final String ADVERTISER_PREFS_NAME = "APN_ZZ";
    public final int BASIC_FS_APPEARANCE = 69;

    public String DYNAMIC_DATA_SB_ADVERTISER = "sb_ad";
    public String DYNAMIC_DATA_FB_ADVERTISER = "fb_ad";
    public String DYNAMIC_DATA_AB_ADVERTISER = "ab_ad";
    public String DYNAMIC_DATA_BB_ADVERTISER = "bb_ad";
    public String DYNAMIC_DATA_INTERSTITIAL_APPEARENCE = "ia_ad";

    public AdvertiserPreferences(){
        prefs = RingtoneApplication.instance.getSharedPreferences(ADVERTISER_PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        inAppBannerStatus = prefs.getString(DYNAMIC_DATA_SB_ADVERTISER, null);
        fullScreenBannerStatus = prefs.getString(DYNAMIC_DATA_FB_ADVERTISER, null);
        anotherBannerStatus = prefs.getString(DYNAMIC_DATA_AB_ADVERTISER, null);
        backPressBannerStatus = prefs.getString(DYNAMIC_DATA_BB_ADVERTISER, null);
        fullScreenSchedule = prefs.getInt(DYNAMIC_DATA_INTERSTITIAL_APPEARENCE, BASIC_FS_APPEARANCE);
    }

    public String getAnotherBannerStatus() {
        return anotherBannerStatus;
    }

    public String getBackPressBannerStatus() {
        return backPressBannerStatus;
    }

    public String getFullScreenBannerStatus() {
        return fullScreenBannerStatus;
    }

    public int getFullScreenSchedule() {
        return fullScreenSchedule;
    }

    public String getInAppBannerStatus() {
        return inAppBannerStatus;
    }

    /**
     * Reads live from prefs under the placement name, unlike the cached getters; a null name gives
     * null.
     */
    public String getPeriphericalAdvertisingPreferences(String adPlacementString){
        if (adPlacementString == null){
            return null;
        }
        return prefs.getString(adPlacementString, null);
    }

    public String getString(String name, String defValue){
        return prefs.getString(name, defValue);
    }

    /**
     * data needs at least 9 elements, since indexes 1, 2, 3, 4 and 8 are read. Index 4 is parsed
     * as the schedule and falls back to 69 if it is not a number. commit writes synchronously.
     */
    public void putAdvertiserPreferences(String[] data){
        inAppBannerStatus = data[1];
        editor.putString(DYNAMIC_DATA_SB_ADVERTISER, inAppBannerStatus);
        fullScreenBannerStatus = data[2];
        editor.putString(DYNAMIC_DATA_FB_ADVERTISER, fullScreenBannerStatus);
        anotherBannerStatus = data[3];
        editor.putString(DYNAMIC_DATA_AB_ADVERTISER, anotherBannerStatus);
        backPressBannerStatus = data[8];
        editor.putString(DYNAMIC_DATA_BB_ADVERTISER, backPressBannerStatus);
        try {
            fullScreenSchedule = Integer.parseInt(data[4]);
        }catch(Exception e){
            fullScreenSchedule = BASIC_FS_APPEARANCE;
        }
        editor.putInt(DYNAMIC_DATA_INTERSTITIAL_APPEARENCE, fullScreenSchedule);
        editor.commit();
    }

    /**
     * Only stages the value in this instance's editor. It reaches storage when that editor is next
     * committed or applied, for example by putString or putAdvertiserPreferences.
     */
    public void putPeriphericalAdvertisingPreferences(String adPlacementString, String savAd){
        editor.putString(adPlacementString, savAd);
    }

    /**
     * apply writes asynchronously and also flushes anything staged earlier on this editor.
     */
    public void putString(String name, String value){
        editor.putString(name, value);
        editor.apply();
    }
}
