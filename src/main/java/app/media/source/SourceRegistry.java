/*
 * Keeps one process-wide registry of music sources and creates each source the first time its slot
 * is requested. getCurrentSource looks up the slot at currentIndex, builds it through createSource
 * from the class name at the same index, and caches it in sources. This means sources and
 * sourceClassNames must be parallel arrays of the same length.
 */
package app.media.source;

import com.mp3.music.player.invenio.web.musicServers.jm.JMS;

import app.locale.strings.LocalizedStrings;
import app.settings.AppSettings;

public class SourceRegistry {

    public static SourceRegistry instance;

    public MusicSource[] sources;
    public String[] sourceClassNames;
    public int currentIndex = 0;

    public static SourceRegistry getInstance() {
        if (instance == null) {
            instance = new SourceRegistry();
        }
        return instance;
    }

    public MusicSource getCurrentSource() {
        // Any exception here, such as an index outside the arrays, puts a new JMS in the slot. If
        // createSource returns null instead, the slot stays null and null is returned, so the next
        // call tries again.
        try {
            if (sources[currentIndex] == null) {
                sources[currentIndex] = createSource(sourceClassNames[currentIndex]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sources[currentIndex] = new JMS();
        }

        return sources[currentIndex];
    }

    /**
     * defaultServerName picks a class by the stored "jsid" value: fewer than 5 characters, including the
     * default "Z", selects jmssServerClass, and anything else selects jmsServerClass. secondServerName
     * selects ytServerClass, and any other label falls back to jmssServerClass. Returns null if
     * loading or instantiation fails.
     */
    public final MusicSource createSource(String sourceClass) {
        MusicSource source;
        Class<?> clazz;
        try {
            if (sourceClass.equals(LocalizedStrings.getInstance().defaultServerName)) {
                AppSettings settings = AppSettings.getInstance("MSL");
                // Reads the stored id once and caches it on the settings object, so later calls
                // skip the preference lookup.
                if (settings.ringtoneDefault == null) {
                    settings.ringtoneDefault = settings.preferences.getString("jsid", "Z");
                }
                String value = settings.ringtoneDefault;
                if (value == null || value.length() < 5) {
                    clazz = Class.forName(ServerClassNames.jmssServerClass);
                } else {
                    clazz = Class.forName(ServerClassNames.jmsServerClass);
                }
            } else if (sourceClass.equals(LocalizedStrings.getInstance().secondServerName)) {
                clazz = Class.forName((ServerClassNames.ytServerClass));
            } else {
                clazz = Class.forName(ServerClassNames.jmssServerClass);
            }
            // Needs a public no-argument constructor. A class that is not a MusicSource fails the
            // cast and, like any load error, ends in null.
            source = (MusicSource) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            source = null;
        }
        return source;
    }

}
