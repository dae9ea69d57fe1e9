// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper), which is
// not served to this build. It takes the source picture and CropImageOptions from the intent's
// CROP_IMAGE_EXTRA_BUNDLE, lets the user place the crop window, writes the cropped picture (resized
// as asked) to the options' output URI and returns a CropImage.ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /** Longest side the source is decoded at, to keep large photos within memory. */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropImageView cropImageView;
    private Uri sourceUri;
    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        if (bundle != null) {
            bundle.setClassLoader(CropImageOptions.class.getClassLoader());
            sourceUri = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
            options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        }
        if (options == null)
            options = new CropImageOptions();

        Bitmap bitmap;
        try {
            bitmap = decode(sourceUri);
        } catch (Exception e) {
            finishWith(null, e);
            return;
        }

        cropImageView = new CropImageView(this);
        cropImageView.setAspectRatio(options.aspectRatioX, options.aspectRatioY);
        cropImageView.setFixedAspectRatio(options.fixAspectRatio);
        cropImageView.setImageBitmap(bitmap);

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null)
            throw new IOException("no source image");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            throw new IOException("not an image: " + uri);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_DECODE_SIZE)
            decode.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null)
            throw new IOException("cannot decode " + uri);
        return bitmap;
    }

    /**
     * Writes the part inside the crop window and returns RESULT_OK, or 204 with the error.
     */
    private void cropAndFinish() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped == null)
                throw new IOException("nothing to crop");
            cropped = resize(cropped, options.outputRequestWidth, options.outputRequestHeight, options.outputRequestSizeOptions);

            Uri outputUri = options.outputUri;
            if (outputUri == null)
                outputUri = Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
            // a file is written directly, as ContentResolver reads one
            try (OutputStream out = "file".equals(outputUri.getScheme()) ? new FileOutputStream(outputUri.getPath())
                    : getContentResolver().openOutputStream(outputUri)) {
                if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out))
                    throw new IOException("cannot write " + outputUri);
            }
            finishWith(outputUri, null);
        } catch (Exception e) {
            finishWith(null, e);
        }
    }

    /**
     * RESIZE_INSIDE scales a picture larger than width x height down, keeping its shape, until it
     * fits; a smaller picture, a 0 size or no option leave it as it is.
     */
    static Bitmap resize(Bitmap bitmap, int width, int height, CropImageView.RequestSizeOptions sizeOptions) {
        if (sizeOptions != CropImageView.RequestSizeOptions.RESIZE_INSIDE || width <= 0 || height <= 0)
            return bitmap;
        if (bitmap.getWidth() <= width && bitmap.getHeight() <= height)
            return bitmap;
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    private void finishWith(Uri uri, Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(sourceUri, uri, error));
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}
