package com.cisco.infinitevideo.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a utility class to maintain Supported languages
 */
public class Locales {
    private static final String TAG = Locales.class.getName();

    /**
     * Created on the first getInstance call.
     */
    private static Locales instance = null;
    private String localeString;
    /**
     * Each entry needs a "key" string; the scans below read it with getString.
     */
    ArrayList<JSONObject> supportedLocales = new ArrayList<>();
    private JSONObject setLocale;
    private String currentSetLocale;


    private Locales() {
    }

    /**
     * This method creates a local instance of itself as singleton.
     *
     * @return Locales instance
     */
    public static Locales getInstance() {
        if (instance == null) {
            instance = new Locales();
        }

        return instance;
    }

    /**
     * This method takes list of Supported locales and adds to local container.
     */
    public void addSupportedListOfLocales(JSONObject locale) {
        supportedLocales.add(locale);
    }

    /**
     * This method handles local string. First tries to parse it into JSONObject and compares against local container containing supported locales.
     * if it fails to parse as JSON then it checks local container for equivalent containing given String.
     * If a match is found it holds the matched locale for the getters.
     * @return this instance if a locale is set, null otherwise
     */
    public Locales addStringLocalePreference(String localeString) {
        Locales retValue = null;
        if (localeString != null) {
            this.localeString = localeString;
            handleLocaleStringFormat();
            // setLocale keeps an earlier match, so a non-matching string still returns the
            // instance once any locale has matched.
            retValue = (setLocale != null) ? getInstance() : null;
        }
        return retValue;
    }

    /**
     * Kept separately from the matched locale; no check against supportedLocales.
     */
    public void saveSetLocale(String currentSetLocale) {
        this.currentSetLocale = currentSetLocale;
    }

    private void handleLocaleStringFormat() {
        try {
            // JSON input matches when its serialized text contains a key as a substring; the last
            // matching entry wins. Example: text containing "en-US" matches both "en" and "en-US".
            JSONObject localeObj = new JSONObject(localeString);
            for (JSONObject locales : supportedLocales) {
                if (localeObj.toString().contains(locales.getString("key"))) {
                    setLocale = locales;
                }
            }
        } catch (JSONException ex) {
            // Non-JSON input needs an exact key match; again the last match wins.
            try {
                for (JSONObject locales : supportedLocales) {
                    if (localeString.equals(locales.getString("key"))) {
                        setLocale = locales;
                    }
                }
            } catch (JSONException ex1) {
                // An entry without "key" ends the scan there, keeping any earlier match.
                Log.e(TAG, ex1.getMessage());
            }
        }
    }

    /**
     * This method asserts if given key is exists in supportedLocales list.
     */
    public boolean isLocalesSupported(String selectedLanguage) {
        try {
            for (JSONObject locale : supportedLocales) {
                // An entry without "key" throws, which ends the scan and returns false.
                if (locale.getString("key").equals(selectedLanguage)) {
                    Log.d(TAG, "language is supported");
                    return true;
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
        return false;
    }

    /**
     * These getters need a matched locale; before one is set they throw NullPointerException.
     * Missing fields give "", 0 or false.
     */
    public String getKey() {
        return setLocale.optString("key");
    }

    public String getLanguage() {
        return setLocale.optString("language");
    }

    public String getlCode() {
        return setLocale.optString("lcode");
    }

    public String getlCode3() {
        return setLocale.optString("lcode3");
    }

    public int getDirectionality() {
        return  setLocale.optInt("directionality");
    }

    public String getDisplay() {
        return setLocale.optString("display");
    }

    public boolean getDefault() {
        return setLocale.optBoolean("default");
    }

    public String getSavedStateLocale() {
        return currentSetLocale;
    }
}
