// Stand-in for the Box Android Content SDK upload request base (not served): copies a stream into
// a local file, reporting progress.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BoxRequestUpload extends BoxRequest<BoxFile> {
    public final InputStream stream;
    public String fileName;

    public BoxRequestUpload(InputStream stream, String fileName) {
        this.stream = stream;
        this.fileName = fileName;
    }

    public BoxRequestUpload setFileName(String name) {
        this.fileName = name;
        return this;
    }

    public static void copy(InputStream in, File target, com.box.androidsdk.content.listeners.ProgressListener listener, long total) throws BoxException {
        try {
            FileOutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[16384];
                long done = 0;
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgressChanged(done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            throw new BoxException(e.getMessage(), e);
        }
    }
}
