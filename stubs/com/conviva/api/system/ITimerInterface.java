// Stand-in for Conviva 2.x SDK com.conviva.api.system.ITimerInterface (not served by any registry).
package com.conviva.api.system;

public interface ITimerInterface {
    ICancelTimer createTimer(Runnable timerAction, int intervalMs, String actionName);
}
