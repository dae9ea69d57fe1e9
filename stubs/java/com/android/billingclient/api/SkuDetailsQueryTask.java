// Stand-in for Play Billing Library 1.x item-details query (not served). The stand-in offers no
// item for sale: the answer, posted on the main thread, is OK with an empty list.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsQueryTask implements Runnable {
    public final BillingClientImpl client;
    public final String itemType;
    public final List<String> skus;
    public final SkuDetailsResponseListener listener;

    public SkuDetailsQueryTask(BillingClientImpl client, String itemType, List<String> skus, SkuDetailsResponseListener listener) {
        this.client = client;
        this.itemType = itemType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingClient.OK, new ArrayList<SkuDetails>());
            }
        });
    }
}
