/*
 * Switch whose thumb is tinted with the theme's accent color in every constructor, right after
 * super.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredSwitch extends Switch {
    public ColoredSwitch(Context context) {
        super(context);
        applyThumbTint();
    }

    public ColoredSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThumbTint();
    }

    public ColoredSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyThumbTint();
    }

    public ColoredSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyThumbTint();
    }

    public final void applyThumbTint() {
        // SRC_IN keeps the thumb drawable's shape and alpha but replaces its colors with the
        // accent. Only the thumb is filtered, so the track keeps its own colors.
        getThumbDrawable().setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
    }
}
