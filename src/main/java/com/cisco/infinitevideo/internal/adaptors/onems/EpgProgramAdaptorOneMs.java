/*
 * Fetches EPG programs for a channel, choosing its source from the service channel's
 * "epg_schedule_filesize_hours" option. When that option is not positive it asks the EpgChannel
 * directly. Otherwise it splits the requested window into GMT-aligned blocks of that many hours,
 * downloads one static JSON file per block and keeps only the programs that air inside the window.
 */
package com.cisco.infinitevideo.internal.adaptors.onems;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.HttpQueryHelper;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.adaptors.EpgProgramAdaptor;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpgProgramAdaptorOneMs extends EpgProgramAdaptor {
    private final static String TAG = EpgProgramAdaptorOneMs.class.getName();

    private final Context context;
    public EpgProgramAdaptorOneMs(Context context){
        super();
        this.context = context;
    }


    @Override
    public SortedSet<EpgProgram> getPrograms(EpgChannel channel, Date startTime, long durationInMs) {
        // The service channel is loaded on every call, and its options decide which path is taken
        // below.
        Channel omsChannel = new HttpQueryHelper().loadChannel(context);

        // hours covered by each static schedule file; a non-positive value means none are configured
        int segmentHours = omsChannel.getOptionInt("epg_schedule_filesize_hours", -1);
        SortedSet<EpgProgram> epgPrograms = null;

        if(segmentHours <=0){
            // no segment files, ask the channel for its programs directly
            epgPrograms = channel.getEpgPrograms(startTime, durationInMs);
        }
        else{
            List<Date> segments = new ArrayList<Date>();
            // The calendar starts at startTime and is then switched to GMT, so the hour fields
            // read and set below are GMT hours; the instant itself is unchanged.
            Calendar requestTime = Calendar.getInstance();
            requestTime.setTime(startTime);
            requestTime.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Zeroing seconds, minutes and milliseconds truncates the time to the start of its GMT
            // hour.
            requestTime.set(Calendar.SECOND, 0);
            requestTime.set(Calendar.MINUTE, 0);
            requestTime.set(Calendar.MILLISECOND, 0);

            // round hour down to the lowest hour in a segment
            requestTime.set(Calendar.HOUR_OF_DAY, (requestTime.get(Calendar.HOUR_OF_DAY)/segmentHours)*segmentHours);
            // With 6-hour segments, a start of 14:20 GMT and a 5-hour duration, the segment start
            // is 12:00, the end is 19:20 and hoursNeeded is 7.33, so segmentCount is ceil(1.22) =
            // 2 and the files for 12:00 and 18:00 are fetched. A start exactly on a segment
            // boundary with zero duration gives 0 segments and an empty result.
            double hoursNeeded = ((startTime.getTime()+durationInMs)-requestTime.getTime().getTime())/3600000.0;
            int segmentCount = (int)Math.ceil(hoursNeeded/ segmentHours);
            Log.d(TAG, "hoursNeeded = " + hoursNeeded + " segmentCount = " + segmentCount);
            // Each pass records the current segment start and advances the calendar by one
            // segment, so the list holds consecutive, non-overlapping block starts.
            for (int i=0; i!=segmentCount; ++i){
                segments.add(requestTime.getTime());
                requestTime.add(Calendar.HOUR, segmentHours);
            }
            epgPrograms = getSegments(segments, omsChannel, channel, startTime, durationInMs);
        }
        return epgPrograms;
    }

    /**
     * Fetches each segment file in order and merges the programs from all of them into one sorted
     * set; a program that appears in two adjacent files is kept once only if EpgProgram's ordering
     * treats the copies as equal.
     */
    private SortedSet<EpgProgram> getSegments(List<Date> startTimes, Channel omsChannel, EpgChannel epgChannel, Date startTime, long durationInMs) {
        SortedSet<EpgProgram> retVal = new TreeSet<EpgProgram>();

        // A new formatter is built per call and set to GMT so the timestamps in the file names
        // match the GMT-aligned segment starts; a 12:00 GMT segment formats with the time part
        // T120000Z.
        final SimpleDateFormat TIME_PARSE_FORMATER = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        TIME_PARSE_FORMATER.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (Date segmentStartTime : startTimes) {
            // Each file name combines the static EPG base URL, the channel id and the segment's
            // GMT timestamp.
            String url = String.format(Locale.US, "%s/epgm-%d-%s.json", omsChannel.getOmsContext().getStaticEpgUrl(), epgChannel.getId(), TIME_PARSE_FORMATER.format(segmentStartTime));
            try {
                JSONObject json = omsChannel.getOmsContext().execHttpGet(url, null, true, true);
                // A response without a "videos" array contributes no programs.
                if (json.has("videos")) {
                    JSONArray array = json.getJSONArray("videos");
                    for (int ii = 0; ii < array.length(); ++ii) {
                        EpgProgram omsepg = new EpgProgram(omsChannel.getOmsContext(), array.getJSONObject(ii), epgChannel);

                        // keep only programs that air during the requested time window
                        if(omsepg.isAiringDuringTimeWindow(startTime, durationInMs)){
                            retVal.add(omsepg);
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "getSegments() Error : " + e);
            }
        }
        return retVal;
    }

}
