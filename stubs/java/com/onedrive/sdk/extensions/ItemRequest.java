// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: the request for one item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;

import java.io.File;

public class ItemRequest {
    public final String id;

    public ItemRequest(String id) {
        this.id = id;
    }

    public Item get() {
        if (!LocalDrive.fileFor(id).exists()) {
            throw new ClientException("Item not found: " + id, null);
        }
        return LocalDrive.itemFor(id);
    }

    public void delete() {
        File f = LocalDrive.fileFor(id);
        if (!f.exists()) {
            throw new ClientException("Item not found: " + id, null);
        }
        deleteTree(f);
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
