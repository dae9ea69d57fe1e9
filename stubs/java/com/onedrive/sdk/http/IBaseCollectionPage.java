// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: one page of a listing and the request for the next page.
package com.onedrive.sdk.http;

import java.util.List;

public interface IBaseCollectionPage<T, B> {
    List<T> getCurrentPage();

    B getNextPage();
}
