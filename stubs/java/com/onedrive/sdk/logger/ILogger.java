// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: logging.
package com.onedrive.sdk.logger;

import android.util.Log;

public class ILogger {
    public void logDebug(String message) {
        Log.d("OneDrive", message);
    }
}
