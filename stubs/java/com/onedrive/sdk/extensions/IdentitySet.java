// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the identities of an owner.
package com.onedrive.sdk.extensions;

public class IdentitySet {
    public Identity user;
}
