/*
 * Restarts the app from LaunchActivity when the dialog button is clicked.
 */
package app.backup2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.mp3.music.player.invenio.LaunchActivity;

public class ActivityLaunchListener implements DialogInterface.OnClickListener
{
  public final Activity activity;

  public ActivityLaunchListener(BackupManager2 host, Activity ac)
  {
    this.activity = ac;
  }


  @Override 
  public void onClick(DialogInterface dialog, int which)
  {
    Intent iLaunch = new Intent(activity, LaunchActivity.class);
    // CLEAR_TASK only takes effect together with NEW_TASK. Together they finish the task's
    // existing activities before LaunchActivity starts, so there is nothing to go back to.
    iLaunch.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(iLaunch);

  }











}
