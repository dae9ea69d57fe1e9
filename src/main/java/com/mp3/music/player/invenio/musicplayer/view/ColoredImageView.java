/*
 * Image view whose image is color-filtered with the theme's white color right after construction,
 * through any of the three constructors.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredImageView extends AppCompatImageView {
    public ColoredImageView(Context context) {
        super(context);
        applyTint();
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    /**
     * Reads the theme when called, so calling it again reapplies the current white color.
     */
    public final void applyTint() {
        setColorFilter(RingtoneApplication.instance.themeConfig.whiteColor);
    }
}
