package ads.banner.billing;

import android.app.Activity;

import app.playback.ui.MainDrawerActivity;
import net.galriren.RemoteReporter;
import d.b.a.a.f;
import d.b.a.a.i;
import d.b.a.a.j;

import java.util.List;

public class PurchasesUpdateListener implements j{

    public final PurchaseManager manager;
    public final MainDrawerActivity listener;
    public final RemoteReporter logger;

    public PurchasesUpdateListener(PurchaseManager pm, MainDrawerActivity a, RemoteReporter reporter) {
        this.manager = pm;
        this.listener = a;
        this.logger = reporter;
    }


    @Override
    public void a(int responseCode, List<i> skuDetailsList) {

        if(responseCode==0){
            if(skuDetailsList!=null && skuDetailsList.size()>0) {
                String sd = skuDetailsList.get(0).toString();
                String skujson4 = sd.substring(sd.indexOf("{"),sd.indexOf("}")+1);
                try {
                    i skuDetails = new i(skujson4);
                    f flowParams = new f();
                    flowParams.a = null;
                    flowParams.b = null;
                    flowParams.c = skuDetails;
                    flowParams.d = null;
                    flowParams.e = null;
                    flowParams.f = false;
                    flowParams.g = 0;
                    int responseCode2 = -2;
                    if(manager.billingClient==null)
                    {
                        Activity a = listener;
                        if(a!=null) {
                            a.runOnUiThread(new ShowToastTask(manager, "Service failed 1"));
                        }
                    } else {
                        responseCode2 = manager.billingClient.a(listener, flowParams);
                    }
                    if(responseCode2!=0){
                        logger.report(64, "CODE : "+responseCode2+ "  lf");
                    }
                } catch (Exception ex) {
                    Activity a = listener;
                    if(a!=null) {
                        a.runOnUiThread(new ShowToastTask(manager, "Wrong json param, while forming sku details"));
                    }
                }
            } else {
                logger.report(65, "  lf");
            }
        } else {
            logger.report(62, "CODE : "+responseCode+ "  lf");
        }

    }
}
