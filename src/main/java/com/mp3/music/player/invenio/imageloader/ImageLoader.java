/*
 * Loads, builds and saves cover images for media entities on a shared loader thread that
 * getInstance creates and starts on first use. loadFromSource picks a source by request type: an
 * image file under the entity's image directory, the shared ImageCache, cover tags read through a
 * TagWriter, a URI (HTTP, content or file), or a bundled resource, often trying several in turn.
 * Some types post their result to the request's handler with message codes 3, 4, 5 or 24 and set
 * the flags so the base class neither shows nor saves it. saveBitmap writes a JPEG and, for type 0
 * entities, writes the new art into every track's tags through fetchAlbumArtForTracks before
 * reporting to the activity on its UI thread.
 */
package com.mp3.music.player.invenio.imageloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import common.text.PathBuilder;
import d.g.b.a.g.a.qd;
import app.image.BitmapLoader;
import app.image.ImageCache;
import app.playback.ui.BaseAudioActivity;
import app.media.info.MediaEntity;
import app.media.info.EntityManager;
import app.media.info.MediaTrack;
import app.dialog.EntityList;
import app.dialog.TrackLoader;
import app.locale.strings.LocalizedStrings;
import app.tagedit.cover.TagWriter;
import app.media.ui.AppConstants;
import app.settings.ThemeSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Shares with the base class the imageCache, placeholder, resourceCache and resources fields used
 * below; the TagWriter it keeps is reached only through artFetcherRef.
 */
public class ImageLoader extends BitmapLoader {

    /**
     * The one loader made by getInstance; stays null until that first call.
     */
    public static ImageLoader instance;
    /**
     * Weakly held, so the collector may clear it between uses; every user checks get() and refills
     * it from qd.c() when it is null or cleared.
     */
    public WeakReference<TagWriter> artFetcherRef;

    /**
     * The native library must be loaded before functionToBlurCustom can be called, so each
     * instance loads it at construction.
     */
    public ImageLoader() {
        System.loadLibrary("custom_fast_blur");
    }

    /**
     * The result is read back from the passed bitmap itself, so callers hand in a mutable copy and
     * keep using that same object; both calls here pass a radius argument of 8.
     */
    public native void functionToBlurCustom(Bitmap bitmap, int i);

