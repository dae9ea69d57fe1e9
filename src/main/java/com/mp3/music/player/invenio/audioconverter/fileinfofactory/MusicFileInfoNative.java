/*
 * Finds audio files on internal and external storage and hands their paths to the native "scanner"
 * library. On API 26 and above, scanDeviceFileSystemToFindAudioFiles walks each storage root with
 * Files.walkFileTree through FileCollector; on older versions it uses the recursive populateList.
 * Both walks share skipCurrentFolder, fileHasNeededExtension and the progress listener dlp, and
 * both add matches to one shared list. That list goes to native scanFiles, whose UTF-8 output is
 * split into records on a fixed delimiter. Single files are queried for duration and codec data
 * through the other native methods.
 */
package com.mp3.music.player.invenio.audioconverter.fileinfofactory;

import android.annotation.TargetApi;

import app.audio.convert.AudioFileInspector;
import app.playback.ui.LoadingProgressDialog;
import app.playback.ui.HideLabelTask;
import app.settings.AppSettings;
import app.settings.ThemeSettings;
import app.media.ui.StorageHelper;
import net.galriren.RemoteReporter;
import jni.ConversionResult;
import jni.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;

public class MusicFileInfoNative extends AudioFileInspector
{
    /**
     * Matched through ArrayList.contains, so the comparison is case-sensitive: "song.MP3" is not
     * accepted.
     */
    public static final String[] SUPPORTED_AUDIO_FORMATS = new String[] { "m4a", "aac", "flac", "mp3", "mid", "xmf", "mxmf", "rtttl", "rtx", "ota", "imy", "ogg", "wav", "webm" };
    public static final String[] WMA_EXTENSIONS = { "wma", "asf" };

    public LoadingProgressDialog dlp;
    /**
     * Static, yet rebuilt by every constructor, so the WMA setting of the most recently built
     * instance applies to all instances.
     */
    public static ArrayList<String> supportedAudioFormats;

    public AppSettings appPrefsInstance = AppSettings.getInstance("MUSIC_FILE_INFO_NATIVE");
    /**
     * Digits in this string re-enable folders that are skipped by default: "0" for Android, "1"
     * for dot-folders, "2" for temp/cache folders.
     */
    public String scannerParams;

    public static final int METHOD_SCAN_USE_SUPPORTED_AUDIO_FORMATS = 1;

    public int recursionDepth = 0;
    /**
     * Set at the start of each scan and cleared once a depth report has been made, so at most one
     * report is sent per scan.
     */
    public boolean sendDebug = false;

    static {
        System.loadLibrary("scanner");
    }

    public MusicFileInfoNative() {
        scannerParams = "";

        supportedAudioFormats = new ArrayList<>();
        supportedAudioFormats.addAll(Arrays.asList(SUPPORTED_AUDIO_FORMATS));

        if (appPrefsInstance.okWma > 0) {
            supportedAudioFormats.addAll(Arrays.asList(WMA_EXTENSIONS));
        }
    }

    /**
     * Example: with params "02", "Android" and "Temp1" are walked but ".thumbnails" is skipped;
     * with "" all three are skipped.
     */
    private boolean skipCurrentFolder(String folderName) {
        boolean skipFolder = false;
        if (folderName.toLowerCase().equals("android") && !scannerParams.contains("0")) {
            skipFolder = true;
        } else if (folderName.startsWith(".") && !scannerParams.contains("1")) {
            skipFolder = true;
        } else if ((folderName.toLowerCase().startsWith("temp") || folderName.toLowerCase().startsWith("cache")) && !scannerParams.contains("2")) {
            skipFolder = true;
        }
        return skipFolder;
    }

    /**
     * Any method other than METHOD_SCAN_USE_SUPPORTED_AUDIO_FORMATS accepts every file that has an
     * extension; a file with no extension is always rejected.
     */
    public boolean fileHasNeededExtension(File file, int method) {
        boolean formatSupported = true;
        String extension = getFileExtension(file.getAbsolutePath());
        if (extension != null) {
            if (method == METHOD_SCAN_USE_SUPPORTED_AUDIO_FORMATS) {
                formatSupported = supportedAudioFormats.contains(extension);
            }
        } else {
            formatSupported = false;
        }
        return formatSupported;
    }

    @Override
    public long getDuration(String audioPath) {
        return getFileDuration(audioPath);
    }

    @Override
    public ConversionResult getFileCodec(String audioPath) {
        ConversionResult result = new ConversionResult();
        String info = getAudioDataInfo(audioPath);
        try {
            result.parse(info);
        } catch (Exception ignored) { ignored.printStackTrace(); }
        return result;
    }

    public String getFileExtension(String filePath) {
        String ext = null;
        // Looks for the last dot in the whole path, so "/a.b/song" yields "b/song", which matches
        // no format, and a path with no dot yields null.
        int pointIndex = filePath.lastIndexOf('.');
        if (pointIndex > 0)
            ext = filePath.substring(pointIndex + 1);

        return ext;
    }

