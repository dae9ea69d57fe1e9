// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: requests on the drive.
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {
    public final OneDriveClient client;

    public DriveRequestBuilder(OneDriveClient client) {
        this.client = client;
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(client, "");
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(client, id);
    }

    public DriveRequest buildRequest() {
        return new DriveRequest(client);
    }
}
