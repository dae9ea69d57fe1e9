/*
 * Produces a one-line text description of the active network connection. The constructor takes a
 * single snapshot of the active NetworkInfo through the application's ConnectivityManager.
 * describe reads only that snapshot, so a new NetworkState is needed to see later changes. A
 * connected Wi-Fi network is reported as such, and a connected mobile network gets a generation
 * class and a technology name derived from its subtype. Anything else reads as an unknown
 * connection type.
 */
package app.media.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import common.text.PathBuilder;

import com.mp3.music.player.invenio.RingtoneApplication;

public class NetworkState {
    /**
     * Null when the connectivity service is unavailable or no network is active; describe treats
     * null as an unknown connection.
     */
    public NetworkInfo networkInfo;

    public NetworkState() {
        // RingtoneApplication.instance must already be set, otherwise this throws
        // NullPointerException.
        ConnectivityManager conn = (ConnectivityManager) RingtoneApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null)
            networkInfo = conn.getActiveNetworkInfo();
    }

    public String describe() {
        StringBuilder sb = PathBuilder.builderOf("Internet connection: ");

        // isConnected is part of the test, so a Wi-Fi network that is active but not connected
        // falls through to the unknown branch.
        boolean wifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        if (wifi) {
            sb.append("WI-FI;");
        } else {
            // The mobile branch runs only when networkInfo is non-null, so the getSubtype calls
            // below cannot meet a null.
            boolean mobile = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            if (mobile) {
                sb.append("Mobile:");
                sb.append("   ");

                String class2 = "NETWORK_CLASS_UNKNOWN";
                // Groups subtypes by generation: EDGE maps to NETWORK_CLASS_2_G, HSPAP to
                // NETWORK_CLASS_3_G, and IWLAN is counted with LTE as 4G. Subtypes not listed keep
                // NETWORK_CLASS_UNKNOWN.
                switch (networkInfo.getSubtype()) {

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        class2 = "NETWORK_CLASS_2_G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        class2 = "NETWORK_CLASS_3_G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        class2 = "NETWORK_CLASS_4_G";
                        break;

                    default:
                        break;
                }
                sb.append(class2);

                sb.append("   ");
                String type = "UNKNOWN";
                // A second switch names the exact technology. For NETWORK_TYPE_HSPAP the appended
                // text reads "Mobile:   NETWORK_CLASS_3_G   HSPA+;", and an unlisted subtype gives
                // "UNKNOWN".
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        type = "CDMA - 1xRTT";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        type = "CDMA - EvDo rev. 0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        type = "CDMA - EvDo rev. A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        type = "CDMA - EvDo rev. B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        type = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        type = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        type = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        type = "UMTS";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        type = "CDMA - eHRPD";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "iDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "LTE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = "HSPA+";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        type = "GSM";
                        break;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        type = "TD_SCDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        type = "IWLAN";
                        break;
                }
                sb.append(type);

                sb.append(";");
            } else {
                // Covers no network, a network that is not connected, and connected types other
                // than Wi-Fi or mobile; unlike the other outcomes, this text has no trailing
                // semicolon.
                sb.append("Unknown connection type");
            }
        }
        return sb.toString();
    }

}
