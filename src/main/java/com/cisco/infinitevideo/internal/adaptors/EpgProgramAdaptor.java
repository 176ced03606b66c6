/*
 * Abstract source of EPG programs for one channel over a time window; create always returns the
 * OneMs implementation, which uses the given context for its queries.
 */
package com.cisco.infinitevideo.internal.adaptors;

import android.content.Context;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.adaptors.onems.EpgProgramAdaptorOneMs;

import java.util.Date;
import java.util.SortedSet;

public abstract class EpgProgramAdaptor {

    static public EpgProgramAdaptor create(Context context){
        return new EpgProgramAdaptorOneMs(context);
    }

    public abstract SortedSet<EpgProgram> getPrograms(EpgChannel channel, Date startTime, long durationInMs);
}
