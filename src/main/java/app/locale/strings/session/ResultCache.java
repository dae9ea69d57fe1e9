package app.locale.strings.session;

import java.util.HashMap;

/** The results of the search session; cleared when the search tab is released. */
public class ResultCache {
    public static HashMap<String, Object> results;

    public static void clear() {
        if (results != null) results.clear();
    }
}
