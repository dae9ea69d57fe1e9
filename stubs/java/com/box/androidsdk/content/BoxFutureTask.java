// Stand-in for the Box Android Content SDK future (not served): runs one request once.
package com.box.androidsdk.content;

import com.box.androidsdk.content.requests.BoxRequest;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class BoxFutureTask<T> extends FutureTask<T> {
    public final BoxRequest<T> request;

    public BoxFutureTask(final BoxRequest<T> request) {
        super(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return request.send();
            }
        });
        this.request = request;
    }
}
