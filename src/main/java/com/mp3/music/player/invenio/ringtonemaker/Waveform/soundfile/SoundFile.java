/*
 * Decodes the first track of an audio file into an in-memory buffer of 16-bit PCM using
 * MediaExtractor and MediaCodec. It then builds two arrays of peak gains, one sized from each
 * display dimension, so a waveform can be drawn in either orientation. computeGains resamples the
 * array for the current orientation into a given number of columns over a chosen range. saveWav
 * and saveAac write a selected span of the decoded PCM as a WAV file, or as AAC with a header from
 * MusicLibrary. loadFile must finish with loaded set to true before the other methods run, since
 * they read the PCM buffer, gain arrays, sample rate and channel count that it fills, and an
 * optional ProgressListener hears about decoding in the first half and each gain pass in one
 * quarter.
 */
package com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;

import app.media.ui.AppConstants;
import app.ringtone.media.core.base.audio.codec.header.MusicLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * All state lives in public fields that loadFile overwrites, so each call replaces the previous
 * file's data; the other methods read and move the same decodedBytes position, so calls on one
 * instance should not overlap.
 */
public class SoundFile {
    /**
     * Taken from RingtoneApplication.instance in loadFile and used to read the orientation and
     * display size; getNumFrames and computeGains dereference it, so it is null until loadFile has
     * run.
     */
    public Context context;
    public ProgressListener progressListener = null;
    public File sourceFile = null;
    public int fileSize;
    /**
     * Built from the long display side times 10, because the second gain pass uses heightPixels in
     * portrait and widthPixels in landscape.
     */
    public int[] landscapeGains;
    /**
     * Frames of audio summarized by one landscapeGains entry, that is sampleFrames divided by the
     * array length, or 0 when the array is empty.
     */
    public int landscapeLength;
    /**
     * Built from the short display side times 10; on a 1080 by 1920 screen it has 10800 entries
     * whichever way the device is held.
     */
    public int[] portraitGains;
    public int portraitLength;
    public String fileType;
    public int channels;
    public int sampleRate;
    public int sampleFrames;
    /**
     * Set to 10 after loading and reset by computeGains to how many gain entries feed one output
     * column, such as 10, the fallback step, or diff / width.
     */
    public float gainScale;
    /**
     * Holds interleaved 16-bit PCM; while decoding, its position marks the end of the decoded
     * data, and afterwards saveWav and saveAac reposition it to the start of the span they write.
     */
    public ByteBuffer decodedBytes;
    /**
     * Little-endian short view over decodedBytes, read sequentially by the gain passes and rewound
     * after each pass.
     */
    public ShortBuffer decodedSamples;
    public boolean loaded = false;
    /**
     * Set once computeGains has reported an out-of-range gain index, so later misses on this
     * instance are not reported again.
     */
    public boolean loggedError = false;
    /**
     * Estimated kilobits per second from file size and decoded duration, computed in loadFile.
     */
    public int bitrate;

