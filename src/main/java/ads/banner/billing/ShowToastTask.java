/*
 * Shows the stored message as a long toast, using the manager's ringtoneApp as the context.
 */
package ads.banner.billing;

import android.widget.Toast;

public class ShowToastTask implements Runnable {
    public final PurchaseManager converter;
    public final String message;

    public ShowToastTask(PurchaseManager ctx, String msg) {
        this.converter = ctx;
        this.message = msg;
    }

    @Override
    public void run() {
        String m = this.message;
        Toast.makeText(this.converter.ringtoneApp, m, Toast.LENGTH_LONG).show();
    }
}
