/*
 * Resolves a track's link through a second converter page driven in a hidden WebView, in the same
 * way as the other web fetcher but with a 40-second wait. resolve posts the page load to the main
 * thread and waits on this object's monitor. After the page loads, an injected script types
 * request.data into the form, clicks submit and polls every second. It reports either the result
 * button's href, which goes into request.artworkPath, or the form's validation text, which turns
 * result into the app's error string. Unlike the other fetcher, every exit from the wait posts a
 * reset of the still-loading view to the main thread.
 */
package app.media.source.youtube;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

import app.media.info.RemoteTrack;
import app.media.ui.AppConstants;
import app.media.ui.PageClientBase;

public class YtWebFetcher extends BaseWebFetcher {
    /**
     * Outcome returned by resolve. resolve clears it, and it stays null when a link is found,
     * because the link goes into request.artworkPath.
     */
    public String result = null;
    /**
     * Console text with separators; resolve and reset clear it, and it is copied into log on
     * failure.
     */
    public String consoleLog;
    public WebSession session = null;
    /**
     * Step markers that each resolve rebuilds and the callbacks extend.
     */
    public String trace;
    public Tokens tokens = new Tokens();

    public YtWebFetcher(YTS.Strings source) {
        // Mode 4 is the prefix describe shows for this fetcher.
        super(source, 4);
    }

    /**
     * Holds the single reused WebView, its clients and the current track. loaded marks a page that
     * is still working toward a result.
     */
    public final class WebSession {
        public WebView webView;
        public WebChromeClient chromeClient;
        public WebViewClient viewClient;
        public boolean loaded;
        public RemoteTrack request;