    public void populateList(File file, ArrayList<String> paths, int recursionDepth) {
        String[] fileList;
        try {
            // An OutOfMemoryError while listing a huge directory abandons only that directory.
            fileList = file.list();
        } catch (OutOfMemoryError e) {
            return;
        }
        if (fileList == null) {
            return;
        }

        // Depth is capped at 100 levels below the starting folder; the first folder to hit the cap
        // reports once.
        if (recursionDepth == 100) {
            if (sendDebug) {
                new RemoteReporter().report(58, "path: " + file + ", rec_depth: " + recursionDepth);
            }
            sendDebug = false;
            return;
        }

        // A folder holding ".nomedia" is skipped together with all its subfolders; only this
        // pre-26 walk makes that check.
        for (String nomediaFile : fileList) {
            if (nomediaFile.equals(".nomedia")) {
                return;
            }
        }

        try {
            for (File singleFile : file.listFiles()) {
                // Each entry has its own try, so one failing entry does not stop its siblings from
                // being scanned.
                try {
                    if (singleFile.isDirectory()) {
                        if (dlp != null) {
                            dlp.updateProgress(0, singleFile.getAbsolutePath());
                        }
                        if (!skipCurrentFolder(singleFile.getName())) {
                            populateList(singleFile, paths, recursionDepth + 1);
                        }
                    } else {
                        if (fileHasNeededExtension(singleFile, METHOD_SCAN_USE_SUPPORTED_AUDIO_FORMATS)) {
                            paths.add(singleFile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
            if (sendDebug) {
                new RemoteReporter().report(58, "path: " + file + ", rec_depth: " + recursionDepth);
                sendDebug = false;
            }
        }
    }

    public native byte[] scanFiles(String[] files, Boolean transcodeWMA);
    public native String getAudioDataInfo(String path);
    public native int getFileDuration(String path);

    @Override
    public String[] scanDeviceFileSystemToFindAudioFiles(LoadingProgressDialog progressListener) {
        // Stored so that both walks and setProgress can report to the same listener.
        this.dlp = progressListener;
        scannerParams = ThemeSettings.getInstance().scannerParams;
        sendDebug = true;

        System.currentTimeMillis();
        new SystemInfo().getAbi();
        new RemoteReporter();

        ArrayList<String> paths = new ArrayList<>();
        String filePathPrefix;
        File baseFile;

        if (StorageHelper.getInstance().hasInternalPath()) {
            filePathPrefix = StorageHelper.getInstance().resolveInternalPath(false);
            baseFile = new File(filePathPrefix);

            if (android.os.Build.VERSION.SDK_INT >= 26) {
                // An exception aborts only this root's walk; paths already added to the shared
                // list are kept.
                try {
                    FileCollector collector = new FileCollector(paths);
                    Path startingDir = Paths.get(baseFile.getPath());
                    Files.walkFileTree(startingDir, collector);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                populateList(baseFile, paths, 0);
            }
        }
        System.currentTimeMillis();

        // The external root is walked only when all three checks pass, and its matches are
        // appended to the same list as the internal ones.
        if (StorageHelper.getInstance().hasStorage() && StorageHelper.getInstance().hasExternalVolume() && StorageHelper.getInstance().hasExternalPath()) {
            recursionDepth = 0;
            filePathPrefix = StorageHelper.getInstance().resolveExternalPath(false);

            if (android.os.Build.VERSION.SDK_INT >= 26) {
                try {
                    FileCollector collector = new FileCollector(paths);
                    Path startingDir = Paths.get(filePathPrefix);
                    Files.walkFileTree(startingDir, collector);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                populateList(new File(filePathPrefix), paths, 0);
            }
        }

        System.currentTimeMillis();

        boolean saveFileNames = false;

        String result = "";
        try {
            // If the native call or the decoding fails, result stays "" and the split below yields
            // a single empty token.
            result = new String(scanFiles(paths.toArray(new String[0]), saveFileNames), "UTF-8");
        } catch (Exception ignored) { }

        if (progressListener != null) {
            progressListener.updateProgress(50, "");
            if (progressListener.activity != null) {
                progressListener.activity.runOnUiThread(new HideLabelTask(progressListener));
            }
        }

        // The pipes are regex-escaped, so records are split on the literal "--@|@|@--".
        final String[] tokens = result.split("--@\\|@\\|@--");

        System.currentTimeMillis();

        return tokens;
    }

    @TargetApi(26)
    public class FileCollector implements FileVisitor {
        public final ArrayList<String> paths;

        public FileCollector(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public FileVisitResult postVisitDirectory(Object o, IOException e) throws IOException {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult preVisitDirectory(Object o, BasicFileAttributes basicFileAttributes) throws IOException {
            Path path = (Path) o;
            if (dlp != null) {
                dlp.updateProgress(0, path.toFile().getAbsolutePath());
            }

            // The starting directory also passes through here, so a root whose own name matches a
            // skip rule is skipped entirely, unlike in populateList.
            if (skipCurrentFolder(path.getFileName().toString())) {
                return FileVisitResult.SKIP_SUBTREE;
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Object o, BasicFileAttributes basicFileAttributes) throws IOException {
            Path path = (Path) o;
            if (fileHasNeededExtension(path.toFile(), METHOD_SCAN_USE_SUPPORTED_AUDIO_FORMATS)) {
                paths.add(path.toFile().getAbsolutePath());
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Object o, IOException e) throws IOException {
            return FileVisitResult.CONTINUE;
        }
    }

    public void setProgress(float progress) {
        if (dlp != null) {
            // Multiplies by 50 and truncates, e.g. 0.5 becomes 25.
            dlp.updateProgress((int) (progress * 50), "");
        }
    }

}
