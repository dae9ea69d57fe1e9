/*
 * Keeps bitmaps in a two-level cache shared through one lazily created instance: a byte-sized
 * in-memory LruCache and a 10 MB DiskLruCache in a "thumbnails" directory. Entries are keyed by
 * MediaEntity.getKey(), and the disk key is that key passed through qd.b. put always fills memory
 * and, when asked, writes a JPEG to disk, while get checks memory first and then disk. If the disk
 * cache fails to open, diskCache stays null and every disk path checks for that.
 */
package app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.LruCache;

import com.mp3.music.player.invenio.RingtoneApplication;

import d.g.b.a.g.a.qd;
import app.media.info.MediaEntity;
import app.media.ui.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageCache {
	
	public final int kiloByte;
	public static final Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;

	public static ImageCache instance;
	public LruCache<String, Bitmap> memoryCache;
	public DiskLruCache diskCache;
	public final int diskCacheSize;

	/**
	 * Creates the instance on first call; later calls return the same object.
	 */
	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

    public ImageCache() {      
    	
    	AppConstants.getInstance();
    	kiloByte = 1024;
    	// 1024 * 1024 * 10 = 10,485,760 bytes.
    	diskCacheSize = kiloByte * kiloByte * 10;
        
		// Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = ((ActivityManager) RingtoneApplication.instance.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();

        // Use 1/16th of the available memory for this memory cache.
        final int cacheSize = kiloByte * kiloByte * memClass / 16;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmap.getByteCount();
            }
        };

		// Passed as the app version to DiskLruCache.open; stays 1 if the package lookup fails.
		int version = 1;
        try {
            version = RingtoneApplication.instance.getPackageManager().getPackageInfo(RingtoneApplication.instance.getPackageName(),
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        try {
            // A value count of 1 means each entry has a single stream, index 0, which put and get
            // use.
            diskCache = DiskLruCache.open(getCacheDir("thumbnails"), version, 1, diskCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Prefers the external cache directory when storage is mounted or not removable, and falls
	 * back to internal storage when that directory is unavailable. The returned directory is not
	 * created here.
	 */
	public final File getCacheDir(final String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use
        // external cache dir
        // otherwise use internal cache dir
    	String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
        	File dir = RingtoneApplication.instance.getExternalCacheDir();
        	if (dir != null) {
        		cachePath = dir.getPath();
        	}
        }
        if (cachePath == null) {
        	cachePath = RingtoneApplication.instance.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

	/**
	 * Skips entries with a null key or bitmap; memory is always updated, disk only when toDisk is
	 * set and the disk cache opened. Any existing disk entry is removed first and the bitmap is
	 * written as quality-100 JPEG, so alpha is not kept on disk.
	 */
	public void put(MediaEntity data, Bitmap bitmap, boolean toDisk) {
		String key = data.getKey();
		if (key == null || bitmap == null) return;

		// Add to memory cache
		memoryCache.put(key, bitmap);
		
		if (!toDisk) return;

		OutputStream out = null;
		try {
			// Only the disk key is transformed; the memory cache keeps the raw key.
			key = qd.b(key);
			if (diskCache != null) {
				if (diskCache.get(key) != null) {
					diskCache.remove(key);
				}
				DiskLruCache.Editor editor = diskCache.edit(key);
				out = editor.newOutputStream(0);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				editor.commit();
				out.close();
			}
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			try {
				if (out != null){
					out.close();	
				}				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Clears only the memory entry; any disk copy stays.
	 */
	public void remove(MediaEntity data) {
		if (data != null) {
			String key = data.getKey();
			memoryCache.remove(key);
		}
	}
	public void putInMemory(String key, Bitmap bitmap) {
		if (memoryCache != null) {
			memoryCache.put(key, bitmap);
		}
	}
	public Bitmap getFromMemory(String key) {
		if (memoryCache != null) {
			return memoryCache.get(key);
		}
		return null;
	}
	/**
	 * Below API 20 or with null data returns null without touching either cache. A disk hit is
	 * decoded but not copied back into memory, so later calls with fromDisk false still miss.
	 */
	public Bitmap get(MediaEntity data, boolean fromDisk) {
		if (Build.VERSION.SDK_INT < 20 || data == null) return null;
		InputStream in = null;
		String key = data.getKey();
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null && fromDisk && diskCache != null) {
			try {
				key = qd.b(key);
				DiskLruCache.Snapshot snapshot = diskCache.get(key);
				if (snapshot != null) {
					in = snapshot.getInputStream(0);
					if (in != null) {
						// Decodes straight from the entry file's descriptor; any failure is caught
						// below and leaves bitmap null.
						bitmap = BitmapFactory.decodeFileDescriptor(((FileInputStream) in).getFD());
					}
				}
			} catch (Exception e) {			
				e.printStackTrace();
			} finally {
				try {
					if (in != null){
						in.close();	
					}				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap != null && bitmap.isRecycled()) {
			// a recycled bitmap can't be drawn, so drop it from the memory cache
			remove(data);
			bitmap = null;
		}
		return bitmap;
	}

}
