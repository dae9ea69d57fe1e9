package app.media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mp3.music.player.invenio.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.settings.AppSettings;

/** The user's music folder: a stored path with the "000" prefix counts as chosen-away, a "000" inside a path is kept. */
@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyALeading000MarksThePathAbsent() throws Exception {
        File storage = folder.newFolder("card1000");
        new AppHost(storage);
        assertTrue(StorageHelper.getInstance().hasInternalPath());
        assertEquals(storage.getPath(), StorageHelper.getInstance().resolveInternalPath(false));

        AppSettings.getInstance("").setInternalDir("000" + storage.getPath());
        StorageHelper.instance = null;
        assertFalse(StorageHelper.getInstance().hasInternalPath());
        assertEquals(storage.getPath(), StorageHelper.getInstance().resolveInternalPath(false));
    }
}
