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

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What a user does on the library screen in these tests: open the Tracks tab, tap a track's
 * settings button and choose an item of its menu; wait for a background step to show.
 */
public class TrackMenu {

    /**
     * The app's process-wide singletons. Robolectric runs every test of a JVM in one class loader,
     * so they would carry over from one test's app to the next (the second start would not scan).
     */
    private static final String[] SINGLETONS = {
            "app.media.ui.StorageHelper", "app.media.ui.AppConstants", "app.settings.AppSettings",
            "app.settings.ThemeSettings", "app.media.info.EntityManager", "app.image.ImageCache",
            "app.dialog.TrackDatabase2", "app.locale.strings.LocalizedStrings", "app.locale.strings.ConfigPrefs",
            "app.locale.strings.HttpConnection", "com.mp3.music.player.invenio.imageloader.ImageLoader",
    };

    /** Clears the singletons, as a new process starts; call before the app's start. */
    public static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The Tracks tab's page (tabs: Albums, Folders, Artists, Tracks, Playlists). */
    public static final int TRACKS_TAB = 3;

    public static void choose(Activity library, String title, int itemId) {
        ViewPager pager = library.findViewById(R.id.viewpager);
        pager.setCurrentItem(TRACKS_TAB);
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(pager.getChildAt(0).getRootView(), title);
        if (row == null) throw new AssertionError("no track row " + title);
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

    /** The first view of the type in the tree, or null. */
    public static View first(View view, Class<? extends View> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), type);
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
