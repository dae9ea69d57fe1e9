// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: reads the content of one item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ItemStreamRequest {
    public final String id;

    public ItemStreamRequest(String id) {
        this.id = id;
    }

    public InputStream get() {
        try {
            return new FileInputStream(LocalDrive.fileFor(id));
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }
}
