// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: one page of search results; the stand-in has one page only.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.IBaseCollectionPage;

import java.util.List;

public class SearchCollectionPage implements IBaseCollectionPage<Item, ISearchRequestBuilder> {
    public final List<Item> items;

    public SearchCollectionPage(List<Item> items) {
        this.items = items;
    }

    @Override
    public List<Item> getCurrentPage() {
        return items;
    }

    @Override
    public ISearchRequestBuilder getNextPage() {
        return null;
    }
}
