package com.mp3.music.player.invenio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** From the start: drawer, Settings, Themes. */
    private Screens openThemes(Screens host) throws Exception {
        host.current.findViewById(R.id.themes).performClick();
        assertEquals(ThemeActivity.class, host.open(5000).getClass());
        return host;
    }

    /** Back until the library shows, each screen's result reaching the one below. */
    private static Activity backToLibrary(Screens host) throws Exception {
        for (int i = 0; i < 5 && !(host.current instanceof AudioListActivity); i++)
            host.back();
        return host.settle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }

    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void greenThemeIsAppliedToTheLibraryAndKept() throws Exception {
        Screens host = openThemes(SettingPreferenceActivityTest.openSettings(folder));
        Spinner themes = host.current.findViewById(R.id.theme_spinner);
        touch(themes, MotionEvent.ACTION_DOWN, 1, 1);
        themes.setSelection(1);
        host.settle();

        int green = host.application.getColor(R.color.primaryGreen);
        int darkGreen = host.application.getColor(R.color.primaryGreenDark);
        Activity library = backToLibrary(host);
        assertEquals(green, colorPrimary(library));
        assertEquals(darkGreen, background(library, R.id.status_bar));

        library = host.restart();
        assertEquals(green, colorPrimary(library));
        assertEquals(darkGreen, background(library, R.id.status_bar));
    }

    @Test
    public void customAccentColourTintsTheLibrarysButtonAndIsKept() throws Exception {
        Screens host = openThemes(SettingPreferenceActivityTest.openSettings(folder));
        int accent = background(host.current, R.id.accent_color);
        host.current.findViewById(R.id.primary_color_holder).performClick();
        host.settle();
        host.current.findViewById(R.id.view2).performClick();
        ColorPickerView picker = host.current.findViewById(R.id.cpv);
        float x = picker.getPaddingLeft() + 20, y = picker.getPaddingTop() + 20;
        touch(picker, MotionEvent.ACTION_DOWN, x, y);
        touch(picker, MotionEvent.ACTION_UP, x, y);
        int picked = picker.getColor();
        assertNotEquals(accent, picked);
        host.current.findViewById(R.id.btn_save).performClick();
        host.settle();
        assertEquals(picked, background(host.current, R.id.accent_color));

        Activity library = backToLibrary(host);
        assertEquals(picked, ((View) library.findViewById(R.id.add_palylist_floating_button)).getBackgroundTintList().getDefaultColor());
        host.restart();
        openThemes(SettingPreferenceActivityTest.openSettings(host));
        assertEquals(picked, background(host.current, R.id.accent_color));
    }

    /**
     * Theme screen, background panel, the user-image slot's pick button, a 300x200 picture
     * picked; then the crop screen's button (1 = crop, 0 = cancel) is pressed.
     */
    private Screens pickBackground(int button) throws Exception {
        File picture = new File(folder.getRoot(), "sky.png");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=blue:s=300x200",
                "-frames:v", "1", picture.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        Screens host = openThemes(SettingPreferenceActivityTest.openSettings(folder));

        host.current.findViewById(R.id.holder).performClick();
        host.settle();
        RecyclerView backgrounds = host.current.findViewById(R.id.recyclerView);
        backgrounds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bottom_view).performClick();
        ShadowActivity.IntentForResult pick = host.started(1000);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(host.current).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        CropImageActivity crop = (CropImageActivity) host.open(5000);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(1)).getChildAt(button).performClick();
        host.returned();
        assertEquals(ThemeActivity.class, host.current.getClass());
        return host;
    }

    @Test
    public void pictureChosenAsBackgroundIsCroppedAndShownBehindTheLibrary() throws Exception {
        Screens host = pickBackground(1);

        ImageView behind = backToLibrary(host).findViewById(R.id.background_image);
        assertEquals(View.VISIBLE, behind.getVisibility());
        BitmapDrawable shown = (BitmapDrawable) behind.getDrawable();
        assertEquals(200, shown.getBitmap().getWidth());
        assertEquals(200, shown.getBitmap().getHeight());
    }

    @Test
    public void cancelledCropLeavesTheLibraryWithoutBackground() throws Exception {
        Screens host = pickBackground(0);
        ImageView behind = backToLibrary(host).findViewById(R.id.background_image);
        assertEquals(View.GONE, behind.getVisibility());
    }

    @Test
    public void customPrimaryColourFillsTheLibrarysToolbarAndDarkensItsStatusBarByAFifth() throws Exception {
        Screens host = openThemes(SettingPreferenceActivityTest.openSettings(folder));
        host.current.findViewById(R.id.primary_color_holder).performClick();
        host.settle();
        ColorPickerView picker = host.current.findViewById(R.id.cpv);
        picker.setColor(Color.rgb(100, 50, 200));
        float x = picker.getPaddingLeft() + 20, y = picker.getPaddingTop() + 20;
        touch(picker, MotionEvent.ACTION_DOWN, x, y);
        touch(picker, MotionEvent.ACTION_UP, x, y);
        int picked = picker.getColor();
        host.current.findViewById(R.id.btn_save).performClick();

        Activity library = backToLibrary(host);
        int dark = Color.rgb(Math.round(Color.red(picked) * 0.8f), Math.round(Color.green(picked) * 0.8f), Math.round(Color.blue(picked) * 0.8f));
        assertEquals(dark, background(library, R.id.status_bar));
        assertEquals(picked, background(library, R.id.toolbar));
    }
}
