/*
 * Reads and writes app settings in one private SharedPreferences file: the language, first-run
 * flags for the app, the luck page and the weather page, the last recorded agreement version, and
 * a saved luck value with its time. Each method opens the file by name from the given Context, and
 * each setter uses commit, which writes synchronously before returning. The flags read true, the
 * luck value reads LUCK_1 and the luck time reads 0 until they are first written, so a fresh
 * install reads as a first run everywhere.
 */
package com.velnevex.emoticondiyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnevex.emoticondiyandroid.Constants;

public class PreferenceUtils {

    /**
     * Changing this name loses every saved setting, because all methods read from this one file.
     */
    private static final String PREFS_NAME = "emoticonDIY_settings";

    public static final String RMS_LANGUAGE = "language";
    public static final String IS_FIRST_TIME = "is-first-time";
    public static final String APP_VERSION = "app_version";

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_ZHCN = "zh_CN";
    public static final String LANGUAGE_ZHHK = "zh_HK";

    public static final String IS_LUCK_FIRST_TIME = "is-luck-first-time";
    public static final String RMS_LUCK = "luck";
    public static final String RMS_LUCK_TIME = "luck_time";
    /**
     * The five named luck values run from 0 to 4.
     */
    public static final int LUCK_1 = 0;
    public static final int LUCK_2 = 1;
    public static final int LUCK_3 = 2;
    public static final int LUCK_4 = 3;
    public static final int LUCK_5 = 4;
    /**
     * A mutable static shared by callers; nothing here saves it.
     */
    public static String luckText = "";

    public static final String IS_WEATHER_FIRST_TIME = "is-wea-first-time";

    public static void setLanguage(Context context, String lang) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RMS_LANGUAGE, lang);
        editor.commit();
    }

    public static String getLanguage(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns an empty string until setLanguage has been called.
        return settings.getString(RMS_LANGUAGE, "");
    }

    public static void setNotFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIRST_TIME, false);
        editor.commit();
    }

    public static boolean isFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // default is first time
        return settings.getBoolean(IS_FIRST_TIME, true);
    }

    public static void setLuckNotFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_LUCK_FIRST_TIME, false);
        editor.commit();
    }

    public static boolean isLuckFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // default is first time after install/update, will show this page
        return settings.getBoolean(IS_LUCK_FIRST_TIME, true);
    }

    public static void setWeatherNotFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_WEATHER_FIRST_TIME, false);
        editor.commit();
    }

    public static boolean isWeatherFirstTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // default is first time
        return settings.getBoolean(IS_WEATHER_FIRST_TIME, true);
    }

    /**
     * Returns true whenever the stored version differs from Constants.AGREEMENT_VERSION, for
     * example after a build changes that constant. setVersion records the current constant, so
     * later calls return false until the constant changes again.
     */
    public static boolean isAgreementTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        String lastTimeVersion = settings.getString(APP_VERSION, "");
        String version = Constants.AGREEMENT_VERSION;

        if (!lastTimeVersion.equals(version)) {
            return true;
        }
        // default is first time after install/update, will show this page

        return false;
    }

    public static void setVersion(Context context) {
        String version = Constants.AGREEMENT_VERSION;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(APP_VERSION, version);
        editor.commit();
    }

    /**
     * Stores any int without checking it against the LUCK_ range.
     */
    public static void setSavedLuck(Context context, int luck) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(RMS_LUCK, luck);
        editor.commit();
    }

    public static int getSavedLuck(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Falls back to LUCK_1, which is 0, when nothing has been saved.
        return settings.getInt(RMS_LUCK, LUCK_1);
    }

    /**
     * Stores the time exactly as given, in whatever unit the caller uses.
     */
    public static void setSavedLuckTime(Context context, long currentTime) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(RMS_LUCK_TIME, currentTime);
        editor.commit();
    }

    public static long getSavedLuckTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns 0 when no time has been saved, which cannot be told apart from a saved value of
        // 0.
        return settings.getLong(RMS_LUCK_TIME, 0);
    }
}
