package app.ui.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.OnlineConfig;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.web.musicServers.jm.JMS;
import com.mp3.music.player.invenio.web.musicServers.yt.YTS;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.locale.strings.search.SearchSettings;
import app.media.source.SourceRegistry;

/** The online search tab. Its servers' addresses are hidden: every search ends in the app's failure message. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    AppHost host;
    AudioListActivity main;
    SearchFragment page;

    @Before
    public void setUp() throws Exception {
        host = new AppHost(folder.newFolder("Music"));
        page = OnlineConfig.openSearchTab(host);
        main = (AudioListActivity) host.current;
    }

    @After
    public void tearDown() {
        OnlineConfig.reset();
    }

    /** Submits the query in the toolbar search box and returns the title of the dialog the search ends in. */
    String search(String query) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        main.searchView.setIconified(false);
        main.searchView.setQuery(query, true);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame("no dialog", before, dialog);
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    @Test
    public void searchTabShowsCategoriesAndFiltersAndATypedQueryEndsInTheFailureMessage() throws Exception {
        List<String> texts = host.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Popular", "Genres", "Artist", "Title", "All")));
        assertTrue(SourceRegistry.getInstance().getCurrentSource() instanceof JMS);

        assertEquals(main.getString(R.string.dialog_msg_unknown_error), search("rain song"));
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, page.progressHolder.getVisibility());
    }

    @Test
    public void searchHistoryListsTheQuery() throws Exception {
        search("rain song");
        ShadowDialog.getLatestDialog().dismiss();

        main.searchView.setQuery("RA", false);
        Cursor suggestions = main.suggestionsAdapter.getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("rain song", suggestions.getString(suggestions.getColumnIndex("text")));

        SearchSettings.getInstance().getOptions().enabled = true; // the history option of the remote configuration
        main.searchView.findViewById(androidx.appcompat.R.id.search_src_text).clearFocus();
        main.searchView.findViewById(androidx.appcompat.R.id.search_src_text).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.historyView.getVisibility());
        assertEquals("rain song", page.historyView.getAdapter().getItem(0));
    }

    @Test
    public void serverDialogShowsTheServersAndTheChosenOneSearches() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_servmenu);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Second server", dialog.getListView().getAdapter().getItem(1));

        shadowOf(dialog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SourceRegistry.getInstance().getCurrentSource() instanceof YTS);
        assertEquals(1, main.getSharedPreferences("c_p_s", 0).getInt("ays", -1));
        assertEquals(main.getString(R.string.dialog_title_no_matches_found), search("rain song"));
    }
}
