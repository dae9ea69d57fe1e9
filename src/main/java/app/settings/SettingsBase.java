/*
 * Base for settings objects backed by two private preference files: "s_p_p" for session values and
 * "l_p_n" for library values. Field initializers run before the constructor body, so both
 * preference objects and playbackPosition are ready when the constructor reads the play mode,
 * filter, sort modes and version code.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp3.music.player.invenio.RingtoneApplication;

public abstract class SettingsBase {

    public SharedPreferences sessionPrefs = RingtoneApplication.instance.getSharedPreferences("s_p_p", Context.MODE_PRIVATE);
    public SharedPreferences libraryPrefs = RingtoneApplication.instance.getSharedPreferences("l_p_n", Context.MODE_PRIVATE);

    public int playbackPosition = sessionPrefs.getInt("PP", 0);

    public int playMode;
    public int filterMode = 0;

    public int albumSortMode;
    public int artistSortMode;
    public int trackSortMode;

    public int versionCode;

    public SettingsBase() {
        // Defaults to 3 when no play mode has been stored.
        playMode = sessionPrefs.getInt("PM", 3);

        // relocate FL
        this.filterMode = this.sessionPrefs.getInt("FL", 0);
        // Moves the "FL" value from session to library prefs. A nonzero session value is copied
        // over and removed from session; a 0 means the library value is used. A genuinely stored 0
        // and a missing key are treated alike.
        if (filterMode == 0) {
            // try from library settings
            this.filterMode = this.libraryPrefs.getInt("FL", 0);
        }
        else {
            // move it to library settings
            SharedPreferences.Editor editor = this.libraryPrefs.edit();
            editor.putInt("FL", this.filterMode);
            editor.apply();
            sessionPrefs.edit().remove("FL").apply();
        }

        albumSortMode = sessionPrefs.getInt("alb_s_m", 1);
        artistSortMode = sessionPrefs.getInt("art_s_m", 1);
        trackSortMode = sessionPrefs.getInt("ltr_s_m", 2);

        this.versionCode = this.sessionPrefs.getInt("vrsn_cd", -1);
    }
}
