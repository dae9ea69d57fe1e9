// Stand-in for Play Billing Library 1.x BillingFlowParams (not served): what a purchase flow is for.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    public String sku;
    public String skuType;
    public SkuDetails skuDetails;
    public ArrayList<String> oldSkus;
    public String accountId;
    public boolean vrPurchaseFlow;
    public int replaceSkusProrationMode;
}
