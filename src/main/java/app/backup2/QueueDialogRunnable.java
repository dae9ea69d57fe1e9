/*
 * Posts event 16 with the file names from the backup task chosen by the stored cloud id.
 */
package app.backup2;

import java.util.ArrayList;

public class QueueDialogRunnable implements Runnable
{
  public final BackupManager2 host;

  public QueueDialogRunnable(BackupManager2 host)
  {
    this.host = host;
  }

  @Override 
  public void run()
  {
    // Stays null when that slot holds no task or the task is disabled, so event 16 can carry null.
    ArrayList<String> queue = null;

    if(host.backupTasks[host.prefs.getCloudId()] != null)
    {
      BackupTask bt = host.backupTasks[host.prefs.getCloudId()];
      if(bt.isEnabled())
      {
        queue = host.backupTasks[host.prefs.getCloudId()].getFileNames();
      }
    }

    host.postEvent(host.new BackupEvent(16, queue));
  }






}
