/*
 * Relative layout whose background is set to the theme's border color in every constructor, right
 * after super.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredRelativeLayout extends RelativeLayout {
    public ColoredRelativeLayout(Context context) {
        super(context);
        applyBackground();
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyBackground();
    }

    /**
     * Public, so it can be called again to pick up a theme config whose border color has changed
     * since construction.
     */
    public final void applyBackground() {
        setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
    }
}
