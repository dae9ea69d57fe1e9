/*
 * Text view whose text color is picked from the theme config by the ColoredView styleable's
 * bckndColor attribute. When no attributes are given it uses the primary text color.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredTextView extends AppCompatTextView {
    public ColoredTextView(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    public final void initFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredView, 0, 0);
            try {

                // A missing attribute defaults to 0, the primary text color.
                int colorType = a.getInt(R.styleable.ColoredView_bckndColor, 0);

                // Values 0, 1, 2 and 4 map to primary, secondary, accent and white. Any other
                // value, such as 3, leaves the color that the XML or style already set.
                if (colorType == 0) {
                    setTextColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
                } else if (colorType == 1) {
                    setTextColor(RingtoneApplication.instance.themeConfig.textSecondaryColor);
                } else if (colorType == 2) {
                    setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
                } else if (colorType == 4) {
                    setTextColor(RingtoneApplication.instance.themeConfig.whiteColor);
                }

            } finally {
                // Recycled in finally so the styled attributes are released whether or not a
                // branch throws.
                a.recycle();
            }
        } else {
            // Code-created views have no attributes and get the primary text color.
            setTextColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
        }
    }
}
