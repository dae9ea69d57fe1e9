/*
 * Lets the user choose which library tracks go into the backup and saves that choice on each
 * track's playCount, where 2 means included and -1 means excluded. onCreate builds the starting
 * selection from those marks and the auto-backup flag. It then sets up a four-tab pager whose
 * adapters show and change selectedEntries. updateSelection keeps the count label and the tabs in
 * step. An optional detail view in contentHolder takes over the title while it is open. Save
 * writes the marks for the whole library, while Home first checks them against the selection and
 * asks before dropping changes.
 */
package com.mp3.music.player.invenio.backup;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.view.RtlViewPager;
import com.mp3.music.player.invenio.reborn.R;

import common.text.PathBuilder;
import app.backup.ui.BackupEntityView;
import app.backup.ui.BackupItem;
import app.backup.ui.BackupPagerAdapter;
import app.backup.ui.BackupTabView;
import app.dialog.EntityList;
import app.dialog.MusicDatabase;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.backup2.BackupManager2;
import app.settings.AppSettings;

import java.util.ArrayList;

public class BackUpContentActivity extends NeedPermissionActivity implements View.OnClickListener {
    public RelativeLayout contentHolder;
    public RtlViewPager viewPager;
    public BackupPagerAdapter pagerAdapter;
    /**
     * Flipped by the select button and pushed into every tab adapter, so one press selects
     * everything and the next press clears everything.
     */
    public boolean allSelected = false;
    public ArrayList<String> requestedPaths;
    public Button saveButton;
    /**
     * The tracks chosen for backup. They are matched to library tracks by their data path, not by
     * object identity.
     */
    public EntityList<LocalTrack> selectedEntries = new EntityList<>();
    public TextView selectedCountView;
    /**
     * Non-null while a detail view is shown inside contentHolder. While it is set, back closes
     * that view and updateSelection only refreshes that view's title.
     */
    public BackupEntityView currentContent;

