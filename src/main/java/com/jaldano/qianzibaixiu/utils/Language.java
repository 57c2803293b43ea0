/*
 * Treats the system locale as Chinese when its language code ends in "zh" or contains "tw".
 */
package com.jaldano.qianzibaixiu.utils;

import android.content.res.Resources;

import java.util.Locale;

public class Language {
    public static boolean isZh() {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String lang = locale.getLanguage();
        return lang.endsWith("zh")||lang.toLowerCase().contains("tw");

    }

}
