/*
 * Dialog where the user names a saved clip and picks its category. The spinner lists music, alarm,
 * notification and ringtone in that order. Choosing a category rewrites the name field as
 * baseName_category and shows the storage folder configured for that category. Save sends the
 * typed name in obj and the spinner position in arg1 of the caller's Message. Tapping the folder
 * text or the settings button opens the settings activity with request code 55 and closes the
 * dialog.
 */
package app.ringtone;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.settings.AppSettings;

import com.mp3.music.player.invenio.preferences.SettingPreferenceActivity;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.ringtonemaker.AudioEditorActivity;

import java.util.ArrayList;

public class FileSaveDialog extends Dialog implements android.view.View.OnClickListener {

    public EditText mFilename;
    public String baseName;
    public Message message;
    public String alarmType, musicType, notificationType, ringtoneType;
    public AudioEditorActivity activity;
    public Spinner typeSpinner;
    public ArrayList<String> types;
    public final TextView folderPathText;

    public FileSaveDialog(AudioEditorActivity activity, Resources resources, String baseName, Message message) {
        super(activity);
        this.activity=activity;
        setContentView(R.layout.audioeditor_file_save);
        setTitle(resources.getString(R.string.file_save_title));

        // The order of these adds fixes the positions sent in arg1: 0 music, 1 alarms, 2
        // notifications, 3 ringtones.
        types=new ArrayList<>();
        musicType = resources.getString(R.string.settings_content_category_music);
        types.add(musicType);
        types.add(alarmType = resources.getString(R.string.settings_content_category_alarms));
        types.add(notificationType = resources.getString(R.string.settings_content_category_notifications));
        types.add(ringtoneType = resources.getString(R.string.settings_content_category_ringtones));

        mFilename = findViewById(R.id.filename);
        this.baseName = baseName;

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, types);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(dataAdapter);
        // Position 3 preselects the ringtone category.
        typeSpinner.setSelection(3);

        folderPathText = findViewById(R.id.folder_path_text);
        folderPathText.setOnClickListener(this);
        // Called once here so the name and folder fields are filled before the user changes
        // anything. The listener below repeats this on every new selection.
        updateFolderPath();

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateFolderPath();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        ((Button) findViewById(R.id.save)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(this);
        View fs = findViewById(R.id.openFolderSettings);
        fs.setOnClickListener(this);
        this.message = message;
    }

    /**
     * Replaces whatever the user typed, so switching category discards edits. For example, base
     * name "song" with the alarms entry selected gives "song_" followed by the alarms label.
     */
    public final void updateFolderPath(){
        final AppSettings settings = AppSettings.getInstance("FSD");
        int selected = typeSpinner.getSelectedItemPosition();
        String selectedType = types.get(selected);
        mFilename.setText(baseName + "_" + selectedType);

        // Categories are matched by their localized label text, and each branch reads its own
        // stored path key. The first matching branch wins.
        if (selectedType.equals(alarmType))
            folderPathText.setText(settings.getStoragePath("alarm_path"));
        else if (selectedType.equals(notificationType))
            folderPathText.setText(settings.getStoragePath("notif_path"));
        else if (selectedType.equals(ringtoneType))
            folderPathText.setText(settings.getStoragePath("ringtone_path"));
        else if (selectedType.equals(musicType))
            folderPathText.setText(settings.getStoragePath("music_path"));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save: {
                // obj receives the EditText's Editable itself, not a String copy.
                message.obj = mFilename.getText();
                message.arg1 = typeSpinner.getSelectedItemPosition();
                message.sendToTarget();
                dismiss();
                break;
            }
            case R.id.cancel:
                dismiss();
                break;
            case R.id.folder_path_text:
            case R.id.openFolderSettings:
                // Request code 55 is returned to the activity along with the result from settings.
                // The dialog is closed rather than kept open behind it.
                activity.startActivityForResult(new Intent(activity, SettingPreferenceActivity.class), 55);
                dismiss();
                break;
        }
    }

}
