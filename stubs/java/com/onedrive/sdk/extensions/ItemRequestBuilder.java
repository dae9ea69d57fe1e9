// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: requests on one item (by path below the drive folder).
package com.onedrive.sdk.extensions;

public class ItemRequestBuilder {
    public final OneDriveClient client;
    public final String id;

    public ItemRequestBuilder(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public ItemRequestBuilder getItemWithPath(String path) {
        return new ItemRequestBuilder(client, id.isEmpty() ? path : id + "/" + path);
    }

    public ISearchRequestBuilder getSearch(String query) {
        return new SearchRequestBuilder(client, id, query);
    }

    public ItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(id);
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(id);
    }

    public CreateSessionRequestBuilder getCreateSession(ChunkedUploadSessionDescriptor descriptor) {
        return new CreateSessionRequestBuilder(client, id);
    }
}
