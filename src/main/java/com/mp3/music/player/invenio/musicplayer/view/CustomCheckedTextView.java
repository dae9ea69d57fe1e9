/*
 * Checked text view whose compound drawables are color-filtered with the theme's accent color in
 * every constructor.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomCheckedTextView extends AppCompatCheckedTextView {
    public CustomCheckedTextView(Context context) {
        super(context);
        applyIconTint();
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconTint();
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconTint();
    }

    public final void applyIconTint() {
        // Covers the start, top, end and bottom slots present at this moment, skipping empty ones;
        // drawables set later stay untinted unless applyIconTint is called again.
        for (Drawable drawable : getCompoundDrawablesRelative()) {
            if (drawable != null)
                drawable.setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
