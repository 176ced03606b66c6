// Stand-in for VisualOn's Amazon PlayReady player com.visualon.AmazonPlayReady.AmznPlayer (not served by
// any registry). Plain stand-in: it never opens or decodes anything, so it stays initialising at position 0.
package com.visualon.AmazonPlayReady;

import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPType;

public class AmznPlayer {

    private VOCommonPlayerListener mListener;

    public void setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
    }

    public String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE moduleType) {
        return "0";
    }

    public VOOSMPType.VO_OSMP_STATUS getPlayerStatus() {
        return VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
    }

    public long getDuration() {
        return 0;
    }

    public long getPosition() {
        return 0;
    }
}
