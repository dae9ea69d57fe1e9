package com.mp3.music.player.invenio.musicplayer.view.customedittext;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.adapter.text.AnimatingTextWatcher;
import app.ui.adapter.text.FocusAnimationListener;

/**
 * Edit text with a floating label: once the field has text, its hint is drawn small above the
 * text (AnimatingTextWatcher fades it in and out), and while the field has focus the label takes
 * the highlight colour (FocusAnimationListener). A focus listener set from outside is kept in
 * outerFocusChangeListener and still called.
 */
public class CustomEditText extends AppCompatEditText {

    public boolean floatingLabelEnabled = true;
    public boolean floatingLabelShown;
    public boolean highlightFloatingLabel = true;
    public boolean checkOnFocusLost;
    public OnFocusChangeListener outerFocusChangeListener;

    public float floatingLabelFraction;
    public float focusFraction;
    public ObjectAnimator labelAnimator;
    public ObjectAnimator labelFocusAnimator;
    public Paint labelPaint;
    public int labelSpacing;
    public boolean initialized;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(getTextSize() * 0.75f);
        labelSpacing = (int) (getResources().getDisplayMetrics().density * 4);
        // room for the label above the text
        setPadding(getPaddingLeft(), getPaddingTop() + (int) labelPaint.getTextSize() + labelSpacing,
                getPaddingRight(), getPaddingBottom());
        super.setOnFocusChangeListener(new FocusAnimationListener(this));
        addTextChangedListener(new AnimatingTextWatcher(this));
        initialized = true;
        if (getText() != null && getText().length() > 0) {
            floatingLabelShown = true;
            floatingLabelFraction = 1f;
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        if (initialized) {
            outerFocusChangeListener = listener;
        } else {
            super.setOnFocusChangeListener(listener);
        }
    }

    public float getFloatingLabelFraction() {
        return floatingLabelFraction;
    }

    public void setFloatingLabelFraction(float fraction) {
        floatingLabelFraction = fraction;
        invalidate();
    }

    public float getFocusFraction() {
        return focusFraction;
    }

    public void setFocusFraction(float fraction) {
        focusFraction = fraction;
        invalidate();
    }

    /**
     * Fades the label in (start) or out (reverse).
     */
    public static ObjectAnimator getLabelAnimator(CustomEditText editText) {
        if (editText.labelAnimator == null) {
            editText.labelAnimator = ObjectAnimator.ofFloat(editText, "floatingLabelFraction", 0f, 1f);
        }
        return editText.labelAnimator;
    }

    /**
     * Moves the label colour to the highlight colour (start) or back (reverse).
     */
    public static ObjectAnimator getLabelFocusAnimator(CustomEditText editText) {
        if (editText.labelFocusAnimator == null) {
            editText.labelFocusAnimator = ObjectAnimator.ofFloat(editText, "focusFraction", 0f, 1f);
        }
        return editText.labelFocusAnimator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getHint();
        if (floatingLabelEnabled && label != null && floatingLabelFraction > 0f) {
            int normal = getCurrentHintTextColor();
            int highlight = getHighlightColor() | 0xff000000;
            float f = highlightFloatingLabel ? focusFraction : 0f;
            int color = Color.rgb(
                    (int) (Color.red(normal) + (Color.red(highlight) - Color.red(normal)) * f),
                    (int) (Color.green(normal) + (Color.green(highlight) - Color.green(normal)) * f),
                    (int) (Color.blue(normal) + (Color.blue(highlight) - Color.blue(normal)) * f));
            labelPaint.setColor(color);
            labelPaint.setAlpha((int) (255 * floatingLabelFraction));
            float x = getScrollX() + getPaddingLeft();
            // the label rises into place as it fades in
            float y = getScrollY() + labelPaint.getTextSize() + labelSpacing * (1f - floatingLabelFraction);
            canvas.drawText(label.toString(), x, y, labelPaint);
        }
    }
}
