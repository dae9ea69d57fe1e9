// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which is not
// served to this build: shows a picture with a crop window that can be moved (drag inside) and
// resized (drag a corner), keeping the aspect ratio when asked to.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /** How the cropped image is resized to the requested output size. */
    public enum RequestSizeOptions {
        /** Scaled down, keeping its aspect ratio, until it fits inside the requested size. */
        RESIZE_INSIDE
    }

    /** The result of a crop: the source, the written image and the error, if any. */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        /** Where the cropped image was written; null when cropping failed. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    private Bitmap bitmap;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    /** Where the bitmap is drawn and where the crop window lies, both in view coordinates. */
    private final RectF imageRect = new RectF();
    private final RectF cropWindow = new RectF();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minWindowSize;

    /** 0 no drag, 1 moving the window, 2 resizing from a corner. */
    private int dragMode;
    private float lastX, lastY;
    /** The corner that stays put while another one is dragged. */
    private float anchorX, anchorY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minWindowSize = 40 * density;
        shadePaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropWindow();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropWindow();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropWindow();
        invalidate();
    }

    /**
     * The crop window in the bitmap's own pixels; null without a bitmap.
     */
    public Rect getCropRect() {
        if (bitmap == null || imageRect.isEmpty())
            return null;
        float scale = bitmap.getWidth() / imageRect.width();
        Rect rect = new Rect(
                Math.round((cropWindow.left - imageRect.left) * scale),
                Math.round((cropWindow.top - imageRect.top) * scale),
                Math.round((cropWindow.right - imageRect.left) * scale),
                Math.round((cropWindow.bottom - imageRect.top) * scale));
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    /**
     * The part of the bitmap inside the crop window; null without a bitmap.
     */
    public Bitmap getCroppedImage() {
        Rect rect = getCropRect();
        if (rect == null || rect.isEmpty())
            return null;
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropWindow();
    }

    /** Fits the bitmap in the view and makes the crop window as large as the shape allows. */
    private void resetCropWindow() {
        imageRect.setEmpty();
        cropWindow.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);

        float cw = w, ch = h;
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio)
                cw = h * ratio;
            else
                ch = w / ratio;
        }
        cropWindow.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2,
                imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty())
            return;
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // shade the picture outside the crop window
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropWindow.top, shadePaint);
        canvas.drawRect(imageRect.left, cropWindow.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropWindow.top, cropWindow.left, cropWindow.bottom, shadePaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, imageRect.right, cropWindow.bottom, shadePaint);
        canvas.drawRect(cropWindow, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropWindow.isEmpty())
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = 0;
                float[][] corners = {
                        {cropWindow.left, cropWindow.top, cropWindow.right, cropWindow.bottom},
                        {cropWindow.right, cropWindow.top, cropWindow.left, cropWindow.bottom},
                        {cropWindow.left, cropWindow.bottom, cropWindow.right, cropWindow.top},
                        {cropWindow.right, cropWindow.bottom, cropWindow.left, cropWindow.top}};
                for (float[] c : corners) {
                    if (Math.abs(x - c[0]) <= touchRadius && Math.abs(y - c[1]) <= touchRadius) {
                        dragMode = 2;
                        anchorX = c[2];
                        anchorY = c[3];
                        break;
                    }
                }
                if (dragMode == 0 && cropWindow.contains(x, y))
                    dragMode = 1;
                lastX = x;
                lastY = y;
                return dragMode != 0;

            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1)
                    moveWindow(x - lastX, y - lastY);
                else if (dragMode == 2)
                    resizeWindow(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                return true;
        }
        return false;
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(imageRect.left - cropWindow.left, Math.min(dx, imageRect.right - cropWindow.right));
        dy = Math.max(imageRect.top - cropWindow.top, Math.min(dy, imageRect.bottom - cropWindow.bottom));
        cropWindow.offset(dx, dy);
    }

    /** The anchor corner stays; the opposite corner follows the finger within the picture. */
    private void resizeWindow(float x, float y) {
        float dirX = x >= anchorX ? 1 : -1;
        float dirY = y >= anchorY ? 1 : -1;
        // room between the anchor and the picture's edge in the drag direction
        float maxW = dirX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
        float maxH = dirY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        float w = Math.min(Math.abs(x - anchorX), maxW);
        float h = Math.min(Math.abs(y - anchorY), maxH);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            w = Math.max(w, h * ratio);
            if (w > maxW)
                w = maxW;
            if (w / ratio > maxH)
                w = maxH * ratio;
            h = w / ratio;
        }
        if (w < minWindowSize || h < minWindowSize)
            return;
        float ex = anchorX + dirX * w;
        float ey = anchorY + dirY * h;
        cropWindow.set(Math.min(anchorX, ex), Math.min(anchorY, ey), Math.max(anchorX, ex), Math.max(anchorY, ey));
    }
}
