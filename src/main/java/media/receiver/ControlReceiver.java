/*
 * Receives the app's control broadcasts and forwards them to the application's playback
 * controller. Each action string is first mapped to a command number, and then the command runs.
 * Play and stop always run. The two skip commands run only when a current song exists and it is
 * not a smart playlist.
 */
package media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.media.info.EntityManager;

import com.mp3.music.player.invenio.RingtoneApplication;

public final class ControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int command = -1;
        String action = intent.getAction();
        // Unknown actions map to -1 and fall through to the default case without effect.
        switch (action) {
            case "_-cl":
                command = 2;
                break;
            case "_-cn":
                command = 3;
                break;
            case "_-pr":
                command = 0;
                break;
            case "_-ps":
                command = 1;
                break;
            default:
                command = -1;
                break;
        }
        switch (command) {
            case 0:
                // Skipping is ignored while no song is current or the current song is a smart
                // playlist.
                if (RingtoneApplication.instance.controller.getCurrentSong() != null && !EntityManager.getInstance().isSmartPlaylist(RingtoneApplication.instance.controller.getCurrentSong())) {
                    RingtoneApplication.instance.controller.skipToPrevious();
                    return;
                }
                return;
            case 1:
                RingtoneApplication.instance.controller.playCurrent();
                return;
            case 2:
                if (RingtoneApplication.instance.controller.getCurrentSong() != null && !EntityManager.getInstance().isSmartPlaylist(RingtoneApplication.instance.controller.getCurrentSong())) {
                    RingtoneApplication.instance.controller.skipToNext();
                    return;
                }
                return;
            case 3:
                RingtoneApplication.instance.controller.stopPlayback();
                return;
            default:
                return;
        }
    }
}
