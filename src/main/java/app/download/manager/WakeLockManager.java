package app.download.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.ArrayList;

/**
 * Lazy singleton holding one partial wake lock and one Wi-Fi lock for downloads.
 */
public final class WakeLockManager {

    public static WakeLockManager instance;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public ArrayList<Long> heldIds;

    @SuppressLint("InlinedApi")
    public WakeLockManager() {
        heldIds = new ArrayList<Long>();
        RingtoneApplication app = RingtoneApplication.instance;
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WLT");

        WifiManager wm = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // High-performance mode keeps Wi-Fi fully active while held.
        this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WFT");
    }

    public static WakeLockManager getInstance() {
        if (instance == null) {
            instance = new WakeLockManager();
        }
        return instance;
    }

    @Override
    public void finalize() throws Throwable {
        instance = null;
        super.finalize();
    }

    /**
     * An id is recorded once, but both locks are acquired on every call. Android locks are
     * reference-counted by default, so each call needs its own release. All errors are swallowed.
     */
    public void acquire(long id) {
        try {
            if (!heldIds.contains(id)) {
                heldIds.add(id);
            }
            wakeLock.acquire();
            wifiLock.acquire();
        } catch (Throwable th) {
        }
    }

}
