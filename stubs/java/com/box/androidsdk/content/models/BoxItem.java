// Stand-in for the Box Android Content SDK item (not served): a named file or folder.
package com.box.androidsdk.content.models;

public class BoxItem extends BoxEntity {
    public BoxItem(String id, String name, String type) {
        properties.put("id", id);
        properties.put("name", name);
        properties.put("type", type);
    }

    public String getName() {
        return getPropertyAsString("name");
    }
}
