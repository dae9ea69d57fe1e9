// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: a search below an item.
package com.onedrive.sdk.extensions;

public interface ISearchRequestBuilder {
    SearchRequest buildRequest();
}
