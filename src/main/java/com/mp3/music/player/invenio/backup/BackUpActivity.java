/*
 * Drives the cloud backup and restore screen on top of the shared BackupManager2.INSTANCE
 * singleton, which holds the per-cloud BackupTask array, the preferences and the running flag.
 * onCreate and onConfigurationChanged inflate the layout, then bindViews looks up the views and
 * attaches listeners, and refresh fills them from the manager's state. The manager keeps a
 * back-reference in its activity field, set here and cleared in onDestroy, and reports work by
 * calling onBackupEvent, whose event type code picks the views to update or the dialog to show.
 * User taps go through onClick and onCheckedChanged, which either write preferences or hand work
 * to the manager through runAsync, switchMode, startAll or startScan. A cloud is identified
 * throughout by its index into backupTasks, the same index as its icon in the icon row.
 */
package com.mp3.music.player.invenio.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.view.ColoredCheckBox;
import com.mp3.music.player.invenio.reborn.R;

import app.backup2.BackupManager2;
import app.backup2.BackupManager2.BackupEvent;
import app.backup2.FileScanTask;
import app.backup2.BackupTask;
import app.backup2.DialogStartRunnable;
import app.backup2.QueueDialogRunnable;
import app.backup2.BackupFinishRunnable;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BackUpActivity
        extends NeedPermissionActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Cached copy of the singleton taken in onCreate; most of the class reads
     * BackupManager2.INSTANCE directly, so both refer to the same object.
     */
    public BackupManager2 manager;
    public LinearLayout selectBackupContent;
    public LinearLayout backupProgressHolder;
    public TextView backupProgressValue;
    public ProgressBar backupProgress;
    public ProgressBar trackProgress;
    public TextView trackProgressValue;
    public TextView processTitle;
    public RelativeLayout progressHolder;
    public AppCompatButton backupButton;
    public AppCompatButton restoreButton;
    public ImageView cloudIcon;
    public TextView cloudText;
    /**
     * The order of these ids fixes each icon's index, and that index is the backup mode compared
     * with getCloudId() and stored through prefs.setBackupIndex(i). Reordering them would
     * select a different cloud than the one tapped.
     */
    public int[] cloudIconIds = {
            R.id.icon_google,
            R.id.icon_dropbox,
            R.id.icon_box,
            R.id.icon_one_drive
    };
    /**
     * Filled by bindViews in cloudIconIds order, so cloudIcons[i] is the icon for cloud index i;
     * it is re-filled after each layout inflation.
     */
    public ImageView[] cloudIcons = new ImageView[cloudIconIds.length];
    public TextView accountEmail;
    public AppCompatButton logButton;
    public TextView processError;
    public ColoredCheckBox useWifiCheckBox;
    public ColoredCheckBox autoBackupCheckBox;
    public TextView lastBackupInfo;
    public TextView cloudBackupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity);
        getSupportActionBar().setTitle(R.string.title_backup);
        manager = BackupManager2.INSTANCE;
        // The back-reference is set before any view work so that manager callbacks into
        // onBackupEvent reach this screen.
        manager.activity = this;
        // bindViews must run before refresh, because refresh reads the view fields and would hit
        // null references otherwise.
        bindViews();
        refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces the whole view tree, so the view fields would point
        // at discarded views until bindViews and refresh run again.
        setContentView(R.layout.backup_activity);
        bindViews();
        refresh();
    }

    /**
     * Rebuilds the screen from the manager's state, or shows a no-connection dialog when there is
     * no network; it is called on create, after a configuration change and after returning from
     * system settings.
     */
    public final void refresh() {
        if (RingtoneApplication.instance.isNetworkConnected()) {
            BackupManager2 backupManager = BackupManager2.INSTANCE;
            backupManager.activity = this;
            // Missing tasks are created only while no backup is running; a slot that already holds
            // a task is kept as it is.
            if (!backupManager.running) {
                // create the cloud tasks that do not exist yet
                for (int index : backupManager.taskModes) {
                    BackupTask[] tasks = backupManager.backupTasks;
                    if (tasks[index] == null) {
                        tasks[index] = backupManager.createTask(index, backupManager.activity);
                    }
                }
            }
            // index 3 is the OneDrive icon
            if (BackupManager2.INSTANCE.getCloudId() == 3) {
                autoBackupCheckBox.setVisibility(View.INVISIBLE);
            } else {
                autoBackupCheckBox.setVisibility(View.VISIBLE);
            }
            // While a job is running, the screen shows the same disabled, indeterminate-progress
            // layout as event types 5 and 7; backup mode 4 selects the restore title and every
            // other mode the backup title.
            if (BackupManager2.INSTANCE.running) {
                setControlsEnabled(false);
                processTitle.setText(
                        BackupManager2.INSTANCE.getBackupMode() == 4
                                ? R.string.title_restore
                                : R.string.title_backup);
                progressHolder.setVisibility(View.GONE);
                backupProgressHolder.setVisibility(View.VISIBLE);
                trackProgress.setIndeterminate(true);
                backupProgress.setIndeterminate(true);
                trackProgressValue.setText(R.string.preparing);
            } else {
                // Three outcomes: task ready but canRestoreNow false calls switchMode(cloud,
                // true); both true shows the account; not ready shows the logged-out state, and
                // for cloud 3 also calls switchMode(3, true).
                if (BackupManager2.INSTANCE.isTaskReadyNow()) {
                    if (!BackupManager2.INSTANCE.canRestoreNow()) {
                        BackupManager2.INSTANCE.switchMode(BackupManager2.INSTANCE.getCloudId(), true);
                    } else {
                        updateAccountInfo();
                    }
                } else {
                    if (BackupManager2.INSTANCE.getCloudId() == 3) {
                        BackupManager2.INSTANCE.switchMode(BackupManager2.INSTANCE.getCloudId(), true);
                    }
                    showLoggedOut();
                }
            }
            // getIconResId() supplies a drawable resource id for the selected task's icon.
            cloudIcon.setImageResource(
                    BackupManager2.INSTANCE.backupTasks[BackupManager2.INSTANCE.prefs.getCloudId()].getIconResId());
            // The icon above and this name both follow the stored cloud index, so they match the
            // icon highlighted in bindViews.
            cloudText.setText(BackupManager2.INSTANCE.getCloudNameResId());
            // The line reads the label, a space and the date text; with no recorded date the line
            // is hidden rather than left empty.
            if (BackupManager2.INSTANCE.getLastBackupDate() != null) {
                String lastBackupText =
                        getString(R.string.last_success_backup)
                                + " "
                                + BackupManager2.INSTANCE.getLastBackupDate();
                lastBackupInfo.setText(lastBackupText);
                lastBackupInfo.setVisibility(View.VISIBLE);
            } else {
                lastBackupInfo.setVisibility(View.GONE);
            }
        } else {
            // Without a connection the dialog cannot be dismissed by tapping outside: the settings
            // button opens system settings with request code 5555, which onActivityResult answers
            // by calling refresh again, and cancel closes the screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.no_connection);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.dialog_btn_open_wifi_settings),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(settingsIntent, 5555);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(
                    R.string.button_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            // Showing is skipped when the activity is already finishing, so no dialog is attached
            // to a window that is going away.
            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Called after every setContentView; it resolves each view field, sets initial check states
     * and highlights, and registers this activity as the click and check listener.
     */
    public final void bindViews() {
        useWifiCheckBox = findViewById(R.id.chbx_use_wifi);
        useWifiCheckBox.setChecked(
                BackupManager2.INSTANCE.prefs.prefs.getBoolean("_only_wifi_", true));
        useWifiCheckBox.setOnCheckedChangeListener(this);
        autoBackupCheckBox = findViewById(R.id.chbx_autobackup);
        // The check state is set before the listener is attached, so restoring it does not call
        // onCheckedChanged and write the value back.
        autoBackupCheckBox.setChecked(BackupManager2.INSTANCE.isAutoBackupEnabled());
        autoBackupCheckBox.setOnCheckedChangeListener(this);

        // The same select_backup_content view is both a click target here and stored as
        // selectBackupContent below, which setControlsEnabled toggles.
        findViewById(R.id.select_backup_content)
                .setOnClickListener(this);
        backupButton = (AppCompatButton) findViewById(R.id.button_backup);
        backupButton.setOnClickListener(this);
        restoreButton = (AppCompatButton) findViewById(R.id.button_restore);
        restoreButton.setOnClickListener(this);

        selectBackupContent =
                (LinearLayout) findViewById(
                        R.id.select_backup_content);
        backupProgressHolder = (LinearLayout) findViewById(R.id.backup_progress_holder);
        backupProgressValue = (TextView) findViewById(R.id.backup_progress_value);
        backupProgress = (ProgressBar) findViewById(R.id.backup_progress);
        trackProgress = (ProgressBar) findViewById(R.id.track_progress);
        trackProgressValue = (TextView) findViewById(R.id.track_progress_value);
        processTitle = (TextView) findViewById(R.id.process_title);
        progressHolder = (RelativeLayout) findViewById(R.id.progress_holder);
        cloudIcon = (ImageView) findViewById(R.id.cloud_icon);
        cloudText = (TextView) findViewById(R.id.cloud_text);

        // Each icon gets this activity as click listener; only the icon whose index equals
        // getCloudId() gets the shadow background, all others have it cleared with resource 0.
        for (int i = 0; i < cloudIcons.length; i++) {
            cloudIcons[i] = (ImageView) findViewById(cloudIconIds[i]);
            cloudIcons[i].setOnClickListener(this);
            if (i == BackupManager2.INSTANCE.getCloudId()) {
                cloudIcons[i].setBackgroundResource(R.drawable.shadow);
            } else {
                cloudIcons[i].setBackgroundResource(0);
            }
        }
        accountEmail = (TextView) findViewById(R.id.account_email);
        logButton = (AppCompatButton) findViewById(R.id.btn_log);
        logButton.setOnClickListener(this);
        findViewById(R.id.cloud_holder).setOnClickListener(this);
        processError = (TextView) findViewById(R.id.process_error);
        lastBackupInfo = (TextView) findViewById(R.id.last_backup_info);
        cloudBackupInfo = (TextView) findViewById(R.id.cloud_backup_info);
    }

    /**
     * Shows the selected task's cloudPath as the account line, switches the button to log out, and
     * fills the per-cloud backup summary.
     */
    public final void updateAccountInfo() {
        accountEmail.setText(
                BackupManager2.INSTANCE.backupTasks[BackupManager2.INSTANCE.prefs.getCloudId()].cloudPath);
        logButton.setText(R.string.btn_log_out);
        BackupManager2 backupManager = BackupManager2.INSTANCE;
        // date and number of items of the backup stored on the selected cloud
        Pair<Long, Integer> backupInfo = new Pair<>(0L, 0);
        if (backupManager.backupTasks[backupManager.prefs.getCloudId()] != null
                && backupManager.backupTasks[backupManager.prefs.getCloudId()].hasBackupInfo()) {
            backupInfo = new Pair<>(
                    backupManager.backupTasks[backupManager.prefs.getCloudId()].lastBackupTime,
                    backupManager.backupTasks[backupManager.prefs.getCloudId()].backupState);
        }
        String infoText;
        // A count of zero leaves the summary empty; a count of 12 with a zero time fills the
        // string with 12 and the unknown-date placeholder, and a positive time is formatted as
        // dd.MM.yyyy.
        if (backupInfo.second > 0) {
            String dateText = backupInfo.first > 0L
                    ? new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(backupInfo.first)
                    : getString(R.string.unknown_date_placeholder);
            // The arguments go in as count then date, so the string resource's placeholders must
            // accept them in that order.
            infoText = String.format(getString(R.string.backup_info_on_certian_cloud),
                    backupInfo.second, dateText);
        } else {
            infoText = "";
        }
        cloudBackupInfo.setText(infoText);
    }

    /**
     * Resets the account area to the placeholder text, a log-in button and an empty backup
     * summary, as used when no task is ready or a logout event arrives.
     */
    public final void showLoggedOut() {
        accountEmail.setText(getString(R.string.cloud_email_placeholder));
        logButton.setText(getString(R.string.btn_log_in));
        cloudBackupInfo.setText("");
    }

    /**
     * Wraps the drawable for tinting, colours it black when active or color_tint when not, and
     * places it as the button's left compound drawable.
     */
    public final void tintButtonIcon(AppCompatButton button, int resId, boolean setActive) {
        Drawable icon =
                DrawableCompat.wrap(
                        getResources().getDrawable(resId));
        DrawableCompat.setTint(
                icon,
                setActive
                        ? getResources().getColor(R.color.black)
                        : getResources().getColor(R.color.color_tint));
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.invalidate();
    }

    /**
     * Turns every user control on or off together and greys text and icons to match; called with
     * false when a job starts and with true when it ends or fails.
     */
    public final void setControlsEnabled(boolean enabled) {
        logButton.setEnabled(enabled);
        logButton.setClickable(enabled);
        backupButton.setEnabled(enabled);
        backupButton.setClickable(enabled);
        restoreButton.setEnabled(enabled);
        restoreButton.setClickable(enabled);
        selectBackupContent.setEnabled(enabled);
        selectBackupContent.setClickable(enabled);
        ((TextView) selectBackupContent.getChildAt(0))
                .setTextColor(
                        getResources()
                                .getColor(
                                        enabled
                                                ? R.color.black
                                                : R.color.color_tint));
        // checkboxes
        useWifiCheckBox.applyEnabledState(enabled);
        autoBackupCheckBox.applyEnabledState(enabled);
        // The button icons are re-tinted here because the enabled flag alone does not change their
        // colour.
        tintButtonIcon(backupButton, R.drawable.ic_backup_black, enabled);
        tintButtonIcon(restoreButton, R.drawable.ic_cloud_download_black, enabled);

        logButton.setTextColor(
                ColorStateList.valueOf(
                        getResources()
                                .getColor(
                                        enabled
                                                ? R.color.black
                                                : R.color.color_tint)));
        backupButton.setTextColor(
                ColorStateList.valueOf(
                        getResources()
                                .getColor(
                                        enabled
                                                ? R.color.black
                                                : R.color.color_tint)));
        restoreButton.setTextColor(
                ColorStateList.valueOf(
                        getResources()
                                .getColor(
                                        enabled
                                                ? R.color.black
                                                : R.color.color_tint)));
        // cloud icons
        if (!enabled) {
            for (int i = 0; i < cloudIcons.length; i++) {
                if (i == BackupManager2.INSTANCE.getCloudId()) {
                    continue;
                }
                cloudIcons[i].setBackgroundResource(0);
                cloudIcons[i]
                        .getDrawable()
                        .setColorFilter(
                                getResources()
                                        .getColor(R.color.white_transparent),
                                PorterDuff.Mode.SRC_ATOP);
                cloudIcons[i].setEnabled(enabled);
                cloudIcons[i].setClickable(enabled);
            }
        } else {
            // Re-enabling clears that colour filter on each non-selected icon so it draws in its
            // normal colours again.
            for (int i = 0; i < cloudIcons.length; i++) {
                if (i == BackupManager2.INSTANCE.getCloudId()) {
                    continue;
                }
                cloudIcons[i].setBackgroundResource(0);
                cloudIcons[i].getDrawable().clearColorFilter();
                cloudIcons[i].setEnabled(enabled);
                cloudIcons[i].setClickable(enabled);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 5555 comes from the no-connection dialog, so returning from settings checks the
            // connection again through refresh.
            case 5555:
                refresh();
                break;
            // Code 1 carries a sign-in result; it is passed to the manager with mode 0 only when
            // the result is OK and data is present.
            case 1:
                String request = "request sign in " + data + "   " + resultCode;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    manager.handleIntent(data, 0);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the checkbox id: the Wi-Fi option is written straight to the preferences
        // with apply, while auto backup goes through the manager's setAutoBackup.
        switch (buttonView.getId()) {
            case R.id.chbx_use_wifi:
                BackupManager2.INSTANCE.prefs.prefs.edit().putBoolean("_only_wifi_", isChecked).apply();
                break;
            case R.id.chbx_autobackup:
                BackupManager2.INSTANCE.setAutoBackup(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the back-reference stops the manager from calling into this destroyed activity
        // and from keeping it reachable.
        BackupManager2.INSTANCE.activity = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the manager gets handleIntent with a null intent and code 1, unlike the
        // code 0 used for sign-in results.
        manager.handleIntent((Intent) null, 1);
        // The listener is detached while the checkbox is synced with the manager, so setChecked
        // does not call setAutoBackup with the value it just read.
        autoBackupCheckBox.setOnCheckedChangeListener(null);
        autoBackupCheckBox.setChecked(BackupManager2.INSTANCE.isAutoBackupEnabled());
        autoBackupCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id; actions that need the cloud session call canRestoreNow first
        // and otherwise fall back to switchMode for the selected cloud.
        switch (v.getId()) {
            case R.id.select_backup_content:
                // Opening the backup content choice runs QueueDialogRunnable through the manager's
                // runAsync.
                BackupManager2.INSTANCE.runAsync(new QueueDialogRunnable(BackupManager2.INSTANCE), true);
                break;
            case R.id.button_backup:
                BackupManager2.INSTANCE.canRestoreNow();
                // With canRestoreNow true the backup start dialog runnable is queued; otherwise
                // switchMode gets the current cloud and whether its task is ready.
                if (BackupManager2.INSTANCE.canRestoreNow()) {
                    BackupManager2.INSTANCE.runAsync(new DialogStartRunnable(BackupManager2.INSTANCE), true);
                } else {
                    BackupManager2.INSTANCE.switchMode(
                            BackupManager2.INSTANCE.getCloudId(),
                            BackupManager2.INSTANCE.isTaskReadyNow());
                }
                break;
            case R.id.button_restore:
                // Restore starts the manager's startAll when canRestoreNow is true, and otherwise
                // falls back to switchMode like the backup button.
                if (BackupManager2.INSTANCE.canRestoreNow()) {
                    manager.startAll();
                } else {
                    BackupManager2.INSTANCE.switchMode(
                            BackupManager2.INSTANCE.getCloudId(),
                            BackupManager2.INSTANCE.isTaskReadyNow());
                }
                break;
            case R.id.icon_google:
            case R.id.icon_dropbox:
            case R.id.icon_box:
            case R.id.icon_one_drive:
                // Walks every icon: the tapped one is selected, and every other one has its
                // highlight removed; a tap on the already selected cloud hits continue and changes
                // nothing.
                for (int i = 0; i < cloudIcons.length; i++) {
                    if (cloudIcons[i].getId() == v.getId()) {
                        if (i == BackupManager2.INSTANCE.getCloudId()) {
                            continue;
                        }
                        // The index is stored first so that the icon and text below, which read
                        // prefs.getCloudId(), describe the clicked cloud.
                        BackupManager2.INSTANCE.prefs.setCloudId(i);
                        BackupManager2.INSTANCE.isTaskReadyNow();
                        BackupManager2.INSTANCE.canRestoreNow();
                        // Same three-way decision as in refresh, applied to the newly stored cloud
                        // index.
                        if (BackupManager2.INSTANCE.isTaskReadyNow()) {
                            if (!BackupManager2.INSTANCE.canRestoreNow()) {
                                BackupManager2.INSTANCE.switchMode(i, true);
                            } else {
                                updateAccountInfo();
                            }
                        } else {
                            showLoggedOut();
                            // Cloud 3 calls switchMode even when its task is not ready, matching
                            // refresh.
                            if (i == 3) {
                                BackupManager2.INSTANCE.switchMode(i, true);
                            }
                        }
                        cloudIcons[i].setBackgroundResource(R.drawable.shadow);
                        cloudIcon.setImageResource(
                                BackupManager2.INSTANCE.backupTasks[BackupManager2.INSTANCE.prefs.getCloudId()]
                                        .getIconResId());
                        cloudText.setText(BackupManager2.INSTANCE.getCloudNameResId());
                        // The auto backup option is hidden for cloud 3 here and in refresh, and
                        // INVISIBLE keeps its space in the layout.
                        if (i == 3) {
                            autoBackupCheckBox.setVisibility(View.INVISIBLE);
                        } else {
                            autoBackupCheckBox.setVisibility(View.VISIBLE);
                        }
                    } else {
                        cloudIcons[i].setBackgroundResource(0);
                    }
                }
                break;
            case R.id.btn_log:
                // The account button logs out through BackupFinishRunnable when canRestoreNow is
                // true, and otherwise calls switchMode with false for the stored cloud.
                if (BackupManager2.INSTANCE.canRestoreNow()) {
                    BackupManager2.INSTANCE.runAsync(new BackupFinishRunnable(BackupManager2.INSTANCE), true);
                } else {
                    BackupManager2.INSTANCE.switchMode(
                            BackupManager2.INSTANCE.prefs.getCloudId(),
                            false);
                }
                break;
            case R.id.cloud_holder:
                // Opens the selected cloud's own app when a launch intent exists for its package,
                // and otherwise opens the task's web address in a browser.
                String appPackage =
                        BackupManager2.INSTANCE
                                .backupTasks[BackupManager2.INSTANCE.prefs
                                .getCloudId()].getAppPackage();
                Intent cloudAppIntent = null;
                try {
                    cloudAppIntent = getPackageManager().getLaunchIntentForPackage(appPackage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cloudAppIntent == null) {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                            BackupManager2.INSTANCE.backupTasks[BackupManager2.INSTANCE.prefs
                                                    .getCloudId()].getWebUrl())));
                } else {
                    startActivity(cloudAppIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives progress and state reports from the manager; the event type code picks the action,
     * and intValue, current, max, flag, message and messages carry its data.
     */
    public void onBackupEvent(BackupEvent event) {
        String msg = null;
        switch (event.type) {
            case 1: // logged in
                int mode = event.intValue;
                msg = event.message;
                updateAccountInfo();
                if (getIntent() != null) {
                    // A "NEED_CONTINUE" extra resumes a pending step after login: the default -1
                    // means none, 4 starts startAll, and any other value starts a non-forced scan
                    // for that step and shows the progress holder.
                    int toStep = getIntent().getIntExtra("NEED_CONTINUE", -1);
                    if (toStep != -1) {
                        if (toStep == 4) {
                            manager.startAll();
                        } else {
                            manager.startScan(false, toStep);
                            progressHolder.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 2:
            case 3:
                // switch to no log in state - clear email, button, etc
                showLoggedOut();
                msg = event.message;
                // A toast appears only for a non-null, non-empty message, so a silent logout just
                // resets the account area.
                if (msg != null && !msg.isEmpty()) {
                    Toast.makeText(this, event.message, Toast.LENGTH_LONG).show();
                }
                break;
            case 9: // progress update
                processError.setVisibility(View.INVISIBLE);
                trackProgress.setIndeterminate(false);
                backupProgress.setIndeterminate(false);

                msg = event.message;
                // current drives the per-track bar and its text, so 37 shows "37%"; max drives the
                // overall bar, and the message becomes its label.
                trackProgress.setProgress(event.current);
                trackProgressValue.setText("" + event.current + "%");
                backupProgress.setProgress(event.max);
                backupProgressValue.setText(event.message);

                break;
            case 6: // backup completed
                backupProgressHolder.setVisibility(View.INVISIBLE);
                // The last-backup line is updated when a date exists; unlike refresh it is not
                // hidden when the date is null.
                if (BackupManager2.INSTANCE.getLastBackupDate() != null) {
                    String lastBackupText =
                            getString(R.string.last_success_backup)
                                    + " "
                                    + BackupManager2.INSTANCE.getLastBackupDate();
                    lastBackupInfo.setText(lastBackupText);
                    lastBackupInfo.setVisibility(View.VISIBLE);
                }
                updateAccountInfo();
                msg = getString(R.string.notif_msg_backup_completed);
                // Controls are re-enabled before the toast, ending the disabled state set by event
                // type 5 or 7.
                setControlsEnabled(true);
                Toast.makeText(this, msg, Toast.LENGTH_LONG)
                        .show();
                break;
            case 5:
            case 7: // 7 starts a restore
                // Puts the screen into the same running layout as refresh, with type 7 selecting
                // the restore title and type 5 the backup title, and shows the event message as
                // the overall label.
                setControlsEnabled(false);
                processError.setVisibility(View.INVISIBLE);
                processTitle.setText(
                        event.type == 7
                                ? R.string.title_restore
                                : R.string.title_backup);
                progressHolder.setVisibility(View.GONE);
                backupProgressHolder.setVisibility(View.VISIBLE);
                trackProgress.setIndeterminate(true);
                backupProgress.setIndeterminate(true);
                trackProgressValue.setText(R.string.preparing);
                backupProgressValue.setText(event.message);
                break;
            case 8:
                // Hides the progress area and re-enables the controls without any message.
                backupProgressHolder.setVisibility(View.INVISIBLE);
                setControlsEnabled(true);
                break;
            case 11: // error dialog
                backupProgressHolder.setVisibility(View.INVISIBLE);
                setControlsEnabled(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                String cancelMsg =
                        event.message == null ? getString(event.intValue) : event.message;
                builder.setMessage(cancelMsg);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.button_cancel, null);
                if (!isFinishing()) {
                    builder.show();
                }
                break;
            case 12: // not enough space on the cloud
                // Controls are re-enabled before the dialog, and the message is appended directly
                // after the not-enough-space text.
                setControlsEnabled(true);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(R.string.error);
                String cancelMsg1 =
                        getString(R.string.cloud_error_not_enough_space)
                                + event.message;
                builder1.setMessage(cancelMsg1);
                builder1.setPositiveButton(
                        getString(R.string.btn_continue),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int i) {
                                // Continue reads the manager's current backup mode and, unless it
                                // is -1, runs a FileScanTask for that step with false on a new
                                // thread.
                                BackupManager2 backupManager = manager;
                                int step = backupManager.backupMode;
                                if (step != -1) {
                                    backupManager.backupMode = step;
                                    new Thread(new FileScanTask(backupManager, false, step)).start();
                                }
                            }
                        });
                builder1.setNegativeButton(
                        R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel only hides the progress area; the controls were already
                                // re-enabled above.
                                backupProgressHolder.setVisibility(View.INVISIBLE);
                            }
                        });
                if (!isFinishing()) {
                    builder1.show();
                }
                break;
            case 13: // Wi-Fi required
                // Re-enables the controls and offers the system Wi-Fi settings, started without a
                // request code so no result returns here.
                setControlsEnabled(true);
                AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(this);
                String wifiMessage = getString(R.string.dialog_title_need_wifi);
                wifiBuilder.setTitle(wifiMessage);
                wifiBuilder.setPositiveButton(
                        getString(R.string.dialog_btn_open_wifi_settings),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent settingsIntent =
                                        new Intent(
                                                android.provider.Settings.ACTION_WIFI_SETTINGS);
                                startActivity(settingsIntent);
                                dialog.dismiss();
                            }
                        });
                wifiBuilder.setNegativeButton(R.string.button_cancel, null);
                if (!isFinishing()) {
                    wifiBuilder.show();
                }
                break;
            case 14: // process error text
                // The bars return to indeterminate and processError shows the text whose resource
                // id is in intValue, until a progress event hides it again.
                trackProgress.setIndeterminate(true);
                backupProgress.setIndeterminate(true);
                processError.setVisibility(View.VISIBLE);
                processError.setText(event.intValue);
                break;
            case 15: // ask whether to replace or merge the backup
                AlertDialog.Builder replaceMergeBuilder = new AlertDialog.Builder(this);
                replaceMergeBuilder.setTitle(R.string.title_backup);
                String replaceMergeMessage = getString(R.string.dialog_msg_backup_mode);
                replaceMergeBuilder.setMessage(replaceMergeMessage);
                replaceMergeBuilder.setPositiveButton(
                        getString(R.string.dialog_btn_replace_backup),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Replace and merge both start a forced scan, with step 1 for
                                // replace and step 2 for merge; the neutral cancel button does
                                // nothing.
                                manager.startScan(true, 1);
                                progressHolder.setVisibility(View.VISIBLE);
                            }
                        });
                replaceMergeBuilder.setNegativeButton(
                        getString(R.string.dialog_btn_merge_backup),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                manager.startScan(true, 2);
                                progressHolder.setVisibility(View.VISIBLE);
                            }
                        });
                replaceMergeBuilder.setNeutralButton(R.string.button_cancel, null);
                if (!isFinishing()) {
                    replaceMergeBuilder.show();
                }
                break;
            case 10:
                // The flag alone decides whether the progress holder is visible or GONE.
                progressHolder.setVisibility(event.flag ? View.VISIBLE : View.GONE);
                break;
            case 16: // show the backup content list
                // The event's string list is passed to BackUpContentActivity under the "list"
                // extra key.
                Intent backupContentIntent = new Intent(BackUpActivity.this, BackUpContentActivity.class);
                backupContentIntent.putStringArrayListExtra("list", event.messages);
                startActivity(backupContentIntent);
                break;
            default:
                break;
        }
    }
}
