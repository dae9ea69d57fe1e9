package com.mp3.music.player.invenio.audioconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.audio.convert.AbstractAudioConverter;
import app.audio.convert.AudioFormat;
import app.audio.convert.ConversionTask;
import app.audio.convert.ConverterManager;
import app.audio.encoder.Mp3EncoderSettings;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.ui.browse.BaseListAdapter;
import d.g.b.a.g.a.qd;

/** The audio converter, opened on tracks as the app opens it, converting through the transcode library. */
@RunWith(RobolectricTestRunner.class)
public class AudioConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppHost host;
    private File storage;

    /** Starts the app on a device whose primary storage is .../storage/emulated/0 (or the given folder). */
    private void start(File root) throws Exception {
        storage = root;
        storage.mkdirs();
        makeAudio(new File(storage, "voice.wav"), 3);
        AppHost.makeTrack(storage, "tune.mp3", "Tune", "Alpha", "Sky", 2);
        host = new AppHost(storage);
        host.launch(true);
        host.next(60000);
        assertEquals(AudioListActivity.class, host.current.getClass());
    }

    private void start() throws Exception {
        start(new File(folder.getRoot(), "storage/emulated/0"));
    }

    static void makeAudio(File file, int seconds) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds,
                "-ac", "2", file.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** ffprobe's format name, duration and bit rate of a file. */
    static String[] probe(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration,bit_rate",
                "-of", "default=nw=1:nk=1", file.getAbsolutePath()).start();
        String[] out = new String(p.getInputStream().readAllBytes()).trim().split("\n");
        assertEquals(0, p.waitFor());
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the track with this file in the main screen's Tracks tab. */
    private View trackRow(String name) {
        ViewPager pager = host.current.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        idle();
        String path = new File(storage, name).getPath();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (!(pager.getChildAt(i) instanceof RecyclerView)) continue;
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            if (!(list.getAdapter() instanceof BaseListAdapter)) continue;
            BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
            for (int j = 0; j < list.getChildCount(); j++) {
                MediaEntity entity = adapter.getCurrentList().get(list.getChildAdapterPosition(list.getChildAt(j)));
                if (entity.type == 3 && path.equals(entity.data)) return list.getChildAt(j);
            }
        }
        throw new AssertionError(name + " is not in the Tracks tab");
    }

    /** The track's item menu, "format conversion". */
    private AudioConverterActivity converterFromMenu(String name) throws Exception {
        trackRow(name).findViewById(R.id._settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_format_conversion));
        return opened();
    }

    /** Selects the tracks in the Tracks tab (long press, then taps) and presses the selection bar's convert. */
    private AudioConverterActivity converterForSelection(String... names) throws Exception {
        trackRow(names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) trackRow(names[i]).performClick();
        host.current.findViewById(R.id.convert_multichecked_group).performClick();
        return opened();
    }

    /** The explorer's file menu, "convert", for any file. */
    private AudioConverterActivity converterFromExplorer(String name) throws Exception {
        NavigationView nav = host.current.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.fileManager, 0);
        FileManagerActivity fm = (FileManagerActivity) host.next(5000);
        int pos = fm.adapter.fileNames.indexOf(name);
        fm.filesList.getOnItemLongClickListener().onItemLongClick(fm.filesList, fm.adapter.getView(pos, null, fm.filesList), pos, pos);
        idle();
        ListView actions = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        actions.performItemClick(null, 7, 7);
        return opened();
    }

    private AudioConverterActivity opened() throws Exception {
        Activity from = host.current;
        AudioConverterActivity form = (AudioConverterActivity) host.next(5000);
        assertEquals(66, shadowOf(from).getNextStartedActivityForResult().requestCode);
        AppHost.waitUntil(5000, () -> form.converter.files != null);
        return form;
    }

    private static boolean inLibrary(File file) {
        for (LocalTrack t : new java.util.ArrayList<>(RingtoneApplication.instance.library.tracks))
            if (t.data.equals(file.getPath())) return true;
        return false;
    }

    private ConvertListActivity convert(AudioConverterActivity form) throws Exception {
        form.findViewById(R.id.btn_start_conversion).performClick();
        return (ConvertListActivity) host.next(10000);
    }

    @Test
    public void convertsAWavToMp3InTheChosenFolderAtTheChosenQuality() throws Exception {
        start();
        new File(storage, "Out").mkdir();
        AudioConverterActivity form = converterFromMenu("voice.wav");
        TextView info = form.findViewById(R.id.track_info);
        AppHost.waitUntil(5000, () -> info.getVisibility() == View.VISIBLE);
        assertTrue(info.getText().toString(), info.getText().toString().contains("pcm_s16le"));

        // The lowest MP3 quality, and the output folder picked in the explorer.
        ((SeekBar) form.findViewById(R.id.quality_progress)).setProgress(0);
        assertEquals(form.getString(R.string.quality, "45-85"), ((TextView) form.findViewById(R.id.quality_value)).getText().toString());
        form.findViewById(R.id.et_output_folder).performClick();
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        FileManagerActivity picker = (FileManagerActivity) host.next(5000);
        int pos = picker.adapter.fileNames.indexOf("Out");
        picker.filesList.performItemClick(picker.adapter.getView(pos, null, picker.filesList), pos, pos);
        picker.findViewById(R.id.select_folder_text).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.current = form;
        assertEquals(new File(storage, "Out").getPath() + "/", form.outputFolderInput.getText().toString());

        ConvertListActivity list = convert(form);
        ConversionTask task = ConverterManager.getInstance().tasks.get(0);
        AppHost.waitUntil(30000, () -> task.state >= 2);

        File mp3 = new File(storage, "Out/voice.mp3");
        assertEquals(2, task.state);
        assertEquals(mp3.getPath(), task.result.message);
        String[] probe = probe(mp3);
        assertEquals("mp3", probe[0]);
        assertEquals(3.0, Double.parseDouble(probe[1]), 0.1);
        assertTrue(probe[2], Integer.parseInt(probe[2]) < 64000);
        // The service then adds the new file to the library.
        AppHost.waitUntil(10000, () -> inLibrary(mp3));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // the row shows the output's path once its refresh has run on the main thread
        AppHost.waitUntil(10000, () -> rows.getChildAt(0) != null
                && mp3.getPath().equals(((TextView) rows.getChildAt(0).findViewById(R.id.format_status)).getText().toString()));
        View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.navigator).getVisibility());

        // "Show in the file manager" opens the explorer on the output's folder.
        row.findViewById(R.id.open_fm).performClick();
        FileManagerActivity shown = (FileManagerActivity) host.next(5000);
        assertEquals(new File(storage, "Out").getPath() + "/", shown.explorer.browser.currentPath);
        assertTrue(shown.adapter.fileNames.contains("voice.mp3"));
    }

    @Test
    public void convertsTwoFilesToFlacOneAfterTheOther() throws Exception {
        start();
        AudioConverterActivity form = converterForSelection("voice.wav", "tune.mp3");
        ((Spinner) form.findViewById(R.id.format_spinner)).setSelection(2);
        idle();
        assertEquals("flac", form.converter.converter.getExtension());

        convert(form);
        List<ConversionTask> tasks = ConverterManager.getInstance().tasks;
        assertEquals(2, tasks.size());
        Set<String> order = new java.util.LinkedHashSet<>();
        AppHost.waitUntil(30000, () -> {
            int running = 0;
            for (ConversionTask t : tasks) {
                if (t.state == 0 || t.state == 1) running++;
                if (t.state == 2) order.add(t.sourcePath);
            }
            assertTrue("two conversions at once", running <= 1);
            return order.size() == 2 || tasks.stream().anyMatch(t -> t.state == 3);
        });

        assertEquals("[" + tasks.get(0).sourcePath + ", " + tasks.get(1).sourcePath + "]", order.toString());
        for (String name : new String[]{"voice.flac", "tune.flac"})
            assertEquals("flac", probe(new File(storage, name))[0]);
    }

    @Test
    public void cancelFromTheNotificationStopsTheConversionAndEmptiesTheList() throws Exception {
        File root = new File(folder.getRoot(), "storage/emulated/0");
        root.mkdirs();
        AppHost.makeTrack(root, "long.mp3", "Long", "Alpha", "Sky", 200);
        start(root);
        AudioConverterActivity form = converterFromMenu("long.mp3");
        ((Spinner) form.findViewById(R.id.format_spinner)).setSelection(2);
        idle();
        ((SeekBar) form.findViewById(R.id.quality_progress)).setProgress(12);

        ConvertListActivity list = convert(form);
        ConverterManager manager = ConverterManager.getInstance();
        ConversionTask task = manager.tasks.get(0);
        ConverterService service = manager.service;
        AppHost.waitUntil(20000, () -> task.state == 1);

        // The cancel button of the foreground notification sends its intent to the service.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View panel = notification.contentView.apply(list, new FrameLayout(list));
        panel.findViewById(R.id.btn_cancel).performClick();
        Intent cancel = shadowOf(RingtoneApplication.instance).getNextStartedService();
        while (cancel.getIntExtra("id", 0) != 111) cancel = shadowOf(RingtoneApplication.instance).getNextStartedService();
        service.onStartCommand(cancel, 0, 2);

        AppHost.waitUntil(10000, () -> task.result != null);
        assertEquals(-1, task.result.status);
        assertTrue(task.result.message, task.result.message.startsWith("STOPPED"));
        assertFalse(new File(storage, "long.flac").exists());
        idle();
        assertEquals(0, list.adapter.getItemCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anMp3ConverterSetToLameWithoutTheSliderEncodesAtTheBestRange() {
        AbstractAudioConverter converter = qd.b();
        converter.setFormat(AudioFormat.MP3);
        converter.setMP3EncoderLib(Mp3EncoderSettings.selectEncoderName(0));
        assertEquals(converter.getMaxQuality(), converter.encoder.getValue());
    }

    @Test
    public void aFileThatIsNotAudioIsRefused() throws Exception {
        start();
        File notes = new File(storage, "notes.txt");
        Files.write(notes.toPath(), "not a sound".getBytes());
        converterFromExplorer("notes.txt");

        AppHost.waitUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(host.current.getString(R.string.cant_convert) + "\n(" + notes.getPath() + ")", message.getText().toString());
    }

    @Test
    public void outsideEmulatedStorageTheOutputIsCopiedIntoPublicMusic() throws Exception {
        // A device whose primary storage is not .../emulated/0: the code treats every output folder there as
        // another volume, converts into the cache and, without a granted tree, copies into public Music.
        start(new File(folder.getRoot(), "sdcard0"));
        AudioConverterActivity form = converterFromMenu("voice.wav");

        convert(form);
        ConversionTask task = ConverterManager.getInstance().tasks.get(0);
        AppHost.waitUntil(30000, () -> task.state >= 2);

        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "voice.mp3");
        assertEquals(music.getPath(), task.result.message);
        assertEquals("mp3", probe(music)[0]);
        assertFalse(new File(storage, "voice.mp3").exists());
    }

    @Test
    public void aTakenOutputNameGetsANumberAndTheOriginalCanBeDeleted() throws Exception {
        File root = new File(folder.getRoot(), "storage/emulated/0");
        root.mkdirs();
        AppHost.makeTrack(root, "voice.mp3", "Voice", "Alpha", "Sky", 1);
        start(root);
        byte[] taken = Files.readAllBytes(new File(storage, "voice.mp3").toPath());
        AudioConverterActivity form = converterFromMenu("voice.wav");
        form.findViewById(R.id.delete_file_holder).performClick();

        convert(form);
        ConversionTask task = ConverterManager.getInstance().tasks.get(0);
        AppHost.waitUntil(30000, () -> task.state >= 2);

        assertEquals(new File(storage, "(1)voice.mp3").getPath(), task.result.message);
        assertEquals("mp3", probe(new File(storage, "(1)voice.mp3"))[0]);
        assertArrayEquals(taken, Files.readAllBytes(new File(storage, "voice.mp3").toPath()));
        assertFalse(new File(storage, "voice.wav").exists());
    }
}
