/*
 * Shows the web page whose URL arrives in the "utl__" intent extra, and closes at once if the
 * extra is absent. JavaScript is on, and followed links load in the same WebView. Two seconds
 * after loading starts, ads are shown through runDelayedAction, and getAdPlacement reports this
 * screen as "A".
 */
package com.mp3.music.player.invenio.web;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.player.AdActivity;
import app.media.ui.PageClientBase;
import com.mp3.music.player.invenio.reborn.R;

public class WebViewActivity extends AdActivity{

    public static void runDelayedAction(WebViewActivity activity){
        activity.showAds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_activity);

        final WebView wv = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new PageClientBase(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        final String url = getIntent().getStringExtra("utl__");
        // Without a URL the activity finishes before anything is loaded or any ad is scheduled.
        if(url == null){
            finish();
            return;
        }
        wv.loadUrl(url);
        final WebViewActivity that = this;
        // Posted on the WebView, so showAds runs on the UI thread 2000 ms later.
        wv.postDelayed(new Runnable() {
            @Override
            public void run() {
                runDelayedAction(that);
            }
        }, 2000);
    }

    @Override
    public String getAdPlacement() {
        return "A";
    }
}
