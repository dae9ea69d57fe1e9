/*
 * Wraps a context in one whose configuration carries a given locale, so resources loaded through
 * it resolve in that language. On API 24 and up it also sets the configuration's locale list and
 * the process-wide default LocaleList.
 */
package app.settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context context) {
        super(context);
    }

    public static LocaleContextWrapper wrap(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        Context c;
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            // Changes the default locale list for the whole process, not just for the returned
            // context.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            c = context.createConfigurationContext(config);
        } else {
            config.setLocale(locale);
            c = context.createConfigurationContext(config);
        }
        return new LocaleContextWrapper(c);
    }
}
