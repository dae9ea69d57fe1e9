/*
 * Loads app-wide settings from the private "RingtonePreference" preferences file into public
 * fields once, inside a lazily created singleton, and writes changes back through setters that
 * update both the field and the stored value. The constructor reads the audio-effect,
 * storage-root, display and timing keys. It also drops a stored document-tree URI that
 * DocumentFile can no longer resolve, clearing it in storage as well. getStoragePath resolves a
 * folder from a stored preference or, when none is stored, builds a default under StorageHelper's
 * primary path. It then attempts to create that folder on disk. Writes here use apply(), so they
 * are persisted asynchronously.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;

import app.media.ui.AppConstants;
import app.media.ui.StorageHelper;

import common.text.PathBuilder;

import java.io.File;
import java.util.Locale;

@SuppressWarnings("unused")
public class AppSettings {

    /**
     * Set only by getInstance on its first call; the constructor does not assign it itself.
     */
    public static AppSettings instance;
    public SharedPreferences preferences;

    public String treeUri;
    public boolean raHidden;
    public String internalDirs;
    public String externalDirs;
    public int okWma = -1;
    public int excludeSortType;
    public String appLanguage;
    public int layoutDirection;
    public String ringtoneDefault = null;
    public String alarmDefault = null;
    public long lastFitTime = -1;
    public int uniqueMediaId = -1;
    // audio effects
    public boolean equalizerEnabled;
    public boolean bassBoostEnabled;
    public boolean loudnessEnabled;
    public boolean virtualizerEnabled;
    public boolean reverbEnabled;
    public int eqPreset;
    public short bassBoostStrength;
    public int loudnessGain;
    public short virtualizerStrength;
    public int reverbPreset;
    public AppSettings() {
        // The preferences object must be obtained before any read below, and
        // RingtoneApplication.instance must already exist when the first settings object is built.
        preferences = RingtoneApplication.instance.getSharedPreferences("RingtonePreference", Context.MODE_PRIVATE);
        this.equalizerEnabled = preferences.getBoolean(EQ_CONTROLLED, false);
        this.bassBoostEnabled = preferences.getBoolean(BAS_CONTROLLED, false);
        this.loudnessEnabled = preferences.getBoolean(LOUDNESS_CONTROLLED, false);
        this.eqPreset = preferences.getInt(EQ_PRESET, 0);
        // Stored as an int and narrowed to short, so an out-of-range value wraps: a stored 40000
        // becomes -25536.
        this.bassBoostStrength = (short) preferences.getInt(BAS_STRENGTH, 0);
        this.loudnessGain = preferences.getInt(LOUDNESS_GAIN, 0);
        this.virtualizerEnabled = preferences.getBoolean(VIRTUAL_CONTROLLED, false);
        this.reverbEnabled = preferences.getBoolean(REVERB_CONTROLLED, false);
        this.virtualizerStrength = (short) preferences.getInt(VIRTUAL_STRENGTH, 0);
        this.reverbPreset = preferences.getInt(REVERB_PRESET, 0);

        this.treeUri = preferences.getString(OPEN_DOCUMENT_TREE, null);
        // The denied marker is kept as is; only a real URI string for which fromTreeUri returns
        // null is cleared, both in the field and in storage.
        if (treeUri != null && !treeUri.equals(AppConstants.getInstance().deniedValue)
                && DocumentFile.fromTreeUri(RingtoneApplication.instance, Uri.parse(treeUri)) == null) {
            treeUri = null;
            preferences.edit().putString(OPEN_DOCUMENT_TREE, null).apply();
        }
        this.raHidden = preferences.getBoolean(RA_HIDE, true);
        boolean wasDocOpen = preferences.getBoolean("dde", false);

        // Replaces the -1 initializer with the stored value or 0, so the field is never -1 unless
        // -1 was stored.
        this.okWma = preferences.getInt(OK_WMA, 0);
        this.excludeSortType = preferences.getInt(EX_SRT_TYPE, 2);
        // Falls back to the device's current language code when no language was saved.
        this.appLanguage = preferences.getString(APP_LNG, Locale.getDefault().getLanguage());
        // -1 means no direction has been chosen; hasLayoutDirection tests for >= 0 and
        // isRightToLeft tests for exactly 1.
        this.layoutDirection = preferences.getInt(RTL, -1);

        this.lastFitTime = preferences.getLong(FIT, -1);
        this.uniqueMediaId = preferences.getInt("UMID", -1);
    }

    /**
     * The first call builds the object and reads storage. Later calls return the same object, so
     * its fields reflect in-memory updates rather than a fresh read.
     */
    public static AppSettings getInstance(String s) {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * The field is set before the write, so the returned value always equals the argument.
     */
    public long setLastFitTime(long lastFitTime) {
        this.lastFitTime = lastFitTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(FIT, this.lastFitTime);
        editor.apply();

        return this.lastFitTime;
    }

    /**
     * True only for a stored URI that is not the denied marker.
     */
    public boolean hasCustomRoot() {
        return treeUri != null && !treeUri.equals(AppConstants.getInstance().deniedValue);
    }

    /**
     * internalDirs is not loaded by the constructor, so in this process it holds a value only
     * after this setter has run.
     */
    public void setInternalDir(String internalDir) {
        PathBuilder.putString(preferences, "shrd_int_dir", internalDir);
        this.internalDirs = internalDir;
    }

    public void setExternalDir(String externalDir) {
        PathBuilder.putString(preferences, "shrd_ext_dir", externalDir);
        this.externalDirs = externalDir;
    }

    public boolean hasLayoutDirection() {
        return layoutDirection >= 0;
    }

    /**
     * Reads the key "band" plus the index, for example band 2 reads "band2", and returns s when
     * nothing is stored.
     */
    public int getBandLevel(int band, int s) {
        return preferences.getInt("band" + band, s);
    }

    /**
     * These strings are the stored keys, so renaming one makes previously saved values
     * unreachable.
     */
    private final static String EQ_CONTROLLED = "eqc";
    private final static String BAS_CONTROLLED = "bbc";
    private final static String LOUDNESS_CONTROLLED = "lec";
    private final static String VIRTUAL_CONTROLLED = "vrc";
    private final static String REVERB_CONTROLLED = "rbc";

    private final static String EQ_PRESET = "eqp";
    private final static String VIRTUAL_STRENGTH = "vrs";
    private final static String REVERB_PRESET = "rbp";

    private final static String BAS_STRENGTH = "bbs";
    private final static String LOUDNESS_GAIN = "le_gain";

    private final static String OPEN_DOCUMENT_TREE = "open_document_tree";
    private final static String RA_HIDE = "ra_hide";
    private final static String OK_WMA = "ok_wma";
    private final static String EX_SRT_TYPE = "ex_srt_t";
    private final static String APP_LNG = "app_lng";
    private final static String RTL = "rtl";
    private final static String FIT = "FIT";

    public String getStoragePath(String key) {
        String refPath = null;

        if (key != null) {
            refPath = preferences.getString(key, refPath);
        }

        if (refPath == null) {
            String primaryPath = StorageHelper.getInstance().getPrimaryPath();

            StringBuilder builder = PathBuilder.start(primaryPath);
            // The separator is appended only when the primary path doesn't already end with it, so
            // joining a subfolder never doubles it.
            String root = builder.append(primaryPath.endsWith(AppConstants.getInstance().slash) ? "" : AppConstants.getInstance().slash).toString();

            // The four known keys map to fixed audio subfolders under the root; "d_path" and any
            // other key use StorageHelper's music directory.
            switch (key) {
                case "notif_path":
                    refPath = PathBuilder.join(root, "media/audio/Notifications/");
                    break;

                case "alarm_path":
                    refPath = PathBuilder.join(root, "media/audio/Alarms/");
                    break;

                case "ringtone_path":
                    refPath = PathBuilder.join(root, "media/audio/Ringtones/");
                    break;

                case "music_path":
                    refPath = PathBuilder.join(root, "media/audio/Music/");
                    break;

                case "d_path":
                    refPath = StorageHelper.getInstance().getMusicDirectory();
                    break;

                default:
                    refPath = StorageHelper.getInstance().getMusicDirectory();
                    break;
            }
        }

        // Runs for stored and default paths alike, so every returned folder has had creation
        // attempted.
        File file = new File(refPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        return refPath;
    }

    /**
     * Writes an arbitrary int key and returns the value. It updates no field, so fields such as
     * layoutDirection keep their loaded values.
     */
    public final int setInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
        return value;
    }

    public void setOkWma(int okWma) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(OK_WMA, okWma);
        editor.apply();
        this.okWma = okWma;
    }

    public boolean isRightToLeft() {
        return layoutDirection == 1;
    }
}
