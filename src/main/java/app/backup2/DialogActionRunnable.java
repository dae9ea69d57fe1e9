package app.backup2;

public class DialogActionRunnable implements Runnable
{
  public final c.b.k.k.a_2 action;

  public DialogActionRunnable(BackupManager2 host, c.b.k.k.a_2 action)
  {
    this.action = action;
  }

  /**
   * Runs the wrapped action's b() when posted.
   */
  @Override 
  public void run()
  {
    action.b();
  }




}
