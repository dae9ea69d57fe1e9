// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the callback of an upload, with progress.
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<Result> extends ICallback<Result> {
    void progress(long current, long max);
}
