/*
 * Reads WAV files in two parts: header details come from a WavInfoReader working on the open file,
 * while tag fields come from a native library that returns them as JSON text for the file path.
 * getTag copies each supported field key found in that JSON into a new WavTag.
 */
package org.sollefen.audio.wav;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.sollefen.audio.exceptions.CannotReadException;
import org.sollefen.audio.generic.AudioFileReader;
import org.sollefen.audio.generic.GenericAudioHeader;
import org.sollefen.audio.wav.util.WavInfoReader;
import org.sollefen.tag.FieldKey;
import org.sollefen.tag.Tag;
import org.sollefen.tag.wav.WavTag;
import org.json.JSONObject;

public class WavFileReader extends AudioFileReader {

    static {
        // The native library loads once, when the class is initialised; if it cannot be found, the
        // class fails to load and no reader can be made.
        System.loadLibrary("wavtagslibrary");
    }
    public WavInfoReader ir = new WavInfoReader();

    @Override
    public GenericAudioHeader getEncodingInfo(RandomAccessFile raf)
            throws CannotReadException, IOException {
        return ir.read(raf);
    }

    @Override
    public Tag getTag(RandomAccessFile raf, String path)throws CannotReadException{
            WavTag tag = new WavTag();
            // Tags are read natively and returned as a JSON object keyed by lower-case field names
            String tags = getWavTags(path);
            try{
                JSONObject json = new JSONObject(tags);
                for(FieldKey k : tag.getSupportedFieldKeys()){
                    try{
                        // getString throws when a key is absent, so the empty catch skips just
                        // that field and the rest are still read.
                        tag.addField(k, json.getString(k.name().toLowerCase()));
                    }catch (Exception exc){
                    }
                }
            }catch(Exception exc){
                // If the native text is not valid JSON, the tag is returned with no fields.
                exc.printStackTrace();
            }
            return tag;
    }

    private native String getWavTags(String fullPath);
}
