// Stand-in for Conviva 2.x SDK com.conviva.platforms.android.AndroidNetworkUtils (not served by any registry).
package com.conviva.platforms.android;

public class AndroidNetworkUtils {

    /** The signal strength is not measured by the stand-in: -1 means unknown. */
    public static double getSignalStrength() {
        return -1;
    }
}
