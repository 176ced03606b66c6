// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexID3TagText (not served by any registry).
package com.nexstreaming.nexplayerengine;

public class NexID3TagText {

    private String mEncodingTypeName = "UTF-8";
    private byte[] mTextData;

    public String getEncodingTypeName() {
        return mEncodingTypeName;
    }

    public byte[] getTextData() {
        return mTextData;
    }
}
