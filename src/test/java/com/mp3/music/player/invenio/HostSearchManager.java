package com.mp3.music.player.invenio;

import android.app.SearchManager;
import android.app.SearchableInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

import java.util.ArrayList;
import java.util.List;

/** The host's search manager: like a device with no global searchables, it answers an empty list (Robolectric's answers null). */
@Implements(SearchManager.class)
public class HostSearchManager extends ShadowSearchManager {

    @Implementation
    protected List<SearchableInfo> getSearchablesInGlobalSearch() {
        return new ArrayList<>();
    }
}
