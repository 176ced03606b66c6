// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexClosedCaption (not served by any registry):
// one caption sample as the engine hands it to the listener (the stand-in engine produces none).
package com.nexstreaming.nexplayerengine;

public class NexClosedCaption {

    public enum CaptionColor { WHITE, BLACK, RED, GREEN, BLUE, YELLOW, MAGENTA, CYAN }

    public byte[] mCEA708Data;
    public int mCEA708ServiceNO;
    public int mCEA708Len;

    private int mTextType;
    private int mEncodingType;
    private byte[] mTextData;
    private int[] mTextboxCoordinates;

    public int getTextType() {
        return mTextType;
    }

    public int getEncodingType() {
        return mEncodingType;
    }

    public byte[] getTextData() {
        return mTextData;
    }

    public int[] getTextboxCoordinatesFor3GPPTT() {
        return mTextboxCoordinates;
    }
}
