// Stand-in for the Box Android Content SDK string helpers (not served).
package com.box.androidsdk.content.utils;

public class SdkUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.length() == 0;
    }
}
