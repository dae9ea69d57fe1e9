// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: an upload session for one item path.
package com.onedrive.sdk.extensions;

import java.io.InputStream;

public class UploadSession {
    public final String id;

    public UploadSession(String id) {
        this.id = id;
    }

    public <T> ChunkedUploadProvider<T> createUploadProvider(IOneDriveClient client, InputStream stream, int streamSize, Class<T> resultClass) {
        return new ChunkedUploadProvider<>(id, stream, streamSize);
    }
}
