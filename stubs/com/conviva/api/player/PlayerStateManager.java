// Stand-in for Conviva 2.x SDK com.conviva.api.player.PlayerStateManager (not served by any registry).
// Keeps the reported player state in memory; nothing is sent anywhere.
package com.conviva.api.player;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;

public class PlayerStateManager {

    public enum PlayerState { STOPPED, PLAYING, BUFFERING, PAUSED, UNKNOWN }

    private PlayerState mPlayerState = PlayerState.UNKNOWN;
    private int mBitrateKbps = -1;
    private int mDuration = -1;
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;
    private String mPlayerType;
    private String mPlayerVersion;
    private String mModuleName;
    private String mModuleVersion;
    private String mLastError;
    private IClientMeasureInterface mClientMeasureInterface;

    public void setPlayerState(PlayerState playerState) throws ConvivaException {
        mPlayerState = playerState;
    }

    public void setBitrateKbps(int bitrateKbps) throws ConvivaException {
        mBitrateKbps = bitrateKbps;
    }

    /**
     * Only the last message is kept and the severity is dropped, while the SDK reports both to the
     * attached session.
     */
    public void sendError(String errorMessage, Client.ErrorSeverity severity) throws ConvivaException {
        mLastError = errorMessage;
    }

    public void setClientMeasureInterface(IClientMeasureInterface clientMeasureInterface) {
        mClientMeasureInterface = clientMeasureInterface;
    }

    public void setPlayerType(String playerType) {
        mPlayerType = playerType;
    }

    public String getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerVersion(String playerVersion) {
        mPlayerVersion = playerVersion;
    }

    public String getPlayerVersion() {
        return mPlayerVersion;
    }

    public void setModuleNameAndVersion(String moduleName, String moduleVersion) {
        mModuleName = moduleName;
        mModuleVersion = moduleVersion;
    }

    public void setDuration(int durationSec) throws ConvivaException {
        mDuration = durationSec;
    }

    /**
     * Empty body: the seek end is not recorded, while the SDK passes it to the session's monitor.
     */
    public void setPlayerSeekEnd() throws ConvivaException {
    }

    public void setVideoWidth(int width) throws ConvivaException {
        mVideoWidth = width;
    }

    public void setVideoHeight(int height) throws ConvivaException {
        mVideoHeight = height;
    }
}
