/*
 * Downloads the tip dialog's content URL on a background thread, sends two headers that share one
 * value, gunzips the body and joins its lines. The text goes to an HtmlDisplayTask posted to the
 * dialog activity's UI thread; after any exception nothing is posted and the WebView is left as it
 * was.
 */
package app.media.ui;

import app.locale.strings.LocalizedStrings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HtmlFetcher implements Runnable {

	public final TipDialog tip;
	public final LocalizedStrings strings;
	
	public HtmlFetcher(TipDialog tip2, LocalizedStrings l_strings) {
		tip = tip2;
		strings = l_strings;
	}

	@Override
	public void run() {
		StringBuilder sb = new StringBuilder();
		try {
			URL url = new URL(tip.content);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			try {
			httpConnection.setRequestProperty(strings.firstHeaderName, strings.headerValue);
			httpConnection.setRequestProperty(strings.secondHeaderName, strings.headerValue);
			
			// The body is always read as gzip; a response that is not gzip throws here and ends in
			// the catch below.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(httpConnection.getInputStream())));
			try {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			} finally {
				br.close();
			}
			} finally {
				httpConnection.disconnect();
			}
		} catch (Exception e) {
			sb = null;
		}
		if (sb != null) {
			final String txt = sb.toString();
			HtmlDisplayTask rt = new HtmlDisplayTask(this, txt);
			
			tip.activity.runOnUiThread(rt);
		}
	}
}
