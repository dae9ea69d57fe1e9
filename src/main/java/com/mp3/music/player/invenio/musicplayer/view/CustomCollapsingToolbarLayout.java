/*
 * Collapsing toolbar whose scrims and title colors come from the theme config, applied in every
 * constructor after super.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomCollapsingToolbarLayout extends CollapsingToolbarLayout {
    public CustomCollapsingToolbarLayout(Context context) {
        super(context);
        applyColors();
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    public final void applyColors() {
        // The content scrim uses the primary color and the status bar scrim uses the darker
        // primary.
        setContentScrimColor(RingtoneApplication.instance.themeConfig.primaryColor);
        setStatusBarScrimColor(RingtoneApplication.instance.themeConfig.primaryDarkColor);
        setCollapsedTitleTextColor(RingtoneApplication.instance.themeConfig.whiteColor);
        // The expanded title takes a ColorStateList, so the white color is wrapped as a
        // single-color list. The collapsed title takes a plain int.
        setExpandedTitleTextColor(ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.whiteColor));
    }
}
