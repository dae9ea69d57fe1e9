package app.ringtone.media.core.base.audio.codec.header;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds the MP4 (M4A) container header that SoundFile.saveAac writes in front of the raw AAC
 * frames of one track: ftyp, moov (one audio track whose sample table lists every frame, all in
 * one chunk) and the mdat box header. The frames must follow the header directly, in order.
 */
public class MusicLibrary {

    public static final int SAMPLES_PER_FRAME = 1024;

    public static final int[] SAMPLING_FREQUENCIES = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * frameSizes lists the byte size of each AAC frame; the list ends at its first 0 entry.
     */
    public static byte[] buildHeader(int sampleRate, int channels, int[] frameSizes, int bitrate) {
        try {
            int count = 0;
            long dataSize = 0;
            int maxFrame = 0;
            while (count < frameSizes.length && frameSizes[count] > 0) {
                dataSize += frameSizes[count];
                maxFrame = Math.max(maxFrame, frameSizes[count]);
                count++;
            }
            long duration = (long) count * SAMPLES_PER_FRAME;

            byte[] ftyp = box("ftyp", concat(ascii("M4A "), int32(0), ascii("M4A "), ascii("mp42"), ascii("isom")));

            byte[] mvhd = box("mvhd", concat(int32(0), int32(0), int32(0), int32(sampleRate), int32((int) duration),
                    int32(0x00010000), int16(0x0100), new byte[10], matrix(), new byte[24], int32(2)));
            byte[] tkhd = box("tkhd", concat(int32(0x00000007), int32(0), int32(0), int32(1), int32(0),
                    int32((int) duration), new byte[8], int16(0), int16(0), int16(0x0100), int16(0), matrix(),
                    int32(0), int32(0)));
            byte[] mdhd = box("mdhd", concat(int32(0), int32(0), int32(0), int32(sampleRate), int32((int) duration),
                    int16(0x55c4), int16(0)));
            byte[] hdlr = box("hdlr", concat(int32(0), int32(0), ascii("soun"), new byte[12], ascii("SoundHandler"),
                    new byte[1]));
            byte[] smhd = box("smhd", concat(int32(0), int16(0), int16(0)));
            byte[] dinf = box("dinf", box("dref", concat(int32(0), int32(1), box("url ", int32(1)))));

            byte[] stsd = box("stsd", concat(int32(0), int32(1), mp4a(sampleRate, channels, bitrate, maxFrame)));
            byte[] stts = box("stts", concat(int32(0), int32(1), int32(count), int32(SAMPLES_PER_FRAME)));
            byte[] stsc = box("stsc", concat(int32(0), int32(1), int32(1), int32(count), int32(1)));
            ByteArrayOutputStream sizes = new ByteArrayOutputStream();
            for (int i = 0; i < count; i++) {
                sizes.write(int32(frameSizes[i]));
            }
            byte[] stsz = box("stsz", concat(int32(0), int32(0), int32(count), sizes.toByteArray()));
            // the chunk offset is only known once the rest of the header is: measure with 0 first
            byte[] moov = buildMoov(mvhd, tkhd, mdhd, hdlr, smhd, dinf, stsd, stts, stsc, stsz, 0);
            int offset = ftyp.length + moov.length + 8;
            moov = buildMoov(mvhd, tkhd, mdhd, hdlr, smhd, dinf, stsd, stts, stsc, stsz, offset);

            byte[] mdatHeader = concat(int32((int) (dataSize + 8)), ascii("mdat"));
            return concat(ftyp, moov, mdatHeader);
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw
            throw new IllegalStateException(e);
        }
    }

    public static byte[] buildMoov(byte[] mvhd, byte[] tkhd, byte[] mdhd, byte[] hdlr, byte[] smhd, byte[] dinf,
                                   byte[] stsd, byte[] stts, byte[] stsc, byte[] stsz, int chunkOffset) throws IOException {
        byte[] stco = box("stco", concat(int32(0), int32(1), int32(chunkOffset)));
        byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", concat(smhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
        byte[] trak = box("trak", concat(tkhd, mdia));
        return box("moov", concat(mvhd, trak));
    }

    /**
     * The sample entry with its elementary stream descriptor (AAC LC).
     */
    public static byte[] mp4a(int sampleRate, int channels, int bitrate, int maxFrame) throws IOException {
        byte[] asc = audioSpecificConfig(sampleRate, channels);
        byte[] decoderSpecific = descriptor(0x05, asc);
        byte[] decoderConfig = descriptor(0x04, concat(new byte[]{0x40, 0x15}, int24(maxFrame), int32(bitrate),
                int32(bitrate), decoderSpecific));
        byte[] slConfig = descriptor(0x06, new byte[]{0x02});
        byte[] es = descriptor(0x03, concat(int16(0), new byte[]{0}, decoderConfig, slConfig));
        byte[] esds = box("esds", concat(int32(0), es));
        return box("mp4a", concat(new byte[6], int16(1), new byte[8], int16(channels), int16(16), int16(0),
                int16(0), int32(sampleRate << 16), esds));
    }

    /**
     * Object type 2 (AAC LC), the sampling frequency index (or the explicit rate when it has
     * none) and the channel configuration.
     */
    public static byte[] audioSpecificConfig(int sampleRate, int channels) {
        int index = -1;
        for (int i = 0; i < SAMPLING_FREQUENCIES.length; i++) {
            if (SAMPLING_FREQUENCIES[i] == sampleRate) {
                index = i;
            }
        }
        if (index >= 0) {
            int bits = (2 << 11) | (index << 7) | ((channels & 0x0f) << 3);
            return new byte[]{(byte) (bits >> 8), (byte) bits};
        }
        long bits = (2L << 35) | (0x0fL << 31) | ((long) (sampleRate & 0xffffff) << 7) | ((long) (channels & 0x0f) << 3);
        return new byte[]{(byte) (bits >> 32), (byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits};
    }

    public static byte[] descriptor(int tag, byte[] body) throws IOException {
        return concat(new byte[]{(byte) tag, (byte) body.length}, body);
    }

    public static byte[] box(String type, byte[] body) throws IOException {
        return concat(int32(body.length + 8), ascii(type), body);
    }

    public static byte[] matrix() throws IOException {
        return concat(int32(0x00010000), int32(0), int32(0), int32(0), int32(0x00010000), int32(0), int32(0),
                int32(0), int32(0x40000000));
    }

    public static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    public static byte[] ascii(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    public static byte[] int32(int v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4);
        new DataOutputStream(out).writeInt(v);
        return out.toByteArray();
    }

    public static byte[] int24(int v) {
        return new byte[]{(byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static byte[] int16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }
}
