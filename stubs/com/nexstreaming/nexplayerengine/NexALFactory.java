// Stand-in for the NexPlayer SDK com.nexstreaming.nexplayerengine.NexALFactory (not served by any registry).
// The real one binds NexPlayer's native codecs; the stand-in has none to bind.
package com.nexstreaming.nexplayerengine;

import android.content.Context;

public class NexALFactory {

    public boolean init(Context context, String deviceModel, String platformName, int logLevel, int decodeMode) {
        return true;
    }

    public void release() {
    }
}
