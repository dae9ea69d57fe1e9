/*
 * Lets the user set the app's folders, storage roots, languages, layout direction, theme and
 * scanner and media-type filters, and saves each choice into shared preference stores as soon as
 * it is made. Clicks and checkbox toggles come in through onClick and onCheckedChanged. Folder and
 * theme picks start child activities whose results come back through onActivityResult under
 * request codes 1–7 and 775. Every change ORs a flag into pendingChanges, which survives
 * recreation through the saved state and is passed to BackupManager2 when back is pressed. The
 * static recreatePending flag carries a "screen was rebuilt" signal from the old instance into the
 * onCreate of the new one.
 */
package com.mp3.music.player.invenio.preferences;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.player.AdActivity;
import com.mp3.music.player.invenio.StringDecryptor;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpActivity;
import app.backup2.BackupManager2;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.view.ColoredSwitch;
import com.mp3.music.player.invenio.reborn.R;
import app.locale.strings.LocalizedStrings;
import app.download.manager.DownloadManager;
import app.download.manager.DownloadNotifier;
import app.download.manager.NotificationHolder;
import app.settings.AppSettings;
import app.settings.SettingsLanguageListener;
import app.settings.ThemeSettings;
import app.media.ui.AppConstants;
import com.mp3.music.player.invenio.storage.DocumentUris;
import app.media.ui.ProcessCancelListener;
import app.media.ui.ProcessDismissListener;
import app.media.ui.RootAccessDialog;
import app.media.ui.StorageHelper;
import com.mp3.music.player.invenio.ui.files.UriPathResolver;
import app.ui.menu.DialogHost;

import java.io.File;

