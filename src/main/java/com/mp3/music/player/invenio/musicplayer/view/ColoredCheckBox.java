/*
 * Checkbox colored from the application's theme config, read once in every constructor after
 * super. Later theme changes are not picked up unless applyTint or applyEnabledState is called
 * again.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class ColoredCheckBox extends AppCompatCheckBox {
    public ColoredCheckBox(Context context) {
        super(context);
        applyTint();
    }

    public ColoredCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public ColoredCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    /**
     * Sets the button tint to the accent color and the label to the primary text color.
     */
    public final void applyTint() {
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.accentColor));

        setTextColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
    }

    /**
     * Enabled and clickable always change together. Disabled boxes use the color_tint resource for
     * both the button and the text, and enabling restores the colors applyTint sets.
     */
    public void applyEnabledState(boolean enable) {
        setEnabled(enable);
        setClickable(enable);
        if (enable) {
            CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.accentColor));
            setTextColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
        } else {
            CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(getResources().getColor(R.color.color_tint)));
            setTextColor(getResources().getColor(R.color.color_tint));
        }
    }
}
