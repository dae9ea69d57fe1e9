// Stand-in for the StartApp SDK interstitial (com.startapp.android.publish.adsCommon.StartAppAd),
// which is not served. It never has an ad: a load answers "no ad", isReady stays false and showAd
// shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC
    }

    public static boolean splashDisabled;

    public final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public static void disableSplash() {
        splashDisabled = true;
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        if (listener != null) {
            listener.onFailedToReceiveAd(this);
        }
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
