/*
 * Receives the SKU details answer for the requested product. When the answer holds at least one
 * entry, it rebuilds the first entry from the JSON object embedded in its string form and launches
 * Play's billing flow on the MainDrawerActivity. Failures at each step go either to the
 * RemoteReporter as numbered reports or to a ShowToastTask posted to the activity's UI thread.
 */
package ads.banner.billing;

import android.app.Activity;

import app.playback.ui.MainDrawerActivity;
import net.galriren.RemoteReporter;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class PurchasesUpdateListener implements SkuDetailsResponseListener{

    public final PurchaseManager manager;
    public final MainDrawerActivity listener;
    public final RemoteReporter logger;

    public PurchasesUpdateListener(PurchaseManager pm, MainDrawerActivity a, RemoteReporter reporter) {
        this.manager = pm;
        this.listener = a;
        this.logger = reporter;
    }


    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

        if(responseCode==0){
            if(skuDetailsList!=null && skuDetailsList.size()>0) {
                String sd = skuDetailsList.get(0).toString();
                // The JSON is cut from the first { to the first } inclusive. For "SkuDetails:
                // {"productId":"x"}" the slice is {"productId":"x"}, while a nested object would
                // be cut at its first closing brace. A missing brace makes substring throw, and
                // the catch below turns that into a toast.
                String skujson4 = sd.substring(sd.indexOf("{"),sd.indexOf("}")+1);
                try {
                    SkuDetails skuDetails = new SkuDetails(skujson4);
                    // Only skuDetails carries a value; every other field is cleared explicitly.
                    BillingFlowParams flowParams = new BillingFlowParams();
                    flowParams.sku = null;
                    flowParams.skuType = null;
                    flowParams.skuDetails = skuDetails;
                    flowParams.oldSkus = null;
                    flowParams.accountId = null;
                    flowParams.vrPurchaseFlow = false;
                    flowParams.replaceSkusProrationMode = 0;
                    // Starting at -2 means a missing client, which never reaches
                    // launchBillingFlow, is toasted and also reported below with that code.
                    int responseCode2 = -2;
                    if(manager.billingClient==null)
                    {
                        Activity a = listener;
                        if(a!=null) {
                            a.runOnUiThread(new ShowToastTask(manager, "Service failed 1"));
                        }
                    } else {
                        responseCode2 = manager.billingClient.launchBillingFlow(listener, flowParams);
                    }
                    if(responseCode2!=0){
                        logger.report(64, "CODE : "+responseCode2+ "  lf");
                    }
                } catch (Exception ex) {
                    // Any exception from slicing, parsing or launching lands here and becomes a
                    // toast on the activity instead of a remote report.
                    Activity a = listener;
                    if(a!=null) {
                        a.runOnUiThread(new ShowToastTask(manager, "Wrong json param, while forming sku details"));
                    }
                }
            } else {
                // A successful answer with no details is reported without a code.
                logger.report(65, "  lf");
            }
        } else {
            logger.report(62, "CODE : "+responseCode+ "  lf");
        }

    }
}
