// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexPlayer (not served by any registry).
// Plain player engine: it keeps NexPlayer's states (none, closed, stopped, playing, paused) and reports the
// open/start/stop commands to its listener as the engine does, but it has no native engine and decodes nothing.
package com.nexstreaming.nexplayerengine;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class NexPlayer {

    private static final int NEXPLAYER_STATE_NONE = 0;
    private static final int NEXPLAYER_STATE_CLOSED = 1;
    private static final int NEXPLAYER_STATE_STOP = 2;
    private static final int NEXPLAYER_STATE_PLAY = 3;
    private static final int NEXPLAYER_STATE_PAUSE = 4;

    // async command codes reported through IListener.onAsyncCmdComplete
    private static final int CMD_OPEN_LOCAL = 1;
    private static final int CMD_OPEN_STREAMING = 2;
    private static final int CMD_START_LOCAL = 5;
    private static final int CMD_START_STREAMING = 6;
    private static final int CMD_STOP = 8;

    public enum NexProperty { PREFER_BANDWIDTH, PREFER_AV, ENABLE_CEA708, ENABLE_MODIFY_HTTP_REQUEST }

    public enum NexErrorCategory { NO_ERROR, GENERAL }

    public enum NexErrorCode {
        NONE(0, NexErrorCategory.NO_ERROR, "No error"),
        UNKNOWN(-1, NexErrorCategory.GENERAL, "Unknown error");

        private final int mCode;
        private final NexErrorCategory mCategory;
        private final String mDesc;

        NexErrorCode(int code, NexErrorCategory category, String desc) {
            mCode = code;
            mCategory = category;
            mDesc = desc;
        }

        /**
         * Any nonzero code maps to UNKNOWN, since only two codes exist here, whereas the SDK enum
         * names many distinct errors.
         */
        public static NexErrorCode fromIntegerValue(int code) {
            return code == 0 ? NONE : UNKNOWN;
        }

        public int getIntegerCode() {
            return mCode;
        }

        public NexErrorCategory getCategory() {
            return mCategory;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    public interface IListener {
        void onEndOfContent(NexPlayer mp);
        void onError(NexPlayer mp, NexErrorCode errorcode);
        void onAsyncCmdComplete(NexPlayer mp, int command, int result, int param1, int param2);
        void onBufferingBegin(NexPlayer mp);
        void onBufferingEnd(NexPlayer mp);
        void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo);
        String onModifyHttpRequest(NexPlayer mp, int param1, Object param2);
    }

    private int mState = NEXPLAYER_STATE_NONE;
    private boolean mStreaming;
    private int mPosition;
    private IListener mListener;
    private NexALFactory mNexALFactory;
    private String mLicense;
    private String mUserCookie;
    private final List<String> mHeaderFields = new ArrayList<String>();
    private final Map<NexProperty, Integer> mProperties = new EnumMap<NexProperty, Integer>(NexProperty.class);

    public void setLicenseBuffer(String license) {
        mLicense = license;
    }

    public void setNexALFactory(NexALFactory factory) {
        mNexALFactory = factory;
    }

    /**
     * The context and log level are ignored; only a missing factory makes init fail.
     */
    public boolean init(Context context, int logLevel) {
        if (mNexALFactory == null) {
            return false;
        }
        mState = NEXPLAYER_STATE_CLOSED;
        return true;
    }

    public boolean isInitialized() {
        return mState != NEXPLAYER_STATE_NONE;
    }

    /**
     * Fixed 0 for every part, not the SDK's version numbers.
     */
    public int getVersion(int part) {
        return 0;
    }

    public void setProperty(NexProperty property, int value) {
        mProperties.put(property, value);
    }

    public void addHTTPHeaderFields(String field) {
        mHeaderFields.add(field);
    }

    public void setUserCookie(String cookie) {
        mUserCookie = cookie;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public int open(String path, String subtitlePath, String externalPDPath, int type, int transportType) {
        if (mState != NEXPLAYER_STATE_CLOSED || path == null) {
            return NexErrorCode.UNKNOWN.getIntegerCode();
        }
        // Only paths starting with "http" count as streaming; the subtitle path, external path,
        // type and transport type are ignored.
        mStreaming = path.startsWith("http");
        mPosition = 0;
        mState = NEXPLAYER_STATE_STOP;
        notifyCommand(mStreaming ? CMD_OPEN_STREAMING : CMD_OPEN_LOCAL);
        return 0;
    }

    public int start(int msec) {
        if (mState != NEXPLAYER_STATE_STOP) {
            return NexErrorCode.UNKNOWN.getIntegerCode();
        }
        mPosition = msec;
        mState = NEXPLAYER_STATE_PLAY;
        notifyCommand(mStreaming ? CMD_START_STREAMING : CMD_START_LOCAL);
        return 0;
    }

    public int pause() {
        if (mState == NEXPLAYER_STATE_PLAY) {
            mState = NEXPLAYER_STATE_PAUSE;
        }
        return 0;
    }

    public int resume() {
        if (mState == NEXPLAYER_STATE_PAUSE) {
            mState = NEXPLAYER_STATE_PLAY;
        }
        return 0;
    }

    public int seek(int msec) {
        // Only records the position: it never advances while playing, and no seek completion or
        // end of content is ever reported.
        mPosition = msec;
        return 0;
    }

    public int gotoCurrentLivePosition(boolean seekToLive) {
        return 0;
    }

    public int stop() {
        if (mState == NEXPLAYER_STATE_PLAY || mState == NEXPLAYER_STATE_PAUSE) {
            mState = NEXPLAYER_STATE_STOP;
            notifyCommand(CMD_STOP);
        }
        return 0;
    }

    public int close() {
        if (mState > NEXPLAYER_STATE_CLOSED) {
            mState = NEXPLAYER_STATE_CLOSED;
        }
        return 0;
    }

    public void release() {
        mState = NEXPLAYER_STATE_NONE;
        mListener = null;
    }

    public int getState() {
        return mState;
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    public void getContentInfo() {
    }

    /** No content is decoded, so every content figure (duration, bitrate, ...) is 0. */
    public int getContentInfoInt(int index) {
        return 0;
    }

    /**
     * Every id is ignored and no stream is switched.
     */
    public int setMediaStream(int audioStreamId, int textStreamId, int videoStreamId, int videoTrackId) {
        return 0;
    }

    private void notifyCommand(int command) {
        if (mListener != null) {
            mListener.onAsyncCmdComplete(this, command, 0, 0, 0);
        }
    }
}
