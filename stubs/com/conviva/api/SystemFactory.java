// Stand-in for Conviva 2.x SDK com.conviva.api.SystemFactory (not served by any registry).
package com.conviva.api;

import com.conviva.api.system.SystemInterface;

public class SystemFactory {

    private final SystemInterface mSystemInterface;
    private final SystemSettings mSettings;

    public SystemFactory(SystemInterface systemInterface, SystemSettings settings) {
        mSystemInterface = systemInterface;
        mSettings = settings;
    }
}
