/*
 * Fetches a billing record by id over HTTP and logs the response body under the manager's tag. The
 * URL is the LocalizedStrings fullKey plus a billing path with the id as a query parameter, and
 * the request method also comes from LocalizedStrings. Any failure is printed and swallowed, and
 * the finally block disconnects and closes the stream.
 */
package ads.banner.billing;

import android.util.Log;

import app.locale.strings.LocalizedStrings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BillingFetchTask implements Runnable {
    public final PurchaseManager converter;
    public final String billingId;

    public BillingFetchTask(PurchaseManager ctx, String id) {
        this.converter = ctx;
        this.billingId = id;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(LocalizedStrings
                    .getInstance().fullKey + "/billing?inc_p=true&id="
                    + this.billingId);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod(LocalizedStrings
                    .getInstance().requestMethod);

            urlConnection.connect();

            inputStream = urlConnection.getInputStream();

            int len;
            StringBuilder b = new StringBuilder();
            // Each byte's integer value is appended as decimal digits rather than as a character,
            // and reading stops at end of stream or at the first zero byte.
            while ((len = inputStream.read()) > 0) {
                b.append(len);
            }

            Log.v(this.converter.tag, b.toString());

            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

    }
}
