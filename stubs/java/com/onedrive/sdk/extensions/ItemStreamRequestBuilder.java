// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the content of one item.
package com.onedrive.sdk.extensions;

public class ItemStreamRequestBuilder {
    public final String id;

    public ItemStreamRequestBuilder(String id) {
        this.id = id;
    }

    public ItemStreamRequest buildRequest() {
        return new ItemStreamRequest(id);
    }
}
