// Stand-in for the Box Android Content SDK (com.box.androidsdk.content), which is not served.
// Process-wide Box settings the app fills before creating a session.
package com.box.androidsdk.content;

import android.content.Context;

public class BoxConfig {
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String REDIRECT_URL;
    public static String DEVICE_ID;
    public static String DEVICE_NAME;
    public static Context APPLICATION_CONTEXT;
}
