// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: a drive and its owner.
package com.onedrive.sdk.extensions;

public class Drive {
    public String id;
    public IdentitySet owner;
}
