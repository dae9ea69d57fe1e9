package app.audio.convert;

import result.ConversionResult;

// Holds the state of one queued conversion
public class ConversionTask {
    public String sourcePath;
    public long startTime;
    public int progress;
    public ConversionResult result;
    public AbstractAudioConverter converter;

    public ConversionTask(String path, AbstractAudioConverter conv) {
        // startTime also identifies the task in ConverterManager.removeTask.
        this.startTime = System.currentTimeMillis();
        this.sourcePath = path;
        this.converter = conv;
        // Progress starts at -1 until the progress listener sets it.
        this.progress = -1;
    }
}
