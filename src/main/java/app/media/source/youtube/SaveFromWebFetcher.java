/*
 * Resolves a track's download link by driving a converter web page in a hidden WebView. resolve
 * posts the page load to the main thread and then waits up to 30 seconds on this object's monitor.
 * When the page finishes, an injected script fills the form with request.data, submits it, polls
 * every second and writes its outcome to the console. The chrome client parses those messages,
 * puts a found link into request.artworkPath or sets result, and calls notify to wake resolve. The
 * WebView and its clients live in one WebSession that is built on first use and reused by later
 * calls.
 */
package app.media.source.youtube;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

import app.media.info.RemoteTrack;
import app.locale.strings.HttpConnection;
import app.media.ui.AppConstants;
import app.media.ui.PageClientBase;

public class SaveFromWebFetcher extends BaseWebFetcher {
    /**
     * Outcome returned by resolve. resolve sets it to null, and the link path leaves it untouched
     * because it puts the link into request.artworkPath instead.
     */
    public String result = null;
    /**
     * Each console message followed by a separator. resolve and reset clear it, and it is copied
     * into log on failure.
     */
    public String consoleLog;
    public WebSession session = null;
    /**
     * Step markers that each resolve rebuilds and the callbacks extend; they are copied into log
     * on failure.
     */
    public String trace;
    public Tokens tokens = new Tokens();

    public SaveFromWebFetcher(YTS.Strings source) {
        // Mode 3 is the prefix describe shows for this fetcher.
        super(source, 3);
    }

