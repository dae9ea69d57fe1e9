/*
 * Decides whether ads are turned off by checking Google Play in-app purchases, and starts the
 * purchase flow for one product. ensureConnected lazily creates the BillingClientImpl, drives its
 * connection through the client's own fields, and hands a response code to a SetupCallback.
 * queryPurchasedItems and querySkuDetails both go through it first. Owned purchases are read page
 * by page, and the first one is judged by handleValidPurchase, which calls setAdsDisabled on the
 * application. SKU details go to PurchasesUpdateListener, which launches the billing flow. New
 * purchases arrive through purchaseListener, which also starts a BillingFetchTask on a
 * low-priority thread.
 */
package ads.banner.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import app.playback.ui.MainDrawerActivity;
import app.locale.strings.LocalizedStrings;
import net.galriren.RemoteReporter;
import com.mp3.music.player.invenio.RingtoneApplication;

import com.android.billingclient.api.BillingBroadcastManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsQueryTask;
import com.android.billingclient.util.BillingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {

    public final String tag = PurchaseManager.class.getSimpleName();

    public BillingClient billingClient;
    /**
     * Read once from the static RingtoneApplication.instance when the manager is created;
     * ensureConnected throws if it is still null at that point.
     */
    public RingtoneApplication ringtoneApp = RingtoneApplication.instance;

    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(final int responseCode, final List<Purchase> purchases) {

            // Any nonzero code is reported remotely; code 7 also calls setAdsDisabled(true, 3)
            // before the report.
            if (responseCode != 0) {
                if(responseCode == 7) {
                    ringtoneApp.setAdsDisabled(true, 3);
                }
                RemoteReporter r = new RemoteReporter();
                r.report(60, "CODE : "+responseCode+ "  lf");
            }
            else if (purchases != null
                    && purchases.size() > 0) {

                // Only the first purchase in the list is examined; any later ones are ignored.
                final Purchase purchase = purchases.get(0);

                handleValidPurchase(PurchaseManager.this, purchase);

                // The orderId, or an empty string when it is absent, goes to a BillingFetchTask
                // started on its own minimum-priority thread, so this callback does not wait for
                // it.
                final String key = purchase.parsedJson.optString("orderId");
                BillingFetchTask task = new BillingFetchTask(PurchaseManager.this, key);
                Thread t = new Thread(task);
                t.setPriority(Thread.MIN_PRIORITY);
                // Anything the task throws goes to SilentExceptionHandler instead of the thread's
                // default handler.
                t.setUncaughtExceptionHandler(new SilentExceptionHandler(PurchaseManager.this));
                t.start();
            }
        }
    };

    /**
     * Ads are disabled only when the purchase is non-null, its packageName matches the
     * application's, and its string form contains text56, the same SKU that querySkuDetails asks
     * for. In every other case, null included, setAdsDisabled(false, 50) is called.
     */
    public static void handleValidPurchase(PurchaseManager manager, Purchase purchase) {

        if(purchase!=null && purchase.parsedJson.optString("packageName").equals(manager.ringtoneApp.getPackageName()) && purchase.toString().contains(LocalizedStrings.getInstance().text56)) {
            manager.ringtoneApp.setAdsDisabled(true, 1);
        } else {
            manager.ringtoneApp.setAdsDisabled(false, 50);
        }
    }

    /**
     * Each path calls callback.onSetupFinished once, except a successful bind. There the result is
     * left to the listener handed to BillingServiceConnection.
     */
    public final void ensureConnected(final SetupCallback callback) {
        // Built on first use and reused by every later call.
        if(billingClient == null) {
            RingtoneApplication app = ringtoneApp;
            PurchasesUpdatedListener updatesListener = purchaseListener;
            if (app == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (updatesListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            billingClient = new BillingClientImpl(app, updatesListener);
        }

        if(!billingClient.isReady()) {

            BillingClient client = billingClient;
            BillingClientStateListener listener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    callback.onSetupFinished(responseCode);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            };

            BillingClientImpl billingClient = (BillingClientImpl) client;
            if (billingClient.isReady()) {
                BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
                callback.onSetupFinished(0);
                return;
            }
            // clientState 1 marks a connection in progress and 3 a closed client. Both answer 5
            // without trying to connect.
            if (billingClient.clientState == 1) {
                BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                callback.onSetupFinished(5);
                return;
            }
            if (billingClient.clientState == 3) {
                BillingHelper.logWarn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                callback.onSetupFinished(5);
                return;
            }
            // The state is set to 1 before binding, so an overlapping call takes the in-progress
            // branch above. It goes back to 0 if binding cannot start.
            billingClient.clientState = 1;
            BillingBroadcastManager purchasesUpdatedListenerProxy = billingClient.broadcastManager;
            Context context = purchasesUpdatedListenerProxy.context;
            IntentFilter purchasesUpdatedIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // The registered flag keeps the purchases-updated receiver from being registered twice
            // when connecting again.
            if (!purchasesUpdatedListenerProxy.receiver.registered) {
                // From API 33 a runtime receiver must state whether it is exported; purchase
                // broadcasts come from the Play Store, another app.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(purchasesUpdatedListenerProxy.receiver, purchasesUpdatedIntentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(purchasesUpdatedListenerProxy.receiver, purchasesUpdatedIntentFilter);
                }
                purchasesUpdatedListenerProxy.receiver.registered = true;
            }
            BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
            billingClient.serviceConnection = billingClient.new BillingServiceConnection(listener);
            // The implicit bind intent is resolved and turned into an explicit one. It is bound
            // only when the first match has the package com.android.vending and a class name.
            Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            billingServiceIntent.setPackage("com.android.vending");
            List<ResolveInfo> intentServices = billingClient.context.getPackageManager().queryIntentServices(billingServiceIntent, 0);
            if ((intentServices != null) && (!intentServices.isEmpty())) {
                ServiceInfo serviceInfo = ((ResolveInfo) intentServices.get(0)).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className = serviceInfo.name;
                    if (("com.android.vending".equals(packageName)) && (className != null)) {
                        ComponentName component = new ComponentName(packageName, className);
                        Intent explicitServiceIntent = new Intent(billingServiceIntent);
                        explicitServiceIntent.setComponent(component);
                        explicitServiceIntent.putExtra("libraryVersion", "1.2");
                        // On a successful bind the method returns without a callback.
                        if (billingClient.context.bindService(explicitServiceIntent, billingClient.serviceConnection, 1)) {
                            BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        BillingHelper.logWarn("BillingClient", "Connection to Billing service is blocked.");
                    } else {
                        BillingHelper.logWarn("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }
            // Every failure to find or bind the service falls through to here. The state is reset
            // so a later call can try again, and the callback gets 3.
            billingClient.clientState = 0;
            BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
            callback.onSetupFinished(3);
        } else {
            // A client that is already ready answers 0 at once.
            callback.onSetupFinished(0);
        }
    }


    public interface SetupCallback {
        void onSetupFinished(int responseCode);
    }

    /**
     * Refreshes the ad state from the purchases Play already records for this app; nothing is
     * bought here.
     */
    public void queryPurchasedItems(){

        ensureConnected(new SetupCallback() {
            @Override
            public void onSetupFinished(final int responseCode) {

                RemoteReporter logger = new RemoteReporter();

                // A failed setup is only reported remotely and leaves the ad state as it was.
                if(responseCode != 0) {
                    logger.report(61, "CODE : "+responseCode+ "  ch");
                } else {

                    if(billingClient != null) {

                        BillingClientImpl client = (BillingClientImpl) billingClient;
                        Purchase.PurchasesResult result;
                        // any failure leaves the block with its own result
                        query: {
                            if (!client.isReady()) {
                                result = new Purchase.PurchasesResult(-1, null);
                            } else if (!TextUtils.isEmpty("inapp")) {
                                BillingHelper.logVerbose("BillingClient", "Querying owned items, item type: " + "inapp" + "; history: " + false);
                                List<Purchase> purchasesList = new ArrayList<>();
                                String nextPageToken = null;
                                // Owned items come in pages. Each response may carry
                                // INAPP_CONTINUATION_TOKEN, which is passed back as nextPageToken
                                // until it is null or empty, so a first page with no token ends
                                // the loop after one pass.
                                do {

                                    Bundle ownedItems;
                                    try {
                                        String pkgName = client.context.getPackageName();
                                        // getPurchases is called on the remote service directly; a
                                        // RemoteException ends the whole query with -1.
                                        ownedItems = client.service.getPurchases(3, pkgName, "inapp", nextPageToken);
                                    } catch (RemoteException e) {
                                        BillingHelper.logWarn("BillingClient", "Got exception trying to get purchases: " + e + "; try to reconnect");
                                        result = new Purchase.PurchasesResult(-1, null);
                                        break query;
                                    }
                                    if (ownedItems == null) {
                                        BillingHelper.logWarn("BillingClient", "queryPurchases got null owned items list");
                                        result = new Purchase.PurchasesResult(6, null);
                                        break query;
                                    } else {
                                        int i2 = BillingHelper.getResponseCodeFromBundle(ownedItems, "BillingClient");
                                        if (i2 != 0) {
                                            BillingHelper.logWarn("BillingClient", "getPurchases() failed. Response code: " + i2);
                                            result = new Purchase.PurchasesResult(i2, null);
                                            break query;
                                        } else if ((!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")) || (!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")) || (!ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST"))) {
                                            BillingHelper.logWarn("BillingClient", "Bundle returned from getPurchases() doesn't contain required fields.");
                                            result = new Purchase.PurchasesResult(6, null);
                                            break query;
                                        } else {
                                            ArrayList skusList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                            ArrayList purchasesList1 = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                            ArrayList signaturesList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                            if (skusList == null) {
                                                BillingHelper.logWarn("BillingClient", "Bundle returned from getPurchases() contains null SKUs list.");
                                                result = new Purchase.PurchasesResult(6, null);
                                                break query;
                                            } else if (purchasesList1 == null) {
                                                BillingHelper.logWarn("BillingClient", "Bundle returned from getPurchases() contains null purchases list.");
                                                result = new Purchase.PurchasesResult(6, null);
                                                break query;
                                            } else if (signaturesList == null) {
                                                BillingHelper.logWarn("BillingClient", "Bundle returned from getPurchases() contains null signatures list.");
                                                result = new Purchase.PurchasesResult(6, null);
                                                break query;
                                            } else {
                                                // The three lists are read at the same index, so
                                                // entry i of each describes one purchase. The loop
                                                // length follows the data list.
                                                for (int i = 0; i < purchasesList1.size(); i++) {
                                                    String purchaseData = (String) purchasesList1.get(i);
                                                    String signature = (String) signaturesList.get(i);
                                                    String sku = (String) skusList.get(i);
                                                    BillingHelper.logVerbose("BillingClient", "Sku is owned: " + sku);
                                                    Purchase purchase;
                                                    try {
                                                        // One purchase that fails JSON parsing fails the
                                                        // whole query, not just that entry.
                                                        purchase = new Purchase(purchaseData, signature);
                                                    } catch (JSONException e) {
                                                        BillingHelper.logWarn("BillingClient", "Got an exception trying to decode the purchase: " + e);
                                                        Purchase.PurchasesResult result1 = new Purchase.PurchasesResult(6, null);
                                                        result = result1;
                                                        break query;
                                                    }
                                                    JSONObject json = purchase.parsedJson;
                                                    // The token is read from token, falling back to
                                                    // purchaseToken. An empty one is only logged, and
                                                    // the purchase is still kept.
                                                    String token = json.optString("token", json.optString("purchaseToken"));
                                                    if (TextUtils.isEmpty(token)) {
                                                        BillingHelper.logWarn("BillingClient", "BUG: empty/null token!");
                                                    }
                                                    purchasesList.add(purchase);
                                                }
                                                nextPageToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                                                BillingHelper.logVerbose("BillingClient", "Continuation token: " + nextPageToken);
                                            }
                                        }
                                    }
                                } while (!TextUtils.isEmpty(nextPageToken));
                                // Reached only after the last page. The list is empty when nothing
                                // is owned.
                                result = new Purchase.PurchasesResult(0, purchasesList);
                            } else {
                                BillingHelper.logWarn("BillingClient", "Please provide a valid SKU type.");
                                result = new Purchase.PurchasesResult(5, null);
                            }
                        }

                        if(result.getResponseCode() == 0) {
                            List<Purchase> purchases = result.getPurchasesList();
                            // As with new purchases, only the first owned purchase decides; an
                            // empty result calls setAdsDisabled(false, 2).
                            if(purchases!=null && purchases.size()>0) {
                                handleValidPurchase(PurchaseManager.this, purchases.get(0));
                            } else {
                                ringtoneApp.setAdsDisabled(false, 2);
                            }
                        }
                        else {
                            logger.report(63, "CODE : "+result.getResponseCode()+ "  ch");
                        }
                    } else {
                        // This branch calls setAdsDisabled(true, 1000) when no client exists, even
                        // though setup answered 0.
                        ringtoneApp.setAdsDisabled(true, 1000);
                    }
                }

            }
        });

    }

    /**
     * Looks up details for the single SKU text56 and hands them to a PurchasesUpdateListener bound
     * to the activity, which starts the purchase flow.
     */
    public void querySkuDetails(final MainDrawerActivity activity) {

        ensureConnected(new SetupCallback() {
            @Override
            public void onSetupFinished(int responseCode) {

                RemoteReporter logger = new RemoteReporter();

                // When setup fails, the lookup is skipped after a remote report, and no toast is
                // shown.
                if (responseCode != 0) {
                    logger.report(61, "CODE : "+responseCode+ "  lf");
                    return;
                } else {

                    List<String> skuList = new ArrayList<>();
                    skuList.add(LocalizedStrings.getInstance().text56);
                    querySkuDetailsAsync("inapp", skuList, new PurchasesUpdateListener(PurchaseManager.this, activity, logger));
                }


            }
        });
    }

    /**
     * The SKU list is copied before it goes to the background task, so the caller may change its
     * own list afterwards.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skusList,
                                     final PurchasesUpdateListener listener) {

        if(billingClient!=null) {
            ArrayList<String> dup = new ArrayList<>(skusList);
            BillingClientImpl client = (BillingClientImpl) billingClient;
            // A client that is not ready, or an empty item type, is answered at once on the
            // calling thread with -1 or 5. Otherwise SkuDetailsQueryTask runs on the client's
            // executor.
            if (!client.isReady()) {
                listener.onSkuDetailsResponse(-1, null);
            } else if (TextUtils.isEmpty(itemType)) {
                BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                listener.onSkuDetailsResponse(5, null);
            } else {
                SkuDetailsQueryTask task = new SkuDetailsQueryTask(client, itemType, dup, listener);
                // The executor is created on first use with BillingHelper.NUMBER_OF_CORES threads
                // and kept on the client.
                if (client.executor == null) {
                    client.executor = Executors.newFixedThreadPool(BillingHelper.NUMBER_OF_CORES);
                }
                client.executor.submit(task);
            }
        } else {
            // Without a client the listener is never called. Instead, a ShowToastTask is posted to
            // the UI thread of the activity the listener holds.
            Activity a = listener.listener;
            if(a!=null) {
                a.runOnUiThread(new ShowToastTask(this, "Service failed 1"));
            }
        }
    }

}