    /**
     * With no detail view open, shows the selected count as "<title> (n)", for example 12 entries
     * gives "<title> (12)". When setMode is true it also redraws the tab adapters: every tab when
     * backupItem is null, otherwise only tabs whose mode differs from the item's type. With a
     * detail view open, only that view's title changes.
     */
    public void updateSelection(
            boolean setMode,
            BackupItem backupItem
    ) {
        if (currentContent == null) {
            String title = getResources().getString(R.string.tab_title_tracks);
            selectedCountView.setText(PathBuilder.begin(title).append(" (").
                    append(selectedEntries.size()).append(")").toString());
            if (setMode) {
                for (int i = 0; i < pagerAdapter.tabs.length; i++) {
                    if (pagerAdapter.tabs[i] != null && pagerAdapter.tabs[i].adapter != null) {
                        if (backupItem != null) {
                            // Only tabs whose mode differs from the changed item's mode are
                            // refreshed. Calling setMode with the tab's own mode re-applies its
                            // current state, which the list then redraws.
                            if (backupItem.entity.type != pagerAdapter.tabs[i].adapter.mode) {
                                pagerAdapter.tabs[i].adapter.setMode(pagerAdapter.tabs[i].adapter.mode);
                                pagerAdapter.tabs[i].adapter.notifyDataSetChanged();
                            }
                        } else {
                            pagerAdapter.tabs[i].adapter.setMode(pagerAdapter.tabs[i].adapter.mode);
                            pagerAdapter.tabs[i].adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            currentContent.updateTitle();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentContent == null) {
            super.onBackPressed();
        } else {
            int mode = currentContent.item.position;
            // Closing the detail view empties the holder and clears currentContent so the next
            // back press leaves the activity. It then redraws every tab, because the selection may
            // have changed inside the detail view.
            contentHolder.setVisibility(View.GONE);
            contentHolder.removeAllViews();
            currentContent = null;
            updateSelection(true, null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save: {
                boolean c = false;
                int count = 0;
                // Marks each library track by a path match against selectedEntries: 2 when
                // selected, -1 otherwise. This is a nested scan, so it costs tracks times
                // selected. The break stops a duplicate entry from counting the same track twice.
                for (LocalTrack queueItem : RingtoneApplication.instance.library.tracks) {
                    c = false;
                    for (MediaEntity item : selectedEntries) {
                        if (item.data.equals(queueItem.data)) {
                            queueItem.playCount = 2;
                            count++;
                            c = true;
                            break;
                        }
                    }
                    if (c == false) {
                        queueItem.playCount = -1;
                    }
                }
                // Auto-backup stays on only when every library track is selected. For example, 10
                // tracks with 9 selected gives count 9, which is not 10, so auto-backup is turned
                // off.
                if (count != RingtoneApplication.instance.library.tracks.size()) {
                    BackupManager2.INSTANCE.setAutoBackup(false);
                } else {
                    BackupManager2.INSTANCE.setAutoBackup(true);
                }
                // Writes the whole library list, so tracks that were excluded are stored with
                // their -1 mark too.
                MusicDatabase musicDatabase = new MusicDatabase(this);
                musicDatabase.saveBackup(RingtoneApplication.instance.library.tracks);
                finish();
                break;
            }
            case R.id.btn_select: {
                allSelected ^= true;
                if (pagerAdapter.tabs != null) {
                    for (BackupTabView tab : pagerAdapter.tabs) {
                        if (tab != null && tab.adapter != null) {
                            tab.adapter.setAllSelected(allSelected);
                        }
                    }
                }
                // Tabs are redrawn after the toggle so their checkboxes show the new
                // all-or-nothing state.
                updateSelection(true, null);
                break;
            }
            case R.id.btn_home: {
                boolean saveBack = false;
                // Looks for unsaved changes. A selected track whose mark is not 2, or an
                // unselected track whose mark is not -1, means the stored marks differ from the
                // screen.
                for (LocalTrack checkTrack : RingtoneApplication.instance.library.tracks) {
                    boolean saved = false;
                    for (LocalTrack savedTrack : selectedEntries) {
                        if (savedTrack.data.equals(checkTrack.data)) {
                            if (checkTrack.playCount != 2) {
                                saveBack = true;
                                saved = true;
                                break;
                            } else {
                                saved = true;
                            }
                        }
                    }
                    if (!saved && checkTrack.playCount != -1) {
                        saveBack = true;
                        break;
                    }
                }
                if (saveBack) {
                    // Save runs the same marking, auto-backup and persist steps as the save
                    // button. Cancel drops the changes and closes the activity.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    String message = getString(R.string.dialog_msg_save_backup_changes);
                    alertDialog.setMessage(message);
                    alertDialog.setPositiveButton(R.string.button_save,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    boolean c = false;
                                    int count = 0;
                                    for (LocalTrack queueItem : RingtoneApplication.instance.library.tracks) {
                                        c = false;
                                        for (MediaEntity item : selectedEntries) {
                                            if (item.data.equals(queueItem.data)) {
                                                queueItem.playCount = 2;
                                                count++;
                                                c = true;
                                                break;
                                            }
                                        }
                                        if (c == false) {
                                            queueItem.playCount = -1;
                                        }
                                    }
                                    if (count != RingtoneApplication.instance.library.tracks.size()) {
                                        BackupManager2.INSTANCE.setAutoBackup(false);
                                    } else {
                                        BackupManager2.INSTANCE.setAutoBackup(true);
                                    }
                                    MusicDatabase musicDatabase = new MusicDatabase(BackUpContentActivity.this);
                                    musicDatabase.saveBackup(RingtoneApplication.instance.library.tracks);
                                    finish();
                                }
                            });
                    alertDialog.setNegativeButton(R.string.button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                    // Showing a dialog on a finishing activity has no window to attach to, so in
                    // that case the dialog is skipped.
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                } else {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme and layout direction are applied before super.onCreate and setContentView, so the
        // inflated views pick them up.
        setTheme(RingtoneApplication.instance.getThemeResId());
        if (AppSettings.getInstance("RTL").hasLayoutDirection()) {
            getWindow().getDecorView().setLayoutDirection((AppSettings.getInstance("RTL").isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_content_layout);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        requestedPaths = this.getIntent().getStringArrayListExtra("list");
        View topBar = findViewById(R.id.top_bar);
        topBar.setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryColor);
        View home = findViewById(R.id.btn_home);
        View select = findViewById(R.id.btn_select);
        View sortBy = findViewById(R.id.btn_sort_by);
        home.setOnClickListener(this);
        select.setOnClickListener(this);
        sortBy.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.GONE);
        selectedCountView = (TextView) findViewById(R.id.tv_selected);
        // The starting selection is the whole library when auto-backup is on, otherwise every
        // track not marked -1.
        for (LocalTrack localTrack : RingtoneApplication.instance.library.tracks) {
            if (BackupManager2.INSTANCE.isAutoBackupEnabled() || localTrack.playCount != -1) {
                selectedEntries.add(localTrack);
            }
        }
        // Empty when auto-backup is off and every track is marked -1, or when the library itself
        // is empty. Falling back to the whole library starts the screen fully selected.
        if (selectedEntries.isEmpty()) {
            selectedEntries.addAll(RingtoneApplication.instance.library.tracks);
        }
        contentHolder = (RelativeLayout) findViewById(R.id.entity_content_holder);
        viewPager = (RtlViewPager) findViewById(R.id.viewpager);
        // Four tabs, opened on the last one, index 3.
        pagerAdapter = new BackupPagerAdapter(this, 4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(3);
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Passing false only sets the count label; the adapters were just created, so there is
        // nothing to redraw.
        updateSelection(false, null);

        // The status bar colour needs API 21 and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(RingtoneApplication.instance.themeConfig.primaryDarkColor);
        }
    }
}
