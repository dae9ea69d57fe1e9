/*
 * Abstract contract for reading audio files: scanning device storage for audio paths while showing
 * a progress dialog, reading a file's codec into a ConversionResult, and getting its duration.
 */
package app.audio.convert;

import app.playback.ui.LoadingProgressDialog;

import jni.ConversionResult;

public abstract class AudioFileInspector extends AudioFileBase {

    public abstract String[]
    scanDeviceFileSystemToFindAudioFiles(LoadingProgressDialog dialog);

    public abstract ConversionResult getFileCodec(String fileUri);

    public abstract long getDuration(String fileUri);
}
