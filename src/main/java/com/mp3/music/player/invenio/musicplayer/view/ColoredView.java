/*
 * Plain view whose background is tinted through a single-color tint list chosen from the theme
 * config by the ColoredView styleable's bckndColor attribute. setTintColor and
 * setBackgroundResourceAndTint let callers replace the tint later.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredView extends View {
    public ColoredView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public ColoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ColoredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    public final void initFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredView, 0, 0);
            try {

                // Default 0 gives the primary text color, like the attribute-less constructor.
                int colorType = a.getInt(R.styleable.ColoredView_bckndColor, 0);

                if (colorType == 0) {
                    setTintColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
                } else if (colorType == 4) {
                    setTintColor(RingtoneApplication.instance.themeConfig.whiteColor);
                } else if (colorType == 5) {
                    // Value 5 ignores the theme's own colors and uses the platform primary text
                    // color for dark or light themes.
                    if (RingtoneApplication.instance.themeConfig.isDark()) {
                        setTintColor(getResources().getColor(android.R.color.primary_text_dark));
                    } else {
                        setTintColor(getResources().getColor(android.R.color.primary_text_light));
                    }
                } else if (colorType == 2) {
                    setTintColor(RingtoneApplication.instance.themeConfig.accentColor);
                } else {
                    setTintColor(RingtoneApplication.instance.themeConfig.textSecondaryColor);
                }

            } finally {
                a.recycle();
            }
        } else {
            setTintColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
        }
    }

    /**
     * Wraps the color in a one-color ColorStateList, so the tint is identical in every view state.
     */
    public void setTintColor(int color) {
        ViewCompat.setBackgroundTintList(this,
                ColorStateList.valueOf(color));
    }

    /**
     * The background is replaced first and the tint list set afterwards, so the given color is the
     * tint in effect once the call returns.
     */
    public void setBackgroundResourceAndTint(int drawableRes, int drawableTintColor) {
        super.setBackgroundResource(drawableRes);
        setTintColor(drawableTintColor);
    }
}
