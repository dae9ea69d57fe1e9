// Stand-in for Play Billing Library 1.x purchase-broadcast holder, of which no 1.x version is
// served. PurchaseManager registers the receiver; the stand-in receiver reports no purchase.
package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingBroadcastManager {
    public final Context context;
    public final BillingBroadcastReceiver receiver;

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.receiver = new BillingBroadcastReceiver(listener);
    }

    public static class BillingBroadcastReceiver extends BroadcastReceiver {
        public final PurchasesUpdatedListener listener;
        public boolean registered;

        public BillingBroadcastReceiver(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        /** Purchases never arrive through the stand-in: broadcasts are ignored. */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
