/*
 * Floating action button whose background tint is the theme's accent color, applied right after
 * super in every constructor.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomFloatingActionButton extends FloatingActionButton {
    public CustomFloatingActionButton(Context context) {
        super(context);
        applyTint();
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    public final void applyTint() {
        // A single-color list, so pressed and normal states share the accent tint.
        setBackgroundTintList(ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.accentColor));
    }
}
