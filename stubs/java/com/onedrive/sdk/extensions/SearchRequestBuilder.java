// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: a search below an item.
package com.onedrive.sdk.extensions;

public class SearchRequestBuilder implements ISearchRequestBuilder {
    public final OneDriveClient client;
    public final String id;
    public final String query;

    public SearchRequestBuilder(OneDriveClient client, String id, String query) {
        this.client = client;
        this.id = id;
        this.query = query;
    }

    @Override
    public SearchRequest buildRequest() {
        return new SearchRequest(id, query);
    }
}
