package com.mp3.music.player.invenio.ringtonemaker.Waveform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile;

/**
 * Draws the gains of a SoundFile as vertical lines, one per pixel, with the selection
 * [selectionStart, selectionEnd) in the selected colours and a playback line. Positions are
 * pixels at the current zoom level, counted from the start of what the view shows; offset is the
 * first pixel on screen. At zoom level 0 one pixel is one column of SoundFile.computeGains, each
 * further level doubles the pixels. The main view shows the whole file; a view given a range
 * (setSoundFile with start and end in main-view pixels) shows only that range over its width.
 * A pinch tells the listener to zoom in or out.
 */
public class WaveformView extends View {

    /**
     * Receives the pinch gestures; the listener changes zoomLevel and the positions itself.
     */
    public interface WaveformListener {
        void zoomIn();

        void zoomOut();
    }

    public Paint selectedPaint;
    public Paint selectedOutlinePaint;
    public Paint unselectedPaint;
    public Paint playbackPaint;
    public Paint timecodePaint;

    public SoundFile soundFile;
    /** Normalised line heights (0..1), one per column at zoom level 0. */
    public float[] heights;
    /** Samples of the sound file per pixel at zoom level 0. */
    public double samplesPerPixel;
    public int sampleRate;

    public final int[] zoomFactors = {1, 2, 4, 8, 16};
    public final int numZoomLevels = zoomFactors.length;
    public int zoomLevel;

    public int selectionStart;
    public int selectionEnd;
    public int offset;
    public int playbackPos = -1;
    public float density = 1f;
    public boolean initialized;
    public boolean isMainView = true;

    public WaveformListener listener;
    public ScaleGestureDetector scaleDetector;
    public float scaleSpan;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        selectedOutlinePaint = new Paint();
        selectedOutlinePaint.setAntiAlias(true);
        selectedOutlinePaint.setStrokeWidth(2f);
        selectedOutlinePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.waveform_unselected));
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(ContextCompat.getColor(context, R.color.recorder_pointer_line));
        timecodePaint = new Paint();
        timecodePaint.setAntiAlias(true);
        timecodePaint.setColor(Color.GRAY);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = Math.abs(detector.getCurrentSpanX());
                if (listener != null) {
                    // one zoom step per 40 pixels of pinch
                    if (span - scaleSpan > 40) {
                        listener.zoomIn();
                        scaleSpan = span;
                    } else if (span - scaleSpan < -40) {
                        listener.zoomOut();
                        scaleSpan = span;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setIsMainView(boolean main) {
        isMainView = main;
    }

    /**
     * start and end below 0 show the whole file; otherwise the view shows the part of the file
     * between main-view pixels start and end. The selection is reset to the whole view.
     */
    public void setSoundFile(SoundFile soundFile, int start, int end) {
        this.soundFile = soundFile;
        sampleRate = soundFile.sampleRate;
        int width = getResources().getDisplayMetrics().widthPixels;
        int[] gains;
        if (start < 0 || end < 0) {
            gains = soundFile.computeGains(-1, -1, width);
            samplesPerPixel = soundFile.getScaledNumFrames();
        } else {
            gains = soundFile.computeGains(start, end, width);
            samplesPerPixel = (double) (end - start) * soundFile.getScaledNumFrames() / width;
        }
        if (samplesPerPixel <= 0) {
            samplesPerPixel = 1;
        }
        int max = 1;
        for (int g : gains) {
            if (g > max) {
                max = g;
            }
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            heights[i] = (float) gains[i] / max;
        }
        selectionStart = 0;
        selectionEnd = maxPos();
        offset = 0;
        initialized = true;
        invalidate();
    }

    /**
     * Takes the screen density, used for the line and text sizes.
     */
    public void recomputeHeights(float density) {
        this.density = density;
        timecodePaint.setTextSize(12 * density);
        selectedOutlinePaint.setStrokeWidth(1.5f * density);
        invalidate();
    }

    public int maxPos() {
        return heights == null ? 0 : heights.length * zoomFactors[zoomLevel];
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /**
     * A pixel position for the playback line, or -1 for none.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public double pixelsToSeconds(int pixels) {
        if (sampleRate == 0) {
            return 0;
        }
        return pixels * samplesPerPixel / ((double) sampleRate * zoomFactors[zoomLevel]);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * sampleRate * zoomFactors[zoomLevel] / samplesPerPixel + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (heights == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        int zoom = zoomFactors[zoomLevel];
        int max = maxPos();
        for (int x = 0; x < width; x++) {
            int pos = offset + x;
            if (pos < 0) {
                continue;
            }
            if (pos >= max) {
                break;
            }
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
            int h = (int) (heights[pos / zoom] * (center - 1));
            canvas.drawLine(x, center - h, x, center + 1 + h, paint);
            if (pos == playbackPos) {
                canvas.drawLine(x, 0, x, height, playbackPaint);
            }
        }
        canvas.drawLine(selectionStart - offset + 0.5f, 0, selectionStart - offset + 0.5f, height, selectedOutlinePaint);
        canvas.drawLine(selectionEnd - offset + 0.5f, 0, selectionEnd - offset + 0.5f, height, selectedOutlinePaint);

        // the main view marks every whole step of seconds along the top
        if (isMainView && sampleRate > 0) {
            double total = pixelsToSeconds(max);
            double step = total > 600 ? 60 : total > 120 ? 15 : total > 30 ? 5 : 1;
            for (double s = 0; s <= total; s += step) {
                int x = secondsToPixels(s) - offset;
                if (x < 0 || x >= width) {
                    continue;
                }
                canvas.drawLine(x, 0, x, 4 * density, timecodePaint);
                int secs = (int) s;
                String label = secs / 60 + ":" + (secs % 60 < 10 ? "0" : "") + secs % 60;
                canvas.drawText(label, x + 2 * density, timecodePaint.getTextSize(), timecodePaint);
            }
        }
    }
}
