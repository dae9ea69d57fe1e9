/*
 * Checks a RIFF-WAVE header held in raw bytes and reports whether it matched.
 */
package org.sollefen.audio.wav.util;

public class WavRIFFHeader {
    public boolean isValid = false;

    public WavRIFFHeader(byte[] bytes) {
        // Bytes 4 to 7 are skipped; the array needs at least 12 bytes, or the String constructor
        // throws.
        String riffFourCC = new String(bytes, 0, 4);
        String waveFourCC = new String(bytes, 8, 4);

        if (riffFourCC.equals("RIFF") && waveFourCC.equals("WAVE")) {
            isValid = true;
        }
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RIFF-WAVE Header:\n");
        sb.append("Is valid?: ").append(isValid);

        return sb.toString();
    }
}
