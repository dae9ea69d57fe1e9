package com.mp3.music.player.invenio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.mp3.music.player.invenio.reborn.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.Callable;

/**
 * What a user does on the library screen in these tests: open the Tracks tab, tap a track's
 * settings button and choose an item of its menu; wait for a background step to show.
 */
public class TrackMenu {

    /** The Tracks tab's page (tabs: Albums, Folders, Artists, Tracks, Playlists). */
    public static final int TRACKS_TAB = 3;

    public static void choose(Activity library, String title, int itemId) {
        ViewPager pager = library.findViewById(R.id.viewpager);
        pager.setCurrentItem(TRACKS_TAB);
        // the page's rows are laid out on a later frame
        View[] found = new View[1];
        try {
            AppHost.waitUntil(10000, () -> (found[0] = find(pager.getRootView(), title)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no track row " + title + " in " + AppHost.texts(library.getWindow().getDecorView()));
        }
        View row = found[0];
        while (row.findViewById(R.id._settings) == null) row = (View) row.getParent();
        row.findViewById(R.id._settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view holding exactly the text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses a button of the showing alert dialog (its click arrives through the main looper). */
    public static void press(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post their results). */
    public static void await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, when it is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
