/*
 * Runs as a background thread that takes image requests from a blocking queue, decodes a bitmap
 * for each and delivers it to the UI or to a Handler. Subclasses supply the actual loading through
 * loadFromSource, loadFromUri and saveBitmap, while run() decides per request type which of them
 * to call and whether the result is shown or saved. When loading yields nothing, a bitmap decoded
 * from the request's resource id is used instead, and those decodes are kept in resourceCache.
 * Display happens on the requesting activity's UI thread with a short fade-in, and all loaders
 * share the ImageCache singleton.
 */
package app.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.media.info.MediaEntity;
import app.playback.ui.BaseAudioActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BitmapLoader extends Thread {
	public Resources resources = RingtoneApplication.instance.getResources();
	/**
	 * A 1x1 RGB_565 bitmap that loadResource stores in the memory cache under an entity's key, in
	 * place of the decoded resource, when saveToDisk is requested.
	 */
	public Bitmap placeholder;
	public ImageCache imageCache;

	// A queue of pending image requests
	public LinkedBlockingQueue<LoadRequest> queue = new LinkedBlockingQueue<LoadRequest>();

	/**
	 * One unit of work for run(); which fields are filled depends on the constructor, so
	 * view-bound requests carry imageView and activity while message-based ones carry a handler
	 * instead.
	 */
	public class LoadRequest {
		public Handler handler;
		public ImageView imageView;
		public NeedPermissionActivity activity;
		public MediaEntity entity;
		public Uri uri = null;
		public int resourceId = -1;
		/**
		 * Stays -1 unless a caller sets it; any negative value disables the after-load position
		 * check in run(), and 0 skips the early check but not the later one.
		 */
		public int position = -1;
		/**
		 * Selects the branch in run(): 2 posts the result to the handler, 10 loads from the URI
		 * only, and any other value goes through loadFromSource.
		 */
		public int type;
		public LoadRequest(ImageView imageView, NeedPermissionActivity activity, MediaEntity entity, int resourceId, int type) {
			this(imageView, activity, entity, resourceId, type, null);
		}
		public LoadRequest(ImageView imageView, NeedPermissionActivity activity, MediaEntity entity, int resourceId, int type, Uri uri) {
			this.imageView = imageView;
			this.activity = activity;
			this.entity = entity;
			this.resourceId = resourceId;
			this.type = type;
			this.uri = uri;
		}
		public LoadRequest(Uri uri, Handler handler, MediaEntity entity, int resourceId, int type) {
			this.uri = uri;
			this.handler = handler;
			this.type = type;
			this.entity = entity;
			this.resourceId = resourceId;
		}
		public LoadRequest(Uri uri, BaseAudioActivity activity, MediaEntity entity, int resourceId, int type) {
			this.uri = uri;
			this.activity = activity;
			this.type = type;
			this.entity = entity;
			this.resourceId = resourceId;
		}
		/**
		 * Carries neither a URI nor an entity, so the resource id is the only image source it
		 * names.
		 */
		public LoadRequest(Handler handler, int type, int resourceId) {
			this.handler = handler;
			this.type = type;
			this.resourceId = resourceId;
		}
	}

	public BitmapLoader() {
		imageCache = ImageCache.getInstance();
		placeholder = Bitmap.createBitmap(resources.getDisplayMetrics(), 1, 1, Bitmap.Config.RGB_565);
	}

	
	/**
	 * Scales the bitmap to 300 dp high with its aspect ratio kept, then builds a screen-wide
	 * background whose rows are gradients between that row's edge colours, and centres the scaled
	 * image on it. Example: density 2 and a 1000x500 source give ratio 2, height 600 and width
	 * 1200; on a 1080-pixel screen left is (1080-1200)/2 = -60, so 60 pixels of the image overflow
	 * each side.
	 */
	public Bitmap stretchEdges(Bitmap bitmap) {
		if (bitmap == null) return null;
		
		DisplayMetrics metrics = resources.getDisplayMetrics();
		Bitmap scaled;
		Bitmap background;
		long startTime = System.currentTimeMillis();
		
		float bitmapRatio = ((float) bitmap.getWidth()) / bitmap.getHeight();
		int desiredHeight = (int) (300 * metrics.density);
		int desiredWidth = (int) (desiredHeight * bitmapRatio);
		scaled = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);

		background = Bitmap.createBitmap(metrics.widthPixels, scaled.getHeight(), Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(background);
		Paint paint = new Paint();
		int color1;
		int color2;
		int lastPixel = scaled.getWidth() - 1;
		for (int i = 0; i < scaled.getHeight(); ++i) {
			// Each row's colours are sampled one pixel in from the left and right edges of the
			// scaled bitmap.
			color1 = scaled.getPixel(1, i);
			color2 = scaled.getPixel(lastPixel - 1, i);

			// A one-pixel-high line per row, shaded from color1 at x=0 to color2 at the screen's
			// right edge, so the fill matches the image's border colours row by row.
			paint.setShader(new LinearGradient(0, i*1, metrics.widthPixels, i*1, color1, color2,
			        Shader.TileMode.CLAMP));
			canvas.drawLine(0, i, metrics.widthPixels, i, paint);
		}
		
		int left = (int) ((metrics.widthPixels - desiredWidth) / 2);
		canvas.drawBitmap(scaled, null, new Rect(left, 0, left + desiredWidth, desiredHeight), null);

		return background;
	}

	@Override
	public void run() {
		Object objPosition;
		int recordPosition;
		boolean add;
		boolean save;
		Bitmap bitmap = null;
		Drawable drawable = null;
		// The label lets a stale request skip straight to the next take() instead of falling
		// through to display.
		not_interrupted: while (!isInterrupted()) {
			try {
				final LoadRequest request = queue.take();
				drawable = null;

				objPosition = null;
				if ((request.imageView) != null) {
					// Check whether the requested resource matches the position
					// when the request was posted.
					objPosition = request.imageView.getTag(R.id.position_view_marker);
					// The view's tag holds the position it currently shows; if it has been reused
					// for another position since the request was made, the work is skipped before
					// any loading.
					if (request.position > 0 && objPosition != null && ((Integer) objPosition) != request.position) {
						continue not_interrupted;
					}
				}

				add = true;
				save = false;

				switch (request.type) {
					default :
						// flags[0]: don't show the bitmap, flags[1]: save it to the cache
						boolean[] flags = {false, false};
						bitmap = loadFromSource(request, flags);
						add = !flags[0];
						save = flags[1];
						break;

					case 2 :
						bitmap = loadFromUri(request, request.uri);
						if (bitmap == null) bitmap = loadResource(request.resourceId, request.entity, false);
						// The bitmap goes to the handler as message code 2 even when it is null,
						// and add stays true so the display block below also runs.
						request.handler.obtainMessage(2, bitmap).sendToTarget();
						break;

					case 10 :
						bitmap = loadFromUri(request, request.uri);
						break;
				}
				
				if (add) {
						// Uses the tag read before loading, or the request's own position when
						// there is no tag. Example: position 0 with tag 4 passes the early check
						// because 0 is not above 0, but fails here because 4 != 0, so nothing is
						// shown.
						recordPosition = (objPosition != null) ? ((Integer) objPosition).intValue() : request.position;
						if ((request.position < 0) || (recordPosition == request.position)) {
							// Also covers type 10 and the default branch, so a failed load still
							// shows the resource image.
							if (bitmap == null) bitmap = loadResource(request.resourceId, request.entity, false);

							if (bitmap != null) {
								drawable = new BitmapDrawable(resources, bitmap);
							}
							
							// Requires a target view and an activity that is not finishing;
							// handler-only requests never reach the UI here.
							if (drawable != null && request.imageView != null && request.activity != null && !request.activity.isFinishing()) {
								final Drawable loaded = drawable;
								// View changes must run on the UI thread; the image fades in over
								// 200 ms and the activity's progress dialog is dismissed.
								request.activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										request.imageView.setImageDrawable(loaded);
										Animation animation = new AlphaAnimation(0f, 1f);
										animation.setDuration(200);
										animation.setInterpolator(new AccelerateInterpolator());
										request.imageView.setAnimation(animation);
										request.imageView.setVisibility(View.VISIBLE);
										request.activity.dismissProgressDialog();
									}
								});
							}
							// Save is only set by loadFromSource through flags[1], so only
							// default-type requests can reach saveBitmap.
							if (bitmap != null && save && request.activity != null && !request.activity.isFinishing()
									&& !request.activity.isDestroyed()) {
								saveBitmap(bitmap, request);
							}
						}
					}
			} catch (InterruptedException ex) {
				// take() clears the interrupt flag, so the loop ends here.
				break;
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Below API 20 decodes on every call with default options and no caching; otherwise decodes
	 * once as RGB_565 and reuses the bitmap from resourceCache. run() always passes saveToDisk as
	 * false.
	 */
	public Bitmap loadResource(int resourceId, MediaEntity options, boolean saveToDisk) {
		if (Build.VERSION.SDK_INT < 20) {
			return BitmapFactory.decodeResource(RingtoneApplication.instance.getResources(), resourceId);
		}
		Bitmap bitmap = resourceCache.get(resourceId);
		if (bitmap == null) {
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			factoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeResource(resources, resourceId, factoryOptions);
			// A failed decode stores null, so the next call for that id decodes again.
			resourceCache.put(resourceId, bitmap);
		}
		if (saveToDisk && options != null) {
			// Puts the placeholder, not the decoded bitmap, into memory only, under the entity's
			// key.
			imageCache.put(options, placeholder, false);
		}
		return bitmap;
	}
	
	/**
	 * Decodes the URI's whole stream and returns file: URIs unchanged; other images are scaled to
	 * cover a screen-width by 300 dp area and centre-cropped. Example: width 1080, density 3 gives
	 * height 900; a 500x500 source gets scale max(2.16, 1.8) = 2.16, is drawn 1080x1080 at y =
	 * -90, so 90 pixels are cut from top and bottom.
	 */
	public Bitmap loadCropped(LoadRequest request) throws FileNotFoundException {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		Bitmap bitmap = BitmapFactory.decodeStream(RingtoneApplication.instance.getContentResolver().openInputStream(request.uri));
		
		// Don't crop local files
		if (request.uri.getScheme() != null && request.uri.getScheme().equals("file")) {
			return bitmap;
		}
		
		int height = (int) (metrics.density * 300);
		RectF rect = new RectF();
	    float scale = Math.max((float) metrics.widthPixels / (float) bitmap.getWidth(), (float) height / (float) bitmap.getHeight());
	    float offx, offxC, offy, offyC;
	    offx = scale * bitmap.getWidth();
	    offxC = (metrics.widthPixels - offx) / 2;
	    offy = scale * bitmap.getHeight();
	    offyC = ((float) height - offy) / 2;
	    rect.set(offxC, offyC, offx + offxC, offy + offyC);
		Bitmap scaled;
	    scaled = Bitmap.createBitmap(metrics.widthPixels, height, bitmap.getConfig());
	    Canvas canvas = new Canvas(scaled);
	    canvas.drawBitmap(bitmap, null, rect, null);
	    // The decoded source is recycled once drawn; only the new cropped bitmap is returned.
	    bitmap.recycle();
	    return scaled;
	}
	public abstract void saveBitmap(Bitmap bitmap, LoadRequest request) throws IOException;
	public abstract Bitmap loadFromUri(LoadRequest request, Uri uri);
	/**
	 * Implementations set flags[0] to keep the result from being shown and flags[1] to have run()
	 * pass it to saveBitmap.
	 */
	public abstract Bitmap loadFromSource(LoadRequest request, boolean[] flags) throws Exception;
	/**
	 * Field initializers run at construction regardless of where they are declared, so this map
	 * exists before any loadResource call.
	 */
	public SparseArray<Bitmap> resourceCache = new SparseArray<Bitmap>();
}
