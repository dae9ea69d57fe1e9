// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: where work and callbacks run: work on a background thread, callbacks on the main thread.
package com.onedrive.sdk.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IExecutors {
    public final ExecutorService background = Executors.newCachedThreadPool();

    public void performOnBackground(Runnable work) {
        background.execute(work);
    }

    public void performOnForeground(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