    /**
     * Holds the single WebView, its two clients and the track being resolved. loaded is true from
     * a successful loadUrl until a link is reported or reset runs.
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
                    if(message.message().startsWith("zzzzzzz")){
                        trace+="Dp1RdNAAQoxCNsQAbhlWPtESYYlWDNgAMYhFAhkBEhgGclwW";

                        // The marker is 7 characters long, so substring(7) keeps only the href.
                        final String s = message.message().substring(7);
                        if (s == null)
                            owner().result = StringDecryptor.getInstance().decrypt("GpFEYZFAU8hWZxwBbdVDdoESINVCDNgAfB0FAphUJ5lGVpgU") + s;
                        else request.artworkPath =  s;

                        // Clearing loaded makes the timeout path and close skip reset for this
                        // run; stopping the page ends loading once the link is known.
                        loaded = false;
                        webView.stopLoading();

                        // Wakes resolve, which waits on this same outer instance.
                        synchronized (owner()) {
                            try {
                                owner().notify();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // ...and a finished page without a link with this one
                    else if (message.message().contains("wtfffff")) {
                        trace+="Fh1QOMQXGhRXPwwVbhFXbMBSMVwWDNwWfJBTAhhBBl1SfhVV";
                        // The script logs this marker when the result box appears without a link,
                        // so resolve returns successMessage and request.artworkPath is left as it
                        // was.
                        result = source.successMessage;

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

                    // Fill in the form, submit it and poll the page for the download link
                    webView.loadUrl("javascript: (function() {var form = document.getElementsByTagName('form')[0];document.getElementsByTagName('input')[0].value= \"" + escapeJs(request.data) + "\";form.submit(); var myVar = setInterval(myTimer, 1000);\n" +
                            "function myTimer() {\n" +
                            "var link = document.getElementsByClassName(\"def-btn-box\")[0];\n" +
                            "if(link !=null){var kkk = link.getElementsByTagName('a')[0];\n" +
                            "if(kkk != null){var href = kkk.getAttribute(\"href\");" +
                            "if(href != null){ if(href.includes(\"https://converter.savefrom.net/joiner?\")){var linkGroup = document.getElementsByClassName(\"drop-down-box\")[0].getElementsByClassName(\"link-group\")[0];" +
                            "if(linkGroup!=null){var kk = linkGroup.getElementsByTagName('a');for (var i = 0; i < kk.length; i++){var zz = kk[i].getAttribute(\"href\");" +
                                    "if(zz.includes(\"https://converter.savefrom.net/joiner?\")){}else{console.log(\"zzzzzzz\"+zz); clearInterval(myVar);break;}}}}" +
                        "" +
                            " else {console.log(\"zzzzzzz\"+href); clearInterval(myVar)}}}}if(document.getElementsByClassName(\"result-box simple center\")[0] != null){console.log" +
                            "(\"wtfffff\");  clearInterval(myVar);}}}) ();");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView follow navigations itself, so the submitted
                    // form loads in place.
                    return false;
                }

            };
        }

        private SaveFromWebFetcher owner() {
            return SaveFromWebFetcher.this;
        }

        /**
         * Blanks the view and clears consoleLog and loaded. close and the interrupted wait call it
         * only while loaded is true. System.gc is only a request to the runtime.
         */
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
            // A session that has already reported a link has loaded false, so only a page still
            // working toward a result is reset.
            if (session.loaded)
                WebSession.reset(session);
        }
    }

    @Override
    public String resolve(final RemoteTrack request) {
        // close may have set done on an earlier run; while done stays true, onPageFinished injects
        // no script.
        done = false;

        request.sortKey = AppConstants.getInstance().webmExtension;
        result = null;
        consoleLog = null;
        trace = StringDecryptor.getInstance().decrypt("DtgSLElBRgkDchVAbpgXfABSMJQXDNgUZp0RAxUASU1GOgVA");
        final RingtoneApplication rApp = RingtoneApplication.instance;
        Activity a = rApp.activity;
        trace+="SclRXdlUUghDQ5FUb1gCKpESLl1XDNgWLMEFAZBACl1TOsFA";
        trace+="TwFRXZFVR0kVRhgUbhVWINBSKdlCDNAAddBTAp0CCp1ScdFA";
        // Runs on the main thread, where the WebView is created and driven.
        Runnable n = new Runnable() {
            @Override
            public void run() {
                // The session and its WebView are built once and reused, so the settings and
                // clients are applied only on the first call; later calls only swap in the new
                // request.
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

                        session.webView.setWebChromeClient(session.chromeClient);
                        session.webView.setWebViewClient(session.viewClient);
                    }

                    session.webView.loadUrl(extractorURL);
                    session.loaded = true;
                    session.owner().trace+=StringDecryptor.getInstance().decrypt("TwFQeBVUHlRDehFBb9VUfsESdA1WDNAUPEEFAdBBGtASadlA");
                } catch (Exception e) {
                    e.printStackTrace();
                    // If creating or loading the view throws, notify wakes resolve at once instead
                    // of leaving it to the full timeout.
                    synchronized (SaveFromWebFetcher.this) {
                        SaveFromWebFetcher.this.notify();
                    }
                }
            }
        };
        // With an activity, the runnable goes through runOnUiThread; without one, it is posted to
        // the main looper after 100 ms.
        if (a != null) {
            a.runOnUiThread(n);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(n, 100);
        }
        long t = System.currentTimeMillis();
        // Wait until the console callback reports a result or the timeout passes
        synchronized (this) {
            try {
                // Waits at most 30000 ms; a notify from the console callback or from the failure
                // path ends it sooner. A timeout leaves result unchanged.
                wait(30 * 1000L);
            } catch (Exception ignored) {
                // Only an interrupt lands here. The page is reset if it is still loading, and
                // okMessage is returned at once without a log entry.
                if (session != null) {
                    if (session.loaded)
                        WebSession.reset(session);
                }
                if (result == null)
                    result = StringDecryptor.getInstance().decrypt("VkFQbp1ARs0VQdVVb5VUXMBSNFlXDNwUZVRTAdxVTUlSct1B");
                return result = source.okMessage;
            }
        }

        t = System.currentTimeMillis() - t;

        // Failure details are logged only for tracks with no display name and a result other than
        // okMessage. For example, with no callback for 30 s, t is about 30000 and result becomes
        // uriFailMessage. A link found after 5 s leaves result null and t at 5000, so an entry
        // with result null is still written.
        if (request.getDisplayName() == null) {
            if (result != source.okMessage) {
                if (t >= 30 * 1000L) {
                    result = source.uriFailMessage;
                }
                log.append(request.data).append(source.retryMessage)
                        .append(result).append(source.retryMessage)
                        .append(trace).append(source.retryMessage)
                        .append(consoleLog).append(source.retryMessage)
                        .append(" time:").append(t);
            }
        }

        return result;
    }

    @Override
    public boolean isValidLink(RemoteTrack request) {
        boolean good = true;
        // Probes request.artworkPath over the shared connection and follows redirects, then logs
        // the status code and content length.
        connection.open(new HttpConnection.RequestConfig(1, request.artworkPath));
        try {
            connection.setFollowRedirects(true);
            connection.connect();
            log.append(source.retryMessage)
            .append("ch_link: ").append(connection.getResponseCode())
            .append("; cl: ").append(connection.getContentLength());
            connection.getResponseCode();
            connection.getContentLength();
            connection.getHeaderField("Location");
            // A 403 status or a length under 30000 marks the link bad. For example, status 200
            // with length 12000 gives false, and an unknown length of -1 is also under the limit.
            // A thrown exception leaves good true.
            if ((connection.getResponseCode()) == 403 || connection.getContentLength() < 30000) {
                good = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                connection.disconnect();
            } catch (Exception ignored) {
            }
        }

        return good;
    }

    public class Tokens {
        /**
         * Address of the page that resolve loads first.
         */
        public final String baseUrl = StringDecryptor.getInstance().decrypt("FpFEYBlVD5RXctFAb1wDesESLBVXDNQAPMEEAhkVH1FGLswU");
    }
}
