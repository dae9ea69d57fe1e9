/*
 * Signs out of the backup task for the stored cloud id, which is used as an index into
 * host.backupTasks.
 */
package app.backup2;

public class BackupFinishRunnable implements Runnable
{
  public final BackupManager2 host;

  public BackupFinishRunnable(BackupManager2 host)
  {
    this.host = host;
  }

  @Override 
  public void run()
  {
    host.backupTasks[host.prefs.getCloudId()].signOut();
  }







}
