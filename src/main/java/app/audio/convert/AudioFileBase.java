/*
 * Base holding the input file and a log tag set to the runtime subclass's simple name.
 */
package app.audio.convert;

import java.io.File;

public class AudioFileBase {
    public File audioFile;
    public String LOG_TAG;

    public AudioFileBase() {
        this.LOG_TAG = this.getClass().getSimpleName();
    }
}
