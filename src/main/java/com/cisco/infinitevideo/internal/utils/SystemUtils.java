/*
 * Holds static helpers for checking whether the app cache dir is empty, killing the app's own
 * process, and parsing locale strings.
 */
package com.cisco.infinitevideo.internal.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class SystemUtils {


    private SystemUtils() {
    }
    
    public static boolean isEmptyCache(Context ctx) {
    	File dir = ctx.getCacheDir();
        return (dir.list().length == 0) ? true : false;
    }
    
    public static void suicide() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Splits on the first '-' or, if there is none, the first '_'; the language is lowercased and
     * the country uppercased, so "EN-us" gives en_US and "pt_br" gives pt_BR, and text with no
     * separator gets an empty country.
     */
    public static Locale parseLocale(String locale) {
    	String lang = locale;
    	String country = "";
    	int index = lang.indexOf("-");
    	if(index == -1) {
    		index = lang.indexOf("_");
    	}
    	if(index != -1) {
    		country = lang.substring(index + 1);
        	lang= lang.substring(0, index);
    	}
    	Locale loc = new Locale(lang.toLowerCase(), country.toUpperCase());
    	return loc;
    }
}
