// Stand-in for the Box Android Content SDK entity (not served): anything with an id.
package com.box.androidsdk.content.models;

public class BoxEntity extends BoxJsonObject {
    public String getId() {
        return getPropertyAsString("id");
    }

    public static BoxJsonObjectCreator<BoxEntity> getBoxJsonObjectCreator() {
        return new BoxJsonObjectCreator<>(BoxEntity.class);
    }
}
