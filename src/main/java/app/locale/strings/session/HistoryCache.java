package app.locale.strings.session;

import java.util.ArrayList;

/** The queries of the search session; cleared when the search tab is released. */
public class HistoryCache {
    public static ArrayList<String> history;

    public static void clear() {
        if (history != null) history.clear();
    }
}
