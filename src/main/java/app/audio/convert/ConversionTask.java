package app.audio.convert;

import jni.ConversionResult;

// Holds the state of one queued conversion
public class ConversionTask {
    public String sourcePath;
    public long startTime;
    public int state;
    public ConversionResult result;
    public AbstractAudioConverter converter;

    private static long lastStartTime;

    private static synchronized long nextStartTime() {
        lastStartTime = Math.max(System.currentTimeMillis(), lastStartTime + 1);
        return lastStartTime;
    }

    public ConversionTask(String path, AbstractAudioConverter conv) {
        // startTime also identifies the task in ConverterManager.removeTask.
        this.startTime = nextStartTime();
        this.sourcePath = path;
        this.converter = conv;
        // State starts at -1 (waiting) until the service or the progress listener sets it.
        this.state = -1;
    }
}
