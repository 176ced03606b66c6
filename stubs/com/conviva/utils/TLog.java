// Stand-in for Conviva 2.x SDK com.conviva.utils.TLog (not served by any registry).
package com.conviva.utils;

import android.util.Log;

public class TLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
