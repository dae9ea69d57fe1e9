package app.audio.convert;

import jni.ConversionResult;

// Holds the state of one queued conversion
public class ConversionTask {
    public String sourcePath;
    public long startTime;
    public int state;
    public ConversionResult result;
    public AbstractAudioConverter converter;

    public ConversionTask(String path, AbstractAudioConverter conv) {
        // startTime also identifies the task in ConverterManager.removeTask.
        this.startTime = System.currentTimeMillis();
        this.sourcePath = path;
        this.converter = conv;
        // State starts at -1 (waiting) until the service or the progress listener sets it.
        this.state = -1;
    }
}
