/*
 * Turns the stored language choice into a Locale and applies it to the app. getSetLocale maps the
 * int from AppConfiguration to a Locale. applyChange pushes that Locale into the given context's
 * Resources in place. wrapContext returns a new context configured with it and also sets the JVM
 * default locale. Activities already on screen keep their old text until recreated, and
 * toRestartMainActvity forces that by restarting at SplashActivity in a cleared task.
 */
package com.zentetro.nettools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.zentetro.nettools.App;
import com.zentetro.nettools.ui.activity.SplashActivity;

import java.util.Locale;

/**
 * 语言处理工具类
 */

public class LanguageUtils {

    /**
     * These Locales read App.country once, when LanguageUtils is first loaded, so later changes to
     * App.country do not reach them.
     */
    public static final Locale SPANISH = new Locale("es", App.country);  //西班牙语
    public static final Locale THAILAND = new Locale("th", App.country);  //泰语
    public static final Locale AR = new Locale("ar", App.country); //阿拉伯语
    public static final Locale RUSSIAN = new Locale("ru", App.country); //俄语
    public static final Locale PT = new Locale("pt", App.country); //葡萄牙语
    public static final Locale CHINESE = new Locale("zh", App.country);  //中文
    public static final Locale ENGLISH = new Locale("en", App.country);  //英文
    public static final Locale FRANCE = new Locale("fr", App.country);  //法语
    public static final Locale FA = new Locale("fa", App.country); //波斯语
    public static final Locale IN = new Locale("in", App.country); //印尼语
    public static final Locale HI = new Locale("hi", App.country);//印地语
    private static String country = null;

    /**
     * 应用语言改变
     */
    public static void applyChange(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Read before the configuration is changed, since getSetLocale reads the current
        // configuration's country.
        Locale setLocale = getSetLocale(context);
        //是否大于等于android 7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(setLocale);
            LocaleList localeList = new LocaleList(setLocale);
            // Replaces the process-wide default locale list, not just this context's list.
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.locale = setLocale;
            // If setting the layout direction throws, the trace is printed and the locale field
            // set above is still applied by updateConfiguration below.
            try {
                config.setLayoutDirection(setLocale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * 获取设置的语言
     */
    public static Locale getSetLocale(Context context) {
        Locale locale;
        // Any value not matched below falls to default and yields ENGLISH.
        int language = AppConfiguration.getLanguageType(context);
        country = context.getResources().getConfiguration().locale.getCountry();
        switch (language) {
            case ChangeLanguageHelper.LANGUAGE_DEFAULT:
                // On API 24 and up this reads the system's first locale, which ignores any locale
                // already applied to the app. Below 24 it reads Locale.getDefault, which an
                // earlier wrapContext call may have replaced with the chosen locale.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    locale = Locale.getDefault();
                }
                break;
            // Both Chinese choices give Locale.CHINESE, language zh with no country, so they
            // resolve to the same resources.
            case ChangeLanguageHelper.LANGUAGE_CHINA_S:
                locale = Locale.CHINESE;
                break;
            case ChangeLanguageHelper.LANGUAGE_CHINA_F:
                locale = Locale.CHINESE;
                break;
            case ChangeLanguageHelper.LANGUAGE_ENGLISH:
                locale = ENGLISH;
                break;
            case ChangeLanguageHelper.LANGUAGE_SPANISH:
                locale = SPANISH;
                break;
            case ChangeLanguageHelper.LANGUAGE_THAILAND:
                locale = THAILAND;
                break;
            case ChangeLanguageHelper.LANGUAGE_JAPANESE:
                locale = Locale.JAPAN;
                break;
            case ChangeLanguageHelper.LANGUAGE_KOREAN:
                locale = Locale.KOREA;
                break;
            case ChangeLanguageHelper.LANGUAGE_AR:
                locale = AR;
                break;
            case ChangeLanguageHelper.LANGUAGE_RUSSIAN:
                locale = RUSSIAN;
                break;
            case ChangeLanguageHelper.LANGUAGE_GERMAN:
                locale = Locale.GERMAN;
                break;
            case ChangeLanguageHelper.LANGUAGE_PT:
                locale = PT;
                break;
            case ChangeLanguageHelper.LANGUAGE_FRENCH:
                locale = FRANCE;
                break;
            case ChangeLanguageHelper.LANGUAGE_HI:
                locale = HI;
                break;
            case ChangeLanguageHelper.LANGUAGE_IN:
                locale = IN;
                break;
            case ChangeLanguageHelper.LANGUAGE_FA:
                locale = FA;
                break;
            default:
                locale = ENGLISH;
                break;
        }
        return locale;
    }

    /**
     * 重新启动到启动页
     */
    public static void toRestartMainActvity(Activity mActivity) {
        Intent starter = new Intent(mActivity, SplashActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  //在新的任务栈中启动
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);  //清除原有任务栈
        // The cleared task finishes every existing activity, including mActivity, so the app
        // rebuilds from SplashActivity under the new configuration.
        mActivity.startActivity(starter);
    }

    public static Context wrapContext(Context context) {
        Resources resources = context.getResources();
        Locale locale = getSetLocale(context);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Sets the newer setter and the older locale field alike, so code on any API level reads
        // the chosen locale.
        configuration.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        }
        context.createConfigurationContext(configuration);
        // Changes the JVM default used for formatting in the whole process, not just for the
        // returned context.
        Locale.setDefault(locale);
        return context.createConfigurationContext(configuration);
    }
}
