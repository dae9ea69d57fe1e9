package com.mp3.music.player.invenio;

import android.content.Intent;
import android.os.Bundle;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import app.dialog.LibrarySyncer;
import app.playback.ui.LoadingProgressDialog;

/**
 * The launcher. With the storage permission it scans the library, hands it to the application
 * (which creates the playback controller and binds the service) and opens the main screen. When
 * the permission is refused it shows PermissionDeniedActivity and acts on its result.
 */
public class LaunchActivity extends NeedPermissionActivity {

	private static final int REQUEST_WRITE_STORAGE_PERMISSION = 22;
	private static final int REQUEST_PERMISSION_DENIED = 11;
	static final int RESULT_PERMISSION_GRANTED = -11;
	static final int RESULT_PERMISSION_BACK = -10;

	/** Receives what app.player.ErrorListener (-1) and PreparedListener (1) report. */
	public interface MediaCallback {
		void onMediaResult(int result);
	}

	public int mediaResult;

	public MediaCallback mediaCallback = new MediaCallback() {
		@Override
		public void onMediaResult(int result) {
			mediaResult = result;
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		setTheme(application.getThemeNoActionBar());
		super.onCreate(icicle);
		if (checkStoragePermission(true))
			loadLibrary();
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION)
			loadLibrary();
	}

	@Override
	public void onPermissionDenied(int requestCode) {
		if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION)
			startActivityForResult(new Intent(this, PermissionDeniedActivity.class), REQUEST_PERMISSION_DENIED);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (requestCode != REQUEST_PERMISSION_DENIED) {
			super.onActivityResult(requestCode, resultCode, intent);
		} else if (resultCode == RESULT_PERMISSION_GRANTED) {
			loadLibrary();
		} else if (resultCode == RESULT_PERMISSION_BACK) {
			finish();
		}
	}

	/** Scans off the main thread, then joins the library to the application and opens the main screen. */
	public void loadLibrary() {
		final LoadingProgressDialog progress = new LoadingProgressDialog(this);
		final LibrarySyncer library = new LibrarySyncer(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				library.scan(progress, -1, false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						application.setLibrary(library);
						startActivity(new Intent(LaunchActivity.this, AudioListActivity.class));
						finish();
					}
				});
			}
		}).start();
	}
}
