// Stand-in for Play Billing Library 1.x BillingClientImpl, of which no 1.x version is served.
// PurchaseManager drives the connection itself (state, broadcast manager, service binding); this
// class only holds that state. Whatever service it is connected to, it answers unpaid: no purchase,
// no purchase history, and a purchase flow can never complete.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class BillingClientImpl extends BillingClient {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int clientState = 0;
    public final BillingBroadcastManager broadcastManager;
    public final Context context;
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;
    public ExecutorService executor;
    public final PurchasesUpdatedListener purchasesUpdatedListener;

    public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
        this.broadcastManager = new BillingBroadcastManager(this.context, listener);
    }

    @Override
    public boolean isReady() {
        return clientState == 2 && service != null && serviceConnection != null;
    }

    /** Nothing can be bought here: the flow is refused as unavailable. */
    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return SERVICE_DISCONNECTED;
        }
        return BILLING_UNAVAILABLE;
    }

    /** The service that answers once connected: it owns nothing. */
    public static final class UnpaidBillingService implements IInAppBillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", OK);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return owned;
        }
    }

    public final class BillingServiceConnection implements ServiceConnection {
        public final BillingClientStateListener listener;

        public BillingServiceConnection(BillingClientStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new UnpaidBillingService();
            clientState = 2;
            listener.onBillingSetupFinished(OK);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            clientState = 0;
            listener.onBillingServiceDisconnected();
        }
    }
}
