/*
 * Tracks the app's display language as a numeric type code and looks up string resources in that
 * language. init reads a type from AppConfiguration.getLanguageType and sets the language tag and
 * the country. changeLanguage sets them from a type chosen at run time, passes that type to
 * AppConfiguration.putLanguageType and, before Android N, calls LanguageUtils.applyChange. Every
 * method shares the static fields mResources, mLanguage and country. So init or initResources must
 * run before getStringById, and getDefaultLanguage reflects whichever of init or changeLanguage
 * ran last.
 */
package com.zentetro.nettools.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class ChangeLanguageHelper {
    /**
     * Each value 0 to 15 has its own case in the switches of init and changeLanguage, and each
     * case sets one language tag; 0 follows the system language.
     */
    public static final int LANGUAGE_DEFAULT = 0;

    public static final int LANGUAGE_CHINA_S = 1;

    public static final int LANGUAGE_CHINA_F = 2;
    
    public static final int LANGUAGE_ENGLISH = 3;

    public static final int LANGUAGE_SPANISH = 4;

    public static final int LANGUAGE_THAILAND = 5;

    public static final int LANGUAGE_JAPANESE = 6;

    public static final int LANGUAGE_KOREAN = 7;

    public static final int LANGUAGE_AR = 8;

    public static final int LANGUAGE_RUSSIAN = 9;

    public static final int LANGUAGE_GERMAN = 10;

    public static final int LANGUAGE_PT = 11;

    public static final int LANGUAGE_FRENCH = 12;

    public static final int LANGUAGE_HI = 13;

    public static final int LANGUAGE_IN = 14;

    public static final int LANGUAGE_FA = 15;

    /**
     * Set only by initResources; getStringById dereferences it, so calling getStringById before
     * init or initResources throws NullPointerException.
     */
    private static Resources mResources;

    /**
     * Tag handed to Locale.forLanguageTag in getStringById; until init or changeLanguage sets one,
     * strings come straight from mResources in its own configuration.
     */
    private static String mLanguage = "";
    //获取当前国家
    private static String country;
    //自动获取当前国家
    private static String mAutoCountry;

    /**
     * Keeps the application context's resources, whose configuration getStringById copies for
     * every localized lookup.
     */
    public static void initResources(Context context) {
        mResources = context.getApplicationContext().getResources();
    }

    /**
     * Restores the language from the type that AppConfiguration.getLanguageType returns. Every
     * branch reads the country the same way and differs only in the tag; for example, type 2 sets
     * the current locale's country and the tag zh-HK. Type 0 takes the language of the process
     * default locale, and any code outside 0 to 15 falls back to en.
     */
    public static void init(Context context) {
        // Runs first so mResources is ready for getStringById whichever branch is taken below.
        initResources(context);
        int type = AppConfiguration.getLanguageType(context);
        switch (type) {
            case LANGUAGE_CHINA_S:
                //简体中文
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "zh-CN";
                break;
            case LANGUAGE_CHINA_F:
                //繁体中文
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "zh-HK";
                break;
            case LANGUAGE_THAILAND:
                //泰文
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "th";
                break;
            case LANGUAGE_ENGLISH:
                //英语
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "en";

                break;
            case LANGUAGE_JAPANESE:
                //-- 日语 --//
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ja";
                break;
            case LANGUAGE_KOREAN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ko";
                break;
            case LANGUAGE_AR:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ar";
                break;
            case LANGUAGE_RUSSIAN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "ru";
                break;
            case LANGUAGE_GERMAN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "de";
                break;
            case LANGUAGE_PT:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "pt";
                break;
            case LANGUAGE_FRENCH:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "fr";
                break;
            case LANGUAGE_HI:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "hi";
                break;
            case LANGUAGE_IN:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "in";
                break;
            case LANGUAGE_FA:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "fa";
                break;
            case LANGUAGE_SPANISH:
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "es";
                break;
            case LANGUAGE_DEFAULT:
                //默认系统语言，不需要传入语言
                country = context.getResources().getConfiguration().locale.getCountry();
                // Locale.getDefault gives the process default locale at this moment, so the tag
                // follows whatever locale was in effect before init ran.
                mLanguage = Locale.getDefault().getLanguage();
                break;
            default:
                // An unknown stored code still refreshes the country and falls back to English.
                country = context.getResources().getConfiguration().locale.getCountry();
                mLanguage = "en";
                break;
        }
        mAutoCountry = Locale.getDefault().getCountry();
    }

    /**
     * Switches to the given type: sets mLanguage and country, then passes the same type to
     * AppConfiguration.putLanguageType. An unknown type changes no field and stores nothing, but
     * it still reaches the version check at the end.
     */
    public static void changeLanguage(Context context, int type) {
        switch (type) {
            case LANGUAGE_CHINA_S:
                //简中
                mLanguage = "zh";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_CHINA_S);
                break;
            case LANGUAGE_CHINA_F:
                //繁中
                mLanguage = "zh-HK";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_CHINA_F);
                break;
            case LANGUAGE_ENGLISH:
                //英语
                mLanguage = "en";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_ENGLISH);
                break;

            case LANGUAGE_JAPANESE:
                //-- 日语 --//
                mLanguage = "ja";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_JAPANESE);
                break;
            case LANGUAGE_KOREAN:
                //--韩语---//
                mLanguage = "ko";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_KOREAN);
                break;
            case LANGUAGE_AR:
                //--阿拉伯语---//
                mLanguage = "ar";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_AR);
                break;
            case LANGUAGE_RUSSIAN:
                //--俄罗斯---//
                mLanguage = "ru";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_RUSSIAN);
                break;
            case LANGUAGE_GERMAN:
                //--德语---//
                mLanguage = "de";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_GERMAN);
                break;

            case LANGUAGE_THAILAND:
                //--泰文----//
                mLanguage = "th";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_THAILAND);
                break;
            case LANGUAGE_PT:
                //--葡萄牙语---//
                mLanguage = "pt";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_PT);
                break;
            case LANGUAGE_FRENCH:
                //---法语---//
                mLanguage = "fr";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_FRENCH);
                break;
            case LANGUAGE_HI:
                //---印度语（北印度）---//
                mLanguage = "hi";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_HI);
                break;
            case LANGUAGE_IN:
                //--印度尼西亚语---//
                mLanguage = "in";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_IN);
                break;
            case LANGUAGE_FA:
                //---波斯语---//
                mLanguage = "fa";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_FA);
                break;
            case LANGUAGE_SPANISH:
                //--西班牙语---//
                mLanguage = "es";
                country = context.getResources().getConfiguration().locale.getCountry();
                AppConfiguration.putLanguageType(context, LANGUAGE_SPANISH);
                break;

            case LANGUAGE_DEFAULT:
                country = context.getResources().getConfiguration().locale.getCountry();
                // The system language, as init takes it for the same stored type.
                mLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
                AppConfiguration.putLanguageType(context, LANGUAGE_DEFAULT);
                break;
            default:
                break;
        }
        // Below API 24 (Android N), LanguageUtils.applyChange is called with the context; on N and
        // later this method only updates the fields and the stored type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtils.applyChange(context);
        }
    }

    /**
     * 当前国家是否为中国
     */
    public static boolean getDefaultLanguage() {
        // True only when country is exactly CN. Before init or changeLanguage runs, country is
        // null and the result is false, because equals with a null argument returns false.
        return "CN".equals(country);
    }

    /**
     * Resolves resource id in the language held by mLanguage. For example, with mLanguage ja, a
     * copy of the app configuration gets the Japanese locale, and a Resources object over the same
     * assets is built from it. The id then resolves through Android's usual qualifier matching for
     * ja; a new Resources object is built on each such call.
     */
    public static String getStringById(int id) {
        String newEn = mLanguage;
        String s;
        // No tag chosen, so the resources are used as they are configured.
        if (newEn == null || "".equals(newEn)) {
            s = mResources.getString(id);
        } else {
            // The string as the resources give it for the chosen language.
            Configuration config = new Configuration(mResources.getConfiguration());
            config.setLocale(Locale.forLanguageTag(newEn));
            s = new Resources(mResources.getAssets(), mResources.getDisplayMetrics(), config).getString(id);
        }
        // A null or empty result comes back as an empty string, so callers never receive null.
        if (s != null && s.length() > 0) {
            return s;
        }
        return "";
    }

}
