package app.locale.strings.session;

import java.util.HashMap;

/** The texts of the search session; cleared when the search tab is released. */
public class TextCache {
    public static HashMap<String, String> texts;

    public static void clear() {
        if (texts != null) texts.clear();
    }
}
