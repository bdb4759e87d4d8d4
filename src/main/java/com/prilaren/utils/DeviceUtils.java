package com.prilaren.utils;

import android.os.Build;

import java.util.Locale;

/**
 * The device's model, system version, region and language, as reported to the servers.
 */
public class DeviceUtils {

    /**
     * The country of the default locale, such as "US".
     */
    public static String getRegionCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The language of the default locale, such as "en".
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(getRegionCode());
    }

    public static boolean isChinaLocale() {
        return "zh".equalsIgnoreCase(getLanguageCode());
    }
}
