// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the client.
package com.onedrive.sdk.extensions;

public interface IOneDriveClient {
    DriveRequestBuilder getDrive();
}
