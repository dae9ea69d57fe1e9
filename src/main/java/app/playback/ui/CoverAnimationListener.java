/*
 * Swaps the activity's cover image for a given bitmap once an animation ends, then starts the
 * activity's cover-in animation so the new image animates in.
 */
package app.playback.ui;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;

public class CoverAnimationListener implements Animation.AnimationListener {

	public final MusicPlayerActivity activity;
	public final Bitmap bitmap;

	public CoverAnimationListener(MusicPlayerActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Start and repeat are ignored; the bitmap is set only here, so the old image stays shown
	 * while the outgoing animation runs.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.coverView.setImageBitmap(bitmap);
		activity.coverView.startAnimation(activity.coverInAnimation);
	}

}
