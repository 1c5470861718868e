/*
 * Resolves a string resource id to its text through the application context held by
 * AppContextHolder.
 */
package com.dradelio.libdroid.tools;

import com.dradelio.libdroid.core.AppContextHolder;

/**
 * Looks up string resources.
 * 
 */
public class Translator {
    public static String tr(int resId) {
        return AppContextHolder.getAppContext().getString(resId);
    }
}
