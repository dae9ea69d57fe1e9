// Stand-in for the Box Android Content SDK folder model (not served).
package com.box.androidsdk.content.models;

public class BoxFolder extends BoxItem {
    public BoxFolder(String id, String name) {
        super(id, name, "folder");
    }
}
