/*
 * Stops playback through the application's controller when any broadcast arrives, without reading
 * the intent. The broadcast is ignored when no controller exists.
 */
package app.playback.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.player.BaseApplication;
import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * This broadcast receiver stops the playback when it receives a broadcast.
 */
public class PlaybackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication.PlaybackController controller = RingtoneApplication.instance.controller;
        if (controller != null) {
            controller.stopPlayback();
        }
    }
}
