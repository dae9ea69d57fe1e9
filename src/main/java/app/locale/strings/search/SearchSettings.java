package app.locale.strings.search;

/**
 * Settings of the online search tab. Its options come with the remote configuration, which this
 * source does not download, so the options stay off.
 */
public class SearchSettings {

    public static SearchSettings instance;

    public final Options options = new Options();

    public static SearchSettings getInstance() {
        if (instance == null) instance = new SearchSettings();
        return instance;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {
        public boolean enabled = false;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
