/*
 * Builds the sorted channel set from the content set returned by an HTTP query, passing exportOnly
 * straight through to that query. Each item becomes an EpgChannel tagged with its position in the
 * result, and the TreeSet orders the channels by EpgChannel's own ordering.
 */
package com.cisco.infinitevideo.internal.adaptors.onems;

import android.content.Context;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.HttpQueryHelper;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.internal.adaptors.EpgChannelAdaptor;

import java.util.SortedSet;
import java.util.TreeSet;

public class EpgChannelAdaptorOneMs extends EpgChannelAdaptor {
    private final Context context;
    public EpgChannelAdaptorOneMs(Context context){
        this.context = context;
    }
    @Override
    public SortedSet<EpgChannel> getChannels(boolean exportOnly) {
        SortedSet<EpgChannel> channels = new TreeSet<EpgChannel>();

        ContentSet contentSet = new HttpQueryHelper().getEpgChannels(context, exportOnly);
        // A null query result yields an empty set rather than null.
        if(contentSet != null){
            for(int i=0; i!=contentSet.count(); ++i){
                // The index i is passed with each item; a channel that EpgChannel's ordering
                // treats as equal to one already added is dropped by the TreeSet.
                EpgChannel channel = new EpgChannel((MovieClip)contentSet.item(i), i);
                channels.add(channel);
            }
        }

        return channels;
    }
}
