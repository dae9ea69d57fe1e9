// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk), which is not served: runs a search: every item below the starting item whose path contains the text (ignoring case), in one page.
package com.onedrive.sdk.extensions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SearchRequest {
    public final String id;
    public final String query;

    public SearchRequest(String id, String query) {
        this.id = id;
        this.query = query;
    }

    public SearchCollectionPage get() {
        List<Item> found = new ArrayList<>();
        collect(LocalDrive.fileFor(id), id, query.toLowerCase(Locale.ROOT), found);
        return new SearchCollectionPage(found);
    }

    public static void collect(File dir, String dirId, String query, List<Item> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            String childId = dirId.isEmpty() ? child.getName() : dirId + "/" + child.getName();
            if (childId.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(LocalDrive.itemFor(childId));
            }
            if (child.isDirectory()) {
                collect(child, childId, query, found);
            }
        }
    }
}
