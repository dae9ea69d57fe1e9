package compat;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

/**
 * Tinting helpers that also work before API 21.
 */
public final class DrawableTintUtils {

    private DrawableTintUtils() {
    }

    /** Tints the button drawable (the circle of a radio button, the box of a check box). */
    public static void setButtonTint(CompoundButton button, ColorStateList tint) {
        CompoundButtonCompat.setButtonTintList(button, tint);
    }
}
