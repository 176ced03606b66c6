/*
 * Adapts ExoPlayer playback callbacks into Conviva player-state, bitrate and error updates, and
 * answers Conviva's measurement queries. The constructor registers the adapter as a listener on
 * the player. Each callback goes through a private helper that forwards to the shared
 * PlayerStateManager and only logs Conviva failures. onCleanUp must be called to unregister the
 * listener and drop both references.
 */
package com.cisco.infinitevideo.commonlib.qos.conviva;

import android.util.Log;

import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplExoPlayer;
import com.conviva.api.Client;
import com.conviva.api.ConvivaException;
import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.PlayerStateManager;

/**
 * One instance serves one player and one state manager, both supplied by the tracker that creates
 * it.
 */
public class DemoPlayerAnalyticsInterface implements IClientMeasureInterface,
                                                        IPlayerFactory.PlayerCallback {
    private final String TAG = DemoPlayerAnalyticsInterface.class.getSimpleName();
    private ImplExoPlayer mPlayer;
    private PlayerStateManager mPlayerManager;

    public DemoPlayerAnalyticsInterface(PlayerStateManager playerManager, ImplExoPlayer player) {
        mPlayer = player;
        mPlayerManager = playerManager;

        // Registration happens immediately, so callbacks can reach the state manager from this
        // point until onCleanUp removes the listener.
        mPlayer.addListener(this);
    }

    @Override
    public void onText(String text, boolean isCaptionActive) {
    }

    @Override
    public void onSeek(int oldPosition, int newPosition) {
    }

    @Override
    public void onLoad() {
        setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
    }

    @Override
    public void onPlay() {
        setPlayerState(PlayerStateManager.PlayerState.PLAYING);
    }

    @Override
    public void onPause() {
        setPlayerState(PlayerStateManager.PlayerState.PAUSED);
    }

    @Override
    public void onResume() {
        setPlayerState(PlayerStateManager.PlayerState.PLAYING);
    }

    @Override
    public void onCompleted() {
        setPlayerState(PlayerStateManager.PlayerState.STOPPED);
    }

    /**
     * The error code and "what" value are dropped; only the message is sent, and always with FATAL
     * severity.
     */
    @Override
    public void onError(int errorCode, int what, String message) {
        updateError(message, Client.ErrorSeverity.FATAL);
    }

    @Override
    public void onStop(int resumePosition) {
        setPlayerState(PlayerStateManager.PlayerState.STOPPED);
    }

    @Override
    public void playNext(boolean autoPlay) {
    }

    @Override
    public void onBufferingStart() {
        setPlayerState(PlayerStateManager.PlayerState.BUFFERING);
    }

    /**
     * Buffering end is reported as PLAYING whatever the state was before buffering began.
     */
    @Override
    public void onBufferingEnd() {
        setPlayerState(PlayerStateManager.PlayerState.PLAYING);
    }

    @Override
    public void onSendBitrateInfo(int uriBitrate) {
        setBitrateInformation(uriBitrate);
    }

    @Override
    public void onAdStart() {
    }

    @Override
    public void onAdStop() {
    }

    @Override
    public double getSignalStrength() {
        // Signal strength is not reported.
        return 0;
    }

    @Override
    public int getBufferLength() {
        // Buffer length is not reported.
        return 0;
    }

    /**
     * Playhead time is taken directly from the player's current position.
     */
    @Override
    public long getPHT() {
        return mPlayer.getCurrentPosition();
    }

    private void setPlayerState(PlayerStateManager.PlayerState playerState) {
        try {
            mPlayerManager.setPlayerState(playerState);
        } catch (ConvivaException e) {
            Log.e(TAG, "setPlayerState():", e);
        }
    }

    private void setBitrateInformation(int bitrate) {
        try {
            // Integer division converts bits per second to kbps, so 2,500,000 becomes 2500, and
            // any value below 1000 is reported as 0.
            mPlayerManager.setBitrateKbps(bitrate/1000);
        } catch (ConvivaException e) {
            Log.e(TAG, "setBitrateInformation():", e);
        }
    }

    private void updateError(String message, Client.ErrorSeverity severity) {
        try {
            mPlayerManager.sendError(message, severity);
        } catch (Exception e) {
            // This catch covers any exception, not only ConvivaException, so a failed error report
            // never reaches the player callback.
            Log.e(TAG, "updateError() : " + e.getCause(), e);
        }
    }

    /**
     * Once the player reference is null, later calls do nothing, so repeated cleanup is harmless.
     */
    public void onCleanUp() {
        if(mPlayer!=null){
            mPlayer.removeListener(this);
            mPlayer = null;
            mPlayerManager = null;
            return;
        }
    }
}
