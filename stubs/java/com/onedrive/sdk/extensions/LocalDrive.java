// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: where the stand-in keeps the drive: a local folder (<files>/onedrive-standin). An item id is its path below that folder.
package com.onedrive.sdk.extensions;

import android.content.Context;

import java.io.File;

public final class LocalDrive {
    public static File root;

    private LocalDrive() {
    }

    public static void useContext(Context context) {
        root = new File(context.getApplicationContext() != null ? context.getApplicationContext().getFilesDir() : context.getFilesDir(), "onedrive-standin");
        root.mkdirs();
    }

    public static File getRoot() {
        if (root == null) {
            root = new File(System.getProperty("java.io.tmpdir"), "onedrive-standin");
        }
        root.mkdirs();
        return root;
    }

    public static File fileFor(String id) {
        return id == null || id.isEmpty() ? getRoot() : new File(getRoot(), id);
    }

    public static Item itemFor(String id) {
        File f = fileFor(id);
        Item item = new Item();
        item.id = id;
        item.name = f.getName();
        if (f.isDirectory()) {
            item.folder = new Folder();
        } else {
            item.file = new com.onedrive.sdk.extensions.File();
            item.size = f.length();
        }
        return item;
    }
}
