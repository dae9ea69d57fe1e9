package com.mp3.music.player.invenio.tageditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.TrackMenu;
import com.mp3.music.player.invenio.reborn.R;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.media.ui.ItunesSearcher;
import stubs.servers.CoverSearchServer;

@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    AppHost host;
    Activity library;
    File first;

    @Before
    public void start() throws Exception {
        File music = folder.newFolder("Music");
        first = AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Beta", "Sea", 2);
        host = new AppHost(music);
        host.launch(true);
        library = host.next(60000);
    }

    TagEditorActivity openEditor() throws Exception {
        TrackMenu.choose(library, "First Song", R.id.menu_tag_edit);
        return (TagEditorActivity) host.next(5000);
    }

    static void saveAndWait(TagEditorActivity editor) throws Exception {
        editor.findViewById(R.id.save).performClick();
        TrackMenu.await(() -> shadowOf(editor).getResultIntent() != null || TrackMenu.dialog() instanceof AlertDialog, 20000);
    }

    static Tag fileTag(File file) throws Exception {
        return AudioFileIO.read(file).getTag();
    }

    @Test
    public void editedTitleAndAlbumAreWrittenAndListed() throws Exception {
        TagEditorActivity editor = openEditor();
        assertEquals("First Song", editor.titleField.getText().toString());
        assertEquals("Alpha", editor.artistField.getText().toString());

        editor.titleField.setText("New Title");
        editor.albumField.setText("New Album");
        saveAndWait(editor);

        Tag tag = fileTag(first);
        assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New Album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("Alpha", tag.getFirst(FieldKey.ARTIST));
        // the system hands the editor's result to the library screen, which shows the new title
        shadowOf(library).receiveResult(new Intent(library, TagEditorActivity.class), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        assertEquals("New Title", RingtoneApplication.instance.library.findTrackByPath(first.getAbsolutePath()).title);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(TrackMenu.find(library.getWindow().getDecorView(), "New Title"));
    }

    @Test
    public void anEmptyTitleLeavesTheFilesTitle() throws Exception {
        TagEditorActivity editor = openEditor();
        editor.titleField.setText("");
        editor.albumField.setText("Other Album");
        saveAndWait(editor);

        Tag tag = fileTag(first);
        assertEquals("First Song", tag.getFirst(FieldKey.TITLE));
        assertEquals("Other Album", tag.getFirst(FieldKey.ALBUM));
    }

    @Test
    public void coverChosenFromAPictureIsEmbedded() throws Exception {
        File picture = picture(folder.getRoot(), "cover.jpg");
        TagEditorActivity editor = openEditor();
        editor.findViewById(R.id.upload_image_button_tageditor).performClick();
        TrackMenu.press(DialogInterface.BUTTON_POSITIVE);
        // the system's image picker answers with the chosen picture
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TrackMenu.await(() -> editor.coverBitmap != null, 10000);
        saveAndWait(editor);

        assertEquals("image/jpeg", fileTag(first).getFirstArtwork().getMimeType());
        assertTrue(fileTag(first).getFirstArtwork().getBinaryData().length > 0);
    }

    @Test
    public void coverSearchWithoutItsHiddenRequestValuesFindsNothing() throws Exception {
        File catalogue = new File(folder.getRoot(), "catalogue.txt");
        picture(folder.getRoot(), "alpha.jpg");
        Files.write(catalogue.toPath(), "Alpha\tSky\tFirst Song\tPop\talpha.jpg\n".getBytes(StandardCharsets.UTF_8));
        CoverSearchServer server = new CoverSearchServer(catalogue, 0);
        ItunesSearcher.baseUrl = server.baseUrl();
        try {
            TagEditorActivity editor = openEditor();
            editor.findViewById(R.id.upload_image_button_tageditor).performClick();
            TrackMenu.press(DialogInterface.BUTTON_NEGATIVE);
            // the request's charset and method are hidden values (LocalizedStrings): the search fails
            TrackMenu.await(() -> TrackMenu.dialog() instanceof AlertDialog
                    && TrackMenu.find(TrackMenu.dialog().getWindow().getDecorView(), editor.getString(R.string.dialog_title_no_matches_found)) != null, 20000);
            assertEquals(View.GONE, editor.recommendedImages.getVisibility());
            TrackMenu.press(DialogInterface.BUTTON_NEGATIVE);
            assertNull(TrackMenu.dialog());
            assertNull(editor.coverBitmap);
        } finally {
            server.stop();
        }
    }

    static File picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x48",
                "-frames:v", "1", file.getAbsolutePath()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg failed for " + name);
        return file;
    }
}
