// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the request that opens an upload session for an item path.
package com.onedrive.sdk.extensions;

public class CreateSessionRequestBuilder {
    public final OneDriveClient client;
    public final String id;

    public CreateSessionRequestBuilder(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public CreateSessionRequest buildRequest() {
        return new CreateSessionRequest(id);
    }
}
