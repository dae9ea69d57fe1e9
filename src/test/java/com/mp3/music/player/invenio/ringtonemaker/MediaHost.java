package com.mp3.music.player.invenio.ringtonemaker;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.webkit.MimeTypeMap;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The device's media framework, the host's part under Robolectric: the platform extractor of a
 * file gives that file's PCM (decoded here with Debian's ffmpeg) as its one audio track, the
 * player knows its length, the platform decoder and the AAC encoder pass their buffers through, and the media store knows
 * the type of the .m4a files it is given.
 */
public class MediaHost {

    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNELS = 2;

    /** Registers the codecs; call once per test before the editor opens a file. */
    public static void install() {
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("audio/mpeg", passThrough);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", passThrough);
        ShadowMimeTypeMap types = shadowOf(MimeTypeMap.getSingleton());
        types.clearMappings();
        types.addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        types.addExtensionMimeTypeMapping("m4a", "audio/mp4a-latm");
        types.addExtensionMimeTypeMapping("wav", "audio/wav");
        types.addExtensionMimeTypeMapping("amr", "audio/amr");
    }

    /** A file the device cannot read: its player refuses it, its extractor finds no track. */
    public static void unreadable(File file) {
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("unreadable"));
    }

    /** Makes the file readable by MediaExtractor, as the device's extractor would. */
    public static void extractable(File file) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getAbsolutePath(), "-f", "s16le",
                "-ac", String.valueOf(CHANNELS), "-ar", String.valueOf(SAMPLE_RATE), "-").start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) pcm.write(buf, 0, n);
        }
        if (p.waitFor() != 0) throw new IllegalStateException("ffmpeg could not decode " + file);
        byte[] data = pcm.toByteArray();
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", SAMPLE_RATE, CHANNELS);
        format.setLong(MediaFormat.KEY_DURATION, data.length / (2L * CHANNELS) * 1000000L / SAMPLE_RATE);
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaExtractor.addTrack(source, format, data);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (format.getLong(MediaFormat.KEY_DURATION) / 1000), 0));
    }
}
