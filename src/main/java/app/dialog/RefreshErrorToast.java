/*
 * A Runnable that shows a long refresh-error toast on the application's current activity, or does
 * nothing when none is set; the syncer argument is not kept.
 */
package app.dialog;

import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class RefreshErrorToast implements Runnable {

    public RefreshErrorToast(LibrarySyncer syncer) {
    }

    @Override
    public void run() {
        NeedPermissionActivity activity = RingtoneApplication.instance.activity;
        if (activity != null) Toast.makeText(activity, R.string.toast_error_refresh, 1).show();
    }
}
