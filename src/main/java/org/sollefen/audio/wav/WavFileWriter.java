/*
 * Writes WAV tags through a native library: writeTag takes the first value of six tag fields and
 * hands them, with the source and temporary file paths, to a native routine.
 */
package org.sollefen.audio.wav;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.sollefen.audio.exceptions.CannotWriteException;
import org.sollefen.audio.generic.AudioFileWriter;
import org.sollefen.tag.FieldKey;
import org.sollefen.tag.Tag;

public class WavFileWriter extends AudioFileWriter{

    static {
        // Loaded when the class is initialised, so the native routine is bound before any writeTag
        // call.
        System.loadLibrary("wavtagslibrary");
    }

    @Override
    public void deleteTag(RandomAccessFile raf, RandomAccessFile tempRaf)
            throws CannotWriteException, IOException {
    }

    @Override
    public void writeTag(Tag tag, RandomAccessFile raf,
                            RandomAccessFile tempRaf,
                            String fileFullPath, String tempFullPath) throws CannotWriteException,
            IOException {
        // All six values are Strings matched by position, so the order artist, album, album
        // artist, title, genre, composer must stay aligned with the native routine; swapping two
        // would write values into the wrong fields with no error.
        writeWavTags(fileFullPath, tempFullPath,
                tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.ALBUM),
                tag.getFirst(FieldKey.ALBUM_ARTIST),
                tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.GENRE),
                tag.getFirst(FieldKey.COMPOSER));
    }

    private native void writeWavTags(String fileFullPath, String tempFullPath,
                                     String artist, String album,
                                     String albumArtist, String title,
                                     String genre, String composer);
}
