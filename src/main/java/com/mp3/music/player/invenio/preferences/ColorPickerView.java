package com.mp3.music.player.invenio.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/value square, a hue bar on its right and, when made visible, an
 * alpha bar below. Only the user's touches are reported to the listener; setColor is silent.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] HUE_COLORS = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 0xFF;
    private boolean alphaSliderVisible;
    private OnColorChangedListener listener;

    private final float barSize;
    private final float spacing;
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The part being dragged: 0 none, 1 square, 2 hue, 3 alpha. */
    private int dragging;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        barSize = 30 * density;
        spacing = 10 * density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void setAlphaSliderVisible(boolean visible) {
        if (alphaSliderVisible != visible) {
            alphaSliderVisible = visible;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float extra = alphaSliderVisible ? spacing + barSize : 0;
        // the square is as wide as the room left of the hue bar
        float square = width - getPaddingLeft() - getPaddingRight() - spacing - barSize;
        int height = Math.round(square + extra + getPaddingTop() + getPaddingBottom());
        if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && height > heightSize))
            height = heightSize;
        setMeasuredDimension(width, Math.max(height, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutParts();
    }

    private void layoutParts() {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        float svBottom = alphaSliderVisible ? bottom - barSize - spacing : bottom;
        float side = Math.max(0, Math.min(right - left - spacing - barSize, svBottom - top));
        svRect.set(left, top, left + side, top + side);
        hueRect.set(svRect.right + spacing, top, svRect.right + spacing + barSize, top + side);
        alphaRect.set(left, svRect.bottom + spacing, hueRect.right, svRect.bottom + spacing + barSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutParts();
        if (svRect.isEmpty())
            return;

        // saturation grows to the right, value falls downwards
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        fillPaint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, fillPaint);
        fillPaint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, fillPaint);

        fillPaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, HUE_COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, fillPaint);

        float x = svRect.left + hsv[1] * svRect.width();
        float y = svRect.top + (1f - hsv[2]) * svRect.height();
        canvas.drawCircle(x, y, barSize / 4, markerPaint);
        float hueY = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left, hueY - 2, hueRect.right, hueY + 2, markerPaint);

        if (alphaSliderVisible) {
            int opaque = Color.HSVToColor(hsv);
            fillPaint.setShader(null);
            fillPaint.setColor(Color.LTGRAY);
            canvas.drawRect(alphaRect, fillPaint);
            fillPaint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, fillPaint);
            float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
            canvas.drawRect(alphaX - 2, alphaRect.top, alphaX + 2, alphaRect.bottom, markerPaint);
        }
        fillPaint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = 0;
                if (svRect.contains(x, y))
                    dragging = 1;
                else if (hueRect.contains(x, y))
                    dragging = 2;
                else if (alphaSliderVisible && alphaRect.contains(x, y))
                    dragging = 3;
                if (dragging == 0)
                    return false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point already picks a colour
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0)
                    return false;
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void pick(float x, float y) {
        switch (dragging) {
            case 1:
                hsv[1] = clamp((x - svRect.left) / svRect.width());
                hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
                break;
            case 2:
                hsv[0] = (1f - clamp((y - hueRect.top) / hueRect.height())) * 360f;
                if (hsv[0] >= 360f)
                    hsv[0] = 0f;
                break;
            case 3:
                alpha = Math.round(clamp((x - alphaRect.left) / alphaRect.width()) * 255);
                break;
        }
        invalidate();
        if (listener != null)
            listener.onColorChanged(getColor());
    }

    private static float clamp(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
