package com.mp3.music.player.invenio.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The host with the system's back stack: an activity started for a result gets that result when
 * the one above it finishes, then comes back to the front; recreated activities are followed.
 */
public class Screens extends AppHost {

    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ArrayList<Integer> requestCodes = new ArrayList<>();

    public Screens(File musicFolder) {
        super(musicFolder);
    }

    @Override
    public Activity start(Intent intent) throws Exception {
        return start(intent, -1);
    }

    private Activity start(Intent intent, int requestCode) throws Exception {
        for (int i = stack.size() - 1; i >= 0; i--)
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
                requestCodes.remove(i);
            }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        requestCodes.add(requestCode);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return current = controller.get();
    }

    /** Lets the looper run (posted recreates included) and returns the activity now on top. */
    public Activity settle() {
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        return current = stack.get(stack.size() - 1).get();
    }

    /** The next intent the current activity started for a result, within the timeout; null if none. */
    public ShadowActivity.IntentForResult started(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(current).getNextStartedActivityForResult();
            if (started != null) {
                shadowOf(current).getNextStartedActivity();
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Starts this app's activity that the current one started for a result. */
    public Activity open(long timeoutMillis) throws Exception {
        ShadowActivity.IntentForResult started = started(timeoutMillis);
        if (started == null) throw new AssertionError("nothing started by " + current);
        return start(started.intent, started.requestCode);
    }

    /** Presses Back; when the top activity finishes, its caller gets the result and resumes. */
    public Activity back() throws Exception {
        settle().onBackPressed();
        return returned();
    }

    /** When the top activity has finished, its caller gets the result and comes back to the front. */
    public Activity returned() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (!current.isFinishing()) return current;
        ActivityController<? extends Activity> child = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
        if (requestCode >= 0)
            shadowOf(caller.get()).callOnActivityResult(requestCode, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
        child.pause().stop();
        caller.restart().resume();
        child.destroy();
        return settle();
    }

    /**
     * The app started again: its screens are gone, the stored settings are read afresh, the
     * application is created again and the main screen opens as the start opens it.
     */
    public Activity restart() throws Exception {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        newProcess();
        return start(new Intent(application, AudioListActivity.class));
    }
}
