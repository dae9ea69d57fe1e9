/*
 * Tab layout colored from the theme config in both constructors: primary background, white tab
 * text and an accent selection indicator.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context) {
        super(context);
        applyColors();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public final void applyColors() {
        setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryColor);
        // A single-color list gives selected and unselected tab labels the same white color.
        setTabTextColors(ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.whiteColor));
        setSelectedTabIndicatorColor(RingtoneApplication.instance.themeConfig.accentColor);
    }
}
