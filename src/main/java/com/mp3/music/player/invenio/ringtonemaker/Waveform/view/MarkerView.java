/*
 * Draggable marker image for the waveform editor that reports focus, key, touch and redraw events
 * to a MarkerListener, which does the actual moving. The view is focusable so it can be driven
 * with the D-pad, and it is tinted with the theme accent colour on API 21 and above. Key-down
 * events are counted until key-up, and that count sets the step size passed to moveLeft and
 * moveRight.
 */
package com.mp3.music.player.invenio.ringtonemaker.Waveform.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.mp3.music.player.invenio.RingtoneApplication;

public class MarkerView extends AppCompatImageView {

    /**
     * Number of key-down events since the last key-up; a held key repeats key-down, so this keeps
     * rising while the key is held.
     */
    public int keyPresses;
    public MarkerListener listener;

    public interface MarkerListener {
        void onMarkerFocused(MarkerView marker);

        void onMarkerClicked(MarkerView marker);

        void onMarkerMoved(MarkerView marker, float deltaX);

        void onMarkerPressed(MarkerView marker, float deltaX);

        void onMarkerReleased(MarkerView marker);

        void onKeyReleased();

        void onRedraw();

        void moveLeft(MarkerView marker, int step);

        void moveRight(MarkerView marker, int step);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyPresses = 0;
        listener = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setImageTintList(ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.accentColor));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The listener is told after every draw of the marker.
        if (listener != null)
            listener.onRedraw();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Focus is reported to the listener before the base class handles the change.
        if (gainFocus && listener != null)
            listener.onMarkerFocused(this);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // The step grows with repeated key presses, so a held key moves the marker faster.
        ++keyPresses;
        // Integer division makes the step rise slowly: 1 press gives sqrt(1)=1, 6 presses give
        // sqrt(4)=2, 16 presses give sqrt(9)=3.
        int multiplier = (int) Math.sqrt(1 + keyPresses / 2);
        if (listener == null) {
            consumed = super.onKeyDown(keyCode, event);
        } else  if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            listener.moveLeft(this, multiplier);
            consumed = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            listener.moveRight(this, multiplier);
            consumed = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            listener.onMarkerClicked(this);
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the step back to 1 for the next press.
        keyPresses = 0;
        if (listener != null)
            listener.onKeyReleased();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the key and focus handlers, this does not check listener for null, so setListener
        // must be called before the marker can be touched.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // The raw screen X is passed as deltaX, so the listener receives an absolute
                // position here, not a difference.
                listener.onMarkerPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerMoved(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerReleased(this);
                break;
        }
        // Returning true for every action keeps this view receiving the move and up events of the
        // gesture.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }
}
