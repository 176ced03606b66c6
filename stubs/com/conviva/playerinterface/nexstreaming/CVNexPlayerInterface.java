// Stand-in for Conviva 2.x player interface com.conviva.playerinterface.nexstreaming.CVNexPlayerInterface
// (not served by any registry): reports a NexPlayer's position to Conviva.
package com.conviva.playerinterface.nexstreaming;

import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.platforms.android.AndroidNetworkUtils;
import com.nexstreaming.nexplayerengine.NexPlayer;

public class CVNexPlayerInterface implements IPlayerInterface, IClientMeasureInterface {

    private NexPlayer mNexPlayer;
    private PlayerStateManager mStateManager;

    /**
     * Only the player type is set; the SDK's interface also follows the player's events to report
     * its state, which no code here does.
     */
    public CVNexPlayerInterface(PlayerStateManager stateManager, NexPlayer nexPlayer) {
        mStateManager = stateManager;
        mNexPlayer = nexPlayer;
        mStateManager.setPlayerType("NexPlayer");
    }

    @Override
    public long getPHT() {
        return mNexPlayer != null ? mNexPlayer.getCurrentPosition() : -1;
    }

    @Override
    public int getBufferLength() {
        return -1;
    }

    @Override
    public double getSignalStrength() {
        return AndroidNetworkUtils.getSignalStrength();
    }

    @Override
    public void cleanup() {
        mNexPlayer = null;
    }
}
