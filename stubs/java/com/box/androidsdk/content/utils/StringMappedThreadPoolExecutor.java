// Stand-in for the Box Android Content SDK executor (not served) that remembers each queued task
// under its toString(), so a caller can find a task it queued earlier.
package com.box.androidsdk.content.utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StringMappedThreadPoolExecutor extends ThreadPoolExecutor {
    public final ConcurrentHashMap<String, WeakReference<Runnable>> runnableMap = new ConcurrentHashMap<>();

    public StringMappedThreadPoolExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue) {
        super(core, max, keepAlive, unit, queue);
    }

    @Override
    public void execute(Runnable command) {
        runnableMap.put(command.toString(), new WeakReference<>(command));
        super.execute(command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // A FutureTask's toString() changes with its state: the task is found by itself, not by
        // the name it was queued under.
        runnableMap.values().removeIf(ref -> ref.get() == r);
    }
}