    /**
     * The boolean returned by reportProgress is not read by the calls in this class.
     */
    public interface ProgressListener {
        /**
         * fractionComplete runs from 0 to 1 over decoding and the gain computation.
         */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Decodes filename completely, or until the thread is interrupted, then computes both gain
     * arrays. It throws FileNotFoundException if the file is absent, and a plain Exception when
     * the channel count or sample rate is missing from both the track format and the native
     * fallback. If interrupted, it releases the codec, sets decodedBytes to null and returns with
     * loaded false instead of throwing.
     */
    public void loadFile(String filename, ProgressListener progressListener) throws Exception {

        context = RingtoneApplication.instance;

        File file = new File(filename);
        if (!file.exists()) {
            throw new FileNotFoundException(filename);
        }
        String[] components = file.getName().toLowerCase().split("\\.");
        Arrays.asList("", "", "", "", "", "", "", "").contains(components[components.length - 1]);
        this.progressListener = progressListener;
        MediaExtractor extractor = new MediaExtractor();
        MediaFormat format;
        // Stays null unless the native fallback for the channel count runs; a non-null value later
        // makes a missing sample rate throw instead of calling the native method a second time.
        int[] flags = null;
        int numSamples;
        MediaCodec decoder;
        // Counts compressed bytes handed to the decoder rather than PCM samples; it drives the
        // progress fraction and the buffer growth estimate.
        int totalSamplesRead = 0;
        ByteBuffer[] codecInputBuffers;
        ByteBuffer[] codecOutputBuffers;
        boolean isDone = false;
        // Set when decoding ends normally (as opposed to the thread being interrupted)
        boolean decodingFinished = false;
        MediaCodec.BufferInfo info;
        this.sourceFile = file;

        // fileType is the text after the last dot of the whole path, or the whole path when it has
        // no dot, and fileSize is truncated to int.
        String[] components1 = this.sourceFile.getPath().split("\\.");
        this.fileType = components1[components1.length - 1];
        this.fileSize = (int) this.sourceFile.length();

        extractor.setDataSource(this.sourceFile.getPath());
        // Only track 0 is read, both for the format here and by selectTrack below.
        format = extractor.getTrackFormat(0);

        try {
            this.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }catch (Exception e){

            // The native result is decoded as UTF-8 text of the form channels,rate; for example
            // "2,44100" gives 2 channels at 44100 Hz, while a parse failure, a missing field or a
            // -1 is rethrown as a plain Exception.
            String s = new String(getAudioChannelAndSampleRate(file.getPath()),"UTF-8");
            String[] values = s.split(",");
            try {
                flags = new int[]{-1, -1};
                flags[0] = Integer.parseInt(values[0]);
                flags[1] = Integer.parseInt(values[1]);
                if (flags[0] == -1 || flags[1] == -1) {
                    throw new Exception();
                }
                this.channels = flags[0];
                this.sampleRate = flags[1];
            } catch (Exception ignored) {
                throw new Exception();
            }
        }

        try {
            this.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        } catch (Exception e) {
            if (flags != null) {
                throw new Exception();
            }
            // Only the rate field of the native text is used here, since the channel count came
            // from the track format.
            String s = new String(getAudioChannelAndSampleRate(file.getPath()), "UTF-8");
            String[] values = s.split(",");

            try {
                flags = new int[]{-1, -1};
                flags[1] = Integer.parseInt(values[1]);
                if (flags[1] == -1) {
                    throw new Exception();
                }
                this.sampleRate = flags[1];
            } catch (Exception ignored) {
                throw new Exception();
            }
        }

        // Expected frame count from the duration in microseconds, rounded: 3,000,000 us at 44100
        // Hz gives 3 times 44100 plus 0.5, which truncates to 132300; the loop below stops once
        // this many frames are decoded.
        numSamples = (int) (((float) format.getLong(MediaFormat.KEY_DURATION) / 1000000.0f) * ((float) sampleRate) + 0.5f);
        decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, null, null, 0);
        decoder.start();
        // Uses the array form of codec buffers; the output array is fetched again whenever the
        // codec reports INFO_OUTPUT_BUFFERS_CHANGED.
        codecInputBuffers = decoder.getInputBuffers();
        codecOutputBuffers = decoder.getOutputBuffers();
        extractor.selectTrack(0);
        info = new MediaCodec.BufferInfo();
        // Starts with 1 MiB and grows on demand; one garbage collection and retry is tried if the
        // first allocation fails.
        try {
            decodedBytes = ByteBuffer.allocate(1 << 20);
        } catch (OutOfMemoryError e) {
            System.gc();
            decodedBytes = ByteBuffer.allocate(1 << 20);
        }
        long startTime = System.nanoTime();
        int decodedBytesRemaining = 0;
        byte[] tempBuffer = null;

