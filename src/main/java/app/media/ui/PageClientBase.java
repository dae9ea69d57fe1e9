package app.media.ui;

import android.webkit.WebViewClient;

/**
 * Common WebViewClient base for the app's page clients (WebViewActivity and the page fetchers in
 * app.media.source.youtube); each subclass overrides only the callbacks it needs.
 */
public class PageClientBase extends WebViewClient {
}
