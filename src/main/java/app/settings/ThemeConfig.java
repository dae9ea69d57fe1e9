/*
 * Resolves nine theme colors for a theme id. Ids 0 to 4 are built-in palettes read from app
 * resources, and any other id reads its colors from a custom description: integers joined by
 * "@-@". serialize writes that string in the order primary, primaryDark, textPrimary,
 * textSecondary, accent, primaryLight, white, border, transparent. The constructor splits it and
 * loadColors reads it back by index. save stores the id and the description in ThemeSettings'
 * session prefs, and getThemeConfig there rebuilds this object from them. isDark judges by the
 * border color.
 */
package app.settings;

import android.content.SharedPreferences;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import androidx.core.graphics.ColorUtils;

public class ThemeConfig {
    /**
     * Indexes follow serialize's order, and a description split into 8 parts is padded to 9.
     */
    public String[] colorParts;
    public int themeId;
    public int primaryColor;
    public int primaryDarkColor;
    public int primaryLightColor;
    public int textPrimaryColor;
    public int textSecondaryColor;
    public int transparentColor;
    public int borderColor;
    public int accentColor;
    public int whiteColor;

    public RingtoneApplication app = RingtoneApplication.instance;

    public ThemeConfig(int themeId, String colorVal) {
        this.themeId = themeId;

        this.colorParts = null;
        // An empty description leaves colorParts null, so a custom id then falls back to the
        // indigo and default resources.
        if (!colorVal.isEmpty()) {
            colorParts = colorVal.split("@-@");
            // older descriptions lack the last color, reuse the border color for it
            if (colorParts.length == 8) {
                // Lengths other than 8 are kept unchanged. loadColors reads indexes up to 8, so a
                // custom description needs at least 9 parts.
                String[] replace = new String[9];
                System.arraycopy(colorParts, 0, replace, 0, colorParts.length);
                replace[8] = replace[7];
                colorParts = replace;
            }
        }

        loadColors(themeId, colorParts);
    }

