// Stand-in for the Box Android Content SDK request base (not served): one operation on the
// session's local folder, run by send().
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.listeners.ProgressListener;

public abstract class BoxRequest<T> {
    public ProgressListener progressListener;

    public BoxRequest<T> setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public abstract T send() throws BoxException;

    public BoxFutureTask<T> toTask() {
        return new BoxFutureTask<>(this);
    }
}
