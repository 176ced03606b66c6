// Stand-in for Conviva 2.x SDK com.conviva.api.system.ICancelTimer (not served by any registry).
package com.conviva.api.system;

public interface ICancelTimer {
    void cancel();
}
