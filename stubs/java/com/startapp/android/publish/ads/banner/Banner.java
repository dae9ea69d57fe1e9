// Stand-in for the StartApp SDK banner view (com.startapp.android.publish.ads.banner.Banner), which
// is not served. It is an empty view: no ad is ever requested or shown, so the listener never fires.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    public final BannerListener listener;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Nothing to show: the stand-in has no ad to display. */
    public void showBanner() {
    }
}
