/*
 * Browses storage through a FileBrowserController and shows the entries with its adapter. The user
 * can open, multi-select, copy or unzip entries, or pick a folder and return it as the activity
 * result. onCreate picks the start path from saved state, the intent purpose or StorageHelper's
 * resolved internal path. It then builds the controller and wires the list listeners, every button
 * and the paste bar to it. selectedPaths and multiSelectMode are shared by the click handlers,
 * exitMultiSelect and the Back key. The controller is also handed the path label, paste bar and
 * search container, which it updates.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.explorer.ui.CopyPasteClickListener;
import app.explorer.ui.FileActionDialog;
import app.explorer.ui.FileBrowserController;
import app.explorer.ui.FileListAdapter;
import app.explorer.ui.HolderClearClickListener;
import app.settings.AppSettings;
import app.media.ui.AppConstants;
import app.media.ui.StorageHelper;
import app.locale.strings.LocalizedStrings;
import app.dialog.TrackLoader;
import common.text.PathBuilder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class FileManagerActivity extends NeedPermissionActivity {

    /**
     * Keys read from the launch intent and the saved state bundle; LOCATION_EXTRA_KEY carries both
     * the incoming path and the path saved for recreation.
     */
    public static String PURPOSE_EXTRA_KEY = "purp", LOCATION_EXTRA_KEY = "location";
    /**
     * Purpose value meaning the intent's location is a file: its parent folder is opened with that
     * entry scrolled into view.
     */
    public static int PURPOSE_LOCATION = 1;
    public TextView pathLabel;
    public RelativeLayout searchViewHolder;
    public ListView filesList;
    public FileBrowserController explorer;
    /**
     * True while taps toggle row selection instead of opening; exitMultiSelect is where this class
     * turns it off.
     */
    public boolean multiSelectMode = false;
    /**
     * Holds the paths chosen by taps in multi-select, or the single path of a long click; created
     * in onCreate with room for one.
     */
    public ArrayList<String> selectedPaths;
    public TextView internalStorageLabel;
    public TextView externalStorageLabel;
    public FileListAdapter adapter;
    public CopyPasteHolder copyPasteHolder;
    public TextView selectFolderText;
    public View hiddenButtons;
    @Override
    public String getAdPlacement() {
        return "FM";
    }
    /**
     * Taps act in three ways. Outside multi-select they open folders or hand files to the
     * controller. In multi-select with the paste bar showing, they browse for a destination
     * folder. Otherwise they toggle the tapped row in the selection.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos_, long id) {
            String name = adapter.getItemPath(pos_);
            File file = new File(name);
            if (multiSelectMode) {
                if (copyPasteHolder.getVisibility() == View.VISIBLE) {

                    // Unreadable folders are not entered; a short toast is shown instead.
                    if (file.isDirectory()) {
                        if (file.canRead()) {
                            explorer.navigateTo(TrackLoader.getFileNameWithoutExt(name, null), false);
                        } else Toast.makeText(FileManagerActivity.this, application.getResources().getString(R.string
                                .cant_read_permissions), Toast.LENGTH_SHORT).show();
                    } else {
                        // Flash the paste bar to point out that a folder has to be picked
                        final int colorFrom = RingtoneApplication.instance.themeConfig.primaryLightColor;
                        final int colorTo = RingtoneApplication.instance.themeConfig.accentColor;
                        // The forward animation runs 300 ms from the light primary color to the
                        // accent color.
                        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                        colorAnimation.setDuration(300);
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                // Once an update reports about the full 300 ms, a second 300 ms
                                // animator runs the color back from accent to light primary, so
                                // the bar ends in its normal color.
                                if (animator.getCurrentPlayTime() < 299) {
                                    copyPasteHolder.setBackgroundColor((Integer) animator.getAnimatedValue());
                                } else {
                                    final ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
                                    colorAnimation2.setDuration(300);
                                    colorAnimation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animator) {
                                            copyPasteHolder.setBackgroundColor((Integer) animator.getAnimatedValue());
                                        }
                                    });
                                    colorAnimation2.start();
                                }
                            }
                        });
                        colorAnimation.start();
                        AnimationDrawable drawable = new AnimationDrawable();
                        drawable.addFrame(new ColorDrawable(RingtoneApplication.instance.themeConfig.accentColor), 500);
                        copyPasteHolder.getBackground();
                    }
                } else {
                    // The row's check icon doubles as selection state: visible means its path is
                    // in selectedPaths.
                    View selected = v.findViewById(R.id.multiselected_icon);
                    if (selected.getVisibility() == View.VISIBLE) {
                        selected.setVisibility(View.GONE);
                        selectedPaths.remove(name);
                        // Unselecting the last path leaves multi-select and hides the extra
                        // buttons.
                        if (selectedPaths.size() == 0) exitMultiSelect();
                    } else {
                        selected.setVisibility(View.VISIBLE);
                        selectedPaths.add(name);
                    }
                }

            } else {

                if (file.isDirectory()) {

                    // Open user 0's folder below the emulated storage root
                    if (name.endsWith("emulated")) {
                        name = name + "/0";
                        // The File is rebuilt so the readability check below tests the adjusted
                        // folder, e.g. ".../emulated" becomes ".../emulated/0".
                        file = new File(name);
                    }
                    if (file.canRead()) {
                        explorer.navigateTo(TrackLoader.getFileNameWithoutExt(name, null), false);
                    } else
                        Toast.makeText(FileManagerActivity.this, application.getResources().getString(R.string.cant_read_permissions), Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-folder entry is passed by absolute path to a FileOperationTask run
                    // through the controller.
                    explorer.new FileOperationTask(8, null).execute(new String[]{file.getAbsolutePath()});
                }
            }
        }
    };
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int pos_, long id) {
            // Long clicks are consumed in every case, so no item click follows one; in
            // multi-select they do nothing else.
            if (!multiSelectMode) {
                // The selection is reset to hold just the long-clicked path, which the action
                // dialog is given.
                if (!selectedPaths.isEmpty()) selectedPaths.clear();

                String selectedPath = adapter.getItemPath(pos_);
                selectedPaths.add(selectedPath);

                final FileActionDialog dialog = new FileActionDialog(FileManagerActivity.this, explorer, selectedPath);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Right to left is used when the app setting forces it or the system
                        // configuration is right to left; otherwise left to right. This is set in
                        // onShow, when the dialog window's decor view exists.
                        int layoutDirectionFlag = (getSettings(FileManagerActivity.this).hasLayoutDirection() && config.isRightToLeft()) ||
                                (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? View.LAYOUT_DIRECTION_RTL : View
                                .LAYOUT_DIRECTION_LTR;
                        dialog.getWindow().getDecorView().setLayoutDirection(layoutDirectionFlag);
                    }
                });
                dialog.show();
            }
            return true;
        }
    };

    /**
     * Clears the multi-select flag and the selection, hides the extra action buttons, and has the
     * adapter redraw its rows after the change.
     */
    public void exitMultiSelect() {
        multiSelectMode = false;
        selectedPaths.clear();
        hiddenButtons.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void updateStorageLabels() {
        AppConstants.getInstance();
        // Storage 1 fills the internal label and 2 the external one; only the external result is
        // checked for null, and then its label is hidden.
        StorageHelper.SpaceInfo internalStorage = StorageHelper.getInstance().getStorageSpace(1);
        StorageHelper.SpaceInfo externalStorage = StorageHelper.getInstance().getStorageSpace(2);

        // Dividing by 1024 cubed scales the counts for display, e.g. an available count of
        // 5368709120 becomes 5.0 in the formatted string.
        double pow = 1024 * 1024 * 1024;
        internalStorageLabel.setText(String.format(getResources().getString(R.string.fexp_internal_storage_label), internalStorage.available / pow, internalStorage.total / pow));
        if (externalStorage != null) {
            externalStorageLabel.setText(String.format(getResources().getString(R.string
                    .fexp_external_storage_label), externalStorage.available / pow, externalStorage.total / pow));
        } else externalStorageLabel.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999) {
            data.getData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme and layout direction are applied before super.onCreate and setContentView so the
        // inflated views pick them up.
        setTheme(RingtoneApplication.instance.getThemeResId());
        if (config.hasLayoutDirection()) {
            getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fileexplorer_main);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // When the inherited launching flag is set, setup stops after the content view and the
        // fields below stay unset.
        if (launching) return;
        selectedPaths = new ArrayList<String>(1);
        findViewById(R.id.close_selected);
        Intent intent = getIntent();
        int purpose = intent.getIntExtra(PURPOSE_EXTRA_KEY, -1);
        String path = null;
        // A saved bundle takes priority over the intent, so recreation reopens the folder that was
        // current when state was saved.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(LOCATION_EXTRA_KEY);
        } else if (purpose == PURPOSE_LOCATION) {
            path = intent.getStringExtra(LOCATION_EXTRA_KEY);
            // Cuts off the text after the last separator, e.g. "/sdcard/Music/a.mp3" becomes
            // "/sdcard/Music".
            if (path != null) path = path.substring(0, path.lastIndexOf(AppConstants.getInstance().slash));
        } else if (purpose == 2) {
            // Purpose 2 picks a folder for one setting. The "CH_T" extra holds a view id that
            // selects the button title and the stored start path; an unmatched id leaves both
            // null.
            int id = intent.getIntExtra("CH_T", -1);
            AppSettings settings = this.config;
            String title = null;
            String mname = getResources().getString(R.string.setting_item_title_set_music_directory);
            String mnotif = getResources().getString(R.string.setting_item_title_set_notif_directory);
            String malarm = getResources().getString(R.string.setting_item_title_set_alarm_directory);
            String mringtone = getResources().getString(R.string.setting_item_title_set_ringtone_directory);
            String mDownload = LocalizedStrings.getInstance().downloadDirectoryTitle;
            switch (id) {

                case R.id.musicHolder: {
                    title = mname;
                    path = settings.getStoragePath("music_path");

                }
                break;
                case R.id.notifHolder: {
                    title = mnotif;
                    path = settings.getStoragePath("notif_path");
                }
                break;
                case R.id.alarmHolder: {
                    title = malarm;

                    path = settings.getStoragePath("alarm_path");
                }
                break;
                case R.id.ringtoneHolder: {
                    title = mringtone;
                    path = settings.getStoragePath("ringtone_path");
                }
                break;
                case R.id.dnHolder: {
                    title = mDownload;
                    path = settings.getStoragePath("d_path");
                }
                break;
                case R.id.internal_storage_holder:
                    path = StorageHelper.getInstance().getPrimaryPath();
                    title = "Set shared internal storage directory";
                    break;
                case R.id.external_storage_holder:
                    path = StorageHelper.getInstance().getSecondaryPath();
                    title = "Set shared external storage directory";
                    break;
            }
            selectFolderText = (TextView) findViewById(R.id.select_folder_text);
            selectFolderText.setText(title);
            selectFolderText.setVisibility(View.VISIBLE);
            selectFolderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless the controller reports the current folder writable.
                    if (explorer.checkWritable()) {
                        // The button text tells which directory setting is being chosen
                        String text = ((TextView) v).getText().toString();
                        if (text.equals(mname)) PathBuilder.putString(settings.preferences, "music_path", explorer.browser.currentPath);
                        else if (text.equals(mnotif))
                            PathBuilder.putString(settings.preferences, "notif_path", explorer.browser.currentPath);
                        else if (text.equals(malarm))
                            PathBuilder.putString(settings.preferences, "alarm_path", explorer.browser.currentPath);
                        else if (text.equals(mringtone))
                            PathBuilder.putString(settings.preferences, "ringtone_path", explorer.browser.currentPath);
                        else if (text.equals(mDownload))
                            PathBuilder.putString(settings.preferences, "d_path", explorer.browser.currentPath);
                        // The chosen folder is also returned in the "cd" extra with result code
                        // -1, which is Activity.RESULT_OK.
                        Intent data = new Intent();
                        try {
                            data.putExtra("cd", explorer.browser.currentPath);
                            setResult(-1, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();

                    }
                }
            });


        } else if (purpose == 3) {
            // Purpose 3 opens the parent folder of the given path, as PURPOSE_LOCATION does, and
            // returns the current folder through the converter module's result intent.
            path = intent.getStringExtra(LOCATION_EXTRA_KEY);
            if (path != null) path = path.substring(0, path.lastIndexOf(AppConstants.getInstance().slash));
            selectFolderText = (TextView) findViewById(R.id.select_folder_text);
            selectFolderText.setText(getResources().getString(R.string.directory_picker_btn_select));
            selectFolderText.setVisibility(View.VISIBLE);
            selectFolderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (explorer.checkWritable()) {

                        Intent data = new Intent();
                        try {
                            // The converter module is looked up by name so it can be left out of the build
                            Class<?> selectFormatModel = Class.forName("com.mp3.music.player.invenio.audioconverter.ConverterItemWrapper");
                            Object wrapper = selectFormatModel.getConstructor().newInstance();
                            Method m = selectFormatModel.getDeclaredMethod("initResultIntent", new Class[]{Intent.class, String.class});
                            // Any failure to find or call the module is ignored, and the result is
                            // still set to OK with whatever the intent holds.
                            m.invoke(wrapper, data, explorer.browser.currentPath);
                        } catch (Exception e) {
                        }
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                }
            });
        } else path = StorageHelper.getInstance().resolveInternalPath(false);
        LinearLayout holder = (LinearLayout) findViewById(R.id.fex_buttons_holder);
        // The button row flips to right to left only when no app setting overrides direction and
        // the system configuration is right to left.
        if (!config.hasLayoutDirection() && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            holder.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        explorer = new FileBrowserController(this, path);
        adapter = explorer.adapter;
        filesList = (ListView) findViewById(R.id.files_list);
        filesList.setDrawSelectorOnTop(false);
        filesList.setAdapter(adapter);
        filesList.setOnItemClickListener(itemClickListener);
        filesList.setScrollingCacheEnabled(false);
        filesList.setOnItemLongClickListener(itemLongClickListener);
        if (purpose == PURPOSE_LOCATION) {
            // Scrolls to the adapter entry matching what TrackLoader.getFileNameWithoutExt returns
            // for the start path.
            filesList.setSelection(adapter.fileNames.indexOf(TrackLoader.getFileNameWithoutExt(path, null)));
        }
        filesList.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
        hiddenButtons = findViewById(R.id.hidden_buttons);
        registerForContextMenu(filesList);

        internalStorageLabel = (TextView) findViewById(R.id.storage_label_internal);
        externalStorageLabel = (TextView) findViewById(R.id.storage_label_external);
        copyPasteHolder = (CopyPasteHolder) findViewById(R.id.detail_label_holder);
        copyPasteHolder.setParentActivity(this);
        copyPasteHolder.setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryLightColor);
        copyPasteHolder.detailLabel = (TextView) copyPasteHolder.findViewById(R.id.detail_label);
        copyPasteHolder.pasteButton = copyPasteHolder.findViewById(R.id.paste_selected);
        // Paste and close both act through the holder; paste also gets the controller, which
        // carries out the pending operation.
        copyPasteHolder.pasteButton.setOnClickListener(new CopyPasteClickListener(copyPasteHolder, explorer));
        copyPasteHolder.closeButton = copyPasteHolder.findViewById(R.id.close_selected);
        copyPasteHolder.closeButton.setOnClickListener(new HolderClearClickListener(copyPasteHolder));
        pathLabel = (TextView) findViewById(R.id.path_label);
        pathLabel.setText(explorer.browser.currentPath);
        updateStorageLabels();
        searchViewHolder = (RelativeLayout) findViewById(R.id.search_view_holder);
        explorer.pathLabel = pathLabel;
        pathLabel.setText(explorer.browser.currentPath);
        // The controller keeps these views and updates them while browsing.
        explorer.copyPaste = copyPasteHolder;
        explorer.searchContainer = searchViewHolder;
        // Mirrors the back arrow when the setting forces right to left.
        if (config.hasLayoutDirection() && config.isRightToLeft()) {
            findViewById(R.id.fex_back_button).setRotationY(180);
        }

        int[] buttonIds = new int[]{R.id.fex_back_button,
                R.id.fex_multiselect_button, R.id.fex_createfolder_button,
                R.id.fex_home_button, R.id.fex_close_button,
                R.id.fex_sort_button, R.id.fex_searh_button};

        int[] hiddenButtonIds = new int[]{R.id.fex_hidden_share,
                R.id.fex_hidden_delete, R.id.fex_hidden_copy,
                R.id.fex_hidden_move, R.id.fex_hidden_convert_format,
                R.id.fex_hidden_close};
        View[] buttons = new View[buttonIds.length];
        View[] hiddenButtonViews = new View[hiddenButtonIds.length];
        // One loop wires both arrays: all seven top-level buttons and, while the index is below
        // six, all six hidden ones. Each uses the controller as its View.OnClickListener.
        for (int i = 0; i < buttonIds.length; i++) {
            buttons[i] = findViewById(buttonIds[i]);
            buttons[i].setOnClickListener(explorer);
            if (i < hiddenButtonIds.length) {
                hiddenButtonViews[i] = findViewById(hiddenButtonIds[i]);
                hiddenButtonViews[i].setOnClickListener(explorer);
            }
        }

        // 0 is Activity.RESULT_CANCELED, which stays in place unless a folder-picking button sets
        // OK.
        setResult(0);
        StorageHelper.getInstance().hasStorage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(application.themeConfig.primaryDarkColor);
        }
        // Two seconds after setup, a runnable posted on the search container calls
        // runDelayedSetup, which shows ads.
        if (searchViewHolder != null) {
            Runnable searchSnackbar = new Runnable() {

                @Override
                public void run() {
                    runDelayedSetup(FileManagerActivity.this);
                }
            };
            searchViewHolder.postDelayed(searchSnackbar, 2000);
        }
	}

    @Override
    public void onDestroy() {
        try {
            // Deletes the files directly inside cachefolder in app storage; any exception here is
            // ignored so the rest of teardown still runs.
            File dir = new File(getFilesDir(), "cachefolder");
            if (dir.exists())
                for (File file : dir.listFiles()) {
                    file.delete();
                }
        } catch (Exception e) {
        }
        // A leftover progress dialog is dismissed and dropped before the activity goes away.
        if (explorer != null && explorer.progressDialog != null) {
            if (explorer.progressDialog.isShowing()) explorer.progressDialog.dismiss();
            explorer.progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String path = explorer.browser.currentPath;
        // The search key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the root path, Back leaves multi-select if it is active, or else finishes.
            // Elsewhere it leaves multi-select first, then closes an open search, and only then
            // goes up a level by passing the back button to the controller's onClick. Each of
            // these consumes the key.
            if (path.equals(AppConstants.getInstance().slash)) {
                if (multiSelectMode) {
                    exitMultiSelect();
                } else finish();
                return true;
            } else {
                if (multiSelectMode) {
                    exitMultiSelect();
                    return true;
                }
                boolean searching = explorer.searchContainer.getVisibility() == View.VISIBLE;
                if (searching) {
                    explorer.stopSearch();
                    return true;
                } else {
                    explorer.onClick(findViewById(R.id.fex_back_button));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads first from the bundle.
        outState.putString(LOCATION_EXTRA_KEY, explorer.browser.currentPath);
    }

    /**
     * Called from the delayed runnable; getSettings below is used by the long-click dialog
     * listener to reach the inherited settings.
     */
    public static void runDelayedSetup(FileManagerActivity act){
        act.showAds();
    }
    public static AppSettings getSettings(FileManagerActivity act){
        return act.config;
    }
}
