/*
 * RelativeLayout kept square by passing the height measure spec as both dimensions, so its width
 * follows the height the parent offers.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayoutByHeight extends RelativeLayout {
    public SquareRelativeLayoutByHeight(Context context) {
        super(context);
    }

    public SquareRelativeLayoutByHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayoutByHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // widthMeasureSpec is ignored; an exact 120 px height gives a 120 px wide layout.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
