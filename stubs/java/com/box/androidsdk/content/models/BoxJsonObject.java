// Stand-in for the Box Android Content SDK JSON model base (not served): properties by name.
package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxJsonObject {
    public final Map<String, Object> properties = new HashMap<>();

    public String getPropertyAsString(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    @SuppressWarnings("unchecked")
    public <T extends BoxJsonObject> T getPropertyAsJsonObject(BoxJsonObjectCreator<T> creator, String key) {
        Object value = properties.get(key);
        return creator.type.isInstance(value) ? (T) value : null;
    }

    /** The entries of a list property that are of the creator's type; null without the property. */
    @SuppressWarnings("unchecked")
    public <T extends BoxJsonObject> ArrayList<T> getPropertyAsJsonObjectArray(BoxJsonObjectCreator<T> creator, String key) {
        Object value = properties.get(key);
        if (!(value instanceof List)) {
            return null;
        }
        ArrayList<T> result = new ArrayList<>();
        for (Object o : (List<Object>) value) {
            if (creator.type.isInstance(o)) {
                result.add((T) o);
            }
        }
        return result;
    }

    public static class BoxJsonObjectCreator<E extends BoxJsonObject> {
        public final Class<E> type;

        public BoxJsonObjectCreator(Class<E> type) {
            this.type = type;
        }
    }
}
