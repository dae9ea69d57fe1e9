// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: a user's identity.
package com.onedrive.sdk.extensions;

public class Identity {
    public String displayName;
}
