// Stand-in for Conviva 2.x SDK com.conviva.api.player.IPlayerInterface (not served by any registry).
package com.conviva.api.player;

public interface IPlayerInterface {
    void cleanup();
}
