/*
 * Converts one audio file through the native "transcode" library and delivers the output to its
 * destination. startConversion first picks an output name that does not collide with an existing
 * file, using a "(n)" prefix. When that path lies outside the emulated storage, it has the native
 * code write to the app cache. It then parses the native result string and, on success, copies the
 * cached file to a DocumentFile or to the public Music directory. copy does the byte streaming and
 * copyOrFail turns its I/O errors into a plain failure code.
 */
package com.mp3.music.player.invenio.audioconverter.converterfactory;

import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.AbstractAudioConverter;
import app.dialog.TrackLoader;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;
import jni.ConversionResult;
import jni.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioConverterNative extends AbstractAudioConverter
{
    static {
        System.loadLibrary("transcode");
    }

    public native String transcode(String inputPath, int quality, String codecName, String extension, String outputFilename);
    public native void STDERRToLogcat();
    public native void stop();

    public int copy(
            File originalFile,
            DocumentFile documentFile,
            File newFile) throws IOException {
        // Stays -1 when neither destination is given, and becomes 1 only after the whole input has
        // been streamed; an IOException propagates, but both streams are still closed by the
        // finally blocks.
        int result = -1;
        InputStream in = new FileInputStream(originalFile);
        try {
            OutputStream out = null;
            // documentFile wins when both targets are passed; with both null nothing is written
            // and -1 is returned.
            if (documentFile != null) {
                out = RingtoneApplication.instance.getContentResolver().openOutputStream(documentFile.getUri());
            } else if (newFile != null) {
                out = new FileOutputStream(newFile);
            }

            if (out != null) {
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    result = 1;
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        return result;
    }

    /**
     * Maps an IOException to -1, the same code as "no destination", so callers can fall through to
     * the next destination on either failure.
     */
    private int copyOrFail(File originalFile, DocumentFile documentFile, File newFile) {
        try {
            return copy(originalFile, documentFile, newFile);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void debugLog() {
        // The native STDERRToLogcat call runs on its own thread, so debugLog returns without
        // waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                STDERRToLogcat();
            }
        }).start();
    }

    public void setProgress(int progress) {
        setProgress(progress, null);
    }

    @Override
    public ConversionResult startConversion() {
        ConversionResult result = new ConversionResult();

        // outputFolder is joined without a separator, so it must already end with one.
        String outputPath = outputFolder + outputFilename;

        // Pick a free "(n)"-prefixed name when the target already exists
        if (audioFile.getAbsolutePath().equals(outputPath) || new File(outputPath).exists()) {
            // Matches a leading "(digits)" prefix: "(3)song.mp3" gives count 4 and strips the
            // prefix to "song.mp3", so the first candidate is "(4)song.mp3"; a plain "song.mp3"
            // starts at "(1)song.mp3".
            Pattern pattern = Pattern.compile("(^\\(\\d+\\))");
            Matcher matcher = pattern.matcher(outputFilename);
            int count = 1;
            if (matcher.find()) {
                try {
                    String countStr = matcher.group(1);
                    count = Integer.parseInt(countStr.substring(1, countStr.length() - 1)) + 1;
                    outputFilename = outputFilename.substring(countStr.length());
                } catch (Exception ignored) { }
            }

            File forCheck = new File(outputFolder + "(" + count + ")" + outputFilename);
            // Counts upward until a free name is found, e.g. "(1)" and "(2)" exist, so "(3)" is
            // used.
            while (forCheck.exists()) {
                count++;
                forCheck = new File(outputFolder + "(" + count + ")" + outputFilename);
            }
            outputPath = forCheck.getPath();
        }

        // Outside the emulated storage the output is written to the cache first and copied afterwards
        String finalPath = outputPath;
        if (!finalPath.contains(AppConstants.getInstance().emulatedStoragePath)) {
            // outputFilename may have lost its "(n)" prefix above, so the cache file and the Music
            // fallback use the bare name while outputPath keeps the numbered one.
            finalPath = context.getCacheDir() + "/" + outputFilename;
        }

        System.currentTimeMillis();
        long fileSize = audioFile.length();

        String debuggingData =
                "abi: " + new SystemInfo().getAbi() +
                        ", original_path: " + audioFile.getPath() +
                        ", destination_path: " + outputPath +
                        ", encoder: " + encoder.getExtension() +
                        ", quality: " + encoder.getValue() +
                        ", library: " + encoder.codec_name +
                        ", filesize: " + fileSize;

        if (fileSize == 10000000L) {
            debuggingData += "   ?1?1?:" + audioFile.getPath();
        } else if (fileSize < 1024) {
            debuggingData += "   ?2?2?:" + audioFile.getPath();
            try (FileReader reader = new FileReader(audioFile)) {
                char[] chars = new char[(int) (fileSize)];
                reader.read(chars);
                debuggingData += "\n" + new String(chars);
            } catch (Exception ignored) { }
        }

        // The native code writes to finalPath, which is the cache copy for non-emulated
        // destinations, and returns a status string that parse fills into result.
        String transcodeInfo = transcode(audioFile.getPath(), encoder.getValue(), encoder.codec_name, encoder.getExtension(), finalPath);
        try {
            result.parse(transcodeInfo);
            if (result.status < 0) {
                // A null message is replaced with "" so the appended debugging data does not
                // follow the text "null".
                if (result.message == null) {
                    result.message = "";
                }
                result.message += ", " + debuggingData;
            } else {
                // Destinations are tried in order: the document at outputPath (or a new child of
                // it when it is a directory), then the public Music directory. If both fail, the result
                // becomes status -1.
                if (!outputPath.contains(AppConstants.getInstance().emulatedStoragePath)) {
                    // Reports 100% with a wait message while the cached output is copied; the
                    // activity's resources are used when an activity is attached.
                    setProgress(100, context.activity != null ? context.activity.getString(R.string.progress_dialog_wait) : context.getString(R.string.progress_dialog_wait));
                    String fallbackPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + outputFilename;
                    DocumentFile file = MediaFileUtils.findDocumentFile(outputPath);
                    DocumentFile newFile = null;
                    if (file != null) {
                        if (file.isDirectory()) {
                            // A directory target gets a new child of the audio MIME type named
                            // from outputPath; if createFile returns null the copy is aimed at the
                            // directory document itself.
                            newFile = file.createFile(AppConstants.getInstance().audioMimeFilter, TrackLoader.getFileNameWithoutExt(outputPath, null));
                        }
                        int status = copyOrFail(new File(finalPath), newFile != null ? newFile : file, null);
                        if (status > 0) {
                            // On success, message carries the path where the output actually
                            // landed.
                            result.message = outputPath;
                        } else {
                            status = copyOrFail(new File(finalPath), null, new File(fallbackPath));
                            if (status > 0) {
                                result.message = fallbackPath;
                            } else {
                                result.status = -1;
                                result.message = "PERMISSION DENIED";
                            }
                        }
                    } else {
                        int status = copyOrFail(new File(finalPath), null, new File(fallbackPath));
                        if (status > 0) {
                            result.message = fallbackPath;
                        } else {
                            result.status = -1;
                            result.message = "PERMISSION DENIED";
                        }
                    }
                }

                // The original is deleted only when the flag is set and no step has set a negative
                // status, including the copy fallbacks above.
                if (removeOriginalFileAfterConversion && result.status >= 0) {
                    audioFile.delete();
                }
                // Cleared on every path where transcoding succeeded, even if the copy then failed,
                // so the next conversion must set a new name.
                outputFilename = null;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return result;
    }

    @Override
    public void stopConversion() {
        stop();
    }

    public void setProgress(int progress, String status) {
        // Without a callback, progress updates are dropped.
        if (processCallback != null) {
            processCallback.onProgress(progress, status);
        }
    }

}
