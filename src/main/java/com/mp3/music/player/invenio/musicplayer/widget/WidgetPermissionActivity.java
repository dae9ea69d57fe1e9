package com.mp3.music.player.invenio.musicplayer.widget;

import android.os.Bundle;

import com.mp3.music.player.invenio.NeedPermissionActivity;

/**
 * Opened by a widget button while the storage permission is missing. It asks for the permission
 * and closes with the answer; the next widget tap then plays. It may run before the library is
 * loaded.
 */
public class WidgetPermissionActivity extends NeedPermissionActivity {

    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 22;

    @Override
    public boolean isLaunchSkipped() {
        return true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        setTheme(application.getThemeNoActionBar());
        super.onCreate(icicle);
        if (checkStoragePermission(true)) {
            finish();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION) {
            finish();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION) {
            finish();
        }
    }
}
