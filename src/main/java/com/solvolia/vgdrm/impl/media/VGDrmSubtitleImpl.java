/*
 * Holds one subtitle cue for a viewing session: its format, timestamp string and raw bytes are
 * fixed at construction, and the owning session is attached afterwards through setViewingSession.
 */
package com.solvolia.vgdrm.impl.media;

import com.solvolia.vgdrm.api.media.VGDrmSubtitle;
import com.solvolia.vgdrm.api.media.VGDrmViewingSession;

public class VGDrmSubtitleImpl implements VGDrmSubtitle{

    /**
     * Stays null until the session manager attaches the session right after building the subtitle.
     */
    private VGDrmViewingSession viewingSession = null;
    private String subtitleTimeStamp = null;
    private VGDrmSubtitleType subtitleType;
    /**
     * getSubtitleData hands out this array without copying it, so callers share the same bytes.
     */
    private byte[] subtitleData;

    public VGDrmSubtitleImpl(VGDrmSubtitleType subtitleType, String subtitleTimeStamp, byte[] subtitleData) {
        super();
        this.subtitleType = subtitleType;
        this.subtitleTimeStamp = subtitleTimeStamp;
        this.subtitleData = subtitleData;
    }

    @Override
    public VGDrmViewingSession getViewingSession() {
        return viewingSession;
    }

    @Override
    public VGDrmSubtitleType getSubtitleType() {
        return subtitleType;
    }

    @Override
    public String getSubtitleTimeStamp() {
        return subtitleTimeStamp;
    }

    @Override
    public byte[] getSubtitleData() {
        return subtitleData;
    }

    public void setViewingSession(VGDrmViewingSession viewingSession) {
        this.viewingSession = viewingSession;
    }
}
