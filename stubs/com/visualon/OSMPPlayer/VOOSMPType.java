// Stand-in for VisualOn OSMP SDK com.visualon.OSMPPlayer.VOOSMPType (not served by any registry).
package com.visualon.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_MODULE_TYPE { VO_OSMP_MODULE_TYPE_SDK }

    public enum VO_OSMP_STATUS { VO_OSMP_STATUS_INITIALIZING, VO_OSMP_STATUS_PLAYING, VO_OSMP_STATUS_PAUSED }

    public enum VO_OSMP_RETURN_CODE { VO_OSMP_ERR_NONE }
}
