package app.audio.convert;

/**
 * The output formats the converter offers, in the order of its format list (a list position is an index
 * into values()).
 */
public enum AudioFormat {
    MP3("mp3"),
    AAC("m4a"),
    FLAC("flac"),
    WAV("wav"),
    WMA("wma");

    private final String extension;

    AudioFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public static String[] getFormatNames() {
        AudioFormat[] formats = values();
        String[] names = new String[formats.length];
        for (int i = 0; i < formats.length; i++) {
            names[i] = formats[i].name();
        }
        return names;
    }
}
