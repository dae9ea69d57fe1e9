// Stand-in for Play Billing Library 1.x SkuDetails (not served): an item's details parsed from JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String originalJson;
    public final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
