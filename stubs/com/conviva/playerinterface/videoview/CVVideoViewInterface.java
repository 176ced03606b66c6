// Stand-in for Conviva 2.x player interface com.conviva.playerinterface.videoview.CVVideoViewInterface
// (not served by any registry): reports an android.widget.VideoView's position to Conviva.
package com.conviva.playerinterface.videoview;

import android.widget.VideoView;

import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.platforms.android.AndroidNetworkUtils;

public class CVVideoViewInterface implements IPlayerInterface, IClientMeasureInterface {

    private VideoView mVideoView;
    private PlayerStateManager mStateManager;

    /**
     * Only the player type and measure interface are set; the SDK's interface also follows the
     * view to report its player state, which no code here does.
     */
    public CVVideoViewInterface(PlayerStateManager stateManager, VideoView videoView) {
        mStateManager = stateManager;
        mVideoView = videoView;
        mStateManager.setPlayerType("VideoView");
        mStateManager.setClientMeasureInterface(this);
    }

    @Override
    public long getPHT() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : -1;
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
        mVideoView = null;
    }
}
