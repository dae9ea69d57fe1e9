/*
 * Progress callback; ConverterProgressListener treats the float as progress and ignores the
 * string.
 */
package app.audio.convert;

public interface ProgressCallback {
    void onProgress(float playBackTime, String bitrate);
}
