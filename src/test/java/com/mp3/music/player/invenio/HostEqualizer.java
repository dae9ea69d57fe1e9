package com.mp3.music.player.invenio;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * A device's equalizer engine: five bands from -15 to +15 dB, flat until set, and ten named
 * presets. Robolectric's own has no presets and no band levels.
 */
@Implements(Equalizer.class)
public class HostEqualizer extends ShadowEqualizer {

    public static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int index = key.remaining() >= 8 ? key.getInt(4) : 0;
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return Optional.of(shorts((short) 5));
            case Equalizer.PARAM_LEVEL_RANGE:
                return Optional.of(shorts((short) -1500, (short) 1500));
            case Equalizer.PARAM_BAND_LEVEL:
                return Optional.of(shorts((short) 0));
            case Equalizer.PARAM_CENTER_FREQ:
                return Optional.of(ints(CENTER_FREQUENCIES[index]));
            case Equalizer.PARAM_BAND_FREQ_RANGE:
                return Optional.of(ints(CENTER_FREQUENCIES[index] / 2, CENTER_FREQUENCIES[index] * 2));
            case Equalizer.PARAM_CURRENT_PRESET:
                return Optional.of(shorts((short) 0));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return Optional.of(shorts((short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                byte[] name = (PRESETS[index] + "\0").getBytes(StandardCharsets.ISO_8859_1);
                return Optional.of(ByteBuffer.wrap(name));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    private static ByteBuffer shorts(short... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (short value : values) buffer.putShort(value);
        buffer.flip();
        return buffer;
    }

    private static ByteBuffer ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
        for (int value : values) buffer.putInt(value);
        buffer.flip();
        return buffer;
    }
}
