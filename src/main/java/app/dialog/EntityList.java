/*
 * A typed ArrayList of MediaEntity subtypes whose constructors and get simply pass through to
 * ArrayList.
 */
package app.dialog;

import app.media.info.MediaEntity;

import java.util.ArrayList;

public class EntityList<T extends MediaEntity> extends ArrayList<T> {

    public EntityList() {
        super();
    }

    public EntityList(int cap) {
        super(cap);
    }

    @Override
    public T get(int p) {
        return super.get(p);
    }
}