    // Returns -1 when every track got the new art, otherwise the number of tracks that failed
    public final int fetchAlbumArtForTracks(final MediaEntity entity, Bitmap bitmap, final NeedPermissionActivity activity) {
        // Counts only tracks whose tag write returned 3; the UI title and the return value both
        // come from it.
        int sucessCount = 0;
        // All tracks of the entity are collected before any write, and tracks.size() also serves
        // as the total shown in the progress title.
        final EntityList<MediaTrack> tracks = RingtoneApplication.instance.library.loadTracks(entity, null);
        Iterator<MediaTrack> it = tracks.iterator();
        while (it.hasNext()) {
            MediaTrack track = it.next();
            // Created lazily on the first track and reused for the rest of the loop.
            if (artFetcherRef == null) {
                artFetcherRef = new WeakReference<>(qd.c());
            }
            TagWriter artFetcher = this.artFetcherRef.get();
            // The weak reference may have been cleared since the last track, so a fresh TagWriter
            // is stored and read back.
            if (artFetcher == null) {
                artFetcherRef = new WeakReference<>(qd.c());
                artFetcher = this.artFetcherRef.get();
            }
            int writeTags;
            try {
                artFetcher.log.append("sb: ");
                // Writes the shared bitmap as cover art along with artist and title; the other
                // text arguments are passed empty.
                writeTags = artFetcher.writeTags(track.data, track.sourceId, track.artist, "", track.title, "", "", "", bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                PathBuilder.log(21, new StringBuilder("1 ").append(e.getMessage()).append("  | ").append(e.getClass().getName()).append(" |").toString());
                // Any exception is mapped to 2, so that track counts as failed rather than ending
                // the loop.
                writeTags = 2;
            }
            if (writeTags == 3) {
                sucessCount++;
                // A final copy is needed because the anonymous Runnable can only capture
                // effectively final values, and sucessCount keeps changing.
                final int successCount = sucessCount;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title shows the success count followed by the total in parentheses;
                        // it is only updated when the activity has a progress dialog open.
                        String message = PathBuilder.startBuilder("").append(successCount).append(" (").append(tracks.size()).append(")").toString();
                        ProgressDialog dialog = activity.progressDialog;
                        if (dialog != null) {
                            dialog.setTitle(message);
                        }
                    }
                });
                // Only tracks that were written successfully get the new bitmap in the cache.
                ImageCache.getInstance().put(track, bitmap, false);
            }
        }
        // An empty track list also gives -1, since 0 equals 0; with 10 tracks and 7 written, 3 is
        // returned.
        if (sucessCount == tracks.size()) {
            return -1;
        }
        return tracks.size() - sucessCount;
    }

    /**
     * The lookup order is art file, cached entry, resource for a placeholder, then cover tags of
     * the first matching track, with a resource as the last fallback. z only affects file art
     * scaling and the final resource flag: when z is false a file image wider than 500 px is
     * squashed to 500x500 regardless of its height, so 1000x600 becomes 500x500.
     */
    public final Bitmap loadTrackArt(LoadRequest loadRequest, boolean z) {
        Bitmap response = loadArtFile(loadRequest);
        if (response == null) {
            response = this.imageCache.get(loadRequest.entity, true);
            // A cached placeholder means no real art is known, so a resource image is used instead
            // and the tag lookup below is skipped if that resource loads.
            if (response == this.placeholder) {
                response = loadResource(loadRequest.resourceId, loadRequest.entity, false);
            }
            if (response == null) {
                TrackLoader trackLoader = RingtoneApplication.instance.library;
                if (trackLoader != null && trackLoader.getMatchingTracks(loadRequest.entity).size() > 0) {
                    MediaEntity entity = trackLoader.getMatchingTracks(loadRequest.entity).get(0);
                    TagWriter artFetcher = qd.c();
                    // findTrackId must run with the track's data before readCover, which then uses
                    // the title.
                    artFetcher.findTrackId(entity.data);
                    try {
                        response = artFetcher.readCover(entity.title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (response != null) {
                        // Covers read from tags are cached under the requesting entity, not the
                        // track, so the next request for it hits the cache.
                        ImageCache.getInstance().put(loadRequest.entity, response, true);
                    }
                }
            }
        } else if (!z && response.getWidth() > 500) {
            response = Bitmap.createScaledBitmap(response, 500, 500, false);
        }
        if (response == null) {
            // The resource flag is the inverse of z, so requests from type 22 pass false here.
            return loadResource(loadRequest.resourceId, loadRequest.entity, !z);
        }
        return response;
    }

    /**
     * Art file first, then the shared ImageCache, then resources; a cached placeholder is swapped
     * for a resource loaded with false. z matters only when nothing is cached, as the inverted
     * resource flag.
     */
    public final Bitmap loadCachedArt(LoadRequest loadRequest, boolean z) {
        Bitmap response = loadArtFile(loadRequest);
        if (response == null) {
            response = ImageCache.getInstance().get(loadRequest.entity, false);
            if (response == null) {
                response = loadResource(loadRequest.resourceId, loadRequest.entity, !z);
            } else if (response == this.placeholder) {
                response = loadResource(loadRequest.resourceId, loadRequest.entity, false);
            }
        } else if (loadRequest.type >= 10 && loadRequest.type <= 14 && response.getWidth() > 500) {
            response = Bitmap.createScaledBitmap(response, 500, 500, false);
            this.imageCache.put(loadRequest.entity, response, false);
        }
        return response;
    }

    /**
     * The path joins the entity's image directory, the app's separator and its image name, the
     * same place saveBitmap writes to.
     */
    public final Bitmap loadArtFile(LoadRequest loadRequest) {
        String imagePath = loadRequest.entity.getImageDir() + AppConstants.getInstance().slash + loadRequest.entity.getImageName();
        File file = new File(imagePath);
        Bitmap bitmap = null;
        if (file.exists()) {
            // loadRequest.uri is set whenever the file exists, even if decoding then fails and
            // null is returned.
            loadRequest.uri = Uri.parse(imagePath);
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // BitmapFactory returns null for data it cannot decode, which callers treat as no
                // file art.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Creates, configures and starts the loader thread once; later calls return the running
     * instance.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
            // Priority 1 is Thread.MIN_PRIORITY, keeping image work below UI and playback threads.
            instance.setPriority(1);
            instance.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable th) {
                    // An exception that ends the loader thread is only printed.
                    th.printStackTrace();
                }
            });
            instance.start();
        }
        return instance;
    }

    @Override
    public Bitmap loadFromSource(LoadRequest loadRequest, boolean[] flags) throws Exception {
        Bitmap loadCropped = null;
        boolean skipDisplay;
        boolean saveToCache;
        switch (loadRequest.type) {
            case 1:
                loadCropped = loadCropped(loadRequest);
                skipDisplay = false;
                saveToCache = true;
                break;
            case 3: {
                // Types 3 and 4 share the URI path; a missing image falls back to a resource
                // before anything is posted.
                loadCropped = loadFromUri(loadRequest, loadRequest.uri);
                if (loadCropped == null) {
                    loadCropped = loadResource(loadRequest.resourceId, loadRequest.entity, false);
                }
                // The full image goes out as message 4 before the blurred copy is built, so the
                // sharp cover can appear first.
                loadRequest.handler.obtainMessage(4, loadCropped).sendToTarget();
                System.currentTimeMillis();
                // Blur a copy of at most 200x200 pixels for the background
                Bitmap blurred;
                // An RGB_565 source is converted to an ARGB_8888 copy before blurring, so the
                // native code gets a 32-bit bitmap in that branch. The size check looks at width
                // only, so a 300x150 image also becomes 200x200.
                if (loadCropped.getConfig() == Bitmap.Config.RGB_565) {
                    Bitmap small = (loadCropped.getWidth() > 200 ? Bitmap.createScaledBitmap(loadCropped, 200, 200, false)
                            : loadCropped).copy(Bitmap.Config.ARGB_8888, true);
                    blurred = small.copy(small.getConfig(), true);
                    functionToBlurCustom(blurred, 8);
                } else {
                    Bitmap small;
                    if (loadCropped.getWidth() > 200) {
                        small = Bitmap.createScaledBitmap(loadCropped, 200, 200, false);
                    } else {
                        small = loadCropped;
                    }
                    // Copying keeps loadCropped, already posted with message 4, from being blurred
                    // in place when no scaling happened.
                    blurred = small.copy(small.getConfig(), true);
                    functionToBlurCustom(blurred, 8);
                }
                // The blurred copy is posted as message 3 for the background.
                loadRequest.handler.obtainMessage(3, blurred).sendToTarget();
                skipDisplay = true;
                saveToCache = false;
                break;
            }
            case 4:
                loadCropped = loadFromUri(loadRequest, loadRequest.uri);
                if (loadCropped == null) {
                    loadCropped = loadResource(loadRequest.resourceId, loadRequest.entity, false);
                }
                // Unlike types 3, 5 and 24, type 4 tolerates a request without a handler.
                if (loadRequest.handler != null) {
                    loadRequest.handler.obtainMessage(4, loadCropped).sendToTarget();
                }
                skipDisplay = false;
                saveToCache = false;
                break;
            case 5:
                loadCropped = loadCropped(loadRequest);
                loadRequest.handler.obtainMessage(5, loadCropped).sendToTarget();
                // The entity is dropped from ImageCache so later lookups reload it instead of
                // returning the old image.
                ImageCache.getInstance().remove(loadRequest.entity);
                skipDisplay = true;
                saveToCache = false;
                break;
            // Types 11 and 23 build the playlist collage; 23 uses the large layout and passes z
            // true.
            case 11:
                loadCropped = createPlaylistCollage(loadRequest, false);
                skipDisplay = false;
                saveToCache = false;
                break;
            case 12:
                loadCropped = loadTrackArt(loadRequest, false);
                skipDisplay = false;
                saveToCache = false;
                break;
            // Types 13 and 14 behave the same; 20 and 21 pass z true, which changes only the
            // resource flag when nothing is cached.
            case 13:
                loadCropped = loadCachedArt(loadRequest, false);
                skipDisplay = false;
                saveToCache = false;
                break;
            case 14:
                loadCropped = loadCachedArt(loadRequest, false);
                skipDisplay = false;
                saveToCache = false;
                break;
            case 20:
                loadCropped = loadCachedArt(loadRequest, true);
                skipDisplay = false;
                saveToCache = false;
                break;
            case 21:
                loadCropped = loadCachedArt(loadRequest, true);
                skipDisplay = false;
                saveToCache = false;
                break;
            case 22:
                // Types 22 and 23 load with z true and then pass the image through stretchEdges.
                loadCropped = stretchEdges(loadTrackArt(loadRequest, true));
                skipDisplay = false;
                saveToCache = false;
                break;
            case 23:
                loadCropped = stretchEdges(createPlaylistCollage(loadRequest, true));
                skipDisplay = false;
                saveToCache = false;
                break;
            case 24: {
                // A resourceId of -1 selects the user's own background file in the app's files
                // directory, cached in memory under its full path.
                if (loadRequest.resourceId == -1) {
                    String str = RingtoneApplication.instance.getFilesDir() + "/background";
                    Bitmap fromMemory = ImageCache.getInstance().getFromMemory(str);
                    if (fromMemory == null) {
                        File file = new File(str);
                        if (file.exists() && file.canRead()) {
                            loadCropped = BitmapFactory.decodeFile(str);
                            ImageCache.getInstance().putInMemory(str, loadCropped);
                        } else {
                            // A missing or unreadable file sets the background id to -2 and leaves
                            // loadCropped null, which is still posted below.
                            ThemeSettings.getInstance().setBackgroundImageId(-2);
                        }
                    } else {
                        loadCropped = fromMemory;
                    }
                } else {
                    // Resource backgrounds are cached in memory under the decimal string of their
                    // id.
                    loadCropped = ImageCache.getInstance().getFromMemory(String.valueOf(loadRequest.resourceId));
                    if (loadCropped == null) {
                        loadCropped = BitmapFactory.decodeResource(RingtoneApplication.instance.getResources(), loadRequest.resourceId);
                        ImageCache.getInstance().putInMemory(String.valueOf(loadRequest.resourceId), loadCropped);
                    }
                }
                loadRequest.handler.obtainMessage(24, loadCropped).sendToTarget();
                skipDisplay = true;
                saveToCache = false;
                break;
            }
            default:
                skipDisplay = false;
                saveToCache = false;
                break;
        }
        // flags must hold at least two elements. Both are written on every path, and unknown types
        // return null with both flags false.
        flags[0] = skipDisplay;
        flags[1] = saveToCache;
        return loadCropped;
    }

    @Override
    public void saveBitmap(Bitmap bitmap, final LoadRequest loadRequest) throws IOException {
        // The directory is created when missing and the image file is overwritten, not appended,
        // as a quality 90 JPEG.
        FileOutputStream outputStream = null;
        // Set once the image was written; the callbacks run even if closing the stream fails
        boolean saved = false;
        try {
            File file = new File(loadRequest.entity.getImageDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            outputStream = new FileOutputStream(new File(loadRequest.entity.getImageDir(), loadRequest.entity.getImageName()), false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            saved = true;
            outputStream.close();
        } catch (Exception e) {
            if (outputStream != null) {
                outputStream.close();
            }
            e.printStackTrace();
        } finally {
            if (saved) {
                // For type 0 entities the bitmap is cached, then written into every track's tags
                // on this loader thread, which can take a while before the UI hears back.
                if (loadRequest.entity.type == 0) {
                    ImageCache.getInstance().put(loadRequest.entity, bitmap, true);
                    final int failedCount = fetchAlbumArtForTracks(loadRequest.entity, bitmap, loadRequest.activity);
                    // A negative count means every track took the art, or there were none; the
                    // dialog is closed and the entity reselected only when the activity is a
                    // BaseAudioActivity.
                    if (failedCount < 0) {
                        Activity activity = loadRequest.activity;
                        if (activity instanceof BaseAudioActivity) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadRequest.activity.dismissProgressDialog();
                                    ((BaseAudioActivity) loadRequest.activity).onItemSelected(loadRequest.entity);
                                }
                            });
                        }
                    } else {
                        loadRequest.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadRequest.activity.dismissProgressDialog();
                                // The toast fills the failed-track count into the format string; a
                                // duration of 1 is Toast.LENGTH_LONG.
                                Toast.makeText(loadRequest.activity, String.format(loadRequest.activity.getString(R.string.error_msg_changing_albumart), new Object[]{Integer.valueOf(failedCount)}), 1).show();
                            }
                        });
                    }
                } else {
                    // For other entity types no tags are written; the dialog is closed and the
                    // entity reselected only for a BaseAudioActivity.
                    Activity activity = loadRequest.activity;
                    if (activity instanceof BaseAudioActivity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadRequest.activity.dismissProgressDialog();
                                ((BaseAudioActivity) loadRequest.activity).onItemSelected(loadRequest.entity);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public Bitmap loadFromUri(LoadRequest loadRequest, Uri uri) {
        HttpURLConnection httpURLConnection = null;
        Bitmap imageCacheEntry;
        // Types below 10, such as 3 and 4, skip the cache lookup and always reload, though their
        // result is still cached at the end.
        if (loadRequest.type >= 10) {
            imageCacheEntry = this.imageCache.get(loadRequest.entity, false);
        } else {
            imageCacheEntry = null;
        }
        if (imageCacheEntry == null) {
            // Entity type 3 or a smart playlist with data reads embedded cover tags first, falling
            // back to a resource if none is found.
            if (loadRequest.entity.type == 3 || ((EntityManager.getInstance().isSmartPlaylist(loadRequest.entity)) && loadRequest.entity.data != null)) {
                if (this.artFetcherRef == null) {
                    this.artFetcherRef = new WeakReference<>(qd.c());
                }
                TagWriter artFetcher = this.artFetcherRef.get();
                if (artFetcher == null) {
                    this.artFetcherRef = new WeakReference<>(qd.c());
                    artFetcher = this.artFetcherRef.get();
                }
                // Handler.toString includes the handler's class name, so a handler of a class
                // named MyHandlerUriTrack looks up by album and any other, or none, by track.
                if (loadRequest.handler == null || !loadRequest.handler.toString().contains("MyHandlerUriTrack")) {
                    artFetcher.findTrackId(loadRequest.entity.data);
                } else {
                    artFetcher.findAlbumId(loadRequest.entity.data);
                }
                try {
                    imageCacheEntry = artFetcher.readCover(loadRequest.entity.title);
                } catch (Exception e) {
                    e.printStackTrace();
                    imageCacheEntry = null;
                }
                if (imageCacheEntry == null) {
                    // A resource loaded here skips the URI branch below, because imageCacheEntry
                    // is no longer null.
                    imageCacheEntry = loadResource(loadRequest.resourceId, loadRequest.entity, true);
                }
            }
            if (imageCacheEntry == null) {
                if (uri != null) {
                    InputStream inputStream = null;
                    try {
                        String uri2 = uri.toString();
                        // URIs starting with the LocalizedStrings prefix are fetched over HTTP
                        // with a 2010 ms connect timeout; a failed connection leaves the stream
                        // null and falls back to a resource.
                        if (uri2.startsWith(LocalizedStrings.getInstance().prefix)) {
                            try {
                                httpURLConnection = (HttpURLConnection) new URL(uri2).openConnection();
                                httpURLConnection.setDoInput(true);
                                httpURLConnection.setConnectTimeout(2010);
                                httpURLConnection.connect();
                                inputStream = httpURLConnection.getInputStream();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                inputStream = null;
                            }
                        } else if (uri2.startsWith("content")) {
                            try {
                                inputStream = RingtoneApplication.instance.getContentResolver().openInputStream(uri);
                            } catch (Exception e3) {
                                inputStream = null;
                            }
                        } else {
                            // Any URI that is neither HTTP nor content is treated as a file path
                            // taken from loadRequest.uri.
                            File file = new File(loadRequest.uri.getPath());
                            if (file.exists()) {
                                try {
                                    inputStream = new FileInputStream(file);
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            }
                        }
                        if (inputStream != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decoding uses ImageCache.defaultConfig so fetched images share the
                            // cache's pixel format.
                            options.inPreferredConfig = ImageCache.defaultConfig;
                            imageCacheEntry = BitmapFactory.decodeStream(inputStream, null, options);
                        } else {
                            imageCacheEntry = loadResource(loadRequest.resourceId, loadRequest.entity, true);
                        }
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    } finally {
                        // Both the connection and the stream are released here, whichever source
                        // opened them.
                        if (httpURLConnection != null) {
                            try {
                                httpURLConnection.disconnect();
                            } catch (Exception e6) {
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e7) {
                            }
                        }
                    }
                } else {
                    imageCacheEntry = loadResource(loadRequest.resourceId, loadRequest.entity, true);
                }
            }
            // Every result reaching this point is cached under the entity, including types that
            // skipped the lookup above.
            this.imageCache.put(loadRequest.entity, imageCacheEntry, false);
        }
        return imageCacheEntry;
    }

    /**
     * Cached entry, art file, or a resource in place of a placeholder come first; only when all
     * give nothing is a collage drawn from the covers of up to five matching tracks. z only
     * inverts the resource flag for empty playlists, while the layout size depends on type 23.
     */
    public final Bitmap createPlaylistCollage(LoadRequest loadRequest, boolean z) {
        Bitmap bitmap = null;
        Bitmap result = this.imageCache.get(loadRequest.entity, false);
        if (result == null) {
            result = loadArtFile(loadRequest);
        } else if (result == this.placeholder) {
            result = loadResource(loadRequest.resourceId, loadRequest.entity, false);
        }
        if (result == null) {
            EntityList<MediaTrack> matchingTracks = RingtoneApplication.instance.library.getMatchingTracks(loadRequest.entity);
            if (matchingTracks == null || matchingTracks.size() < 1) {
                // A playlist with no tracks takes a resource image, and the collage below is
                // skipped when that loads.
                result = loadResource(loadRequest.resourceId, loadRequest.entity, !z);
            }
            boolean z2 = loadRequest.type == 23;
            if (result == null) {
                Bitmap[] bitmapArr = new Bitmap[5];
                int i = 0;
                // Tracks without a cover are skipped, so the five slots hold the first five covers
                // found, not the first five tracks.
                for (int i2 = 0; i2 < matchingTracks.size() && i != 5; i2++) {
                    MediaEntity info = matchingTracks.get(i2);
                    Bitmap bitmap2 = ImageCache.getInstance().get(info, false);
                    if (bitmap2 == null) {
                        if (this.artFetcherRef == null) {
                            this.artFetcherRef = new WeakReference<>(qd.c());
                        }
                        TagWriter artFetcher = this.artFetcherRef.get();
                        if (artFetcher == null) {
                            this.artFetcherRef = new WeakReference<>(qd.c());
                            artFetcher = this.artFetcherRef.get();
                        }
                        artFetcher.findTrackId(info.data);
                        try {
                            bitmap2 = artFetcher.readCover(info.title);
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap2 = null;
                        }
                    }
                    if (bitmap2 != null) {
                        // In the large layout the small track placeholder is replaced with the
                        // full-size one so it isn't blown up.
                        if (z2 && bitmap2 == this.resourceCache.get(R.drawable.track_preview_small)) {
                            bitmapArr[i] = loadResource(R.drawable.track_preview, null, false);
                        } else {
                            bitmapArr[i] = bitmap2;
                        }
                        i++;
                    }
                }
                // Slot 0 becomes the collage background; when it is missing or only the small
                // placeholder, a playlist image is used instead.
                if (bitmapArr[0] == null || bitmapArr[0] == this.resourceCache.get(R.drawable.track_preview_small)) {
                    bitmapArr[0] = loadResource(z2 ? R.drawable.playlist_big : R.drawable.playlist_preview, null, false);
                }
                // A copy is drawn on, so the shared cached cover is never painted over, even when
                // the scale below keeps its size and returns the same bitmap.
                result = bitmapArr[0].copy(ImageCache.defaultConfig, true);
                DisplayMetrics displayMetrics = this.resources.getDisplayMetrics();
                int left;
                int width;
                int height;
                int cellSize;
                int top;
                if (z2) {
                    left = (int) (displayMetrics.density * 30.0f);
                    width = displayMetrics.widthPixels;
                    // The height keeps the first cover's aspect ratio at screen width; a 600x300
                    // cover on a 1080 px screen gives 540.
                    height = (int) ((float) bitmapArr[0].getHeight() / bitmapArr[0].getWidth() * displayMetrics.widthPixels);
                    if (width == height) {
                        // With density 2 and a 1080x1080 collage, left and top are 60 and cellSize
                        // is (1080 - 240) / 2 = 420.
                        cellSize = (width - left * 4) / 2;
                        top = left;
                    } else if (width > height) {
                        // Wider than tall: the grid is centered horizontally
                        cellSize = (height - left * 4) / 2;
                        top = left;
                        // Continuing 1080x540: cellSize is (540 - 240) / 2 = 150 and left is 270 /
                        // 4 + 60 = 195, so the grid spans 195 to 885 around the center at 540.
                        left = (width - height) / 4 + left;
                    } else {
                        // Taller than wide: the grid is centered vertically
                        cellSize = (width - left * 4) / 2;
                        top = (height - width) / 4 + left;
                    }
                } else {
                    float density = displayMetrics.density;
                    // Small layout, e.g. density 2: left 20, width 300, cellSize (300 - 80) / 2 =
                    // 110, giving cells at 20..130 and 170..280 with 40 px between them.
                    left = (int) (10.0f * density);
                    width = (int) (density * 150.0f);
                    cellSize = (width - left * 4) / 2;
                    top = left;
                    height = width;
                }
                result = Bitmap.createScaledBitmap(result, width, height, true);
                Canvas canvas = new Canvas(result);
                // A filler image is needed only when fewer than five covers were found; with five
                // it stays null and every cell uses a cover.
                if (i < 5) {
                    bitmap = loadResource(z2 ? R.drawable.track_preview : R.drawable.track_preview_small, null, false);
                }
                // 2x2 grid of the next four covers over the first one
                int right = cellSize + left;
                int bottom = cellSize + top;
                int secondLeft = left * 3 + cellSize;
                int secondRight = cellSize * 2 + left * 3;
                int secondTop = cellSize + top * 3;
                int secondBottom = top * 3 + cellSize * 2;
                // Cell k shows bitmapArr[k] only when more than k covers were found, because slot
                // 0 already counts toward i; the rest show the filler.
                canvas.drawBitmap(i > 1 ? bitmapArr[1] : bitmap, null, new Rect(left, top, right, bottom), null);
                canvas.drawBitmap(i > 2 ? bitmapArr[2] : bitmap, null, new Rect(secondLeft, top, secondRight, bottom), null);
                canvas.drawBitmap(i > 3 ? bitmapArr[3] : bitmap, null, new Rect(left, secondTop, right, secondBottom), null);
                canvas.drawBitmap(i > 4 ? bitmapArr[4] : bitmap, null, new Rect(secondLeft, secondTop, secondRight, secondBottom), null);
            }
        }
        return result;
    }
}
