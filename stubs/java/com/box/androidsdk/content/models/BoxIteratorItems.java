// Stand-in for the Box Android Content SDK folder listing (not served).
package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.Iterator;

public class BoxIteratorItems extends BoxJsonObject implements Iterable<BoxItem> {
    public final ArrayList<BoxItem> entries = new ArrayList<>();

    public ArrayList<BoxItem> getEntries() {
        return entries;
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return entries.iterator();
    }
}
