package net.galriren;

import android.util.Base64;
import android.util.Log;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.locale.strings.ConfigPrefs;
import app.locale.strings.LocalizedStrings;
import app.locale.strings.PrefsBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class RemoteReporter {
    /**
     * Request id of an acknowledged start report mapped to its status; shared by all sender
     * threads.
     */
    public static HashMap<Long, Integer> pendingRequests = new HashMap<>();
    public LocalizedStrings config = LocalizedStrings.getInstance();
    public final String tag = RemoteReporter.class.getSimpleName();
    public int retryCount = 9;

    public RemoteReporter() {
    }

    /**
     * Does nothing unless prefs.enabled; otherwise the message goes out on a new ReportSender
     * thread.
     */
    public void report(int messageType, String message) {
        PrefsBase prefs = ConfigPrefs.getInstance();
        if (prefs.enabled) {
            if (messageType == 6) {
                LogBuffer.getInstance();
                // this type carries no tail text, so the placeholder reads "null"
                message += "  (" + null + ")  ";
            } else if (messageType == 42 || messageType == 43) {
                // Types 42/43 carry the current LogBuffer text, which may be "null" if nothing was
                // logged.
                message += "  (" + LogBuffer.getInstance().buffer + ")  ";
            }
            // reportFailure runs on the caller's thread before the report thread starts, so it can
            // block for up to 30 attempts.
            if ((messageType == 47 || messageType == 50 || messageType == 51) && prefs.detail.contains(LocalizedStrings.getInstance().text52)) {
                reportFailure();
            }
            ReportSender client = new ReportSender(this, message, messageType, -1, -1);
            Thread transmitter;
            // If starting the thread throws, one retry follows a GC; a second failure propagates
            // to the caller.
            try {
                transmitter = new Thread(client);
                transmitter.start();
            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
                transmitter = new Thread(client);
                transmitter.start();
            }
        }
    }

    /**
     * Sends one failure-count request and returns on the first response.
     */
    public void reportFailure() {
        PrefsBase prefs = ConfigPrefs.getInstance();
        if (prefs.enabled) {
            int tries = 0;
            for (; ; ) {
                tries++;
                try {
                    // A non-null path makes openConnection set up a request with no body.
                    HttpURLConnection req = openConnection("?action=increment_failure&app_v=91&pac=" + RingtoneApplication.instance.getPackageName());
                    req.connect();
                    Log.v(tag, "::::::::::::::::::::::: status : " + req.getResponseCode());
                    return;
                } catch (Exception e) {
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (Exception e2) {

                        }
                    }
                    // Gives up silently after 30 attempts, 500 ms apart.
                    if (tries >= 30) {
                        break;
                    }
                }
            }
        }
    }

    public void reportDndFailure(String message) {
        PrefsBase prefs = ConfigPrefs.getInstance();
        // Both DND reports need the flag text53 in prefs.detail as well as prefs.enabled.
        if (prefs.enabled && prefs.detail.contains(LocalizedStrings.getInstance().text53)) {
            try {
                // Flag 0 is Base64.DEFAULT.
                String encoded = Base64.encodeToString(message.getBytes(), 0);
                HttpURLConnection req = openConnection("?action=dnd_conversion_failure&pac==" + RingtoneApplication.instance.getPackageName() + "&message=" + encoded);
                req.connect();
                Log.v(tag, ">>>> " + req.getResponseCode());
            } catch (Exception e) {

            }
        }
    }

    public void reportDndSuccess() {
        PrefsBase prefs = ConfigPrefs.getInstance();
        if (prefs.enabled && prefs.detail.contains(LocalizedStrings.getInstance().text53)) {
            try {
                HttpURLConnection req = openConnection("?action=dnd_conversion_success&pac==" + RingtoneApplication.instance.getPackageName());
                req.connect();
                Log.v(tag, ">>>> " + req.getResponseCode());
            } catch (Exception e) {

            }
        }
    }

    /**
     * The URL is joinedKey plus path. A null path selects method text05 with output enabled; any
     * other path uses text06. Connect and read timeouts are 50 s each.
     */
    public final HttpURLConnection openConnection(String path) throws Exception {
        String urladdress = LocalizedStrings.getInstance().joinedKey;
        StringBuilder append = new StringBuilder().append(urladdress);
        URL url = new URL(append.append(path == null ? "" : path).toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(50000);
        conn.setConnectTimeout(50000);
        // a null path means a body will be posted
        conn.setRequestMethod(path == null ? config.text05 : config.text06);
        conn.setRequestProperty(config.text17, config.text16);
        conn.setDoInput(true);
        conn.setDoOutput(path == null);
        return conn;
    }
}
