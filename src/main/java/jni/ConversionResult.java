package jni;

/**
 * Result of a conversion (AudioConverterNative.transcode) or of a probe (MusicFileInfoNative.getAudioDataInfo).
 * status above 0 means success; message holds the written file's path after a conversion, the codec
 * description after a probe, or the reason of a failure.
 */
public class ConversionResult {
    public int status;
    public String message;

    /**
     * Reads the native libraries' answer: the status on the first line, the text on the rest, e.g.
     * "1\n/storage/emulated/0/Music/a.mp3" or "-1\nStream not found". A text that does not start with a
     * number throws NumberFormatException.
     */
    public void parse(String s) {
        int nl = s.indexOf('\n');
        status = Integer.parseInt((nl < 0 ? s : s.substring(0, nl)).trim());
        message = nl < 0 ? "" : s.substring(nl + 1);
    }
}