        WebSession() {
            webView = null;
            loaded = false;
            chromeClient = new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage message) {
                    if (consoleLog == null)
                        consoleLog = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
                    consoleLog += message.message() + StringDecryptor.getInstance().decrypt("FpAEXRwUWwkXaZVUb1lWYMBSPRACDNQUMU0QA1xCEhwFZ5FU");
                    // The injected script reports the found link with this prefix
                    if(message.message().startsWith("zzzzzzzz")){
                        trace+="Dp1RdNAAQoxCNsQAbhlWPtESYYlWDNgAMYhFAhkBEhgGclwW";
                        // This marker is 8 characters long, one more than the other fetcher's, so
                        // substring(8) keeps only the href.
                        final String s = message.message().substring(8);
                        if (s == null)
                            owner().result = StringDecryptor.getInstance().decrypt("GpFEYZFAU8hWZxwBbdVDdoESINVCDNgAfB0FAphUJ5lGVpgU") + s;
                        else request.artworkPath =  s;

                        // Clearing loaded makes close and the cleanup in resolve skip reset for
                        // this run; stopping the page ends further loading once the link is known.
                        loaded = false;
                        webView.stopLoading();

                        synchronized (owner()) {
                            try {
                                owner().notify();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // ...and a page error with this one
                    else if (message.message().startsWith("eeeeeeee")) {
                        // The script logs this marker followed by the first invalid-feedback text.
                        // That text is added to trace, and result becomes the app's error string.
                        trace+=StringDecryptor.getInstance().decrypt("AZ1FbBFAHxUDehVAb9lCaoESAdlXDNgVaBUTA5RBElAGe5gW")+message.message().substring(8);
                        result = RingtoneApplication.instance.getString(R.string.error);

                        synchronized (owner()) {
                            try {
                                owner().notify();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    return true;
                }
            };
            viewClient = new PageClientBase() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    trace += "I5FRfNFXX8UCP4VVb9VDaABSIdAVDNgUIcxRApUUWw1HOslV";
                    // done is set by close, so a page finishing after close only reports
                    // okMessage and no script is injected.
                    if (done) {
                        result = source.okMessage;
                        return;
                    }
                    trace += "ToAQNM1BXkxVZhFAbt1CINBSfAgCDNwWRJBQA1kAJ11FallU";
                    // Fill in the form, submit it and poll the page for the result
                    webView.loadUrl("javascript: (function() {document.getElementsByClassName(\"form-control\")[0].id=\"formaa\";var inp = document.getElementById('formaa');\n" +
                            "  var ev = new Event('input');\n" +
                            "  inp.value =inp.value + '"+escapeJs(request.data)+"';\n" +
                            "  inp.dispatchEvent(ev);document.getElementsByClassName(\"btn btn-primary rounded-right\")[0].id=\"subbb\";setTimeout(function() { document.getElementById(\"subbb\").click(); }, 10);var myVar = setInterval(myTimer, 1000);\n" +

                            "function myTimer() {\n" +
                            "   var kk=document.getElementsByClassName(\"btn btn-primary\")[0];" +
                            "   if(kk!=null){" +
                            "       document.getElementsByClassName(\"btn btn-primary\")[0].id=\"llll\";" +
                            "       var zz=document.getElementById(\"llll\").getAttribute(\"href\");" +
                            "       if(zz!=null){console.log(\"zzzzzzzz\"+zz); clearInterval(myVar); return;}" +
                            "       }" +
                            "   var ff=document.getElementsByClassName(\"invalid-feedback\");   if(ff.length>0){console.log(\"eeeeeeee\"+ff[0].innerHTML); clearInterval(myVar);}}})" +
                            " ();");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Both overloads return true, which cancels any navigation the page starts, so
                    // the view stays on the loaded form while the script polls it.
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            };
        }

        private YtWebFetcher owner() {
            return YtWebFetcher.this;
        }

        public static void reset(WebSession s) {
            s.owner().consoleLog = null;
            s.loaded = false;
            try {
                s.webView.stopLoading();
                s.webView.loadUrl("about:blank");
            } catch (Exception ignore) {
            }
            System.gc();
        }
    }

    @Override
    public void close() {
        super.close();
        if (session != null) {
            if (session.loaded)
                WebSession.reset(session);
        }
    }

    @Override
    public String resolve(final RemoteTrack request) {
        done = false;

        request.sortKey = AppConstants.getInstance().mp3Extension;
        result = null;
        consoleLog = null;
        trace = StringDecryptor.getInstance().decrypt("DtgSLElBRgkDchVAbpgXfABSMJQXDNgUZp0RAxUASU1GOgVA");
        final RingtoneApplication rApp = RingtoneApplication.instance;
        Activity a = rApp.activity;
        trace+="SclRXdlUUghDQ5FUb1gCKpESLl1XDNgWLMEFAZBACl1TOsFA";
        trace+="TwFRXZFVR0kVRhgUbhVWINBSKdlCDNAAddBTAp0CCp1ScdFA";
        Runnable n = new Runnable() {
            @Override
            public void run() {
                if (session == null) session = new WebSession();
                session.request = request;
                final String extractorURL = tokens.baseUrl;

                session.owner().trace+="DhwENUFBAhkVNgQXb5lWWMBSccgXDNAAcFRQAtEBI5ATOwgB";

                try {
                    if (session.webView == null) {
                        session.webView = new WebView(RingtoneApplication.instance);
                        session.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        session.webView.getSettings().setJavaScriptEnabled(true);
                        session.webView.getSettings().setAllowFileAccess(true);
                        session.webView.getSettings().setBlockNetworkImage(true);
                        session.webView.getSettings().setGeolocationEnabled(false);
                        // The WebView gets this fixed string as its user agent, separate from the
                        // one the constructor sets on the connection.
                        session.webView.getSettings().setUserAgentString("user-agent-string");

                        session.webView.setWebChromeClient(session.chromeClient);
                        session.webView.setWebViewClient(session.viewClient);
                    }

                    session.webView.loadUrl(extractorURL);
                    session.loaded = true;
                    session.owner().trace+=StringDecryptor.getInstance().decrypt("TwFQeBVUHlRDehFBb9VUfsESdA1WDNAUPEEFAdBBGtASadlA");
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (YtWebFetcher.this) {
                        // If setup or loading throws, this wakes resolve at once instead of
                        // waiting the full 40 s.
                        YtWebFetcher.this.notify();
                    }
                }
            }
        };
        // With an activity, the runnable goes through runOnUiThread; otherwise it is posted to the
        // main looper after 100 ms.
        if (a != null) {
            a.runOnUiThread(n);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(n, 100);
        }
        long t = System.currentTimeMillis();
        // Wait until the console callback reports a result or the timeout passes
        synchronized (this) {
            try {
                // Waits at most 40000 ms; notify from the console callback or from the failure
                // path ends it sooner.
                wait(40 * 1000L);
            } catch (Exception ignored) {
                // An interrupt returns okMessage at once and skips the log; the finally block
                // still schedules a reset.
                if (result == null)
                    result = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
                return result = source.okMessage;
            } finally {
                // Runs on every exit from the wait, whether normal or interrupted. It goes to the
                // main thread because the WebView is used there, and it resets only when loaded is
                // still true.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (session != null) {
                            if (session.loaded)
                                WebSession.reset(session);
                        }
                    }
                });
            }
        }

        t = System.currentTimeMillis() - t;

        // Logged only for tracks with no display name and a result other than okMessage. For
        // example, waiting the full 40 s gives t of about 40000, so result becomes uriFailMessage
        // before it is logged.
        if (request.getDisplayName() == null) {
            if (result != source.okMessage) {
                if (t >= 40 * 1000L) {
                    result = source.uriFailMessage;
                }
                log.append(request.data).append(source.retryMessage)
                        .append(result).append(source.retryMessage)
                        .append(trace).append(source.retryMessage)
                        .append(consoleLog);
            }
        }

        return result;
    }

    public class Tokens {
        /**
         * Address of the page that resolve loads first.
         */
        public final String baseUrl = StringDecryptor.getInstance().decrypt("CxQEbB1BHxRWP8QVblVXIpESAh1XDNQVIY0EA1UBExlGOolV");
    }
}
