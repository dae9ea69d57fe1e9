package app.playback.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import app.locale.strings.LocalizedStrings;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;

/**
 * Swallows touches on the view while the controller is paused.
 */
public class PlayerTouchListener implements View.OnTouchListener {

	public final MusicPlayerActivity activity;
	public Toast toast;


	public PlayerTouchListener(MusicPlayerActivity activity) {
		this.activity = activity;
		// One toast is built up front and reused. Where its view is available it is shown only when
		// not already visible, so repeated touches don't restart it.
		this.toast = Toast.makeText(this.activity, LocalizedStrings.getInstance().touchBlockedMessage, Toast.LENGTH_LONG);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no controller, touches pass through.
		if(MusicPlayerActivity.applicationOf(activity).controller != null && activity.application.controller.isLoading()) {
			// while paused the touch is consumed and a hint is shown instead
			View toastView = toast.getView();
			if(toastView == null || !toastView.isShown()){
				toast.show();
			}
			return true;
		}

		return false;
	}

}
