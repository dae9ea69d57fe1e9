package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.settings.AppSettings;
import app.settings.ThemeSettings;

import java.util.HashMap;
import java.util.Map;

public class BackupPrefs
{

  /**
   * Built at class load, which reads RingtoneApplication.instance. That instance must already be
   * set.
   */
  public static final BackupPrefs INSTANCE = new BackupPrefs();

  public BackupPrefs()
  {
    // Private preferences file. All setters write with apply(), which persists asynchronously.
    prefs = RingtoneApplication.instance.getSharedPreferences("bckpprefs", Context.MODE_PRIVATE);
  }

  public SharedPreferences prefs;

  public int getBackupMode()
  {
    // -1 means no mode has been stored.
    return prefs.getInt("_bcp_mode_", -1);
  }

  public String getBackupVersion()
  {
    return prefs.getString("_bckp_vr_", "");    
  }

  public int getCloudId()
  {
    return prefs.getInt("_cldid_", 0);    
  }

  public long getDeferredTime()
  {
    return prefs.getLong("_dfrrd_tm_", -1);
  }

  public long getLastSuccessfulBackupTime()
  {
    return prefs.getLong("_lst_scs_bckp_", -1);
  }

  public int getPrefsSaveMode()
  {
    return prefs.getInt("_prfs_sv_md_", -1);
  }

  public String getToken()
  {
    return prefs.getString("_tkn_", "");
  }
  
  /**
   * -1 is the "unset" marker returned by getPrefsSaveMode.
   */
  public boolean hasPrefsSaveMode()
  {
    return getPrefsSaveMode() != -1;
  }
  
  public void setBackupMode(int mode)
  {
    prefs.edit().putInt("_bcp_mode_", mode).apply();
  }

  /**
   * Entries are separated by "^_^" and key from value by "::". For example, "a::1^_^b::2" gives
   * {a=1, b=2}. Entries without "::" are logged and skipped, and a repeated key keeps its last
   * value. An empty string yields an empty map.
   */
  public final Map<String,String> parseBackupMap(String version)
  {
    String[] strings = version.split("\\^_\\^");
    Map<String,String> mapVersion = new HashMap<String,String>();
    int len = strings.length;
    for(int i = 0; i < len; i++)
    {
      try
      {
        String t1 = strings[i];
        String[] split = t1.split("::");
        mapVersion.put(split[0], split[1]);
      }
      catch(Exception er)
      {
        er.printStackTrace();
      }

    }
    return mapVersion;
  }

  public void setBackupVersion(String version)
  {
    prefs.edit().putString("_bckp_vr_", version).apply();    
  }

  public void setCloudId(int cloudId)
  {
    prefs.edit().putInt("_cldid_", cloudId).apply();    
  }

  public void setPrefsSaveMode(int mode)
  {
    prefs.edit().putInt("_prfs_sv_md_", mode).apply();
  }

  public void setToken(String token)
  {
    prefs.edit().putString("_tkn_", token).apply();    
  }

  /**
   * Puts the settings a restore brought back (BackupTask.importPrefs keeps the theme settings under
   * "_glbl_prf_rest_" and the app settings under "_app_pref_rest_") into the settings they were
   * exported from, then lets the settings objects go so they are read again, and reads the
   * application's theme colours again. The text keeps no types: a value takes the type of the value
   * it replaces; for a key not set here, "true"/"false" is a boolean, other text that is no number a
   * string, and a number is left out.
   */
  public void applyRestoredPrefs()
  {
    restorePrefs(prefs.getString("_glbl_prf_rest_", null), ThemeSettings.getInstance().sessionPrefs);
    restorePrefs(prefs.getString("_app_pref_rest_", null), AppSettings.getInstance("CUSTOM_CLOUD_BACKUP").preferences);
    ThemeSettings.instance = null;
    AppSettings.instance = null;
    RingtoneApplication.instance.themeConfig = ThemeSettings.getInstance().getThemeConfig();
  }

  private void restorePrefs(String saved, SharedPreferences target)
  {
    if(saved == null || saved.isEmpty())
    {
      return;
    }
    Map<String,?> current = target.getAll();
    SharedPreferences.Editor editor = target.edit();
    for(Map.Entry<String,String> entry : parseBackupMap(saved).entrySet())
    {
      String key = entry.getKey(), value = entry.getValue();
      Object old = current.get(key);
      try
      {
        if(old instanceof Integer) editor.putInt(key, Integer.parseInt(value));
        else if(old instanceof Long) editor.putLong(key, Long.parseLong(value));
        else if(old instanceof Float) editor.putFloat(key, Float.parseFloat(value));
        else if(old instanceof Boolean || (old == null && (value.equals("true") || value.equals("false")))) editor.putBoolean(key, Boolean.parseBoolean(value));
        else if(old instanceof String || (old == null && !value.matches("-?[0-9.]+"))) editor.putString(key, value);
      }
      catch(NumberFormatException er)
      {
        er.printStackTrace();
      }
    }
    editor.commit();
  }








}
