// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: an item of the drive (file or folder).
package com.onedrive.sdk.generated;

import com.onedrive.sdk.extensions.File;
import com.onedrive.sdk.extensions.Folder;

public class BaseItem {
    public String id;
    public String name;
    /** Set for files only. */
    public File file;
    /** Set for folders only. */
    public Folder folder;
    public Long size;
}
