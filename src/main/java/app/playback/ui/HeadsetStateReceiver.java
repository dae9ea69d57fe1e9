/*
 * Pauses the application's controller when a broadcast's int extra "state" is 0 while it is
 * playing; a missing extra also counts as 0 and pauses.
 */
package app.playback.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mp3.music.player.invenio.RingtoneApplication;

public class HeadsetStateReceiver extends BroadcastReceiver{

	public Context context;

	public HeadsetStateReceiver(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra("state", 0);
		if(RingtoneApplication.instance.controller.isPlaying() && state == 0) {
			RingtoneApplication.instance.controller.pauseIfPlaying();
		}
	}

}
