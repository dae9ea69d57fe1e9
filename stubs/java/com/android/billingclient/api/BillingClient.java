// Stand-in for Play Billing Library 1.x BillingClient (com.android.billingclient.api), of which no
// 1.x version is served. Response codes are the 1.x int codes (0 OK, 3 billing unavailable,
// -1 service disconnected). This stand-in never sells anything: see BillingClientImpl.
package com.android.billingclient.api;

import android.app.Activity;

public abstract class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;
    public static final int SERVICE_DISCONNECTED = -1;

    public abstract boolean isReady();

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);
}
