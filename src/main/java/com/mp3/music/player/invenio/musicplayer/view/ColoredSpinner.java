package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.ViewCompat;

import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * Spinner tinted through ViewCompat.setBackgroundTintList with a single-color list of the theme's primary text color, so every
 * state gets the same tint. Every constructor, including those taking a mode, applies it after
 * super.
 */
public class ColoredSpinner extends AppCompatSpinner {
    public ColoredSpinner(Context context) {
        super(context);
        applyTint();
    }

    public ColoredSpinner(Context context, int mode) {
        super(context, mode);
        applyTint();
    }

    public ColoredSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public ColoredSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    public ColoredSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        applyTint();
    }

    public final void applyTint() {
        ViewCompat.setBackgroundTintList(this,
                ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.textPrimaryColor));
    }
}
