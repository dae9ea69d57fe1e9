package app.locale.strings;

import android.os.Handler;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.dialog.EntityList;
import app.media.info.RemoteTrack;
import app.media.source.MusicSource;

/**
 * Runs the online search off the main thread. Code 10 is a new search (its results replace the
 * library's web results), 11 the next page (its results are appended). The handler gets
 * messages with what = code and arg1 = 1 (started), 2 (finished, arg2 = number of results) or
 * 13 (failed, obj = the error text).
 */
public class BackgroundTasks {

    public static BackgroundTasks instance;

    public Handler handler;
    public MusicSource source;
    public volatile Thread worker;

    public static BackgroundTasks getInstance() {
        if (instance == null) instance = new BackgroundTasks();
        return instance;
    }

    /** Stops a running search first. */
    public synchronized void start(final MusicSource source, final int code) {
        stop();
        this.source = source;
        final Thread thread = new Thread() {
            @Override
            public void run() {
                post(this, code, 1, 0, null);
                try {
                    EntityList<RemoteTrack> found = source.search();
                    synchronized (BackgroundTasks.this) {
                        if (worker != this) return;
                        RingtoneApplication.instance.library.updateFileLocations(found, code == 11);
                    }
                    post(this, code, 2, found == null ? 0 : found.size(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    post(this, code, 13, 0, e.getMessage());
                }
            }
        };
        worker = thread;
        thread.start();
    }

    /** Cancels the running search; it reports nothing more. */
    public synchronized void stop() {
        Thread thread = worker;
        worker = null;
        if (thread != null && source != null) {
            source.cancel();
        }
    }

    private void post(Thread from, int code, int state, int count, Object obj) {
        Handler target = handler;
        if (target != null && worker == from) {
            target.obtainMessage(code, state, count, obj).sendToTarget();
        }
    }
}
