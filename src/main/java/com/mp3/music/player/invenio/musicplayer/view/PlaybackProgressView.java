/*
 * Progress bar whose progress drawable is color-filtered with the theme's accent color at
 * construction. setProgressColor lets callers switch to another color afterwards.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.mp3.music.player.invenio.RingtoneApplication;

public class PlaybackProgressView extends ProgressBar {
    public PlaybackProgressView(Context context) {
        super(context);
        applyTint();
    }

    public PlaybackProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public PlaybackProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    public PlaybackProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTint();
    }

    public final void applyTint() {
        // Null-checked because a progress bar may have no progress drawable, in which case the
        // tint is skipped.
        if (getProgressDrawable() != null) {
            getProgressDrawable().setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Replaces the accent filter from applyTint with the given color, using the same SRC_IN mode
     * and the same null guard.
     */
    public void setProgressColor(int color) {
        if (getProgressDrawable() != null) {
            getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
