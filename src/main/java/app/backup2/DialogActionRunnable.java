/*
 * Lets a dialog builder be posted to run later. Each run builds and shows a new dialog from the
 * builder.
 */
package app.backup2;

public class DialogActionRunnable implements Runnable
{
  public final androidx.appcompat.app.AlertDialog.Builder action;

  public DialogActionRunnable(BackupManager2 host, androidx.appcompat.app.AlertDialog.Builder action)
  {
    this.action = action;
  }

  /**
   * Shows the wrapped dialog when posted.
   */
  @Override 
  public void run()
  {
    action.show();
  }




}
