package app.locale.strings;

/**
 * Remote configuration values kept in preferences: the server list of the search tab
 * (schedule, empty while no configuration arrived), the selected server (showCount, key "ays")
 * and the request mode of the stream resolver (1 query string, 2 form).
 */
public class ConfigPrefs extends PrefsBase {

    public static ConfigPrefs instance;

    public String schedule;
    public int showCount;

    public ConfigPrefs() {
        super("c_p_s");
        this.schedule = prefs.getString("sch", "");
        this.showCount = prefs.getInt("ays", 0);
    }

    public static ConfigPrefs getInstance() {
        if (instance == null) instance = new ConfigPrefs();
        return instance;
    }

    public int getRemindMode() {
        return prefs.getInt("rm", 1);
    }

    public void setRemindMode(int mode) {
        editor.putInt("rm", mode);
        editor.commit();
    }
}
