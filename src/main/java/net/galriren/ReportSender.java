package net.galriren;

import android.os.Build;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends one report as a form body on its own thread; RemoteReporter.report passes -1 for the id
 * and time.
 */
public class ReportSender implements Runnable {
    public final RemoteReporter reporter;
    public final String message;
    public final int requestType;
    public final long requestId;
    public final long elapsedMillis;

    public ReportSender(RemoteReporter reporter, String message, int messageType, long requestId, long elapsedMillis) {
        this.reporter = reporter;
        this.message = message;
        this.requestType = messageType;
        this.requestId = requestId;
        this.elapsedMillis = elapsedMillis;
    }

    @Override
    public void run() {
        HttpURLConnection req = null;
        try {
            int tries = 0;
            // Exits on the first opened connection or after the 20th failed attempt, waiting 500
            // ms between attempts.
            for (; ; ) {
                tries++;
                try {
                    req = reporter.openConnection(null);
                } catch (Exception e) {
                    synchronized (this) {
                        try {
                            wait(500);
                        } catch (Exception e1) {
                        }
                    }
                    if (tries < 20) {
                        continue;
                    }
                }
                break;
            }
            // '&' in the message becomes "_amp_" so it cannot start a new form field.
            String text = "message=_" + message.replaceAll("&", "_amp_") + "_&rqst=" + requestType + "&v=" + Build.VERSION.SDK_INT + "&app_v=91&model=" + Build.MANUFACTURER + "_" + Build.MODEL + "&pac=" + RingtoneApplication.instance.getPackageName();
            // 52/54 are start reports and 53/55 end reports; a start and its end share requestId.
            if (requestType == 52 || requestType == 54) {
                text += "&action=alg_start&id=" + requestId;
            } else if (requestType == 53 || requestType == 55) {
                text += "&action=alg_end&time=" + elapsedMillis + "&id=" + requestId;
            }
            byte[] content = text.getBytes();
            req.setRequestProperty(reporter.config.text19, String.valueOf(content.length));
            // An end report is sent only after its start report has been acknowledged.
            if (requestType == 53 || requestType == 55) {
                // wait until the matching start report has been acknowledged
                int waits = 30;
                // Polls up to 30 times at 500 ms (about 15 s), then drops the end report without
                // sending.
                while (RemoteReporter.pendingRequests.get(requestId) == null) {
                    if (waits == 0) {
                        return;
                    }
                    Thread.sleep(500);
                    waits--;
                }
            }
            OutputStream out = null;
            try {
                out = req.getOutputStream();
                out.write(content);
                req.connect();
                int status = req.getResponseCode();
                // Only a 200 on a start marks the id as acknowledged; an end clears it whatever
                // the status.
                if (requestType == 52 || requestType == 54) {
                    if (status == 200) {
                        RemoteReporter.pendingRequests.put(requestId, status);
                    }
                } else if (requestType == 53 || requestType == 55) {
                    RemoteReporter.pendingRequests.remove(Long.valueOf(requestId));
                }
                try {
                    // Closed after reading the status, with errors ignored, so a failed read does
                    // not skip disconnect.
                    req.getInputStream().close();
                } catch (Exception e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    out.close();
                }
                // Runs on success and failure alike; an exception here reaches the outer catch.
                req.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
