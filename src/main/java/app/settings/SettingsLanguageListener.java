/*
 * Applies the language picked in a dialog. Index i selects a code from the activity's localeCodes,
 * which is saved under "app_lng" and in the settings object. The layout direction is reset to -1
 * both in memory and under "rtl", and the localized-strings singleton is replaced. The activity is
 * then flagged and recreated so the new language takes effect.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.locale.strings.LocalizedStrings;

import com.mp3.music.player.invenio.preferences.SettingPreferenceActivity;

/**
 * Dialog listener for app language选择
 */
public class SettingsLanguageListener implements DialogInterface.OnClickListener{

    public final SettingPreferenceActivity activity;

    public SettingsLanguageListener(SettingPreferenceActivity activity){
        this.activity=activity;
    }

    //选择语言
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppSettings settings=SettingPreferenceActivity.getPrefsHolder(activity);
        String language = activity.localeCodes[i];
        settings.preferences.edit().putString("app_lng", language).apply();
        settings.appLanguage = language;
        AppSettings activitySettings = activity.config;
        // Setting the field and the persisted "rtl" value together keeps them equal after
        // recreation.
        activitySettings.layoutDirection = -1;
        SharedPreferences.Editor editor = activitySettings.preferences.edit();
        editor.putInt("rtl", -1);
        editor.apply();
        LocalizedStrings.instance = new LocalizedStrings();//更改区域
        dialogInterface.dismiss();
        SettingPreferenceActivity.recreatePending = true;
        activity.recreate();//重新创建
    }
}
