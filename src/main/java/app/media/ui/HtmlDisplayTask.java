/*
 * Loads HtmlFetcher's downloaded HTML into the tip dialog's WebView on the UI thread, with the
 * localized MIME type and encoding.
 */
package app.media.ui;

public class HtmlDisplayTask implements Runnable {
	public final HtmlFetcher fetcher;
	public final String html;
	
	public HtmlDisplayTask(HtmlFetcher f, String data) {
		fetcher = f;
		html = data;
	}
	
	@Override
	public void run() {
		fetcher.tip.webView.loadData(html, fetcher.strings.mimeType, fetcher.strings.encoding);
	}
}
