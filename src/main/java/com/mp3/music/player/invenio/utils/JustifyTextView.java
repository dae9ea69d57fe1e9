/*
 * Draws text justified: every wrapped line is spread across the measured width by drawing its
 * characters one by one with extra spacing. Single-line text, the last line and lines ending in a
 * newline are drawn as they are. onDraw does not call the superclass; it takes the line breaks
 * from getLayout(), puts the first baseline at the text size and moves down by getLineHeight() for
 * each line. viewWidth and baselineY are reset on every draw.
 */
package com.mp3.music.player.invenio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class JustifyTextView extends AppCompatTextView{

    public int viewWidth;
    public int baselineY;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        baselineY = 0;
        float readBase = getTextSize();
        // The first baseline sits one text size below the top of the view, with no padding added.
        final int i = (int) (baselineY + readBase);
        baselineY = i;
        Layout layout = getLayout();
        int readBase1 = 0;
        while (readBase1 < layout.getLineCount()) {
            int lineStart = layout.getLineStart(readBase1);
            int lineEnd = layout.getLineEnd(readBase1);
            String line = text.substring(lineStart, lineEnd);
            // Natural width of this line's slice of the text, measured with the current paint.
            final float widths = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            Layout layt = getLayout();
            boolean needScale = line.length() != 0 && (layt.getLineCount() == 1 ? false : readBase1 != layt.getLineCount() - 1) && (line.charAt(line.length() - 1) != '\n') ? true : false;
            float x = 0;
            if (needScale) {
                // A line starting with two spaces keeps them as an indent
                boolean dSymbol = line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ' ? true : false;
                if (dSymbol) {
                    canvas.drawText("  ", x, baselineY, getPaint());
                    x = x + StaticLayout.getDesiredWidth("  ", getPaint());
                    line = line.substring(2);
                }
                // Spread the free width of the line between its characters
                float d = (viewWidth - widths) / (line.length() - 1);
                // With viewWidth 500, widths 440 and a 31-character line, d = 60 / (31 - 1) = 2, so
                // 2px is added after each character.
                for (int i2 = 0; i2 < line.length(); i2++) {
                    String curStr = String.valueOf(line.charAt(i2));
                    // Each character moves x forward by its own width plus the extra gap d.
                    float curLen = StaticLayout.getDesiredWidth(curStr, getPaint());
                    canvas.drawText(curStr, x, baselineY, getPaint());
                    x += curLen + d;
                }
            } else {
                // A line that is not justified is drawn in one call from the left edge.
                canvas.drawText(line, 0, baselineY, paint);
            }
            // The next baseline is one line height lower.
            int nextLineY = baselineY + getLineHeight();
            baselineY = nextLineY;
            readBase1++;
        }
    }
}
