package app.media.decode;

import org.brotli.dec.BrotliInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body sent with the "br" (Brotli) content encoding as plain bytes.
 */
public class ContentDecoderStream extends BrotliInputStream {

    public ContentDecoderStream(InputStream source) throws IOException {
        super(source);
    }
}
