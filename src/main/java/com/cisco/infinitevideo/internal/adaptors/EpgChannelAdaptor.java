/*
 * Abstract source of EPG channels whose create factory always returns the OneMs implementation
 * bound to the given context.
 */
package com.cisco.infinitevideo.internal.adaptors;

import android.content.Context;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.internal.adaptors.onems.EpgChannelAdaptorOneMs;

import java.util.SortedSet;

public abstract class EpgChannelAdaptor {
    public  abstract SortedSet<EpgChannel> getChannels(boolean exportOnly);


    static public EpgChannelAdaptor create(Context context){
        return new EpgChannelAdaptorOneMs(context);
    }

}
