// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: writes an upload in chunks into the item's file (replacing it), reporting progress after each chunk; the result is the item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.options.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChunkedUploadProvider<T> {
    public final String id;
    public final InputStream stream;
    public final int streamSize;

    public ChunkedUploadProvider(String id, InputStream stream, int streamSize) {
        this.id = id;
        this.stream = stream;
        this.streamSize = streamSize;
    }

    @SuppressWarnings("unchecked")
    public void upload(List<Option> options, IProgressCallback<T> callback, int... configs) throws IOException {
        int chunkSize = configs.length > 0 && configs[0] > 0 ? configs[0] : 5 * 320 * 1024;
        File target = LocalDrive.fileFor(id);
        try {
            target.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(target);
            try {
                byte[] chunk = new byte[chunkSize];
                long done = 0;
                int n;
                while ((n = stream.read(chunk)) != -1) {
                    out.write(chunk, 0, n);
                    done += n;
                    callback.progress(done, streamSize);
                }
            } finally {
                out.close();
                stream.close();
            }
        } catch (IOException e) {
            callback.failure(new ClientException(e.getMessage(), e));
            return;
        }
        callback.success((T) LocalDrive.itemFor(id));
    }
}
