package com.mp3.music.player.invenio.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.MusicService;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.preferences.SettingPreferenceActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.media.info.LocalTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The file explorer, opened from the drawer of the main screen as the app does. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppHost host;
    private File music;
    private FileManagerActivity fm;
    private AudioListActivity library;
    private ShadowActivity.IntentForResult opened;

    private void openExplorer() throws Exception {
        music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 1);
        new File(music, "Sub").mkdir();
        host = new AppHost(music);
        host.launch(true);
        host.next(60000);
        assertEquals(AudioListActivity.class, host.current.getClass());
        library = (AudioListActivity) host.current;
        NavigationView nav = library.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.fileManager, 0);
        host.next(5000);
        fm = (FileManagerActivity) host.current;
        opened = shadowOf(library).getNextStartedActivityForResult();
        assertEquals(573, opened.requestCode);
    }

    private String path() {
        return ((TextView) fm.findViewById(R.id.path_label)).getText().toString();
    }

    private View row(String name) {
        int pos = fm.adapter.fileNames.indexOf(name);
        assertTrue(name + " in " + fm.adapter.fileNames + " of " + fm.explorer.browser.currentPath, pos >= 0);
        return fm.adapter.getView(pos, null, fm.filesList);
    }

    private void tap(String name) {
        int pos = fm.adapter.fileNames.indexOf(name);
        fm.filesList.performItemClick(row(name), pos, pos);
        idle();
    }

    /** Long press on a row, then the action at this index of the explorer's file menu. */
    private void fileAction(String name, int action) {
        int pos = fm.adapter.fileNames.indexOf(name);
        fm.filesList.getOnItemLongClickListener().onItemLongClick(fm.filesList, row(name), pos, pos);
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = AppHost.find(menu.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, action, action);
        idle();
    }

    private void click(int id) {
        fm.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static boolean inLibrary(File file) {
        for (LocalTrack t : RingtoneApplication.instance.library.tracks)
            if (t.data.equals(file.getPath())) return true;
        return false;
    }

    private void waitForTask() {
        AppHost.waitUntil(20000, () -> fm.explorer.progressDialog == null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheMusicFolderEntersASubfolderAndGoesUp() throws Exception {
        openExplorer();

        assertEquals(music.getPath() + "/", path());
        assertTrue(fm.adapter.fileNames.contains("one.mp3"));
        tap("Sub");
        assertEquals(music.getPath() + "/Sub/", path());
        assertTrue(fm.adapter.fileNames.isEmpty());
        click(R.id.fex_back_button);
        assertEquals(music.getPath() + "/", path());
        assertTrue(fm.adapter.fileNames.contains("Sub"));
    }

    @Test
    public void copyPastesIntoAnotherFolderAndMoveRemovesTheSource() throws Exception {
        openExplorer();
        byte[] original = Files.readAllBytes(new File(music, "one.mp3").toPath());

        fileAction("one.mp3", 3);
        tap("Sub");
        click(R.id.paste_selected);
        waitForTask();
        assertArrayEquals(original, Files.readAllBytes(new File(music, "Sub/one.mp3").toPath()));
        assertTrue(new File(music, "one.mp3").exists());
        assertEquals(fm.getString(R.string.copy_paste_ok), ShadowToast.getTextOfLatestToast());
        // A second copy into the same folder gets a free name.
        click(R.id.fex_back_button);
        fileAction("one.mp3", 3);
        tap("Sub");
        click(R.id.paste_selected);
        waitForTask();
        assertArrayEquals(original, Files.readAllBytes(new File(music, "Sub/one(COPY).mp3").toPath()));

        click(R.id.fex_back_button);
        fileAction("one.mp3", 4);
        new File(music, "Other").mkdir();
        fm.explorer.reloadList();
        tap("Other");
        click(R.id.paste_selected);
        waitForTask();
        assertTrue(new File(music, "Other/one.mp3").exists());
        assertFalse(new File(music, "one.mp3").exists());
        // The library follows: the copies are its tracks, the moved source is not.
        assertTrue(inLibrary(new File(music, "Sub/one.mp3")));
        assertTrue(inLibrary(new File(music, "Other/one.mp3")));
        assertFalse(inLibrary(new File(music, "one.mp3")));

        // Cut, then Copy instead: the paste copies and the source stays.
        fileAction("one.mp3", 4);
        fileAction("one.mp3", 3);
        click(R.id.fex_back_button);
        click(R.id.paste_selected);
        waitForTask();
        assertTrue(new File(music, "one.mp3").exists());
        assertTrue(new File(music, "Other/one.mp3").exists());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        openExplorer();

        fileAction("one.mp3", 1);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitForTask();

        assertFalse(new File(music, "one.mp3").exists());
        assertFalse(fm.adapter.fileNames.contains("one.mp3"));
        assertFalse(inLibrary(new File(music, "one.mp3")));

        // Closed, the explorer tells the main screen to reload: the track is gone from the Tracks tab.
        click(R.id.fex_close_button);
        shadowOf(library).receiveResult(opened.intent, shadowOf(fm).getResultCode(), null);
        library.viewPager.setCurrentItem(3);
        idle();
        assertEquals(0, library.pagerAdapter.getPage(3).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void renameRenamesAndAnEmptyNameIsRefused() throws Exception {
        openExplorer();

        fileAction("one.mp3", 2);
        AppHost.find(alert().getWindow().getDecorView(), EditText.class).setText("renamed.mp3");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitForTask();
        assertTrue(new File(music, "renamed.mp3").exists());
        assertFalse(new File(music, "one.mp3").exists());
        assertTrue(fm.adapter.fileNames.contains("renamed.mp3"));
        assertTrue(inLibrary(new File(music, "renamed.mp3")));

        // Keeping the same name keeps the file.
        fileAction("renamed.mp3", 2);
        AppHost.find(alert().getWindow().getDecorView(), EditText.class).setText("renamed.mp3");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitForTask();
        assertTrue(new File(music, "renamed.mp3").exists());

        // An empty name would be the folder itself: the rename fails and says so.
        fileAction("renamed.mp3", 2);
        AppHost.find(alert().getWindow().getDecorView(), EditText.class).setText("");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        waitForTask();
        assertTrue(new File(music, "renamed.mp3").exists());
        assertEquals(fm.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFolderAppearsAndEmptyOrTakenNamesAreRefused() throws Exception {
        openExplorer();

        click(R.id.fex_createfolder_button);
        AppHost.find(alert().getWindow().getDecorView(), EditText.class).setText("Fresh");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(music, "Fresh").isDirectory());
        assertTrue(fm.adapter.fileNames.contains("Fresh"));

        click(R.id.fex_createfolder_button);
        AppHost.find(alert().getWindow().getDecorView(), EditText.class).setText("Sub");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(fm.getString(R.string.dialog_name_already_exists_warning), ShadowToast.getTextOfLatestToast());

        click(R.id.fex_createfolder_button);
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(fm.getString(R.string.dialog_empty_name_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipOfAFolderUnzipsIntoAnotherFolder() throws Exception {
        openExplorer();
        File album = new File(music, "Album");
        album.mkdir();
        Files.write(new File(album, "a.txt").toPath(), "first".getBytes());
        Files.write(new File(album, "b.txt").toPath(), "second".getBytes());
        fm.explorer.reloadList();

        fileAction("Album", 5);
        waitForTask();
        assertTrue(new File(music, "Album.zip").isFile());

        // Opening the archive offers to extract it; "another folder" holds it for the paste bar.
        tap("Album.zip");
        waitForTask();
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        tap("Sub");
        click(R.id.paste_selected);
        waitForTask();
        assertEquals("first", new String(Files.readAllBytes(new File(music, "Sub/Album/a.txt").toPath())));
        assertEquals("second", new String(Files.readAllBytes(new File(music, "Sub/Album/b.txt").toPath())));

        // A file at the archive's root after its folder goes into that folder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(music, "Sub/Loose.zip")))) {
            zip.putNextEntry(new ZipEntry("Set/"));
            zip.putNextEntry(new ZipEntry("loose.txt"));
            zip.write("third".getBytes());
        }
        fm.explorer.reloadList();
        tap("Loose.zip");
        waitForTask();
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        click(R.id.paste_selected);
        waitForTask();
        assertEquals("third", new String(Files.readAllBytes(new File(music, "Sub/Set/loose.txt").toPath())));
    }

    @Test
    public void searchFindsAFileInASubfolderAndShowsItsFolder() throws Exception {
        openExplorer();
        File deep = new File(music, "Sub/Deep");
        deep.mkdirs();
        Files.write(new File(deep, "hidden_treasure.txt").toPath(), "x".getBytes());

        click(R.id.fex_searh_button);
        EditText query = fm.findViewById(R.id.search_text);
        query.setText("treas");
        ListView results = fm.findViewById(R.id.listView);
        AppHost.waitUntil(20000, () -> results.getAdapter().getCount() > 0);
        assertEquals(new File(deep, "hidden_treasure.txt").getPath(), results.getAdapter().getItem(0));

        results.performItemClick(null, 0, 0);
        idle();
        assertEquals(deep.getPath() + "/", path());
        assertEquals(View.GONE, fm.searchViewHolder.getVisibility());
    }

    @Test
    public void openingAnAudioFilePlaysIt() throws Exception {
        // Robolectric's media player plays any source as a minute of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        openExplorer();

        tap("one.mp3");
        waitForTask();
        Intent started = shadowOf(fm).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(music, "one.mp3").getPath(), started.getData().getPath());

        host.start(started);
        RingtoneApplication.PlayerController player = RingtoneApplication.instance.controller;
        assertEquals(new File(music, "one.mp3").getPath(), player.getCurrentSong().data);
        AppHost.waitUntil(20000, () -> player.isPlaying() && !player.service.isLoading());
    }

    /** A file put into a folder after the scan is played alone, as the file it is. */
    @Test
    public void openingAFileTheLibraryDoesNotHoldPlaysIt() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        openExplorer();
        File late = AppHost.makeTrack(new File(music, "Sub"), "late.mp3", "Late Song", "Gamma", "Sun", 1);

        tap("Sub");
        tap("late.mp3");
        waitForTask();
        Activity player = host.start(shadowOf(fm).getNextStartedActivity());
        MusicService service = RingtoneApplication.instance.controller.service;
        AppHost.waitUntil(20000, () -> service.isPlaying() && !service.isLoading());
        assertEquals(late.getPath(), service.currentTrack.data);
        assertFalse(player.isFinishing());
        assertEquals("late.mp3", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void shareHandsOutAContentUriOfTheProvider() throws Exception {
        openExplorer();

        fileAction("one.mp3", 6);
        waitForTask();
        Intent chooser = shadowOf(fm).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.mp3.music.player.invenio.reborn.provider", uri.getAuthority());
        try (Cursor c = fm.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("one.mp3", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(music, "one.mp3").length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void pickModeReturnsTheChosenFolderToTheSettingsRow() throws Exception {
        openExplorer();
        fm.finish();
        host.current = host.start(new Intent(host.application, AudioListActivity.class));
        NavigationView nav = host.current.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Activity settings = host.next(5000);
        assertEquals(SettingPreferenceActivity.class, settings.getClass());

        settings.findViewById(R.id.musicHolder).performClick();
        Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
        fm = (FileManagerActivity) host.next(5000);
        // It opens on the music setting's folder (by default media/audio/Music/ of the storage).
        assertEquals(music.getPath() + "/media/audio/Music/", path());
        for (int i = 0; i < 3; i++) click(R.id.fex_back_button);
        tap("Sub");
        TextView select = fm.findViewById(R.id.select_folder_text);
        assertEquals(fm.getString(R.string.setting_item_title_set_music_directory), select.getText().toString());
        select.performClick();

        assertTrue(fm.isFinishing());
        shadowOf(settings).receiveResult(pick, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());
        String chosen = new File(music, "Sub").getPath() + "/";
        assertEquals(chosen, ((TextView) settings.findViewById(R.id.musicFolder)).getText().toString());
    }

    @Test
    public void homeListsTheStorageRootsAndOpensOne() throws Exception {
        openExplorer();
        tap("Sub");

        // Internal storage, the music folder and the default folder (whose label is a hidden text).
        click(R.id.fex_home_button);
        ListView roots = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(3, roots.getAdapter().getCount());
        roots.performItemClick(null, 0, 0);
        idle();
        assertEquals(music.getPath() + "/", path());
    }
}
