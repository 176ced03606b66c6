// Stand-in for Conviva 2.x SDK com.conviva.api.AndroidSystemInterfaceFactory (not served by any registry).
package com.conviva.api;

import android.content.Context;

import com.conviva.api.system.SystemInterface;

public class AndroidSystemInterfaceFactory {

    public static SystemInterface build(Context context) {
        return new SystemInterface(context);
    }
}
