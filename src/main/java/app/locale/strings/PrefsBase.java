package app.locale.strings;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * Preferences of the remote configuration. enabled (reports on) and detail (report flags) come
 * from that configuration, which this source does not download: reporting stays off.
 */
public abstract class PrefsBase {

    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public boolean enabled = false;
    public String detail = "";

    public PrefsBase(String name) {
        this.prefs = RingtoneApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }
}
