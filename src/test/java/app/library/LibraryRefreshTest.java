package app.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.navigation.NavigationView;
import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LibraryRefreshTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A file that came after the start is in the library once the drawer's refresh has run; the
     * rebuilt tabs are the pages the main screen holds, and the wait dialog is gone.
     */
    @Test
    public void drawerRefreshFindsNewFiles() throws Exception {
        File music = folder.newFolder("Music");
        AppHost.makeTrack(music, "one.mp3", "First Song", "Alpha", "Sky", 2);
        AppHost host = new AppHost(music);
        LibraryScreens.start(host);
        AppHost.makeTrack(music, "two.mp3", "Second Song", "Beta", "Sea", 2);

        NavigationView drawer = host.current.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_refresh, 0);

        assertTrue(LibraryScreens.waitFor(20000, () -> LibraryScreens.shows(host, 0, "Sea")));
        assertNotNull(LibraryScreens.tabRow(host, 3, "Second Song"));
        assertNotNull(LibraryScreens.tabRow(host, 3, "First Song"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
