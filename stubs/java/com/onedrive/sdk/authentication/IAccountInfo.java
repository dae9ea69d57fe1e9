// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the signed-in account.
package com.onedrive.sdk.authentication;

public interface IAccountInfo {
    String getAccessToken();
}
