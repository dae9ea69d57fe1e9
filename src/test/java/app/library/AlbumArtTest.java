package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The row of an album whose track carries a cover shows that cover. */
    @Test
    public void albumWithEmbeddedArtShowsIt() throws Exception {
        File music = folder.newFolder("Music");
        File plain = AppHost.makeTrack(music, "plain.mp3", "First Song", "Alpha", "Sky", 2);
        File cover = new File(music, "cover.png");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=red:s=64x40", "-frames:v", "1", cover.getAbsolutePath());
        run("ffmpeg", "-v", "error", "-i", plain.getAbsolutePath(), "-i", cover.getAbsolutePath(), "-map", "0:a", "-map", "1:v",
                "-c:a", "copy", "-c:v", "mjpeg", "-id3v2_version", "3", "-metadata:s:v", "comment=Cover (front)",
                new File(music, "one.mp3").getAbsolutePath());
        plain.delete();
        cover.delete();
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Beta", "Sea", 2);
        AppHost host = new AppHost(music);
        LibraryScreens.start(host);

        ImageView sky = LibraryScreens.tabRow(host, 0, "Sky").findViewById(R.id.imTitle);
        ImageView sea = LibraryScreens.tabRow(host, 0, "Sea").findViewById(R.id.imTitle);
        assertTrue(LibraryScreens.waitFor(10000, () -> bitmap(sky) != null && bitmap(sea) != null));
        Bitmap art = bitmap(sky);
        assertEquals(64, art.getWidth());
        assertEquals(40, art.getHeight());
        int middle = art.getPixel(32, 20);
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60);
    }

    /**
     * A picture chosen with an album's "change image" becomes the album's picture and the cover
     * of its tracks.
     */
    @Test
    public void changedAlbumPictureIsShownAndWrittenToItsTracks() throws Exception {
        File music = folder.newFolder("Music");
        File one = AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        File picture = new File(folder.getRoot(), "picture.png");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x40", "-frames:v", "1", picture.getAbsolutePath());
        AppHost host = new AppHost(music);
        LibraryScreens.start(host);

        View row = LibraryScreens.tabRow(host, 0, "Sky");
        row.findViewById(R.id._settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_change_image));
        PlaylistTest.yes(ShadowDialog.getLatestDialog());
        Intent pick = shadowOf(host.current).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(host.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertTrue(LibraryScreens.waitFor(10000, () -> {
            View sky = LibraryScreens.pageRow(host, 0, "Sky");
            Bitmap shown = sky == null ? null : bitmap(sky.findViewById(R.id.imTitle));
            return shown != null && shown.getWidth() == 64 && Color.blue(shown.getPixel(32, 20)) > 200;
        }));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", one.getAbsolutePath()).start();
        assertEquals("64,40", new String(probe.getInputStream().readAllBytes()).trim());
    }

    /** A picture chosen with the button on a playlist's screen becomes the playlist's picture. */
    @Test
    public void playlistPictureChangedOnItsScreenIsShown() throws Exception {
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        File picture = new File(folder.getRoot(), "picture.png");
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x40", "-frames:v", "1", picture.getAbsolutePath());
        AppHost host = new AppHost(music);
        LibraryScreens.start(host);
        LibraryScreens.tab(host, 4);
        host.current.findViewById(R.id.add_palylist_floating_button).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        PlaylistTest.editText(named.getWindow().getDecorView()).setText("Road");
        PlaylistTest.yes(named);
        LibraryScreens.tabRow(host, 3, "First Song").findViewById(R.id.add_to_playlist).performClick();
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(lists).performItemClick(0);
        Activity main = LibraryScreens.open(host, 4, "Road", "First Song");

        host.current.findViewById(R.id.upload_image_button_content).performClick();
        PlaylistTest.yes(ShadowDialog.getLatestDialog());
        Intent pick = shadowOf(host.current).getNextStartedActivityForResult().intent;
        shadowOf(host.current).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        LibraryScreens.back(host, main);
        assertTrue(LibraryScreens.waitFor(10000, () -> {
            View road = LibraryScreens.pageRow(host, 4, "Road");
            Bitmap shown = road == null ? null : bitmap(road.findViewById(R.id.imTitle));
            return shown != null && Color.blue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200;
        }));
    }

    private static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static void run(String... command) throws Exception {
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException(String.join(" ", command));
    }
}
