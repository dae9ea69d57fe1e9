/*
 * Posts event 15 when the selected cloud's backup task reports a remote backup. Otherwise it
 * starts a scan with the arguments true and 2.
 */
package app.backup2;

public class DialogStartRunnable implements Runnable
{
  public final BackupManager2 host;

  public DialogStartRunnable(BackupManager2 host)
  {
    this.host = host;
  }

  @Override 
  public void run()
  {
    if(host.backupTasks[host.prefs.getCloudId()].hasRemoteBackup())
    {
      host.postEvent(host.new BackupEvent(15));
      return;
    }

    host.startScan(true, 2);
  }








}
