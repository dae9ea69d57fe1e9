package com.mp3.music.player.invenio.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.TrackMenu;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import app.media.ui.MediaFileUtils;
import app.ringtone.AfterSaveDialog;
import app.ringtone.FileSaveDialog;

@RunWith(RobolectricTestRunner.class)
public class RingtoneMakerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    AppHost host;
    Activity library;
    File song;

    @Before
    public void start() throws Exception {
        File music = folder.newFolder("Music");
        song = AppHost.makeTrack(music, "ten.mp3", "Ten Seconds", "Alpha", "Sky", 10);
        File other = AppHost.makeTrack(music, "other.mp3", "Unreadable", "Beta", "Sea", 1);
        MediaHost.install();
        MediaHost.extractable(song);
        MediaHost.unreadable(other);
        host = new AppHost(music);
        host.launch(true);
        library = host.next(60000);
    }

    /** Opens the track in the editor from its menu and waits until the file is read. */
    AudioEditorActivity openEditor() throws Exception {
        TrackMenu.choose(library, "Ten Seconds", R.id.menu_edit);
        AudioEditorActivity editor = (AudioEditorActivity) host.next(5000);
        TrackMenu.await(() -> editor.soundFile != null && !editor.loading, 30000);
        return editor;
    }

    /** Selects from..to seconds by typing them, as the start and end fields take them. */
    static void select(AudioEditorActivity editor, String from, String to) {
        editor.startText.requestFocus();
        editor.startText.setText(from);
        editor.endText.requestFocus();
        editor.endText.setText(to);
    }

    /** Done, then Save in the name and type dialog with the given type; waits for the file. */
    static void save(AudioEditorActivity editor, int type) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.done_item);
        FileSaveDialog dialog = (FileSaveDialog) TrackMenu.dialog();
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
        dialog.findViewById(R.id.save).performClick();
        TrackMenu.await(() -> editor.saveThread != null && !editor.saveThread.isAlive(), 30000);
    }

    @Test
    public void selectionSavedAsRingtoneIsListedAndBecomesTheDefault() throws Exception {
        TableProvider media = TableProvider.install("media");
        AudioEditorActivity editor = openEditor();
        String info = ((TextView) editor.findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.matches("mp3, 44100Hz, \\d+kbps, (9\\.9\\d|10\\.0\\d) seconds"));
        assertEquals(editor.mainWaveform.maxPos(), editor.mainRegion.maxEnd);
        assertTrue(editor.mainWaveform.initialized && editor.mainWaveform.heights[editor.mainWaveform.maxPos() / 2] > 0);

        select(editor, "2.00", "5.00");
        save(editor, 3);
        ((AfterSaveDialog) TrackMenu.dialog()).findViewById(R.id.button_make_default).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ContentValues row = media.rows.get(0);
        File saved = new File(row.getAsString("_data"));
        assertTrue(row.getAsBoolean("is_ringtone") && !row.getAsBoolean("is_music"));
        assertEquals(3.0, probeSeconds(saved), 0.25);
        String uri = Settings.System.getString(editor.getContentResolver(), Settings.System.RINGTONE);
        assertTrue(uri, uri.matches("content://media/.*/audio/media/" + row.getAsString("_id")));
        assertTrue(editor.isFinishing());

        // the system hands the editor's result to the library screen
        shadowOf(library).receiveResult(new Intent(library, AudioEditorActivity.class).setData(android.net.Uri.parse(song.getAbsolutePath())),
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertNotNull(RingtoneApplication.instance.library.findTrackByPath(saved.getAbsolutePath()));
    }

    @Test
    public void selectionSavedAsMusicIsOnlyAdded() throws Exception {
        TableProvider media = TableProvider.install("media");
        AudioEditorActivity editor = openEditor();
        select(editor, "2.00", "5.00");
        save(editor, 0);

        assertTrue(media.rows.get(0).getAsBoolean("is_music") && !media.rows.get(0).getAsBoolean("is_ringtone"));
        assertTrue(editor.isFinishing());
        assertNull(TrackMenu.dialog());
        assertNull(Settings.System.getString(editor.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void aFileTheExtractorCannotReadShowsTheErrorAndClosesTheEditor() throws Exception {
        TrackMenu.choose(library, "Unreadable", R.id.menu_edit);
        AudioEditorActivity editor = (AudioEditorActivity) host.next(5000);
        TrackMenu.await(() -> !editor.loading && editor.soundFile == null && TrackMenu.dialog() instanceof AlertDialog, 20000);
        assertNotNull(TrackMenu.find(TrackMenu.dialog().getWindow().getDecorView(), editor.getString(R.string.error_open_file)));
        TrackMenu.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void assignToContactSetsTheContactsRingtone() throws Exception {
        TableProvider contacts = TableProvider.install(ContactsContract.AUTHORITY);
        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        ann.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, "1");
        contacts.add(ann);

        TrackMenu.choose(library, "Ten Seconds", R.id.menu_assign_to);
        TrackMenu.dialog().findViewById(R.id.button_choose_contact).performClick();
        answerPermission(library, android.Manifest.permission.WRITE_CONTACTS);
        Activity chooser = host.next(5000);
        RecyclerView list = chooser.findViewById(R.id.listView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();

        assertEquals(Uri.fromFile(song).toString(), ann.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }

    /** Assign to, default ringtone, while writing settings is not allowed: allowed, it sets that track and opens nothing. */
    @Test
    public void defaultRingtoneIsSetOnceWritingSettingsIsAllowed() throws Exception {
        AppOpsManager ops = library.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), library.getPackageName(), AppOpsManager.MODE_ERRORED);
        TrackMenu.choose(library, "Ten Seconds", R.id.menu_assign_to);
        TrackMenu.dialog().findViewById(R.id.button_make_default_ringtone).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.intent.getAction());
        assertEquals(ask.intent, shadowOf(library).getNextStartedActivity()); // the same start, in the list of all
        assertNull(Settings.System.getString(library.getContentResolver(), Settings.System.RINGTONE));

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), library.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(library).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Uri track = MediaFileUtils.getMediaUri(RingtoneApplication.instance.library.findTrackByPath(song.getAbsolutePath()));
        assertEquals(track.toString(), Settings.System.getString(library.getContentResolver(), Settings.System.RINGTONE));
        assertNull(shadowOf(library).getNextStartedActivity());
    }

    @Test
    public void recordingSavedFromTheRecorderIsListedAndAnEmptyNameIsRefused() throws Exception {
        NavigationView drawer = library.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_record, 0);
        RecordAudioActivity recorder = (RecordAudioActivity) host.next(5000);
        View button = recorder.findViewById(R.id.multifunctional_button);
        button.performClick();
        answerPermission(recorder, android.Manifest.permission.RECORD_AUDIO);
        writeAmr(new File(shadowOf(recorder.recorder).getOutputPath()), 2);
        button.performClick();

        String name = recorder.fileName;
        recorder.findViewById(R.id.file_path).performClick();
        AlertDialog rename = (AlertDialog) TrackMenu.dialog();
        findEdit(rename).setText("");
        TrackMenu.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(name, recorder.fileName);
        assertEquals(name, ((TextView) recorder.findViewById(R.id.file_path)).getText().toString());

        recorder.findViewById(R.id.btn_done).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TrackMenu.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(recorder.isFinishing());
        shadowOf(library).receiveResult(new Intent(library, RecordAudioActivity.class), shadowOf(recorder).getResultCode(),
                shadowOf(recorder).getResultIntent());

        long listed = RingtoneApplication.instance.library.tracks.stream().filter(t -> t.data.equals(recorder.recordPath)).count();
        assertEquals(1, listed);
    }

    /** The user allows the permission the activity asked for. */
    static void answerPermission(Activity activity, String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the device's recorder writes: an AMR-NB file of silent 12.2 kbit/s frames. */
    static void writeAmr(File file, int seconds) throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < seconds * 50; i++) {
                out.write(0x3C);
                out.write(new byte[31]);
            }
        }
    }

    static EditText findEdit(AlertDialog dialog) {
        return AppHost.find(dialog.getWindow().getDecorView(), EditText.class);
    }

    static double probeSeconds(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "quiet", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getAbsolutePath()).start();
        return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
    }
}
