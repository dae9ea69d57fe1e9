/*
 * Singleton settings object extending SettingsBase that holds the theme index, background choice,
 * shown media types, sleep-timer end time, sort modes and scanner parameters from the "s_p_p"
 * session prefs. Its setters write through to storage. getThemeConfig builds a ThemeConfig from
 * the stored theme index and custom description.
 */
package app.settings;

import android.content.SharedPreferences;

public class ThemeSettings extends SettingsBase {

    public static ThemeSettings instance;

    /**
     * Subclass field initializers run after the SettingsBase constructor, so sessionPrefs is
     * already set here.
     */
    public int themeIndex = sessionPrefs.getInt("TI", 0);
    public int importedPlaylistCount = sessionPrefs.getInt("p_d_52", -1);
    public int backgroundImageId;
    public String shownMediaTypes = sessionPrefs.getString("SCT", "0123");
    public long sleepTimerEndTime = sessionPrefs.getLong("TFSV", 0);
    public int folderSortMode;
    public int playlistSortMode;
    public String scannerParams;

    public ThemeSettings() {
        this.folderSortMode = sessionPrefs.getInt("fol_s_m", 1);
        this.playlistSortMode = sessionPrefs.getInt("pl_s_m", 1);

        int trackLibMode = sessionPrefs.getInt("nd_c_pl_s_id_t_l_ms", 1);
        int trackAllMode = sessionPrefs.getInt("nd_c_pl_s_id_t_s_ms", 1);
        this.scannerParams = sessionPrefs.getString("scnnr_prms", "");

        // Defaults to -2, the plain-color slot in BackgroundPicker.
        this.backgroundImageId = sessionPrefs.getInt("bcknd_img_id", -2);
    }

    public static ThemeSettings getInstance() {
        if (instance == null) {
            instance = new ThemeSettings();
        }
        return instance;
    }

    public void setSleepTimerEndTime(long sleepTimerEndTime) {
        SharedPreferences.Editor editor = sessionPrefs.edit();
        editor.putLong("TFSV", sleepTimerEndTime);
        editor.apply();
        this.sleepTimerEndTime = sleepTimerEndTime;
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    /**
     * True until the first full library scan has stored its marker 91 under "FL" (filterMode).
     */
    public boolean isFirstLaunch() {
        return filterMode < 91;
    }

    public void setImportedPlaylistCount(int importedPlaylistCount) {
        // Counts of 0 or less are not written and become -1 in memory only. commit() blocks until
        // the value is stored.
        if (importedPlaylistCount > 0) {
            SharedPreferences.Editor editor = sessionPrefs.edit();
            editor.putInt("p_d_52", importedPlaylistCount);
            editor.commit();
        } else {
            importedPlaylistCount = -1;
        }
        this.importedPlaylistCount = importedPlaylistCount;
    }

    public boolean resetIfExpired() {
        // The test is on filterMode, not importedPlaylistCount, so the default filterMode of 0 always
        // counts as expired. When expired, the stored value is set to -1 and true is returned.
        boolean expired = this.filterMode < 60;
        if (expired) {
            // instruct reset
            SharedPreferences.Editor editor = sessionPrefs.edit();
            editor.putInt("p_d_52", -1);
            // commit() is synchronous, so the reset is on disk before the method returns.
            editor.commit();
            importedPlaylistCount = -1;
        }
        return expired;
    }

    public void setBackgroundImageId(int imageId) {
        SharedPreferences.Editor editor = sessionPrefs.edit();
        editor.putInt("bcknd_img_id", imageId);
        // Written with commit(), so the choice is stored before BackgroundPicker refreshes its
        // rows.
        editor.commit();
        this.backgroundImageId = imageId;
    }

    public ThemeConfig getThemeConfig() {
        int themeId = getThemeIndex();
        // An empty stored description gives ThemeConfig null colorParts, so a custom id falls back
        // to resource colors.
        String colorVal = sessionPrefs.getString("cstm_thm_dscrptn", "");

        return new ThemeConfig(themeId, colorVal);
    }
}
