/*
 * Does nothing while offline or while the host is running. Otherwise, for mode 4 it resumes the
 * backup through the service, binding the service first when none is held. For any other mode it
 * resets the host's mode to -1 in memory and in prefs, clears running and sets retryCount to 1.
 */
package app.backup2;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpService;

public class BackupCancelRunnable implements Runnable
{
  public final BackupManager2 host;

  public BackupCancelRunnable(BackupManager2 host)
  {
    this.host = host;
  }
  
  @Override
  public void run()
  {
    if(!RingtoneApplication.instance.isNetworkConnected() || host.running)
    {
      return;
    }

    if(host.backupMode == 4)
    {
      BackUpService service = host.backupService;
      if(service == null)
      {
        host.bindBackupService();
      }
      else
      {
        service.startThread(host.backupMode);
      }
      return;
    }

    host.backupMode = -1;
    host.prefs.setBackupMode(-1);
    host.running = false;
    host.retryCount = 1;
  }

}
