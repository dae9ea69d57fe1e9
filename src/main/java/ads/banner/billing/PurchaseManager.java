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

import d.b.a.a.b_2;
import d.b.a.a.c_2;
import d.b.a.a.d_2;
import d.b.a.a.e_2;
import d.b.a.a.g;
import d.b.a.a.h;
import d.b.a.b.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {

    public final String tag = PurchaseManager.class.getSimpleName();

    public b_2 billingClient;
    public RingtoneApplication ringtoneApp = RingtoneApplication.instance;

    public h purchaseListener = new h() {

        @Override
        public void a(final int responseCode, final List<g> purchases) {

            if (responseCode != 0) {
                if(responseCode == 7) {
                    ringtoneApp.setProStatus(true, 3);
                }
                RemoteReporter r = new RemoteReporter();
                r.report(60, "CODE : "+responseCode+ "  lf");
            }
            else if (purchases != null
                    && purchases.size() > 0) {

                final g purchase = purchases.get(0);

                handleValidPurchase(PurchaseManager.this, purchase);

                final String key = purchase.c.optString("orderId");
                BillingFetchTask task = new BillingFetchTask(PurchaseManager.this, key);
                Thread t = new Thread(task);
                t.setPriority(Thread.MIN_PRIORITY);
                t.setUncaughtExceptionHandler(new SilentExceptionHandler(PurchaseManager.this));
                t.start();
            }
        }
    };

    public static void handleValidPurchase(PurchaseManager manager, g purchase) {

        if(purchase!=null && purchase.c.optString("packageName").equals(manager.ringtoneApp.getPackageName()) && purchase.toString().contains(LocalizedStrings.getInstance().text56)) {
            manager.ringtoneApp.setProStatus(true, 1);
        } else {
            manager.ringtoneApp.setProStatus(false, 50);
        }
    }

    public final void ensureConnected(final SetupCallback callback) {
        if(billingClient == null) {
            RingtoneApplication app = ringtoneApp;
            h updatesListener = purchaseListener;
            if (app == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (updatesListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            billingClient = new c_2(app, updatesListener);
        }

        if(!billingClient.a()) {

            b_2 client = billingClient;
            e_2 listener = new e_2() {
                @Override
                public void a(int responseCode) {
                    callback.onSetupFinished(responseCode);
                }

                @Override
                public void a() {
                }
            };

            c_2 billingClient = (c_2) client;
            if (billingClient.a()) {
                a_2.b("BillingClient", "Service connection is valid. No need to re-initialize.");
                callback.onSetupFinished(0);
                return;
            }
            if (billingClient.a == 1) {
                a_2.c("BillingClient", "Client is already in the process of connecting to billing service.");
                callback.onSetupFinished(5);
                return;
            }
            if (billingClient.a == 3) {
                a_2.c("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                callback.onSetupFinished(5);
                return;
            }
            billingClient.a = 1;
            d.b.a.a.a_2 purchasesUpdatedListenerProxy = billingClient.d_4;
            Context context = purchasesUpdatedListenerProxy.a;
            IntentFilter purchasesUpdatedIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            if (!purchasesUpdatedListenerProxy.b.b) {
                context.registerReceiver(purchasesUpdatedListenerProxy.b, purchasesUpdatedIntentFilter);
                purchasesUpdatedListenerProxy.b.b = true;
            }
            a_2.b("BillingClient", "Starting in-app billing setup.");
            billingClient.g = billingClient. new b_2(listener, null);
            Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            billingServiceIntent.setPackage("com.android.vending");
            List<ResolveInfo> intentServices = billingClient.e.getPackageManager().queryIntentServices(billingServiceIntent, 0);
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
                        if (billingClient.e.bindService(explicitServiceIntent, billingClient.g, 1)) {
                            a_2.b("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        a_2.c("BillingClient", "Connection to Billing service is blocked.");
                    } else {
                        a_2.c("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }
            billingClient.a = 0;
            a_2.b("BillingClient", "Billing service unavailable on device.");
            callback.onSetupFinished(3);
        } else {
            callback.onSetupFinished(0);
        }
    }


    public interface SetupCallback {
        void onSetupFinished(int responseCode);
    }

    public void queryPurchasedItems(){

        ensureConnected(new SetupCallback() {
            @Override
            public void onSetupFinished(final int responseCode) {

                RemoteReporter logger = new RemoteReporter();

                if(responseCode != 0) {
                    logger.report(61, "CODE : "+responseCode+ "  ch");
                } else {

                    if(billingClient != null) {

                        c_2 client = (c_2) billingClient;
                        g.a_2 result;
                        // any failure leaves the block with its own result
                        query: {
                            if (!client.a()) {
                                result = new g.a_2(-1, null);
                            } else if (!TextUtils.isEmpty("inapp")) {
                                a_2.b("BillingClient", "Querying owned items, item type: " + "inapp" + "; history: " + false);
                                List<g> purchasesList = new ArrayList<>();
                                String nextPageToken = null;
                                do {

                                    Bundle ownedItems;
                                    try {
                                        String pkgName = client.e.getPackageName();
                                        ownedItems = client.f.a(3, pkgName, "inapp", nextPageToken);
                                    } catch (RemoteException e) {
                                        a_2.c("BillingClient", "Got exception trying to get purchases: " + e + "; try to reconnect");
                                        result = new g.a_2(-1, null);
                                        break query;
                                    }
                                    if (ownedItems == null) {
                                        a_2.c("BillingClient", "queryPurchases got null owned items list");
                                        result = new g.a_2(6, null);
                                        break query;
                                    } else {
                                        int i2 = a_2.a(ownedItems, "BillingClient");
                                        if (i2 != 0) {
                                            a_2.c("BillingClient", "getPurchases() failed. Response code: " + i2);
                                            result = new g.a_2(i2, null);
                                            break query;
                                        } else if ((!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")) || (!ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")) || (!ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST"))) {
                                            a_2.c("BillingClient", "Bundle returned from getPurchases() doesn't contain required fields.");
                                            result = new g.a_2(6, null);
                                            break query;
                                        } else {
                                            ArrayList skusList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                            ArrayList purchasesList1 = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                            ArrayList signaturesList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                            if (skusList == null) {
                                                a_2.c("BillingClient", "Bundle returned from getPurchases() contains null SKUs list.");
                                                result = new g.a_2(6, null);
                                                break query;
                                            } else if (purchasesList1 == null) {
                                                a_2.c("BillingClient", "Bundle returned from getPurchases() contains null purchases list.");
                                                result = new g.a_2(6, null);
                                                break query;
                                            } else if (signaturesList == null) {
                                                a_2.c("BillingClient", "Bundle returned from getPurchases() contains null signatures list.");
                                                result = new g.a_2(6, null);
                                                break query;
                                            } else {
                                                for (int i = 0; i < purchasesList1.size(); i++) {
                                                    String purchaseData = (String) purchasesList1.get(i);
                                                    String signature = (String) signaturesList.get(i);
                                                    String sku = (String) skusList.get(i);
                                                    a_2.b("BillingClient", "Sku is owned: " + sku);
                                                    g purchase;
                                                    try {
                                                        purchase = new g(purchaseData, signature);
                                                    } catch (JSONException e) {
                                                        a_2.c("BillingClient", "Got an exception trying to decode the purchase: " + e);
                                                        g.a_2 result1 = new g.a_2(6, null);
                                                        result = result1;
                                                        break query;
                                                    }
                                                    JSONObject json = purchase.c;
                                                    String token = json.optString("token", json.optString("purchaseToken"));
                                                    if (TextUtils.isEmpty(token)) {
                                                        a_2.c("BillingClient", "BUG: empty/null token!");
                                                    }
                                                    purchasesList.add(purchase);
                                                }
                                                nextPageToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                                                a_2.b("BillingClient", "Continuation token: " + nextPageToken);
                                            }
                                        }
                                    }
                                } while (!TextUtils.isEmpty(nextPageToken));
                                result = new g.a_2(0, purchasesList);
                            } else {
                                a_2.c("BillingClient", "Please provide a valid SKU type.");
                                result = new g.a_2(5, null);
                            }
                        }

                        if(result.b == 0) {
                            List<g> purchases = result.a;
                            if(purchases!=null && purchases.size()>0) {
                                handleValidPurchase(PurchaseManager.this, purchases.get(0));
                            } else {
                                ringtoneApp.setProStatus(false, 2);
                            }
                        }
                        else {
                            logger.report(63, "CODE : "+result.b+ "  ch");
                        }
                    } else {
                        ringtoneApp.setProStatus(true, 1000);
                    }
                }

            }
        });

    }

    public void querySkuDetails(final MainDrawerActivity activity) {

        ensureConnected(new SetupCallback() {
            @Override
            public void onSetupFinished(int responseCode) {

                RemoteReporter logger = new RemoteReporter();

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

    public void querySkuDetailsAsync(final String itemType, final List<String> skusList,
                                     final PurchasesUpdateListener listener) {

        if(billingClient!=null) {
            ArrayList<String> dup = new ArrayList<>(skusList);
            c_2 client = (c_2) billingClient;
            if (!client.a()) {
                listener.a(-1, null);
            } else if (TextUtils.isEmpty(itemType)) {
                a_2.c("BillingClient", "Please fix the input params. SKU type can't be empty.");
                listener.a(5, null);
            } else {
                d_2 task = new d_2(client, itemType, dup, listener);
                if (client.l == null) {
                    client.l = Executors.newFixedThreadPool(a_2.a);
                }
                client.l.submit(task);
            }
        } else {
            Activity a = listener.listener;
            if(a!=null) {
                a.runOnUiThread(new ShowToastTask(this, "Service failed 1"));
            }
        }
    }

}
