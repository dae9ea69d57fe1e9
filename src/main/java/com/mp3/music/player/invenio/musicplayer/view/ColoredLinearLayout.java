/*
 * Linear layout whose background color is chosen from the theme config according to the
 * ColoredView styleable attributes. The constructors without attributes fall back to the border
 * color.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import app.settings.ThemeConfig;

public class ColoredLinearLayout extends LinearLayout {
    public ColoredLinearLayout(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public ColoredLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ColoredLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    public ColoredLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(attrs);
    }

    public final void initFromAttributes(AttributeSet attrs) {
        // Code-created instances pass null and get theme.borderColor.
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredView, 0, 0);
            try {
                boolean transparent = a.getBoolean(R.styleable.ColoredView_transparent, false);
                // A missing bckndColor defaults to 3. Every value except 0 selects borderColor,
                // and transparent overrides both.
                int colorType = a.getInt(R.styleable.ColoredView_bckndColor, 3);

                ThemeConfig theme = RingtoneApplication.instance.themeConfig;
                if (transparent) {
                    int color = theme.borderColor;
                    // Border color with its alpha scaled to 65%: an opaque alpha of 255 becomes
                    // round(165.75) = 166, while red, green and blue are kept.
                    int alpha = Math.round(Color.alpha(color) * 0.65f);
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    int translucentColor = Color.argb(alpha, red, green, blue);
                    setBackgroundColor(translucentColor);
                } else if (colorType == 0) {
                    setBackgroundColor(theme.primaryColor);
                } else {
                    setBackgroundColor(theme.borderColor);
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if reading the theme
                // throws.
                a.recycle();
            }
        } else {
            setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
        }
    }
}
