/*
 * Shows a dialog that sets one song (entity) as the default ringtone, alarm or notification sound,
 * or hands it to a contact chooser, and also starts the recording, audio editor and settings
 * screens. Button clicks in the dialog go to onClick, which either writes the system default
 * directly or, when a permission is missing, saves what is needed to finish later. It saves the
 * default type and URI on the activity, or the song in appInstance.pendingEntity. The activity
 * then calls performGrantPermission or performDeniedPermission with request code 234 (write
 * settings) or 244 (contacts) to complete or explain the action.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.ChooseContactActivity;
import com.mp3.music.player.invenio.preferences.SettingPreferenceActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.playback.ui.BaseAudioActivity;
import app.ui.menu.DialogShowListener;
import app.media.info.MediaEntity;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;

public class RingtoneItemWrapper implements View.OnClickListener {

    /**
     * Set by assignTo and cleared by closeDialog, so null means no assign dialog is open.
     */
    public AlertDialog dialog;
    /**
     * The song the default buttons act on; the one-argument constructor leaves it null, so it must
     * be set before those buttons are clicked.
     */
    public MediaEntity entity;
    public final NeedPermissionActivity context;
    public final RingtoneApplication appInstance;

    /**
     * Every button except "do nothing" routes to this object's onClick, which tells them apart by
     * view id.
     */
    public void assignTo() {

        String title;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        title = context.getResources().getString(R.string.drdown_menu_item_set_as_default);
        builder.setTitle(title);

        final LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = factory.inflate(R.layout.assign_layout, null);
        builder.setView(layout);
        // The dialog is created before the buttons are wired, so their handlers can dismiss it
        // through closeDialog.
        dialog = builder.create();

        layout.findViewById(R.id.button_make_default_ringtone).setOnClickListener(this);
        ((Button) layout.findViewById(R.id.button_make_default_ringtone)).setTextColor(appInstance.themeConfig.accentColor);

        layout.findViewById(R.id.button_make_default_alarm).setOnClickListener(this);
        ((Button) layout.findViewById(R.id.button_make_default_alarm)).setTextColor(appInstance.themeConfig.accentColor);

        layout.findViewById(R.id.button_make_default_notif).setOnClickListener(this);
        ((Button) layout.findViewById(R.id.button_make_default_notif)).setTextColor(appInstance.themeConfig.accentColor);

        layout.findViewById(R.id.button_choose_contact).setOnClickListener(this);
        ((Button) layout.findViewById(R.id.button_choose_contact)).setTextColor(appInstance.themeConfig.accentColor);

        layout.findViewById(R.id.button_do_nothing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }

        });
        ((Button) layout.findViewById(R.id.button_do_nothing)).setTextColor(appInstance.themeConfig.accentColor);
        dialog.setOnShowListener(new DialogShowListener(dialog));
        dialog.show();
    }

    private void assignSongToContact() {

        // callChooseContactActivity reads the song from appInstance.pendingEntity, not from entity. So
        // it must be stored there first. This also lets the chooser open after a later permission
        // grant.
        appInstance.pendingEntity = entity;
        callContactActivity();
    }

    public void callChooseContactActivity() {
        Intent intent = new Intent(context, ChooseContactActivity.class);
        // The chooser receives the song as a URI string extra under songUriKey.
        intent.putExtra(AppConstants.getInstance().songUriKey, MediaFileUtils.getMediaUri(appInstance.pendingEntity).toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @see ChooseContactActivity
     */
    public void callContactActivity() {

        // When the check returns false the chooser is not opened here; performGrantPermission with
        // request 244 opens it later, using the song saved in pendingEntity.
        if (!context.checkContactsPermission(true))
            return;

        callChooseContactActivity();
    }

    @Override
    public void onClick(View v) {

        // msg stays null for the contact button and whenever makeSongAsDefault reports a missing
        // permission, so no success toast appears in those cases.
        String msg = null;
        switch (v.getId()) {
            case R.id.button_choose_contact:
                assignSongToContact();
                break;
            case R.id.button_make_default_ringtone:
                if (makeSongAsDefault(RingtoneManager.TYPE_RINGTONE, MediaFileUtils.getMediaUri(entity)))
                    msg = context.getResources().getString(R.string.dialog_msg_default_ringtone_changed);
                break;
            case R.id.button_make_default_alarm:
                if (makeSongAsDefault(RingtoneManager.TYPE_ALARM, MediaFileUtils.getMediaUri(entity)))
                    msg = context.getResources().getString(R.string.dialog_msg_default_alarm_changed);
                break;
            case R.id.button_make_default_notif:
                if (makeSongAsDefault(RingtoneManager.TYPE_NOTIFICATION, MediaFileUtils.getMediaUri(entity)))
                    msg = context.getResources().getString(R.string.dialog_msg_default_notification_changed);
                break;
        }
        // The dialog closes for every button, including when the permission is missing; completion
        // then depends on the permission callbacks.
        closeDialog();
        if (msg != null)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns whether the write-settings permission was held; false means the default was not
     * written yet and type and URI were saved on the activity.
     */
    public boolean makeSongAsDefault(int type, Uri mediaUri) {

        boolean hasPermission = context.checkWriteSettingsPermission();
        if (hasPermission)
            RingtoneManager.setActualDefaultRingtoneUri(context, type, mediaUri);
        else {
            // Kept on the activity: performGrantPermission sets this default once the permission
            // is granted (request 234).
            ((BaseAudioActivity) context).requestCode = type;
            ((BaseAudioActivity) context).permissionUri = mediaUri;
            Toast.makeText(context, context.getResources().getString(R.string.dialog_title_permission_require), Toast.LENGTH_SHORT).show();
        }

        return hasPermission;
    }

    public void callRecordActivity() {
        Intent intent = new Intent(context, RecordAudioActivity.class);
        context.startActivityForResult(intent, 12);
    }

    public RingtoneItemWrapper(NeedPermissionActivity context) {
        this.context = context;
        // appInstance comes from the static RingtoneApplication.instance, which must already be
        // set when this is constructed.
        appInstance = RingtoneApplication.instance;
    }

    public RingtoneItemWrapper(BaseAudioActivity context, MediaEntity entity) {
        this(context);
        this.entity = entity;
    }

    public void callAudioEditorActivity(Intent data) {

        if (data == null)
            return;

        // A missing "EOAE" extra gives -1, and any value of zero or less opens nothing; only a
        // positive result with a non-null record path starts the editor.
        int result = data.getIntExtra("EOAE", -1);
        if (result > 0) {
            String path = data.getStringExtra(RecordAudioActivity.recordPathExtra);
            if (path != null)
                callAudioEditorActivity(path);
        }
    }

    public void callAudioEditorActivity(String path) {
        Intent intent = new Intent(context, AudioEditorActivity.class);
        // The path is passed to the editor as the intent's data URI.
        intent.setData(Uri.parse(path));
        context.startActivityForResult(intent, 1);
    }

    public void callSettingPreferenceActivity() {
        Intent intent = new Intent(context, SettingPreferenceActivity.class);
        context.startActivityForResult(intent, 55);
    }

    // 234: write settings request, 244: contacts request
    public void performGrantPermission(int requestCode, int type, Uri uri) {

        // Other request codes are ignored.
        switch (requestCode) {
            case 234:
                // If type is -1 or uri is null, the default is left unchanged.
                if (type != -1 && uri != null)
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
                break;
            case 244:
                callChooseContactActivity();
                break;
        }
    }

    public void performDeniedPermission(int requestCode) {
        // The rationale message matches the permission that was refused; unknown request codes
        // show nothing.
        switch (requestCode) {
            case 234:
                showAppDetailSettingsDialog(R.string.dialog_msg_access_to_write_settings);
                break;
            case 244:
                showAppDetailSettingsDialog(R.string.dialog_msg_access_to_contact);
                break;
        }
    }

    public void showAppDetailSettingsDialog(int msgResId) {
        context.showPermissionRationale(msgResId, false);
    }
}
