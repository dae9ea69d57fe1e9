/*
 * Tracks one current directory, lists its entry names into a shared list, and sorts them by one of
 * four comparators chosen by sortMode. It also copies, deletes, zips, searches and resolves MIME
 * types for entries. openRoot and navigateTo set currentPath so it ends with the slash, then call
 * listFiles, which fills and sorts fileList. The comparators build File objects by appending an
 * entry name to currentPath, so they rely on that trailing slash. Writes use plain File access
 * when the target is writable, and otherwise fall back to DocumentFile when StorageHelper reports
 * an external volume; getShareUris copies files into the cache folder that the constructor
 * empties.
 */
package app.explorer.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.LayoutDirection;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import app.dialog.TrackLoader;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;
import app.media.ui.StorageHelper;
import app.settings.AppSettings;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileManager {
	/**
	 * Holds bare entry names of currentPath, not full paths; listFiles and sortFiles refill this
	 * same instance and return it, so callers share it.
	 */
	public ArrayList<String> fileList;
	/**
	 * Directory being shown; after openRoot or navigateTo it always ends with the slash, which
	 * relative navigation and the comparators depend on.
	 */
	public String currentPath = null;
	public String cachePath = null;

	public boolean showHidden = true;
	/**
	 * 0 name, 1 date, 2 size, 3 extension; -1 makes listFiles skip sorting, and any other value
	 * leaves the listing order unchanged.
	 */
	public int sortMode = 0;
	public boolean isRtl;
	public AppSettings prefs = AppSettings.getInstance("FILE_MANAGER");

	public FileManager(){
		this.fileList = new ArrayList<>();
		// Existing entries in the cache folder are deleted on every construction, so copies made
		// earlier by getShareUris do not pile up.
		File cacheFolder = new File(RingtoneApplication.instance.getFilesDir(), "cachefolder");
		if(cacheFolder.exists()){
			File[] files = cacheFolder.listFiles();
			for(File f : files){
				f.delete();
			}
		}else {
			cacheFolder.mkdir();
		}
		cachePath = cacheFolder.getAbsolutePath();

		// A stored layout-direction preference wins; otherwise the device configuration decides.
		if(prefs.hasLayoutDirection())
			isRtl = prefs.isRightToLeft();
		else
			isRtl = RingtoneApplication.instance.getResources().getConfiguration()
					.getLayoutDirection() == LayoutDirection.RTL;
	}

	/**
	 * Directories sort before files; within the same kind, names compare case-insensitively with
	 * the English locale so order does not vary with device language. Example: folder "Zed" comes
	 * before file "a.mp3".
	 */
	public final Comparator<String> nameComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			File fLhs = new File(new StringBuilder().append(currentPath).append(lhs).toString());
			File fRhs = new File(new StringBuilder().append(currentPath).append(rhs).toString());
			if (fLhs.isDirectory() && !fRhs.isDirectory()) {
				return -1;
			} else if(!fLhs.isDirectory() && fRhs.isDirectory()){
	            return 1;
	        } else {
				return lhs.toLowerCase(Locale.ENGLISH).compareTo(rhs.toLowerCase(Locale.ENGLISH));
			}
		}

	};

	/**
	 * Directories first, then ascending File.length() within each kind, smallest first.
	 */
	public final Comparator<String> sizeComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			File fLhs = new File(new StringBuilder().append(currentPath).append(lhs).toString());
			File fRhs = new File(new StringBuilder().append(currentPath).append(rhs).toString());
			if (fLhs.isDirectory() && !fRhs.isDirectory()) {
				return -1;
			} else if(!fLhs.isDirectory() && fRhs.isDirectory()){
	            return 1;
	        } else {
				if(fLhs.isDirectory() && fRhs.isDirectory())
					return Long.valueOf(fLhs.length()).compareTo(fRhs.length());
				else
					return Long.valueOf(fLhs.length()).compareTo(fRhs.length());

			}
		}

	};

	/**
	 * Directories first and among themselves by name; files compare by the text after the last
	 * dot, with ties broken by full name. Example: "song.MP3" vs "a.wav" gives "mp3" < "wav", so
	 * song.MP3 comes first. A name with no dot uses the whole name as its extension, because
	 * lastIndexOf gives -1 and -1 + 1 = 0.
	 */
	public final Comparator<String> extensionComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			File fLhs = new File(new StringBuilder().append(currentPath).append(lhs).toString());
			File fRhs = new File(new StringBuilder().append(currentPath).append(rhs).toString());
			if (fLhs.isDirectory() && !fRhs.isDirectory()) {
				return -1;
			} else if(!fLhs.isDirectory() && fRhs.isDirectory()){
	            return 1;
	        } else if (fLhs.isDirectory() && fRhs.isDirectory()) {
	            return lhs.toLowerCase(Locale.ENGLISH).compareTo(rhs.toLowerCase(Locale.ENGLISH));
	        } else {
				try {
					String extLhs = lhs.substring(lhs.lastIndexOf(".") + 1, lhs.length()).toLowerCase(Locale.ENGLISH);
					String extRhs = rhs.substring(rhs.lastIndexOf(".") + 1, rhs.length()).toLowerCase(Locale.ENGLISH);
					int comp = extLhs.compareTo(extRhs);
					return comp == 0 ? lhs.toLowerCase(Locale.ENGLISH).compareTo(rhs.toLowerCase(Locale.ENGLISH)) : comp;
				} catch (IndexOutOfBoundsException e) {
					return 0;
				}
			}
		}

	};

	/**
	 * Directories first, then ascending lastModified, so the oldest entry comes first.
	 */
	public final Comparator<String> dateComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			File fLhs = new File(new StringBuilder().append(currentPath).append(lhs).toString());
			File fRhs = new File(new StringBuilder().append(currentPath).append(rhs).toString());
			if (fLhs.isDirectory() && !fRhs.isDirectory()) {
				return -1;
			} else if(!fLhs.isDirectory() && fRhs.isDirectory()){
	            return 1;
	        } else {
				return Long.valueOf(fLhs.lastModified()).compareTo(fRhs.lastModified());
			}
		}

	};

	/**
	 * Maps a home label to a storage path; any label that matches none of the three resources
	 * falls through to the stored "d_path" preference.
	 */
	public String resolveRootPath(String root) {
		Resources res = RingtoneApplication.instance.getResources();
		// The default folder's label is a hidden text (null here), so the labels are compared from
		// the resource side.
		if(res.getString(R.string.internal_memory_home).equals(root))
			return StorageHelper.getInstance().resolveInternalPath(false);
		else if(res.getString(R.string.external_memory_home).equals(root))
			return StorageHelper.getInstance().resolveExternalPath(false);
		else if(res.getString(R.string.music_home_folder).equals(root))
			return StorageHelper.getInstance().getMusicDirectory();
		return prefs.getStoragePath("d_path");
	}

	/**
	 * Sorts by copying the list to an array, clearing it, sorting the array, and re-adding in
	 * order, so the returned list is the same fileList object.
	 */
	public ArrayList<String> sortFiles() {
		String[] filesArray = new String[fileList.size()];
		fileList.toArray(filesArray);
		fileList.clear();
		// sort modes: 0 name, 1 date, 2 size, 3 extension
		switch(sortMode) {
			case 1:
				Arrays.sort(filesArray, dateComparator);
				break;
			case 0:
				Arrays.sort(filesArray, nameComparator);
				break;
			case 2:
				Arrays.sort(filesArray, sizeComparator);
				break;
			case 3:
				Arrays.sort(filesArray, extensionComparator);
				break;
		}
		for(String f : filesArray)
			fileList.add(f);

		return fileList;
	}

	public ArrayList<String> openRoot(String home) {
		this.currentPath = resolveRootPath(home);
		// Guarantees the trailing slash so later names can be appended directly.
		currentPath += currentPath.endsWith(AppConstants.getInstance().slash) ? "" : AppConstants.getInstance().slash;
		return this.listFiles();
	}

	/**
	 * With abs the argument replaces currentPath; otherwise it is appended. Example: "/sdcard/"
	 * plus "Music" becomes "/sdcard/Music/".
	 */
	public ArrayList<String> navigateTo(String cpath, boolean abs) {
		if(abs)
			this.currentPath = cpath;
		else
			this.currentPath = new StringBuilder().append(this.currentPath).append(cpath).toString();
		this.currentPath += currentPath.endsWith(AppConstants.getInstance().slash) ? "" : AppConstants.getInstance().slash;
		return this.listFiles();
	}

	/**
	 * Names ending in the mp3 or wma extensions return the mp3 MIME type at once. Absolute paths
	 * get the file URI prefix so Uri.parse yields a scheme; without a scheme the result is null.
	 */
	public String getMimeType(String url) {
		AppConstants constants = AppConstants.getInstance();
		if(url.endsWith(constants.mp3Extension) ||
				url.endsWith(constants.wmaExtension))
			return constants.mp3MimeType;
		if (url.startsWith(constants.slash)) {
			url = constants.fileUriPrefix + url;
		}
	    String type = null;
		Uri uri = Uri.parse(url);
    	String scheme = uri.getScheme();
    	if(scheme != null) {
			// content URIs ask the ContentResolver; other schemes try MimeTypeMap first, then
			// guess from the name.
			if (scheme.equals("content")) {
				type = RingtoneApplication.instance.getContentResolver().getType(uri);
			} else {
				String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
		        if (type == null) {
					type = URLConnection.guessContentTypeFromName(url);
				}
				// The source is opened and closed immediately; this does not change the returned
				// type, and failures are only printed.
				try {
					if(scheme.equals("file")) {
						new BufferedInputStream(new FileInputStream(new File(url.substring(constants.fileUriPrefix.length())))).close();
					} else {
		        		new BufferedInputStream(new URL(url).openStream()).close();
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
	    return type;
	}

	/**
	 * Returns 0 after copying a single file, -1 on any failure, and 1 after walking a directory.
	 * ret, when given, must hold at least two slots and receives the source and the real
	 * destination path.
	 */
	public int copyFile(String src, String dest, String ret[]) {
		File srcFile = new File(src);
		File destFile = new File(dest);
		int buffSize = 2048;
		byte[] buff = new byte[buffSize];
		int len = 0;
		// The target name is computed from the destination's current entries so an existing entry
		// is not overwritten.
		String newFileName = makeUniqueName(src, dest);
		if(srcFile.isFile()) {
			OutputStream fos = null;
			String realDestPath = "";
			if(destFile.exists() || !dest.contains("externalstorage")) {
				if(destFile.canWrite()) {
					File newDest;
					// Example: dest "/sdcard/Music" and name "a.mp3" give "/sdcard/Music/a.mp3".
					if (!dest.endsWith(AppConstants.getInstance().slash)) {
						realDestPath = AppConstants.getInstance().slash;
					}
					realDestPath += newFileName;
					newDest = new File(new StringBuilder().append(dest).append(realDestPath).toString());
					realDestPath = newDest.getPath();
					try {
						fos = new BufferedOutputStream(new FileOutputStream(newDest));
					} catch (Exception e) {
						return -1;
					}
				} else if (StorageHelper.getInstance().hasStorage() &&
				StorageHelper.getInstance().hasExternalVolume()) {
					DocumentFile outputDoc;
					// Non-writable destinations go through the storage access framework: a file is
					// created with the source's MIME type, and realDestPath becomes the URI path
					// instead of a filesystem path.
					DocumentFile df = MediaFileUtils.findDocumentFile(dest);
					if(df == null)
						return -1;
					outputDoc = df.createFile(
							getMimeType(src),
							TrackLoader.getFileNameWithoutExt(src, null));
					if(outputDoc != null) {
						Uri outputUri = outputDoc.getUri();
						realDestPath = outputUri.getPath();
						try {
							fos = new BufferedOutputStream(RingtoneApplication.instance.getContentResolver()
									.openOutputStream(outputUri));
						} catch (Exception e) {
							e.printStackTrace();
							return -1;
						}
					} else {
						return -1;
					}
				}
			}
			InputStream fis = null;
			try {
				fis = new BufferedInputStream(new FileInputStream(srcFile));
				// Streams in 2048-byte chunks until read returns -1.
				while((len = fis.read(buff, 0, buffSize)) != -1) {
					fos.write(buff, 0, len);
				}
				fos.flush();
				fis.close();
				fos.close();
				if(ret != null){
					ret[0] = src;
					ret[1] = realDestPath;
				}
				return 0;
			} catch (Exception e) {
				// Both streams are closed here because the normal close calls were skipped by the
				// exception.
				e.printStackTrace();
				closeQuietly(fis);
				closeQuietly(fos);
				return -1;
			}
		} else if(srcFile.isDirectory()) {
			// Directories create a uniquely named folder, then copy each child into it
			// recursively; the children's return codes are not collected.
			String fileList[] = srcFile.list();
			String newDest = new StringBuilder().append(dest).append(AppConstants.getInstance().slash).append(newFileName).toString();
			if(destFile.canWrite()) {
				File newDf = new File(newDest);
				if(!newDf.mkdir())
					return -1;
			} else if(StorageHelper.getInstance().hasStorage() &&
					StorageHelper.getInstance().hasExternalVolume()) {
				DocumentFile df = MediaFileUtils.findDocumentFile(dest);
				if(df != null) {
					DocumentFile dh = df.createDirectory(newFileName);
					if(dh == null)
						return -1;
					Uri newDestUri = dh.getUri();
				}
			}
			if(newDest == null) {
				return -1;
			}
			for(String fl : fileList) {
				copyFile(new StringBuilder().append(src).append(AppConstants.getInstance().slash).append(fl).toString(), newDest, ret);
			}
		}
		return 1;
	}

	/**
	 * Closes without throwing; a null argument is ignored.
	 */
	private static void closeQuietly(Closeable c) {
		if(c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// appends "(COPY)" to the name until no file in destPath has it
	public String makeUniqueName(String sourcePath, String destPath) {
		// Returns null when destPath is not a readable directory. Each pass scans the destination;
		// on a name clash it adds "(COPY)" and breaks to rescan, repeating until nothing matches.
		// Example: "song" with no dot makes lastIndexOf return -1, substring(-1) throws, and the
		// catch yields "song(COPY)".
		String fileName = sourcePath;
		if(sourcePath.contains(AppConstants.getInstance().slash))
			fileName = TrackLoader.getFileNameWithoutExt(sourcePath, null);
		File destDir = new File(destPath);
		File[] listFiles;
		if(!destDir.isDirectory() || !destDir.canRead())
			return null;
		listFiles = destDir.listFiles();

		boolean conflictExists = true;

		while(conflictExists) {
			conflictExists = false;
			for(File f : listFiles) {
				if (TrackLoader.getFileNameWithoutExt(f.getAbsolutePath(), null).equals(fileName)) {
					conflictExists = true;
					try {
						// ext includes the dot; a length over 1 means text follows it, so "(COPY)"
						// goes before the extension.
						String ext = fileName.substring(fileName.lastIndexOf("."));
						if (ext.length() > 1) {
							fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "(COPY)" + ext;
						} else {
							fileName = new StringBuilder().append(fileName).append("(COPY)").toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
						fileName = new StringBuilder().append(fileName).append("(COPY)").toString();
					} finally {
						break;
					}
				}
			}
		}
		return fileName;
	}

	/**
	 * Entry names are the path prefix plus the name; a directory adds a slash-terminated entry and
	 * recurses with it as the new prefix. Example: prefix "" and folder "Music" holding "a.mp3"
	 * give "Music/" and "Music/a.mp3". The caller owns opening and closing zout.
	 */
	public final void addToZip(File srcFile, String path, ZipOutputStream zout) throws IOException {

		int buffsize = 2048;
		byte[] buff = new byte[buffsize];
		int len = 0;

		if(srcFile.isFile()) {
			zout.putNextEntry(new ZipEntry(new StringBuilder().append(path).append(srcFile.getName()).toString()));
			InputStream in = new BufferedInputStream(new FileInputStream(srcFile));
			try {
				while((len = in.read(buff, 0, buffsize)) != -1) {
					zout.write(buff, 0, len);
				}
			} finally {
				in.close();
			}
		} else if(srcFile.isDirectory()) {
			String currentPath = new StringBuilder().append(path).append(srcFile.getName()).append(AppConstants.getInstance().slash).toString();
			zout.putNextEntry(new ZipEntry(currentPath));
			File[] children = srcFile.listFiles();
			if(children != null && children.length > 0) {
				for(File cf : children) {
					addToZip(cf, currentPath, zout);
				}
			}
		}
		zout.closeEntry();
	}

	/**
	 * Returns 0 on success and -1 otherwise; content URIs are rejected outright. Non-writable
	 * entries are removed through DocumentFile when an external volume exists.
	 */
	public int deleteFile(String path, Activity activity) {
		if(path == null)
			return -1;
		if(path.startsWith("content://")) {
			return -1;
		}
		File f = new File(path);
		if(f.exists()) {
			if(f.isFile()) {
				if(f.canWrite()) {
					f.delete();
				} else if(StorageHelper.getInstance().hasExternalVolume()) {
					final DocumentFile df = MediaFileUtils.findDocumentFile(path);
					if(df != null && df.canWrite()) {
						df.delete();
					} else {
						return -1;
					}
				} else {
					return -1;
				}
				// For files, 0 is returned once a delete was issued, without checking delete's
				// result.
				return 0;
			} else if(f.isDirectory()) {
				String[] children = f.list();
				// An empty folder returns 0 only on the direct route; the DocumentFile route falls
				// through to -1.
				if(children != null && children.length == 0) {
					if(f.canWrite()) {
						f.delete();
						return 0;
					} else if(StorageHelper.getInstance().hasExternalVolume()) {
						final DocumentFile df = MediaFileUtils.findDocumentFile(path);
						if(df != null && df.isDirectory()) {
							if(df.canWrite())
								df.delete();
						}
					}
				} else if(children != null && children.length > 0) {
					// Children are deleted first, because a folder can only be removed once empty;
					// success is judged by whether the folder is gone afterwards.
					for(String fl : children) {
						fl = new File(new StringBuilder().append(f.getAbsolutePath()).append(AppConstants.getInstance().slash).append(fl).toString()).getAbsolutePath();
						deleteFile(fl, activity);
					}
					if(f.exists()) {
						if(f.canWrite()) {
							f.delete();
						} else {
							final DocumentFile df = MediaFileUtils.findDocumentFile(f.getAbsolutePath());
							if(df != null) {
								if(df.canWrite())
									df.delete();
							}
						}
					}
					if(!f.exists())
						return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Clears and refills fileList from currentPath; if building the File throws, it resets to
	 * internal memory and retries.
	 */
	public final ArrayList<String> listFiles() {
		if(!fileList.isEmpty())
			fileList.clear();
		File dir;
		try {
			dir = new File(currentPath);
		} catch (Exception e) {
			e.printStackTrace();
			this.openRoot(RingtoneApplication.instance.getResources().getString(R.string.internal_memory_home));
			fileList.clear();
			dir = new File(currentPath);
		}
		if(dir.exists() && dir.canRead()) {
			String[] fnames = dir.list();
			// A null list, from an I/O error or a non-directory, counts as empty.
			int fnamesLen = fnames == null ? 0 : fnames.length;

			for(int i = 0; i < fnamesLen; i++) {
				if(!showHidden) {
					// With showHidden off, names starting with a dot are skipped.
					if(fnames[i].toString().charAt(0) != '.')
						fileList.add(fnames[i]);
				} else {
					fileList.add(fnames[i]);
				}
			}
			if(this.sortMode != -1)
				fileList = sortFiles();
		}
		return fileList;
	}

	/**
	 * Appends full paths whose names contain the term, ignoring case, to the caller's list.
	 * Matching folders are added but not searched further; non-matching readable folders are
	 * searched recursively.
	 */
	public final void searchFiles(String path, String term, ArrayList<String> results) {
	File dir = new File(path);
	String[] fnames = dir.list();

	String fpath = new StringBuilder().append(path).append(path.endsWith(AppConstants.getInstance().slash) ? "" : AppConstants.getInstance().slash).toString();
	if(fnames != null && dir.canRead()) {
		int fnamesLen = fnames.length;
		for(int i = 0; i < fnamesLen; i++) {
			File f = new File(new StringBuilder().append(fpath).append(fnames[i]).toString());
			String fname = f.getName();

			if(f.isFile() && fname.toLowerCase(Locale.ENGLISH).contains(term.toLowerCase(Locale.ENGLISH))) {
				results.add(f.getPath());
			} else if(f.isDirectory()) {
				if(fname.toLowerCase(Locale.ENGLISH).contains(term.toLowerCase(Locale.ENGLISH))) {
					results.add(f.getPath());
				} else {
					// When the folder being scanned is the filesystem root, its subfolders are not
					// descended into.
					if(f.canRead() && !fpath.equals(AppConstants.getInstance().slash))
						searchFiles(f.getAbsolutePath(), term, results);
				}
			}
		}
		}
	}

	/**
	 * On API levels above 23 each file is copied into the cache folder and exposed through the
	 * FileProvider authority; older levels parse the raw path. Entries whose URI cannot be built
	 * are dropped, so the result can be shorter than the input.
	 */
	public ArrayList<String> getShareUris(String[] filePaths) {
		ArrayList<String> shareUris = new ArrayList<>(filePaths.length);
		for(int i = 0; i < filePaths.length; i++) {
			Uri fileUri = null;
			String path = filePaths[i];
			if (Build.VERSION.SDK_INT > 23) {
				// The name is computed before copyFile runs, and copyFile recomputes it against
				// the same unchanged cache contents, so destPath matches the copy.
				String destPath = cachePath + AppConstants.getInstance().slash + makeUniqueName(path, cachePath);
				copyFile(path, cachePath, null);
				try {
					fileUri = FileProvider.getUriForFile(RingtoneApplication.instance, "com.mp3.music.player.invenio.reborn.provider", new File(destPath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				fileUri = Uri.parse(path);
			}
			if (fileUri != null) {
				shareUris.add(fileUri.toString());
			}
		}
		return shareUris;
	}
}
