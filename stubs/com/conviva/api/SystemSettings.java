// Stand-in for Conviva 2.x SDK com.conviva.api.SystemSettings (not served by any registry).
package com.conviva.api;

public class SystemSettings {

    public enum LogLevel { DEBUG, INFO, WARNING, ERROR, NONE }

    public LogLevel logLevel = LogLevel.ERROR;
    public boolean allowUncaughtExceptions = true;
}
