package app.download.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registers itself with the application context on construction and forwards connectivity changes
 * and "ZZF" broadcasts to its listeners.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
    public ArrayList<NetworkListener> listeners;
    public int lastIP = -1;
    public boolean firstEvent = true;
    public boolean wasDisconnected = false;

    public interface NetworkListener {
        void onNetworkChange(boolean split, boolean connected);

        int tryResume(long id, boolean all);
    }

    public NetworkChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("ZZF");
        // From API 33 a runtime receiver must state whether it is exported. Not exported, it still
        // gets system connectivity broadcasts, but "ZZF" only from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            RingtoneApplication.instance.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            RingtoneApplication.instance.registerReceiver(this, filter);
        }
        listeners = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
            // 65535 is char's largest value and matches no case, so unknown actions fall to
            // default.
            char c = 65535;
            int hashCode = action.hashCode();
            // These are the String hash codes of the two actions; equals() is still checked in
            // case of a collision.
            if (hashCode != -1172645946) {
                if (hashCode == 89350 && action.equals("ZZF")) {
                    c = 1;
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                c = 0;
            }
            switch (c) {
                case 0:
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // With no active network, listeners get (false, false), and firstEvent is
                    // reset so the next connection is handled as a first event.
                    if (networkInfo == null) {
                        wasDisconnected = false;
                        Iterator it = listeners.iterator();
                        while (it.hasNext()) {
                            ((NetworkListener) it.next()).onNetworkChange(false, false);
                        }
                        firstEvent = true;
                        return;
                    }
                    networkInfo.getState();
                    boolean connected = networkInfo.isConnected();
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // This is 0 when Wi-Fi has no address, for example on mobile data.
                    int mIPAddress = wifiInfo.getIpAddress();
                    if (firstEvent) {
                        // Never true on the very first event (lastIP -1); after that, true when
                        // the address differs or is 0.
                        boolean addressChanged = lastIP != -1 && (lastIP != mIPAddress || mIPAddress == 0);
                        lastIP = mIPAddress;
                        Iterator it2 = listeners.iterator();
                        while (it2.hasNext()) {
                            ((NetworkListener) it2.next()).onNetworkChange(connected, addressChanged);
                        }
                        firstEvent = false;
                        // Remembers a 0 address so the next event is forwarded with a delay.
                        if (mIPAddress == 0) {
                            wasDisconnected = true;
                            return;
                        }
                        return;
                    } else if (wasDisconnected || mIPAddress != 0) {
                        // onReceive runs on the main thread, so this Handler posts to the main
                        // looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Iterator it = listeners.iterator();
                                while (it.hasNext()) {
                                    ((NetworkListener) it.next()).onNetworkChange(connected, true);
                                }
                            }
                        }, 500);
                        // wasDisconnected is cleared only once a non-zero address is seen.
                        if (mIPAddress != 0) {
                            wasDisconnected = false;
                            return;
                        }
                        return;
                    } else {
                        Iterator it3 = listeners.iterator();
                        while (it3.hasNext()) {
                            ((NetworkListener) it3.next()).onNetworkChange(connected, true);
                        }
                        return;
                    }
                case 1:
                    // Dismissing a progress notification sends this with the task id, put as a
                    // long; a missing extra gives -1.
                    long id = intent.getLongExtra("DPID", -1);

                    Iterator it4 = listeners.iterator();
                    while (it4.hasNext()) {
                        ((NetworkListener) it4.next()).tryResume(id, false);
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
