/*
 * Reads the stored UI language and derives from it an RTL flag, a numeric language code, a
 * lowercase language name and a Farsi check, and applies the language to the app's resources. It
 * reads two sources. isRTLLang, isFarsi and setLanguage use PrefManager's short language, while
 * getLangCode and getLangName read the "LANG" key of the default shared preferences. Defaults
 * differ too: an empty value counts as English for the RTL check but as Farsi in getLangCode,
 * getLangName and isFarsi.
 */
package com.elviro.Kawsar.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LangHelper {
    public static boolean isRTLLang(Context mContext) {
        String lang = PrefManager.getInstance(mContext).getLanguageShort();
        if ("".equals(lang)) lang = "en";
        lang = lang.toLowerCase();
        boolean RTL = lang.equals("fa") || lang.equals("ar");
        return RTL;
    }

    public static String getLangCode(Context mContext) {
        // Maps the language to a numeric string code; for example, "tr" gives "4". An empty or
        // unlisted value gives "1", the same code as Farsi. Matching here is case-sensitive, so
        // "FA" falls to the default.
        String lang = PreferenceManager.getDefaultSharedPreferences(mContext).getString("LANG", "");
        if ("".equals(lang)) lang = "fa";
        String res;
        switch (lang) {
            case "fa":
                res = "1";
                break;
            case "ar":
                res = "2";
                break;
            case "en":
                res = "3";
                break;
            case "tr":
                res = "4";
                break;
            case "ru":
                res = "5";
                break;
            default:
                res = "1";
                break;
        }
        return res;
    }

    public static String getLangName(Context mContext) {
        String lang = PreferenceManager.getDefaultSharedPreferences(mContext).getString("LANG", "");
        if ("".equals(lang)) lang = "fa";
        return lang.toLowerCase();
    }

    public static boolean isFarsi(Context mContext) {
        String lang = PrefManager.getInstance(mContext).getLanguageShort();
        if ("".equals(lang)) lang = "fa";
        if (lang.equalsIgnoreCase("fa")) return true;
        return false;
    }

    public static void setLanguage(Context mContext) {
        Resources res = mContext.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        Locale lang = new Locale(PrefManager.getInstance(mContext).getLanguageShort().toUpperCase());
        if (!conf.locale.getLanguage().equalsIgnoreCase(lang.getLanguage())) {
            conf.setLocale(lang);
            conf.locale = lang;
            res.updateConfiguration(conf, dm);
        }
    }
}
