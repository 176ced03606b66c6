// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexEIA708Struct (not served by any registry):
// holds the last CEA-708 byte stream of a caption service.
package com.nexstreaming.nexplayerengine;

public class NexEIA708Struct {

    private int mServiceNo;
    private byte[] mData;
    private int mLength;

    public boolean SetSourceByteStream(int serviceNo, byte[] data, int length) {
        if (data == null || length <= 0 || length > data.length) {
            return false;
        }
        mServiceNo = serviceNo;
        mData = data;
        mLength = length;
        return true;
    }
}
