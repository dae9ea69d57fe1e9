/*
 * Holds shared constants as public, non-final fields on one lazily created instance, so a value
 * changed through the instance is seen by every caller. The constants cover URI and path pieces,
 * MIME types and filters, preference keys, file extensions, a charset name and the AAC frame size.
 */
package app.media.ui;

public class AppConstants {

    public static AppConstants instance = null;

    public String fileUriPrefix = "file://";
    public String textMimeType = "text/plain";
    public String songUriKey = "song_uri";
    public String pathKey = "path";
    public String audioMimeFilter = "audio/*";
    public String mp3MimeType = "audio/mp3";
    public String deniedValue = "denied";
    public String imageMimeFilter = "image/*";
    public String mp3Extension = ".mp3";
    public String wmaExtension = ".wma";
    public String webmExtension = ".webm";
    public String charsetName = "UTF-8";
    public String slash = "/";

    public String cachedMediaPath = "/cachedmedia/";
    public String emulatedStoragePath = "emulated/0";
    // samples per channel in one AAC frame, the unit of SoundFile's save buffers
    public int FRAME_WF_TIME = 1024;

    public AppConstants() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppConstants getInstance() {
        if (instance == null)
            instance = new AppConstants();

        return instance;
    }

}
