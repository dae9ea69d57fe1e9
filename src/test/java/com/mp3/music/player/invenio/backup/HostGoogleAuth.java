package com.mp3.music.player.invenio.backup;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's Google Play services for the Drive backup: gives an OAuth token for the signed-in
 * Google account (GoogleAccountCredential asks GoogleAuthUtil, which needs Play services, missing on
 * Robolectric's device). The Drive stand-in server takes any Bearer token.
 */
@Implements(GoogleAuthUtil.class)
public class HostGoogleAuth {
    @Implementation
    public static String getToken(Context context, String accountName, String scope) {
        return "local-token-" + accountName;
    }
}
