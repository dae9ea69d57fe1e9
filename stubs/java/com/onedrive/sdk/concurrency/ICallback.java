// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the callback of an asynchronous call.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
