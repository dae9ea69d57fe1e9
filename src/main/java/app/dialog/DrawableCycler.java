/*
 * Cycles through an array of drawables as the background of a view, one every 200 ms, on a
 * low-priority worker thread. The worker posts each change to a Handler made by the constructing
 * thread. The worker and the callers share the paused flag and use the thread object as the
 * monitor: pause sets the flag and wakes the worker so it blocks before its next frame, and resume
 * either starts the thread or wakes it. Nothing cycles until resume is called once.
 */
package app.dialog;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

public class DrawableCycler {

    public Handler handler;
    public View imageView;
    public View overlayView;
    public Drawable[] drawables;

    public class CycleThread extends Thread {

        public boolean started = false;

        public CycleThread() {
            super();
            this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    System.gc();
                }
            });
            this.setPriority(MIN_PRIORITY);
        }

        @Override
        public void run() {
            started = true;
            while (!this.isInterrupted()) {
                for (final Drawable drawable : drawables) {
                    synchronized (this) {
                        // The check sits before each frame, so a pause takes effect within one
                        // frame, and the loop rechecks the flag after every wake-up.
                        while (paused) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (imageView != null) {
                        // The background is set through the handler, on the handler's thread
                        // rather than the worker; the second null check covers imageView being
                        // cleared before the posted task runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView != null) {
                                    imageView.setBackground(drawable);
                                }
                            }
                        });
                        synchronized (this) {
                            try {
                                this.wait(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean paused = false;

    public CycleThread thread;

    public DrawableCycler(Drawable[] drawables) {
        this.paused = false;
        this.drawables = drawables;
        // The Handler binds to the looper of the thread that builds this object, so backgrounds
        // are set on that thread.
        handler = new Handler();
        thread = new CycleThread();
    }

    public void pause(boolean isInfiniteCycle) {
        paused = true;
        // The notify cuts the current timed wait short so the paused check is reached sooner.
        synchronized (thread) {
            thread.notify();
        }
    }

    public void resume() {
        paused = false;
        // A Thread can be started only once, so every later resume just notifies the waiting
        // worker.
        if (!thread.started) {
            thread.start();
        } else {
            synchronized (thread) {
                thread.notify();
            }
        }
    }
}