    /**
     * Each color tries ids 0 to 4 against built-in resources, then parses the matching part. A
     * part that isn't a decimal int makes Integer.parseInt throw NumberFormatException.
     */
    public final void loadColors(int themeId, String[] colorParts) {
        // For example, id 2 gives primaryPurple, while id 5 with parts gives
        // Integer.parseInt(colorParts[0]).
        this.primaryColor = (this.themeId == 0) ? this.app.getResources().getColor(R.color.primaryIndigo) :
                (this.themeId == 1) ? this.app.getResources().getColor(R.color.primaryGreen) :
                        (this.themeId == 2) ? this.app.getResources().getColor(R.color.primaryPurple) :
                                (this.themeId == 4) ? this.app.getResources().getColor(R.color.primaryGrey) :
                                        (this.themeId == 3) ? this.app.getResources().getColor(R.color.primaryOrange) :
                                                (colorParts != null) ? Integer.parseInt(colorParts[0]) : this.app.getResources().getColor(R.color.primaryIndigo);
        this.primaryDarkColor = (this.themeId == 0) ? this.app.getResources().getColor(R.color.primaryIndigoDark) :
                (this.themeId == 1) ? this.app.getResources().getColor(R.color.primaryGreenDark) :
                        (this.themeId == 2) ? this.app.getResources().getColor(R.color.primaryPurpleDark) :
                                (this.themeId == 4) ? this.app.getResources().getColor(R.color.primaryGreyDark) :
                                        (this.themeId == 3) ? this.app.getResources().getColor(R.color.primaryOrangeDark) :
                                                (colorParts != null) ? Integer.parseInt(colorParts[1]) : this.app.getResources().getColor(R.color.primaryIndigoDark);
        this.primaryLightColor = (this.themeId == 0) ? this.app.getResources().getColor(R.color.primaryIndigoLight) :
                (this.themeId == 1) ? this.app.getResources().getColor(R.color.primaryGreenLight) :
                        (this.themeId == 2) ? this.app.getResources().getColor(R.color.primaryPurpleLight) :
                                (this.themeId == 4) ? this.app.getResources().getColor(R.color.primaryGreyLight) :
                                        (this.themeId == 3) ? this.app.getResources().getColor(R.color.primaryOrangeLight) :
                                                (colorParts != null) ? Integer.parseInt(colorParts[5]) : this.app.getResources().getColor(R.color.primaryIndigoLight);
        this.accentColor = (this.themeId == 0) ? this.app.getResources().getColor(R.color.indigoAccent) :
                (this.themeId == 1) ? this.app.getResources().getColor(R.color.greenAccent) :
                        (this.themeId == 2) ? this.app.getResources().getColor(R.color.purpleAccent) :
                                (this.themeId == 4) ? this.app.getResources().getColor(R.color.greyAccent) :
                                        (this.themeId == 3) ? this.app.getResources().getColor(R.color.orangeAccent) :
                                                (colorParts != null) ? Integer.parseInt(colorParts[4]) : this.app.getResources().getColor(R.color.indigoAccent);
        // Text, white, transparent and border colors share one resource across all five built-in
        // themes; only custom ids read them from parts.
        this.textPrimaryColor = (this.themeId >= 0 && this.themeId <= 4) ? this.app.getResources().getColor(R.color.primary_text) :
                (colorParts != null) ? Integer.parseInt(colorParts[2]) : this.app.getResources().getColor(R.color.primary_text);
        this.textSecondaryColor = (this.themeId >= 0 && this.themeId <= 4) ? this.app.getResources().getColor(R.color.secondary_text) :
                (colorParts != null) ? Integer.parseInt(colorParts[3]) : this.app.getResources().getColor(R.color.secondary_text);
        this.whiteColor = (this.themeId >= 0 && this.themeId <= 4) ? this.app.getResources().getColor(R.color.white) :
                (colorParts != null) ? Integer.parseInt(colorParts[6]) : this.app.getResources().getColor(R.color.white);
        this.transparentColor = (this.themeId >= 0 && this.themeId <= 4) ? this.app.getResources().getColor(android.R.color.transparent) :
                (colorParts != null) ? Integer.parseInt(colorParts[8]) : this.app.getResources().getColor(android.R.color.transparent);
        this.borderColor = (this.themeId >= 0 && this.themeId <= 4) ? this.app.getResources().getColor(R.color.selection_border) :
                (colorParts != null) ? Integer.parseInt(colorParts[7]) : this.app.getResources().getColor(R.color.selection_border);
    }

    /**
     * Dark means the luminance of borderColor is below 0.5.
     */
    public boolean isDark() {
        // Luminance runs from 0 to 1, so a black border (0) counts as dark and a white border (1)
        // does not.
        return ColorUtils.calculateLuminance(borderColor) < 0.5;
    }

    /**
     * Updates themeIndex in memory and stores it under "TI", with the description under
     * "cstm_thm_dscrptn". Built-in themes store an empty description.
     */
    public void save() {
        ThemeSettings settings = ThemeSettings.getInstance();
        String description = serialize();
        settings.themeIndex = this.themeId;
        SharedPreferences.Editor editor = settings.sessionPrefs.edit();
        editor.putInt("TI", settings.themeIndex);
        editor.putString("cstm_thm_dscrptn", description);
        editor.apply();
        if (themeId == 5) {
            // reload
            this.colorParts = this.serialize().split("@-@");
            this.loadColors(themeId, this.colorParts);
        }
    }

    /**
     * The order must match the indexes read in loadColors. Opaque colors are negative ints, for
     * example 0xFF000000 is -16777216, and parseInt reads the minus sign back.
     */
    public final String serialize() {
        return (themeId == 5) ? primaryColor + "@-@"
                + primaryDarkColor + "@-@"
                + textPrimaryColor + "@-@"
                + textSecondaryColor + "@-@"
                + accentColor + "@-@"
                + primaryLightColor + "@-@"
                + whiteColor + "@-@"
                + borderColor + "@-@"
                + transparentColor : "";
    }
}
