/*
 * Seek bar whose progress drawable and thumb are both filtered with the theme's accent color,
 * applied right after super in every constructor.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomSeekBar extends AppCompatSeekBar {
    public CustomSeekBar(Context context) {
        super(context);
        applyTint();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    public final void applyTint() {
        // SRC_IN recolors the whole progress drawable, so every layer it draws takes the accent
        // color.
        getProgressDrawable().setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
        getThumb().setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
    }
}