public class SettingPreferenceActivity
        extends AdActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogHost
{

 /**
  * Static so it outlives recreate(): it is set just before recreating and read and cleared in the
  * next instance's onCreate.
  */
 public static boolean recreatePending;
 
 public TextView musicFolderView;
 public TextView alarmFolderView;
 public TextView notifFolderView;
 public TextView ringtoneFolderView;
 public TextView dFolderView;
 public TextView languagesView;
 public String[] localeNames;
 public CheckBox rtlCheckBox;

 /**
  * Parallel to localeNames: the same index gives a language code and its display name, so both
  * arrays must keep the same order and length.
  */
 public final String[] localeCodes = new String[]{"en", "es", "ru", "ar", "it", "pt", "fr", "de", "th", "in"};

 /**
  * Index i is the digit stored for that type in ThemeSettings.shownMediaTypes: 0 music, 1
  * ringtone, 2 alarm, 3 notification.
  */
 public CheckBox[] mediaCheckBoxes = new CheckBox[4];
 /**
  * Index i is the digit stored in the scanner params: 0 Android folder, 1 hidden folders, 2 temp
  * folder.
  */
 public CheckBox[] folderCheckBoxes = new CheckBox[3];

 public TextView internalFolderView;
 public TextView externalFolderView;
 public View internalStorageHolder;
 public View externalStorageHolder;
 public ColoredSwitch internalSwitch;
 public ColoredSwitch externalSwitch;

 /**
  * Bit set of unsaved change kinds; any click or toggle sets bit 1, and a theme change sets 3
  * (both low bits).
  */
 public int pendingChanges = 0;

 /**
  * Static wrapper so the delayed Runnable in onCreate can call showAds on this instance.
  */
 public static void showAds(SettingPreferenceActivity instance)
 {
  instance.showAds();
 }

 /**
  * Static accessor that exposes this activity's AppSettings to outside helpers.
  */
 public static AppSettings getPrefsHolder(SettingPreferenceActivity instance)
 {
  return instance.config;
 }

 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data)
 {
  super.onActivityResult(requestCode, resultCode, data);

  // Cancelled pickers change nothing, so every branch below can assume a result was delivered.
  if(resultCode != RESULT_OK)
   return;

  if(requestCode == 775)
  {
   // A theme change marks both low bits and recreates after a short delay so the new theme is
   // applied; the new instance reports it to its caller through recreatePending.
   pendingChanges |= 3;
   (new Handler()).postDelayed(new Runnable()
   {
    public void run()
    {
     recreatePending = true;
     recreate();
    }
   }, 100L);
   return;
  }

  // 6 = internal storage folder, 7 = external storage folder
  if(requestCode == 6 || requestCode == 7)
  {
   if(data == null)
    return;
   String cd = null;
   // On API 21+ the result is a document-tree Uri from ACTION_OPEN_DOCUMENT_TREE; older versions
   // get a plain path back from FileManagerActivity in the "cd" extra.
   if(Build.VERSION.SDK_INT >= 21)
   {
    if(data.getData() != null)
    {
     StorageHelper helper = StorageHelper.getInstance();
     Uri treeUri = data.getData();
     if(treeUri != null)
     {
      Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
              DocumentsContract.getTreeDocumentId(treeUri));
      if(DocumentUris.isExternalStorageDocument(treeUri))
      {
       // the tree document id has the form "volume:relative/path"
       String separator = File.separator;
       String[] parts = DocumentsContract.getTreeDocumentId(treeUri).split(":");
       // Example: "primary:Music" gives the primary storage path plus "/Music"; "ABCD-1234:Music"
       // gives "/storage/ABCD-1234/Music"; "primary:" splits to one part and gives just the
       // primary path plus the separator.
       String relative = parts.length >= 2 && parts[1] != null ? separator + parts[1] : separator;
       cd = ("primary".equalsIgnoreCase(parts[0]) ? helper.getPrimaryPath()
               : separator + "storage" + separator + parts[0]) + relative;
      }
      else
      {
       cd = UriPathResolver.getPath(documentUri);
      }
     }
     // The persistable read/write grant is kept only when a path was resolved, so access to the
     // tree lasts past restarts.
     if(cd != null)
      getContentResolver().takePersistableUriPermission(data.getData(),
              Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
   }
   else
   {
    final String cd2 = data.getStringExtra("cd");
    cd = cd2 + (cd2.endsWith(AppConstants.getInstance().slash) ? "" : AppConstants.getInstance().slash);

   }

   // Without a path, neither the label nor the stored directory is changed.
   if(cd == null)
    return;

   (requestCode == 6 ? internalFolderView : externalFolderView).setText(cd);

   StorageHelper helper = StorageHelper.getInstance();
   // The path goes both to the in-memory StorageHelper field and to its prefs, so the current
   // session and later launches agree.
   if(requestCode == 6)
   {
    helper.internalPath = cd;
    helper.prefs.setInternalDir(cd);
   }
   else
   {
    helper.externalPath = cd;
    helper.prefs.setExternalDir(cd);
   }
   setResult(RESULT_OK);
   return;
  }

  // Request codes 1–5 come from onClick's pick value; the returned folder gets the AppConstants
  // separator appended if it lacks it, e.g. "/sdcard/Music" becomes "/sdcard/Music/".
  final String cd2 = data.getStringExtra("cd");
  final String cd = cd2 + (cd2.endsWith(AppConstants.getInstance().slash) ? "" : AppConstants.getInstance().slash);

  if(requestCode == 1)
  {
   config.preferences.edit().putString("music_path", cd).apply();
   musicFolderView.setText(cd);
  }
  else if(requestCode == 2)
  {
   config.preferences.edit().putString("notif_path", cd).apply();
   notifFolderView.setText(cd);
  }
  else if(requestCode == 3)
  {
   config.preferences.edit().putString("alarm_path", cd).apply();
   alarmFolderView.setText(cd);
  }
  else if(requestCode == 4)
  {
   config.preferences.edit().putString("ringtone_path", cd).apply();
   ringtoneFolderView.setText(cd);
  }
  else if(requestCode == 5)
  {
   config.preferences.edit().putString("d_path", cd).apply();
   dFolderView.setText(cd);
  }
  // Results from codes 1–5 go to the preference key matching their row.
  setResult(RESULT_OK);

 }

 @Override
 public void onBackPressed()
 {
  // The dispatcher handles the back press first; the backup task is started only when something
  // changed on this screen.
  getOnBackPressedDispatcher().onBackPressed();

  if(pendingChanges > 0)
  {
   BackupManager2.INSTANCE.runBackupTask(pendingChanges);
  }

 }

 @Override
 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
 {
  if(buttonView.getId() == R.id.androidFolderChB
          || buttonView.getId() == R.id.hiddenFolderChB
          || buttonView.getId() == R.id.tempFolderChB)
  {
   // Checked boxes are stored as a string of their indices, e.g. Android and temp checked gives
   // "02", and none checked gives an empty string.
   StringBuilder builder = new StringBuilder();

   for(int i = 0; i < folderCheckBoxes.length; i++)
   {
    if(folderCheckBoxes[i].isChecked())
     builder.append(i);
   }

   ThemeSettings settings = ThemeSettings.getInstance();
   String params = settings.scannerParams = builder.toString();
   settings.sessionPrefs.edit().putString("scnnr_prms", params).apply();
  }
  else if(buttonView.getId() == R.id.enable_rtl)
  {
   AppSettings holder = this.config;
   // 1 means right-to-left and 0 left-to-right; an explicit value now exists, so onCreate applies
   // it to the decor view after the recreate.
   int rtl = holder.layoutDirection = buttonView.isChecked() ? 1 : 0;
   SharedPreferences.Editor editor = holder.preferences.edit();
   editor.putInt("rtl", rtl);
   editor.apply();
   recreatePending = true;
   recreate();
  }
  else if(buttonView.getId() == R.id.internal_switch)
  {
   internalStorageHolder.setEnabled(isChecked);

   StorageHelper helper = StorageHelper.getInstance();

   // a "000" prefix marks a disabled storage path
   if(helper.internalPath != null)
   {

    // Turning the switch on strips the prefix and turning it off adds it, e.g.
    // "/storage/emulated/0" becomes "000/storage/emulated/0"; the guards stop the prefix from
    // being added twice or removed when absent.
    if(isChecked && helper.internalPath.startsWith("000"))
    {
     helper.internalPath = helper.internalPath.replaceFirst("000", "");
    }
    else if(!isChecked && !helper.internalPath.startsWith("000"))
    {
     helper.internalPath = "000" + helper.internalPath;
    }
    helper.prefs.setInternalDir(helper.internalPath);

   }
   setResult(RESULT_OK);
  }
  else if(buttonView.getId() == R.id.external_switch)
  {
   externalStorageHolder.setEnabled(isChecked);

   StorageHelper helper = StorageHelper.getInstance();

   // Same "000" prefix handling as the internal switch, applied to the external path.
   if(helper.externalPath != null)
   {
    if(isChecked && helper.externalPath.startsWith("000"))
    {
     helper.externalPath = helper.externalPath.replaceFirst("000", "");
    }
    else if(!isChecked && !helper.externalPath.startsWith("000"))
    {
     helper.externalPath = "000" + helper.externalPath;
    }
    helper.prefs.setExternalDir(helper.externalPath);
   }

   setResult(RESULT_OK);
  }
  else
  {
   // Any other listened box is one of mediaCheckBoxes; their checked indices form the shown media
   // types, e.g. music and alarm give "02".
   StringBuilder builder = new StringBuilder();

   for(int i = 0; i < mediaCheckBoxes.length; i++)
   {
    if(mediaCheckBoxes[i].isChecked())
     builder.append(i);
   }

   // With nothing checked the stored value falls back to "0", so at least one media type is always
   // recorded.
   if(builder.length() == 0)
    builder.append(0);

   ThemeSettings settings = ThemeSettings.getInstance();
   String order = builder.toString();
   settings.sessionPrefs.edit().putString("SCT", order).apply();
   settings.shownMediaTypes = order;
   setResult(RESULT_OK);
  }

  // Reached by every branch, so any toggle marks the screen as changed for the backup on back
  // press.
  pendingChanges |= 1;

 }

 @Override
 public void onClick(View view)
 {
  int id = view.getId();
  // pick is the request code for FileManagerActivity; it stays 0 for rows that don't pick a
  // folder, so no picker starts for them.
  int pick = 0;
  switch(id)
  {
   case R.id.musicHolder:
    pick = 1;
    break;
   case R.id.notifHolder:
    pick = 2;
    break;
   case R.id.alarmHolder:
    pick = 3;
    break;
   case R.id.ringtoneHolder:
    pick = 4;
    break;

   case R.id.dnHolder:
   {
    // the download folder can't change while downloads are running
    DownloadManager manager = ((DownloadNotifier) NotificationHolder.getInstance().delegate).reporter;
    // A non-empty task queue blocks the change and returns early, so pendingChanges is not marked.
    if(manager != null && manager.taskQueue.size() > 0)
    {
     Toast.makeText(this, LocalizedStrings.getInstance().downloadsBusyMessage, Toast.LENGTH_LONG).show();
     return;
    }
    pick = 5;
    break;
   }

   case R.id.themes:
    startActivityForResult(new Intent(this, ThemeActivity.class), 775);
    break;

   // Removes all five folder keys, then reads each back through getStoragePath so the labels show
   // what it now returns for a missing key.
   case R.id.defaultHolder:
   {
    AppSettings holder = this.config;
    SharedPreferences.Editor editor = holder.preferences.edit();
    editor.remove("music_path");
    editor.remove("notif_path");
    editor.remove("alarm_path");
    editor.remove("ringtone_path");
    editor.remove("d_path");
    editor.apply();

    musicFolderView.setText(holder.getStoragePath("music_path"));
    alarmFolderView.setText(holder.getStoragePath("alarm_path"));
    notifFolderView.setText(holder.getStoragePath("notif_path"));
    ringtoneFolderView.setText(holder.getStoragePath("ringtone_path"));
    dFolderView.setText(holder.getStoragePath("d_path"));
    break;
   }
   case R.id.internal_storage_holder:
    openFolderPicker(6, id);
    break;
   case R.id.external_storage_holder:
    openFolderPicker(7, id);
    break;
   case R.id.languages:
   {
    String lang = config.appLanguage.toLowerCase();

    //default to English
    int defaultLang = 0;

    // Finds the current language's index so the dialog opens with it selected; an unknown code
    // leaves English (index 0).
    for(int i = 0; i < localeCodes.length; i++)
    {
     if(lang.equals(localeCodes[i]))
     {
      defaultLang = i;
      break;
     }
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
            R.layout.item_single_choice, localeNames);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.settings_dialog_title_select_language);
    // The chosen item is handled by SettingsLanguageListener, which receives this activity.
    builder.setSingleChoiceItems(adapter, defaultLang, new SettingsLanguageListener(this));
    builder.show();
    break;
   }
   case R.id.rootAccessHolder:
   {
    RootAccessDialog rad = new RootAccessDialog(this, true);
    rad.dialog.setOnDismissListener(new ProcessDismissListener(rad));
    rad.dialog.setOnCancelListener(new ProcessCancelListener(rad));
    rad.dialog.show();
    break;
   }

  }

  if(pick > 0)
  {
   final Intent intent = new Intent(this, FileManagerActivity.class);
   intent.putExtra("purp", 2);
   intent.putExtra("CH_T", id);
   startActivityForResult(intent, pick);
  }

  pendingChanges |= 1;
 }

 @Override
 public void onCreate(Bundle savedInstanceState)
 {
  // Theme, window feature and layout direction are set before super.onCreate and setContentView,
  // because they have to be in place before the views are inflated.
  setTheme(RingtoneApplication.instance.getThemeNoActionBar());

  requestWindowFeature(Window.FEATURE_NO_TITLE);

  if(config.hasLayoutDirection())
  {
   getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
  }

  super.onCreate(savedInstanceState);

  // Restores change flags gathered before a recreate so the backup on back press still covers
  // them.
  if(savedInstanceState != null)
   pendingChanges = savedInstanceState.getInt("pendingChanges", 0);

  setContentView(R.layout.preference_activity_layout);

  // Display names in the same order as localeCodes.
  localeNames = new String[]{
          getResources().getString(R.string.english_locale),
          getResources().getString(R.string.spanish_locale),
          getResources().getString(R.string.russian_locale),
          getResources().getString(R.string.arabic_locale),
          getResources().getString(R.string.italian_locale),
          getResources().getString(R.string.portuguese_locale),
          getResources().getString(R.string.french_locale),
          getResources().getString(R.string.german_locale),
          getResources().getString(R.string.thai_locale),
          getResources().getString(R.string.indonesia_locale)
  };

  musicFolderView = findViewById(R.id.musicFolder);
  String s = config.getStoragePath("music_path");
  musicFolderView.setText(s);
  findViewById(R.id.musicHolder).setOnClickListener(this);

  notifFolderView = findViewById(R.id.notifFolder);
  s = config.getStoragePath("notif_path");
  notifFolderView.setText(s);
  findViewById(R.id.notifHolder).setOnClickListener(this);


  alarmFolderView = findViewById(R.id.alarmFolder);
  s = config.getStoragePath("alarm_path");
  alarmFolderView.setText(s);
  findViewById(R.id.alarmHolder).setOnClickListener(this);

  ringtoneFolderView = findViewById(R.id.ringtoneFolder);
  s = config.getStoragePath("ringtone_path");
  ringtoneFolderView.setText(s);
  findViewById(R.id.ringtoneHolder).setOnClickListener(this);

  dFolderView = findViewById(R.id.dFolder);
  StringDecryptor.loadLibrary();
  // The download-folder row is shown only if StringDecryptor reports its library loaded after
  // loadLibrary; otherwise the row is hidden and gets no click listener.
  if(StringDecryptor.isLibraryLoad)
  {
   s = config.getStoragePath("d_path");
   dFolderView.setText(s);
   ((TextView)findViewById(R.id.dText)).setText(LocalizedStrings.getInstance().downloadFolderTitle);
   findViewById(R.id.dnHolder).setOnClickListener(this);
  }
  else
  {
   findViewById(R.id.dnHolder).setVisibility(View.GONE);
  }

  findViewById(R.id.defaultHolder).setOnClickListener(this);

  findViewById(R.id.themes).setOnClickListener(this);
  languagesView = findViewById(R.id.languages);
  languagesView.setOnClickListener(this);

  String lang = config.appLanguage.toLowerCase();
  // Starts from English and is replaced when the stored language matches a code.
  languagesView.setText(localeNames[0]);
  for(int i = 0; i < localeCodes.length; i++)
  {
   if(lang.equals(localeCodes[i]))
   {
    languagesView.setText(localeNames[i]);
    break;
   }
  }

  rtlCheckBox = findViewById(R.id.enable_rtl);
  // Without a stored direction, the box shows the device's current direction; it is set before the
  // listener is attached so this doesn't trigger a recreate.
  rtlCheckBox.setChecked(config.hasLayoutDirection() ? config.isRightToLeft() :
          getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

  rtlCheckBox.setOnCheckedChangeListener(this);

  mediaCheckBoxes = new CheckBox[]{
          findViewById(R.id.musicChB),
          findViewById(R.id.ringtoneChB),
          findViewById(R.id.alarmChB),
          findViewById(R.id.notifChB),
  };

  // Each digit in the stored string checks the box at that index, e.g. "02" checks music and
  // alarm; this happens before listeners are attached, so no change is recorded.
  String val = ThemeSettings.getInstance().shownMediaTypes;
  char[] chars = val.toCharArray();
  int code;
  for(char c : chars)
  {
   code = c - '0';
   mediaCheckBoxes[code].setChecked(true);
  }
  // every box is listened to, so a type turned off can be turned on again
  for(CheckBox box : mediaCheckBoxes)
   box.setOnCheckedChangeListener(this);

  // Here listeners are attached before the saved boxes are checked, so each restored box runs
  // onCheckedChanged, which rewrites "scnnr_prms" and sets bit 1 of pendingChanges.
  CheckBox c;
  c = findViewById(R.id.androidFolderChB);
  c.setOnCheckedChangeListener(this);
  folderCheckBoxes[0] = c;
  c = findViewById(R.id.hiddenFolderChB);
  c.setOnCheckedChangeListener(this);
  folderCheckBoxes[1] = c;
  c = findViewById(R.id.tempFolderChB);
  c.setOnCheckedChangeListener(this);
  folderCheckBoxes[2] = c;

  val = ThemeSettings.getInstance().scannerParams;
  chars = val.toCharArray();
  code = 0;
  for(char c2 : chars)
  {
   code = c2 - '0';
   folderCheckBoxes[code].setChecked(true);
  }

  internalStorageHolder = findViewById(R.id.internal_storage_holder);
  internalFolderView = findViewById(R.id.internal_storage_folder);
  // The switch state comes from hasInternalPath and is set before its listener so opening the
  // screen doesn't rewrite the path.
  String path = StorageHelper.getInstance().resolveInternalPath(false);
  internalFolderView.setText(path);
  internalStorageHolder.setOnClickListener(this);
  internalSwitch = findViewById(R.id.internal_switch);
  internalSwitch.setChecked(StorageHelper.getInstance().hasInternalPath());
  internalSwitch.setOnCheckedChangeListener(this);

  externalStorageHolder = findViewById(R.id.external_storage_holder);
  externalSwitch = findViewById(R.id.external_switch);

  // External storage controls appear only when storage exists and an external volume is present;
  // otherwise both rows are hidden.
  if(StorageHelper.getInstance().hasStorage() && StorageHelper.getInstance().hasExternalVolume())
  {
   externalFolderView = findViewById(R.id.external_storage_folder);
   path = StorageHelper.getInstance().resolveExternalPath(false);
   externalFolderView.setText(path);
   externalStorageHolder.setOnClickListener(this);
   externalSwitch.setChecked(StorageHelper.getInstance().hasExternalPath());
   externalSwitch.setOnCheckedChangeListener(this);
  }
  else
  {
   externalSwitch.setVisibility(View.GONE);
   externalStorageHolder.setVisibility(View.GONE);
  }

  // Above API 25, with storage but no external volume, the root access row is shown instead.
  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && StorageHelper.getInstance().hasStorage()
          && !StorageHelper.getInstance().hasExternalVolume())
  {
   View v = findViewById(R.id.rootAccessHolder);
   v.setVisibility(View.VISIBLE);
   v.setOnClickListener(this);
  }

  if(Build.VERSION.SDK_INT >= 21)
  {
   final Window window = getWindow();
   window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
   window.setStatusBarColor(RingtoneApplication.instance.themeConfig.primaryDarkColor);
  }

  // tells the caller that this screen was recreated after a theme or layout direction change
  if(recreatePending)
  {
   // Runs in the instance created by recreate(), so the caller receives this result code and can
   // react to the rebuilt settings.
   setResult(197548);
   recreatePending = false;
  }

  // Ads are shown two seconds after the screen is built, through the static wrapper.
  if(musicFolderView != null)
   musicFolderView.postDelayed(new Runnable()
   {
    @Override
    public void run()
    {
     SettingPreferenceActivity.showAds(SettingPreferenceActivity.this);
    }
   }, 2000);

  findViewById(R.id.backup).setOnClickListener(new View.OnClickListener()
  {
   @Override
   public void onClick(View v)
   {
    startActivity(new Intent(SettingPreferenceActivity.this, BackUpActivity.class));
   }
  });

 }


 @Override
 public void onSaveInstanceState(Bundle outState)
 {
  super.onSaveInstanceState(outState);
  // Keeps change flags across recreate() so they reach the backup in onBackPressed.
  outState.putInt("pendingChanges", pendingChanges);
 }

 @Override
 public void onDestroy()
 {
  // Tells the Android backup service that this package's data may have changed, so a backup pass
  // can be scheduled.
  BackupManager.dataChanged(getPackageName());
  super.onDestroy();
 }

 /**
  * On API 21+ it opens the system folder-tree picker, whose Uri result is parsed in
  * onActivityResult; older versions open FileManagerActivity with the same extras onClick uses,
  * and the path comes back in "cd".
  */
 public final void openFolderPicker(int requestCode, int callerId)
 {
  Intent intent;
  if(Build.VERSION.SDK_INT >= 21)
  {
   intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
  }
  else
  {
   intent = new Intent(this, FileManagerActivity.class);
   intent.putExtra("purp", 2);
   intent.putExtra("CH_T", callerId);
  }
  startActivityForResult(intent, requestCode);
 }

 /**
  * DialogHost hook: this activity is the host used to show dialogs.
  */
 @Override
 public AppCompatActivity getDialog()
 {
  return this;
 }

 /**
  * Ad placement key for this screen.
  */
 @Override
 public String getAdPlacement()
 {
  return "S";
 }

 /**
  * DialogHost callback with nothing to close here.
  */
 @Override
 public void dismiss()
 {

 }

 /**
  * DialogHost callback; this screen needs no refresh.
  */
 @Override
 public void refresh()
 {

 }
}
