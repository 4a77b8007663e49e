/*
 * Turns a language code into a Locale and applies it both as the process default and to one
 * context's resources.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app language at run time. The codes are those of Language.getPostfix ("en", "ko",
 * ..., "en-US") or a device language code.
 */
public class LocalHelper {

    /**
     * Sets the default locale and updates the context's resources in place, so strings read and
     * views inflated after this call are in the new language. Views already shown keep their text
     * until set again.
     */
    public static void setAppLocale(Context context, String code) {
        // forLanguageTag reads both "en" and "en-US".
        Locale locale = Locale.forLanguageTag(code);
        // The default locale also steers formatting that is given no explicit locale, such as
        // String.format.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The Configuration that getConfiguration returns is changed in place and then applied.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
