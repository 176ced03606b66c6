// Stand-in for Conviva 2.x SDK com.conviva.api.system.SystemInterface (not served by any registry).
package com.conviva.api.system;

import android.content.Context;

public class SystemInterface {

    private final Context mContext;

    public SystemInterface(Context context) {
        mContext = context;
    }

    public boolean isInitialized() {
        return mContext != null;
    }
}
