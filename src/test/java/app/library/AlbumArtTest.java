package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static void run(String... command) throws Exception {
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) throw new IllegalStateException(String.join(" ", command));
    }
}
