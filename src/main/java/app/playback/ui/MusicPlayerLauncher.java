package app.playback.ui;

import android.net.Uri;
import android.view.View;

import com.mp3.music.player.invenio.NeedPermissionActivity;

import java.lang.reflect.Method;

/**
 * Opens the full-screen player when the controller panel is tapped.
 * The player wrapper class is looked up by name at runtime.
 */
public class MusicPlayerLauncher implements View.OnClickListener {

	public final PlayerControllerView owner;

	public MusicPlayerLauncher(PlayerControllerView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Without a parent activity the tap is ignored. PlayerControllerView clears parentActivity
		// when it handles command 7.
		if (owner.parentActivity != null) {
			try {
				// Looked up reflectively. Any failure, such as a missing class or method or a
				// throwing constructor, is swallowed and the tap does nothing.
				Class cl = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
				Object playerItemWrapper = cl.getConstructor().newInstance();
				Method m = cl.getDeclaredMethod("callMusicPlayerActivity", NeedPermissionActivity.class,
						String.class, Uri.class);
				m.invoke(playerItemWrapper, owner.parentActivity, "ecral", null);
			} catch (Exception ex) {
				return;
			}
		}
	}

}
