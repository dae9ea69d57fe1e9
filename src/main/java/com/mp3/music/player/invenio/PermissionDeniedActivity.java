/*
 * Screen shown after storage permission has been refused, with a button that opens this app's
 * details in system settings. On return from there it checks storage access again; if access is
 * granted it reports RESULT_PERMISSION_GRANTED and closes, and otherwise it stays open. Back
 * reports RESULT_PERMISSION_BACK to the caller instead.
 */
package com.mp3.music.player.invenio;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mp3.music.player.invenio.reborn.R;

public class PermissionDeniedActivity extends AppCompatActivity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle icicle) {
		// The theme and the window feature are set before super.onCreate and setContentView,
		// because Android needs them before the content is created.
		setTheme(RingtoneApplication.instance.getThemeNoActionBar());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.layout_permission_denied);
		((Button) findViewById(R.id.openAppSettings)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		final Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				.setData(Uri.fromParts("package", getPackageName(), null));
		startActivityForResult(intent, 1);
	}
	
	@Override
	@TargetApi(23)
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if ((requestCode == 1) &&
				(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
			setResult(LaunchActivity.RESULT_PERMISSION_GRANTED);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(LaunchActivity.RESULT_PERMISSION_BACK);
		getOnBackPressedDispatcher().onBackPressed();
	}
}
