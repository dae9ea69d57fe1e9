/*
 * Main-thread task that tells the user no files were found for backup, then sends a type 10 false
 * event.
 */
package app.backup2;

import android.content.Context;
import android.widget.Toast;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class NoFilesToast implements Runnable {
    public final FileScanTask scan;

    public NoFilesToast(FileScanTask scan) {
        this.scan = scan;
    }

    @Override
    public void run() {
        // Falls back to the application context when no activity is attached.
        Context act = scan.manager.getActivity() != null ? scan.manager.getActivity() : RingtoneApplication.instance;
        Toast.makeText(act, act.getString(R.string.toast_no_files_for_backup), Toast.LENGTH_LONG).show();
        scan.manager.postEvent(scan.manager.new BackupEvent(10, false));
    }
}