        // Each pass feeds at most one input buffer and drains at most one output buffer, each with
        // a 100 us timeout, so feeding and draining interleave until end of stream, the frame
        // target, or interruption.
        while (!Thread.currentThread().isInterrupted()) {
            int inputIndex = decoder.dequeueInputBuffer(100);
            if (!isDone && inputIndex >= 0) {
                int size = extractor.readSampleData(codecInputBuffers[inputIndex], 0);
                // readSampleData returns a negative size past the last sample; one empty buffer
                // flagged END_OF_STREAM is queued, and isDone stops further feeding while draining
                // continues.
                if (size < 0) {
                    decoder.queueInputBuffer(inputIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    isDone = true;
                } else {
                    decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                    totalSamplesRead += size;
                    if (this.progressListener != null) {
                        // Progress is bytes read over file size times 0.5, so decoding covers
                        // roughly 0 to 0.5; reading 2 MB of a 4 MB file reports 0.25.
                        this.progressListener.reportProgress(((double) ((float) totalSamplesRead) * 0.5d) / ((double) this.fileSize));
                    }
                }
            }
            int outputIndex = decoder.dequeueOutputBuffer(info, 100);
            if (outputIndex >= 0 && info.size > 0) {
                // tempBuffer is reused and reallocated only when a larger output chunk arrives
                // than any seen so far.
                if (decodedBytesRemaining < info.size) {
                    decodedBytesRemaining = info.size;
                    tempBuffer = new byte[decodedBytesRemaining];
                }
                codecOutputBuffers[outputIndex].get(tempBuffer, 0, info.size);
                codecOutputBuffers[outputIndex].clear();
                // Growth estimate: with fileSize 4,000,000, totalSamplesRead 1,000,000 and
                // position 1,048,000, newSize is (4 + 1,048,000) times 1.2, about 1,257,604; that
                // leaves less than the chunk plus 5 MiB, so it is raised to position + info.size +
                // 5 MiB.
                if (decodedBytes.remaining() < info.size) {
                    int position = decodedBytes.position();
                    int newSize = (int) ((fileSize * 1.0 / totalSamplesRead + position) * 1.2);
                    if (newSize - position < info.size + 5 * (1 << 20)) {
                        newSize = position + info.size + 5 * (1 << 20);
                    }
                    ByteBuffer newDecodedBytes = null;
                    // Allocation is tried up to 10 times without a collection in between; only
                    // when all attempts fail does retry reach 0.
                    int retry = 10;
                    while (retry > 0) {
                        try {
                            newDecodedBytes = ByteBuffer.allocate(newSize);
                            break;
                        } catch (OutOfMemoryError oome) {
                            retry--;
                        }
                    }
                    if (retry == 0) {
                        // Out of memory: keep what has been decoded so far
                        decodingFinished = true;
                        break;
                    }
                    // rewind keeps the limit at the old capacity, so put copies the whole old
                    // buffer; restoring the position afterwards lets the next put overwrite the
                    // unused tail instead of appending after it.
                    decodedBytes.rewind();
                    if (newDecodedBytes != null) {
                        newDecodedBytes.put(decodedBytes);
                        decodedBytes = newDecodedBytes;
                        decodedBytes.position(position);
                    }
                }
                decodedBytes.put(tempBuffer, 0, info.size);
                // The output buffer goes back to the codec only after its bytes are copied out,
                // since the codec may reuse it.
                decoder.releaseOutputBuffer(outputIndex, false);
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = decoder.getOutputBuffers();
            }
            // A frame is channels times 2 bytes, 4 for stereo; info.flags keeps its last value
            // when dequeueOutputBuffer times out, so end of stream is still seen on later passes.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || decodedBytes.position() / (channels * 2) >= numSamples) {
                decodingFinished = true;
                break;
            }
        }
        // Reached only when the thread was interrupted; the partial PCM is dropped so no
        // half-loaded state is kept.
        if (!decodingFinished) {
            try {
                extractor.release();
                decoder.stop();
                decoder.release();
                decodedBytes = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable ignored) {
            }
            loaded = false;
            System.gc();
            return;
        }
        // sampleFrames must be read from the position before rewind resets it to 0.
        sampleFrames = decodedBytes.position() / (channels * 2);
        decodedBytes.rewind();
        // Byte order has to be set before asShortBuffer, because the view takes the buffer's order
        // at creation and ByteBuffer.allocate defaults to big-endian.
        decodedBytes.order(ByteOrder.LITTLE_ENDIAN);
        decodedSamples = decodedBytes.asShortBuffer();
        float fileBits = fileSize * 8;
        // Bits over duration in seconds over 1000: 4,000,000 bytes with 4,410,000 frames at 44100
        // Hz (100 s) gives 32,000,000 bits / 100 / 1000 = 320.
        bitrate = (int) ((float) sampleRate / sampleFrames * fileBits / 1000.0f);

        extractor.release();
        decoder.stop();
        decoder.release();
        int i = 0;
        int j = 0;
        int gain, value;
        int[] lenEstimatedArr;

