/*
 * RelativeLayout kept square by passing the width measure spec as both the width and the height
 * spec, so the height always follows whatever width the parent offers.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public SquareRelativeLayout(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightMeasureSpec is ignored; for example, an exact 300 px width yields a 300 px tall
        // layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
