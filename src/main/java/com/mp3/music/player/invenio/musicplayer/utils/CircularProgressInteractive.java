/*
 * Draws a circular progress ring: a full circle in the color_tint resource color, then an
 * accent-colored arc starting at the top whose sweep is proportional to the public progress field,
 * read as a percentage. When the canvas is wider than 49 dp, a close icon inset by 6 dp is drawn
 * first, behind the ring. The icon and its bounds are loaded lazily and then kept in fields across
 * draws. The class never calls invalidate itself, so a change to progress only appears on the next
 * redraw.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;

import com.mp3.music.player.invenio.RingtoneApplication;
import app.image.ImageCache;
import com.mp3.music.player.invenio.reborn.R;

public class CircularProgressInteractive extends View {
    public Paint paint = new Paint();
    /**
     * Percentage from 0 to 100: the sweep is progress * 360 / 100, so 25 gives 90 degrees; values
     * above 100 sweep past a full turn.
     */
    public int progress;
    public Drawable icon = null;
    /**
     * Computed once from the first canvas that is wide enough, so a later change of view size
     * keeps the old icon rectangle.
     */
    public Rect iconBounds = null;

    public CircularProgressInteractive(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float scaleDensity = getContext().getResources().getDisplayMetrics().density;

        int thickness = (int) (2.5 * scaleDensity);

        int width = canvas.getWidth();
        // Height is taken from the canvas width, so the ring's oval is always laid out as a square
        // of the width.
        int height = canvas.getWidth();
        int maxRadius = width / 2;
        int offset = (thickness * 2);
        // With density 2: thickness 5, offset 10, and a 200 px width gives maxRadius 100 and
        // radius 90, leaving room for the stroke inside the view.
        int radius = maxRadius - offset;
        paint.setAntiAlias(true);

        // the close icon is only drawn when the view is wide enough
        if ((canvas.getWidth() / scaleDensity) > 49) {
            if (icon == null) {
                icon = RingtoneApplication.instance.getResources().getDrawable(R.drawable.ic_close_black);
            }

            int iconMargin = (int) (6 * scaleDensity);
            if (iconBounds == null) {
                iconBounds = new Rect(iconMargin, iconMargin, canvas.getWidth() - iconMargin, canvas.getHeight() - iconMargin);
            }

            // On API 21 and above the icon is drawn directly as a vector into iconBounds.
            if (Build.VERSION.SDK_INT > 20) {
                VectorDrawable vectorDrawable = (VectorDrawable) icon;
                vectorDrawable.setBounds(iconBounds);
                vectorDrawable.draw(canvas);
            } else {
                // Below API 21 the bitmap is looked up in the shared memory cache under "z"; on a
                // miss it is taken from a BitmapDrawable icon and stored there when the cache
                // exists.
                Bitmap iconBmp = ImageCache.getInstance().getFromMemory("z");
                if (iconBmp == null) {
                    if (icon instanceof BitmapDrawable) {
                        iconBmp = ((BitmapDrawable) icon).getBitmap();
                        LruCache<String, Bitmap> memoryCache = ImageCache.getInstance().memoryCache;
                        if (memoryCache != null)
                            memoryCache.put("z", iconBmp);
                    }
                }

                // If no bitmap could be obtained, no icon is drawn and only the ring appears.
                if (iconBmp != null)
                    canvas.drawBitmap(iconBmp, null, iconBounds, null);
            }
        }

        paint.setColor(getContext().getResources().getColor(R.color.color_tint));
        paint.setStrokeWidth(thickness);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(maxRadius, maxRadius, radius, paint);

        paint.setColor(RingtoneApplication.instance.themeConfig.accentColor);
        paint.setStrokeWidth(thickness);
        paint.setStyle(Paint.Style.FILL);

        RectF oval = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        // Inset by offset on every side: for the 200 px example the oval spans 10 to 190, a radius
        // of 90 that matches the background circle.
        oval.set(offset, offset, width - offset, height - offset);

        // the arc starts at the top and grows clockwise with the progress percentage
        int startAngle = 270;
        int sweepAngle = progress * 360 / 100;
        // useCenter is false, so only the arc outline is stroked, not a pie wedge.
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
    }

    public CircularProgressInteractive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressInteractive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
