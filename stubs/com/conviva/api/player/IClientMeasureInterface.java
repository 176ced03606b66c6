// Stand-in for Conviva 2.x SDK com.conviva.api.player.IClientMeasureInterface (not served by any registry).
package com.conviva.api.player;

public interface IClientMeasureInterface {
    long getPHT();
    int getBufferLength();
    double getSignalStrength();
}
