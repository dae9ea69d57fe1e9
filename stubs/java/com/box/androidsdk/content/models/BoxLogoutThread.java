// Stand-in for the Box Android Content SDK sign-out thread (not served): runs the session's
// sign-out request off the caller's thread.
package com.box.androidsdk.content.models;

import com.box.androidsdk.content.BoxFutureTask;

public class BoxLogoutThread extends Thread {
    public final BoxSession session;
    public final BoxFutureTask<?> task;

    public BoxLogoutThread(BoxSession session, BoxFutureTask<?> task) {
        this.session = session;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
