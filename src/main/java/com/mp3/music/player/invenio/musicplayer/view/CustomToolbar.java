/*
 * Toolbar whose background is set to the theme's primary color in every constructor, right after
 * super.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomToolbar extends Toolbar {
    public CustomToolbar(Context context) {
        super(context);
        applyBackground();
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    /**
     * Public, so it can be called again to reapply the theme's current primary color.
     */
    public final void applyBackground() {
        setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryColor);
    }
}
