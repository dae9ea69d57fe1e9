package com.mp3.music.player.invenio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import app.dialog.EntityList;
import app.download.manager.DownloadManager;
import app.download.manager.NotificationHolder;
import app.download.manager.WakeLockManager;
import app.locale.strings.BackgroundTasks;
import app.locale.strings.ConfigPrefs;
import app.locale.strings.HttpConnection;
import app.locale.strings.LocalizedStrings;
import app.locale.strings.search.SearchSettings;
import app.media.info.RemoteTrack;
import app.media.source.SourceRegistry;
import app.ui.pages.SearchFragment;

/**
 * What the app's remote configuration would bring for the online search tab, which this source does not
 * download: a server list of two servers (codes 3 and 4), its separators and the servers' names (test
 * names, not the hidden ones). Addresses stay hidden. reset() drops what a test set, so that it does
 * not reach a later test.
 */
public final class OnlineConfig {

    public static void apply() {
        ConfigPrefs.getInstance().schedule = "3,4,0,0";
        LocalizedStrings strings = LocalizedStrings.getInstance();
        strings.separator = ",";
        strings.filterSeparator = ",";
        strings.defaultServerName = "First server";
        strings.secondServerName = "Second server";
    }

    public static void reset() {
        app.media.ui.StorageHelper.instance = null;
        app.settings.AppSettings.instance = null;
        HttpConnection.instance = null;
        LocalizedStrings.instance = null;
        ConfigPrefs.instance = null;
        SearchSettings.instance = null;
        SourceRegistry.instance = null;
        BackgroundTasks.instance = null;
        NotificationHolder.instance = null;
        DownloadManager.instance = null;
        WakeLockManager.instance = null;
    }

    /** Starts the app (a new process, see AppHost) with the configuration and opens its search tab. */
    public static SearchFragment openSearchTab(AppHost host) throws Exception {
        apply();
        host.launch(true);
        host.next(60000);
        AudioListActivity main = (AudioListActivity) host.current;
        main.viewPager.setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        return (SearchFragment) main.pagerAdapter.getPage(5);
    }

    /** Shows the track as the one result of a search, as the search's end does, and returns its row. */
    public static View showResult(SearchFragment page, RemoteTrack track) {
        EntityList<RemoteTrack> results = new EntityList<>();
        results.add(track);
        RingtoneApplication.instance.playQueue.albums = results;
        page.messageHandler.obtainMessage(10, 2, 1).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }
}
