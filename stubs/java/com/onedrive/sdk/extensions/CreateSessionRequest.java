// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: opens an upload session for an item path.
package com.onedrive.sdk.extensions;

public class CreateSessionRequest {
    public final String id;

    public CreateSessionRequest(String id) {
        this.id = id;
    }

    public UploadSession post() {
        return new UploadSession(id);
    }
}
