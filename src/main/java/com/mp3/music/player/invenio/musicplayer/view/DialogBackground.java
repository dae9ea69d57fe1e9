/*
 * Relative layout used as a dialog backdrop, with its background set once per constructor to the
 * platform's dark or light background color depending on the theme config.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.RingtoneApplication;

public class DialogBackground extends RelativeLayout {
    public DialogBackground(Context context) {
        super(context);
        applyBackground();
    }

    public DialogBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public DialogBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBackground();
    }

    public DialogBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyBackground();
    }

    public final void applyBackground() {
        // Only isDark() is consulted; none of the theme's own colors are used, just the two
        // platform background resources.
        if (RingtoneApplication.instance.themeConfig.isDark())
            setBackgroundColor(getResources().getColor(android.R.color.background_dark));
        else
            setBackgroundColor(getResources().getColor(android.R.color.background_light));
    }
}