        // First pass, stored as portraitGains, with 10 entries per pixel of the short side; an
        // undefined orientation gives an empty array and no gains.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lenEstimatedArr = new int[context.getResources().getDisplayMetrics().heightPixels * 10];
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lenEstimatedArr = new int[context.getResources().getDisplayMetrics().widthPixels * 10];
        } else {
            lenEstimatedArr = new int[0];
        }
        // Each entry is the square root of the peak channel-averaged absolute sample over a block
        // of sampleFrames / length frames: 4,410,000 frames over 10800 entries is 408 frames each,
        // and a peak of 16384 stores 128. Frames after the last full block are not read, and a
        // zero-length block leaves gain at -1, whose square root is NaN and casts to 0.
        for (i = 0; i < lenEstimatedArr.length; i++) {
            gain = -1;
            for (j = 0; j < sampleFrames / lenEstimatedArr.length; j++) {
                value = 0;
                for (int k = 0; k < channels; k++) {
                    // Reading stops at the end of the buffer, so samples beyond it count as 0
                    // toward the average.
                    if (decodedSamples.remaining() > 0) {
                        value += Math.abs(decodedSamples.get());
                    }
                }
                value /= channels;
                if (gain < value) {
                    gain = value;
                }
            }
            lenEstimatedArr[i] = (int) Math.sqrt(gain);
            // Reports every 100 entries, moving from 0.5 toward 0.75.
            if (i % 100 == 0) {
                if (progressListener != null) {
                    progressListener.reportProgress(((double) ((float) i / lenEstimatedArr.length)) * 0.25d + 0.5d);
                }
            }
        }
        // j ends equal to the block length, which is what getNumFrames returns in portrait.
        portraitLength = j;
        gainScale = 10f;
        // Rewound so the second pass reads the PCM again from the start.
        decodedSamples.rewind();
        portraitGains = lenEstimatedArr;
        // Second pass, stored as landscapeGains, sized from the long side and reporting progress
        // from 0.75 toward 1.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lenEstimatedArr = new int[context.getResources().getDisplayMetrics().widthPixels * 10];
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lenEstimatedArr = new int[context.getResources().getDisplayMetrics().heightPixels * 10];
        } else {
            lenEstimatedArr = new int[0];
        }
        j = 0;
        for (i = 0; i < lenEstimatedArr.length; i++) {
            gain = -1;
            for (j = 0; j < sampleFrames / lenEstimatedArr.length; j++) {
                value = 0;
                for (int k = 0; k < channels; k++) {
                    if (decodedSamples.remaining() > 0) {
                        value += Math.abs(decodedSamples.get());
                    }
                }
                value /= channels;
                if (gain < value) {
                    gain = value;
                }
            }
            lenEstimatedArr[i] = (int) Math.sqrt(gain);
            if (i % 100 == 0) {
                if (progressListener != null) {
                    progressListener.reportProgress(((double) ((float) i / lenEstimatedArr.length)) * 0.25d + 0.75d);
                }
            }
        }
        landscapeLength = j;
        gainScale = 10f;
        decodedSamples.rewind();
        landscapeGains = lenEstimatedArr;
        loaded = true;
    }

    /**
     * Frames behind ten gain entries in the current orientation, matching the ten-entry average
     * computeGains uses for the full view; with 408 frames per entry it returns 4080.
     */
    public int getScaledNumFrames() {
        return getNumFrames() * 10;
    }

    /**
     * Writes a 16-bit PCM WAV of the given column span, reading PCM starting at column start times
     * FRAME_WF_TIME frames. The seconds conversions cancel, so both the start and the length come
     * to about columns times FRAME_WF_TIME frames. Stereo frames are written with left and right
     * swapped, and the span is zero-padded where the decoded data ends. decodedBytes is left
     * positioned after the bytes read.
     */
    public void saveWav(File outputFile, int startFrameColumn, int numColumns) throws IOException {
        float unscaledFrameIndexStart = startFrameColumn * (float) AppConstants.getInstance().FRAME_WF_TIME / sampleRate;
        float unscaledFrameIndexEnd = (startFrameColumn + numColumns) * (float) AppConstants.getInstance().FRAME_WF_TIME / sampleRate;
        // Byte offset is frames times 2 bytes times channels; in stereo, column 10 starts at byte
        // 10 times FRAME_WF_TIME times 4.
        int frameOffset = (int) ((float) sampleRate * unscaledFrameIndexStart) * 2 * channels;
        int numFrames = (int) ((unscaledFrameIndexEnd - unscaledFrameIndexStart) * (float) sampleRate);
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        // Despite its name this is the rate written in the fmt chunk, not a frame count.
        int numFrames2 = sampleRate;
        int numChannels = channels;
        int blockAlign = numChannels * 2;
        byte[] header = new byte[46];
        // Standard RIFF layout: RIFF tag, chunk size, WAVE, a 16-byte fmt chunk, then the data tag
        // and size at offsets 36 to 43, with each integer written low byte first.
        System.arraycopy(new byte[]{'R', 'I', 'F', 'F'}, 0, header, 0, 4);
        int numSamps = numFrames * blockAlign;
        // The RIFF size counts everything after its own 8 bytes, that is the 36 header bytes that
        // follow plus the PCM data.
        int flen = numSamps + 36;
        header[4] = (byte) (flen & 0xff);
        header[5] = (byte) ((flen >> 8) & 0xff);
        header[6] = (byte) ((flen >> 16) & 0xff);
        header[7] = (byte) ((flen >> 24) & 0xff);
        System.arraycopy(new byte[]{'W', 'A', 'V', 'E'}, 0, header, 8, 4);
        System.arraycopy(new byte[]{'f', 'm', 't', ' '}, 0, header, 12, 4);
        System.arraycopy(new byte[]{16, 0, 0, 0}, 0, header, 16, 4);
        // Audio format 1 means uncompressed PCM in the WAV fmt chunk.
        System.arraycopy(new byte[]{1, 0}, 0, header, 20, 2);
        header[22] = (byte) (numChannels & 0xff);
        header[23] = (byte) ((numChannels >> 8) & 0xff);
        header[24] = (byte) (numFrames2 & 0xff);
        header[25] = (byte) ((numFrames2 >> 8) & 0xff);
        header[26] = (byte) ((numFrames2 >> 16) & 0xff);
        header[27] = (byte) ((numFrames2 >> 24) & 0xff);
        int byteRate = numFrames2 * blockAlign;
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        header[32] = (byte) (blockAlign & 0xff);
        header[33] = (byte) ((blockAlign >> 8) & 0xff);
        // 16 bits per sample, matching the 2-byte samples counted in blockAlign.
        System.arraycopy(new byte[]{16, 0}, 0, header, 34, 2);
        System.arraycopy(new byte[]{'d', 'a', 't', 'a'}, 0, header, 36, 4);
        header[40] = (byte) (numSamps & 0xff);
        header[41] = (byte) ((numSamps >> 8) & 0xff);
        header[42] = (byte) ((numSamps >> 16) & 0xff);
        header[43] = (byte) ((numSamps >> 24) & 0xff);
        outputStream.write(header);

        // Holds FRAME_WF_TIME frames per write, so full buffers are copied first and the remainder
        // is handled after the loop.
        byte[] buffer2 = new byte[channels * AppConstants.getInstance().FRAME_WF_TIME * 2];
        decodedBytes.position(frameOffset);
        int numAvailableToSave = numFrames * channels * 2;
        int numFullBuffersRemaining = (int) (numAvailableToSave / buffer2.length);
        int numBytesToSaveLastBuffer = numAvailableToSave % buffer2.length;
        while (numFullBuffersRemaining > 0) {
            // Zero-fills past the decoded data so the file length matches the sizes already
            // written into the header.
            if (decodedBytes.remaining() < buffer2.length) {
                for (int curIndex = decodedBytes.remaining(); curIndex < buffer2.length; curIndex++) {
                    buffer2[curIndex] = 0;
                }
                decodedBytes.get(buffer2, 0, decodedBytes.remaining());
            } else {
                decodedBytes.get(buffer2);
            }
            // Stereo frames have their 2-byte halves exchanged before writing; buffer2's length is
            // a multiple of 4 in this case, so swapChannels always acts.
            if (channels == 2) {
                swapChannels(buffer2);
            }
            outputStream.write(buffer2);
            numFullBuffersRemaining--;
        }
        // The last partial chunk is swapped across the whole buffer, but only its first
        // numBytesToSaveLastBuffer bytes are written.
        if (numBytesToSaveLastBuffer > 0) {
            if (decodedBytes.remaining() < numBytesToSaveLastBuffer) {
                for (int curIndex = decodedBytes.remaining(); curIndex < numBytesToSaveLastBuffer; curIndex++) {
                    buffer2[curIndex] = 0;
                }
                decodedBytes.get(buffer2, 0, decodedBytes.remaining());
            } else {
                decodedBytes.get(buffer2, 0, numBytesToSaveLastBuffer);
            }
            if (channels == 2) {
                swapChannels(buffer2);
            }
            outputStream.write(buffer2, 0, numBytesToSaveLastBuffer);
        }
        outputStream.close();
    }

    /**
     * Frames per gain entry for the current orientation, taken from the block length saved by
     * loadFile; 0 when the orientation is undefined.
     */
    public final int getNumFrames() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return landscapeLength;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return portraitLength;
        } else {
            return 0;
        }
    }

    /**
     * Maps the range currentDuration to trimEndDuration, expressed on a scale of width, onto gain
     * indices by scaling with gain.length / width, then fills width columns. Both indices at or
     * below 0 means the full view, averaging ten entries per column. A range at least width long
     * averages several entries per column, and a shorter one repeats entries across columns. With
     * 10800 gains, width 1080, start 100 and end 400, minIndex is 1000 and maxIndex 4000.
     */
    public int[] computeGains(int currentDuration, int trimEndDuration, int width) {
        int[] heights = new int[width];
        int[] gain = null;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gain = landscapeGains;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gain = portraitGains;
        }
        int minIndex = (gain.length * currentDuration) / width;
        int maxIndex = (gain.length * trimEndDuration) / width;
        int index = 0;
        if (minIndex <= 0 && maxIndex <= 0) {
            try {
                // With gain.length equal to ten times the display side and width equal to that
                // side, blocks of 10 fill exactly width columns.
                for (int i = 0; i < gain.length; i += 10) {
                    int total = 0;
                    for (int j = 0; j < 10; j++) {
                        total += gain[i + j];
                    }
                    heights[index] = total / 10;
                    index++;
                    if (index >= width) {
                        break;
                    }
                }
                gainScale = 10;
                return heights;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                int series = 1;
                if (gain.length > width) {
                    series = (gain.length / width) + 1;
                }
                if (minIndex <= 0 && maxIndex <= 0) {
                    for (int i = 0; i < gain.length; i += series) {
                        int total = 0;
                        for (int j = 0; j < series; j++) {
                            total += gain[i + j];
                        }
                        heights[index] = total / series;
                        index++;
                        if (index >= width) {
                            break;
                        }
                    }
                    gainScale = series;
                    return heights;
                }
            }
        }
        int diff = maxIndex - minIndex;
        if (diff >= width) {
            // series is whole entries per column and gainScale the exact ratio; diff 2160 over
            // width 1080 gives series 2, extra 0, and each column averages two neighbouring
            // entries.
            int series = diff / width;
            gainScale = ((float) diff) / width;
            int extra = diff % width;
            if (extra == 0) {
                for (int i = minIndex; i < maxIndex; i += series) {
                    int total = 0;
                    for (int j = 0; j < series; j++) {
                        if (i + j >= 0 && i + j < gain.length) {
                            total += gain[i + j];
                        } else if (!loggedError) {
                            // Out-of-range reads add nothing to the total, and the first one per
                            // instance is reported with the range, indices and sizes.
                            common.text.PathBuilder.report(33, "start " + currentDuration + "  end " + trimEndDuration + "" + minIndex + "" + maxIndex + "  width " + width + "  mFrameGains.length " + gain.length + "" + i + "" + j + "" + series + "    displayWidth " + RingtoneApplication.instance.getResources().getDisplayMetrics().widthPixels);
                            loggedError = true;
                        }
                    }
                    heights[index] = total / series;
                    index += 1;
                    if (index >= width) {
                        break;
                    }
                }
            } else {
                // For a remainder, positionWidth spaces the extra entries out: diff 3000 over
                // width 1080 gives series 2, extra 840 and round(3.57) = 4. Each column sums
                // series + 1 entries, shifting the read index by a running count at every multiple
                // of positionWidth, and advances i once more when any shift happened. The sum is
                // divided by series.
                int positionWidth = Math.round(((float) diff) / extra);
                for (int i = minIndex; i < maxIndex; i += series) {
                    int total = 0;
                    int pos = 0;
                    for (int j = 0; j <= series; j++) {
                        int mPos = i + j;
                        if (mPos % positionWidth == 0) {
                            pos++;
                        }
                        mPos += pos;
                        if (mPos < gain.length) {
                            total += gain[mPos];
                        }
                    }
                    if (pos > 0) {
                        i++;
                    }
                    heights[index] = total / series;
                    index += 1;
                    if (index >= width) {
                        break;
                    }
                }
            }
        }
        // series is 0 here and gainScale below 1; a diff of 0 leaves every column at 0.
        if (diff < width) {
            int series = diff / width;
            gainScale = ((float) diff) / width;
            int extra = diff % width;
            if (extra != 0) {
                // With diff 540 over width 1080, each gain entry fills (i - minIndex + 1) times 2
                // - 1 columns in total, so two columns per entry.
                for (int i = minIndex; i < maxIndex; i++) {
                    // Each gain repeats over its share of the columns, to stretch the gains over the width
                    while (index < (i - minIndex + 1) * width / diff - 1) {
                        heights[index] = gain[i];
                        index += 1;
                    }
                    heights[index] = gain[i];
                    index += 1;
                    if (index >= width) {
                        break;
                    }
                }
            }
        }
        return heights;
    }

    /**
     * Encodes a column span of the decoded PCM to AAC through the MediaCodec encoder, widening
     * mono to stereo at 64 kbps per output channel. Encoded frames are collected in memory with
     * their sizes, then written after a header that MusicLibrary.buildHeader builds from those
     * sizes. The method returns only after the encoder signals end of stream.
     */
    public void saveAac(File outputFile, int startFrameColumn, int numColumns) throws IOException, OutOfMemoryError {
        // Worked case with 4080 scaled frames per column at 44100 Hz, start column 10 and 100
        // columns: startFrame is 0.925 s, the offset is 40800 frames (163200 bytes in stereo),
        // duration is 9.25 s and numFrames2 is 408000 frames.
        float startFrame = ((float) startFrameColumn) * getScaledNumFrames() / sampleRate;
        float numFrames = ((float) (startFrameColumn + numColumns)) * getScaledNumFrames();
        int frameOffset = (int) ((float) sampleRate * startFrame) * 2 * channels;
        float duration = numFrames / sampleRate - startFrame;
        int numFrames2 = (int) ((float) sampleRate * duration);
        // Mono input is widened to two output channels, so the bit rate becomes 128000.
        int numOutputChannels = channels == 1 ? 2 : channels;
        int outputBitrate = 64000 * numOutputChannels;
        MediaCodec codec = null;
        int inputBufferIndex = 0;
        int outputBufferIndex = 0;
        ByteBuffer outputSize = null;
        byte[] buffer = null;
        FileOutputStream outputStream = null;
        int bufferSizeS = 0;
        ByteBuffer[] codecInputBuffers, codecOutputBuffers;
        MediaCodec.BufferInfo outBufferInfo = null;
        codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, numOutputChannels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, outputBitrate);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        codecInputBuffers = codec.getInputBuffers();
        codecOutputBuffers = codec.getOutputBuffers();
        outBufferInfo = new MediaCodec.BufferInfo();
        // Initial capacity is duration times bytes per second plus 10 percent: 9.25 s at 16000
        // bytes/s gives 162,800 bytes, and the buffer grows later if the output exceeds it.
        int approxMaxOutputSize = (int) (duration * (outputBitrate / 8) * 1.1);
        NeedPermissionActivity appActivity = RingtoneApplication.instance.activity;
        ByteBuffer outputSize2 = ByteBuffer.allocate(approxMaxOutputSize);
        // Sized for FRAME_WF_TIME stereo frames; for mono only half is filled from the PCM and the
        // widening step doubles it.
        buffer = new byte[numOutputChannels * AppConstants.getInstance().FRAME_WF_TIME * 2];
        decodedBytes.position(frameOffset);
        // 2048 extra frames keep input flowing past the span, zero-padded once the PCM runs out.
        // sizes gets one slot per 1024 frames plus spares: 410048 frames give 400 + 1, plus 1 more
        // for the remainder, so 402 slots.
        numFrames2 += 2048;
        bufferSizeS = numFrames2 / 1024 + 1;
        if ((numFrames2 % 1024) != 0) {
            bufferSizeS++;
        }
        int[] sizes = new int[bufferSizeS];
        int bufferSizeS2 = 0;
        boolean done = false;
        int decodedBytesRemaining = 0;
        byte[] tempBuffer = null;
        while (true) {
            inputBufferIndex = codec.dequeueInputBuffer(100);
            if (!done && inputBufferIndex >= 0) {
                if (numFrames2 <= 0) {
                    codec.queueInputBuffer(inputBufferIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    done = true;
                } else {
                    codecInputBuffers[inputBufferIndex].clear();
                    if (buffer.length > codecInputBuffers[inputBufferIndex].remaining()) {
                        continue;
                    }
                    // Mono reads half a buffer because each 2-byte sample becomes a 4-byte stereo
                    // frame.
                    int bufferBytesToKeep = buffer.length;
                    if (channels == 1) {
                        bufferBytesToKeep = buffer.length / 2;
                    }
                    if (decodedBytes.remaining() < bufferBytesToKeep) {
                        for (int curIndex = decodedBytes.remaining(); curIndex < bufferBytesToKeep; curIndex++) {
                            buffer[curIndex] = 0;
                        }
                        decodedBytes.get(buffer, 0, decodedBytes.remaining());
                    } else {
                        decodedBytes.get(buffer, 0, bufferBytesToKeep);
                    }
                    // Running backwards keeps unread samples from being overwritten: a0 a1 b0 b1
                    // becomes a0 a1 a0 a1 b0 b1 b0 b1.
                    if (channels == 1) {
                        // Duplicate each mono sample into both stereo channels, working backwards in place
                        for (int i = bufferBytesToKeep - 1; i >= 1; i -= 2) {
                            buffer[2 * i + 1] = buffer[i];
                            buffer[2 * i] = buffer[i - 1];
                            buffer[2 * i - 1] = buffer[2 * i + 1];
                            buffer[2 * i - 2] = buffer[2 * i];
                        }
                    }
                    // Each queued buffer counts as 1024 frames toward the end-of-input check,
                    // whatever its length.
                    numFrames2 -= 1024;
                    codecInputBuffers[inputBufferIndex].put(buffer);
                    // Timestamps come from the count of queued buffers times 1024 frames; the 10th
                    // at 44100 Hz is 10240 * 1e6 / 44100, truncated to 232199 us.
                    codec.queueInputBuffer(inputBufferIndex, 0, buffer.length, (long) (((double) (outputBufferIndex * 1024)) * 1000000.0d / sampleRate), 0);
                    outputBufferIndex++;
                }
            }
            int outputBufferIndex2 = -1;
            int outputBufferIndex3 = codec.dequeueOutputBuffer(outBufferInfo, 100);
            if (outputBufferIndex3 >= 0) {
                if (outBufferInfo.size > 0 && outBufferInfo.presentationTimeUs >= 0) {
                    // Records each encoded frame's size for the header, ignoring any frames beyond
                    // the preallocated slots.
                    if (bufferSizeS2 < bufferSizeS) {
                        sizes[bufferSizeS2] = outBufferInfo.size;
                        bufferSizeS2++;
                    }
                    if (decodedBytesRemaining < outBufferInfo.size) {
                        outputBufferIndex2 = outBufferInfo.size;
                        decodedBytesRemaining = outputBufferIndex2;
                        tempBuffer = new byte[outputBufferIndex2];
                    }
                    codecOutputBuffers[outputBufferIndex3].get(tempBuffer, 0, outBufferInfo.size);
                    codecOutputBuffers[outputBufferIndex3].clear();
                    codec.releaseOutputBuffer(outputBufferIndex3, false);
                    if (outputSize2.remaining() < outBufferInfo.size) {
                        // Grown past what the frame needs, so one larger frame also fits.
                        approxMaxOutputSize = (int) ((outputSize2.position() + outBufferInfo.size) * 1.2d);
                        outputSize = ByteBuffer.allocate(approxMaxOutputSize);
                        // Worked growth: at position 162,000 with a 400-byte frame, the new
                        // capacity is 194,880; the rewind copies all old bytes, and restoring the
                        // position makes the next put append after the real data.
                        int oldPosition = outputSize2.position();
                        outputSize2.rewind();
                        outputSize.put(outputSize2);
                        outputSize.position(oldPosition);
                        outputSize2 = outputSize;
                    }
                    outputSize2.put(tempBuffer, 0, outBufferInfo.size);
                }
            } else if (outputBufferIndex3 == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();
            }
            // At end of stream, the encoder is released before the file is written; an IOException
            // while writing makes the method return without rethrowing.
            if ((outBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                int size = outputSize2.position();
                outputSize2.rewind();
                codec.stop();
                codec.release();
                byte[] frameBuffer = new byte[4096];
                try {
                    outputStream = new FileOutputStream(outputFile);
                    byte[] header = MusicLibrary.buildHeader(sampleRate, numOutputChannels, sizes, outputBitrate);
                    outputStream.write(header);
                    // Copies in 4096-byte chunks while more than that remains, so the final write
                    // can be a full 4096 bytes or fewer.
                    while (size - outputSize2.position() > frameBuffer.length) {
                        outputSize2.get(frameBuffer);
                        outputStream.write(frameBuffer);
                    }
                    int size3 = size - outputSize2.position();
                    if (size3 > 0) {
                        outputSize2.get(frameBuffer, 0, size3);
                        outputStream.write(frameBuffer, 0, size3);
                    }
                    outputStream.close();
                    return;
                } catch (IOException e) {
                    return;
                }
            }
        }
    }

    /**
     * Exchanges the 2-byte left and right samples of each 4-byte stereo frame in place, so L0 L1
     * R0 R1 becomes R0 R1 L0 L1; an array whose length is not a multiple of 4 is left untouched.
     */
    public final void swapChannels(byte[] arr) {
        byte[] left = new byte[2];
        byte[] right = new byte[2];
        if (arr.length % 4 != 0) {
            return;
        }

        for (int curIndex = 0; curIndex < arr.length; curIndex += 4) {
            left[0] = arr[curIndex + 0];
            left[1] = arr[curIndex + 1];
            right[0] = arr[curIndex + 2];
            right[1] = arr[curIndex + 3];

            arr[curIndex + 0] = right[0];
            arr[curIndex + 1] = right[1];
            arr[curIndex + 2] = left[0];
            arr[curIndex + 3] = left[1];
        }
    }


    /**
     * Returns bytes that loadFile decodes as UTF-8 text holding the channel count and sample rate
     * separated by a comma.
     */
    public final native byte[] getAudioChannelAndSampleRate(String path);

    static {
        // Runs when the class is initialized and binds the native method above; if the library
        // cannot load, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("scanner");
    }


}
