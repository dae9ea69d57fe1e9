package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.ContentListActivity;
import com.mp3.music.player.invenio.reborn.R;

import java.util.function.BooleanSupplier;

/** Finding rows, going between the screens and waiting on them, for the library tests. */
final class LibraryScreens {

    private LibraryScreens() {}

    /** Starts the app with the storage permission and waits for the main screen. */
    static void start(AppHost host) throws Exception {
        host.launch(true);
        host.next(60000);
        assertEquals(AudioListActivity.class, host.current.getClass());
    }

    /** Runs the main looper until the condition holds (or the time is up) and tells whether it held. */
    static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static void tab(AppHost host, int tab) throws InterruptedException {
        ((ViewPager) host.current.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        waitFor(200, () -> false);
    }

    /** Shows the main screen's tab and gives its row that shows the text. */
    static View tabRow(AppHost host, int tab, String text) throws InterruptedException {
        tab(host, tab);
        View[] row = new View[1];
        waitFor(3000, () -> (row[0] = pageRow(host, tab, text)) != null);
        assertNotNull(text + " on tab " + tab + " in " + host.visibleTexts(), row[0]);
        return row[0];
    }

    /** The row that shows the text on the main screen's tab (when made), or null. */
    static View pageRow(AppHost host, int tab, String text) {
        AudioListActivity main = (AudioListActivity) host.current;
        if (main.pagerAdapter == null || main.pagerAdapter.getPage(tab) == null || main.pagerAdapter.getPage(tab).recyclerView == null)
            return null;
        return row(main.pagerAdapter.getPage(tab).recyclerView, text);
    }

    static boolean shows(AppHost host, int tab, String text) {
        return pageRow(host, tab, text) != null;
    }

    /** Taps the row on the main screen's tab and waits for the contents screen to list the text. */
    static Activity open(AppHost host, int tab, String row, String listed) throws Exception {
        Activity main = host.current;
        tabRow(host, tab, row).performClick();
        host.next(5000);
        assertEquals(ContentListActivity.class, host.current.getClass());
        waitFor(8000, () -> host.visibleTexts().contains(listed));
        return main;
    }

    /** Goes back from the current screen to the one under it, which gets the result it asked for. */
    static void back(AppHost host, Activity under) throws InterruptedException {
        Activity top = host.current;
        top.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(under).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        host.current = under;
        waitFor(300, () -> false);
    }

    /** The list row (a RecyclerView's child) under the view that shows the text, or null. */
    static View row(View root, String text) {
        View child = textView(root, text);
        while (child != null && !(child.getParent() instanceof RecyclerView))
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        return child;
    }

    static TextView textView(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
