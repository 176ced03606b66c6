package com.evtato.lucasoiltv.android.gtv.epg;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cisco.infinitevideo.api.HttpQueryHelper;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedSet;

/**
 * Copies the EPG programs of each channel into the system TV programs table. Rows are created,
 * updated or deleted so the table matches the current window of programs.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AndroidEpgProgramSyncTask {
    private static final String TAG = AndroidEpgProgramSyncTask.class.getName();

    private final SortedSet<EpgChannel> channels;
    private final AndroidEpgSyncMonitor monitor;

    private static final int DEFAULT_EXPORT_MAX_HOURS = 24;

    public interface AndroidEpgSyncMonitor {
        void syncCompleted();
    }

    public AndroidEpgProgramSyncTask(SortedSet<EpgChannel> channels, AndroidEpgSyncMonitor monitor) {
        this.channels = channels;
        this.monitor = monitor;
    }

    public void synchronizeAllEpgData(final Context context) {
        Log.d(TAG,"synchronizeAllEpgData : " + channels);

        // The channel option lookup and the provider queries run off the main thread.
        // onPostExecute brings the completion callback back to the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                Date staTime = new Date();
                // Hours of schedule to export, read from the channel options, with 24 when the
                // option is absent. The window length in ms is hours × 3,600,000, so 24 hours
                // gives 86,400,000.
                int max_hours = new HttpQueryHelper()
                                    .loadChannel(context)
                                    .getOptionInt("epg_airing_program_autoplay",DEFAULT_EXPORT_MAX_HOURS);
                for(EpgChannel channel : channels) {
                    SortedSet<EpgProgram> programs = channel.getEpgPrograms(staTime,max_hours*3600000L);
                    syncPrograms(channel,programs,context);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // notify the sync is done. Any clean up related to the EPG sync can be done here.
                monitor.syncCompleted();
            }
        }.executeOnExecutor(ThreadPoolHelper.getThreadPoolExecutor());
    }

    /**
     * Updates and inserts programs for a channel into the system database.
     * It compares the input EPG data and the programs already in the database:
     * Programs not yet in the database will be inserted
     * Programs currently in the database and in the input will be updated
     * Programs currently in the database and not in the input will be deleted.
     *
     * @param channel Channel whose programs are synchronized
     * @param epgPrograms Input EPG programs
     * @param context Context to use the app content resolver
     */
    private static void syncPrograms(MovieClip channel, SortedSet<EpgProgram> epgPrograms, Context context)
    {
        HashMap<Integer, EpgProgram> newProgramMap = new HashMap<Integer, EpgProgram>();
        ArrayList<EpgProgram> newPrograms = new ArrayList<EpgProgram>();
        HashSet<Integer> toUpdate = new HashSet<Integer>();
        HashSet<Integer> toDelete = new HashSet<Integer>();

        // Pick only the one matching the current channel
        for(EpgProgram item : epgPrograms)
        {
            // The program's video id is a string, so the numeric channel id is turned into text
            // before comparing.
            if(item.getVideoId().equals(String.valueOf(channel.getId()))) {
                int id = generateProgramId(item);
                newPrograms.add(item);
                newProgramMap.put(id, item);
            }
        }

        ContentResolver resolver = context.getContentResolver();
        Uri uri = TvContract.buildProgramsUriForChannel(channel.getId());

        Cursor cursor = resolver.query(uri, null, null, null, null);
        // An existing row is kept for update if its _ID matches a generated id from the new data.
        // Otherwise it is marked for deletion.
        for(int i = 0;i != cursor.getCount();i++)
        {
            cursor.moveToPosition(i);
            int id = cursor.getInt(cursor.getColumnIndex(TvContract.Programs._ID));
            if(newProgramMap.containsKey(id))
                toUpdate.add(id);
            else
                toDelete.add(id);
        }
        cursor.close();

        updateDatabase(resolver, newProgramMap, newPrograms, toUpdate, toDelete);
    }

    private static void updateDatabase(ContentResolver resolver,
            HashMap<Integer, EpgProgram> newProgramMap, ArrayList<EpgProgram> newPrograms,
            HashSet<Integer> toUpdate, HashSet<Integer> toDelete)
    {
        Log.d(TAG,"updateDatabase() Create :" + (newPrograms.size()-toUpdate.size()) + " Update : " + toUpdate.size() + "Delete : " + toDelete.size() );

        for(Integer id : toDelete)
        {
            Uri programUri = TvContract.buildProgramUri(id);
            resolver.delete(programUri, null, null);
        }

        for(int i = 0;i != newPrograms.size();i++)
        {
            EpgProgram newProgram = newPrograms.get(i);
            int id = generateProgramId(newProgram);

            ContentValues values = new ContentValues();
            Uri programUri = TvContract.buildProgramUri(id);

            if(toUpdate.contains(id))
            {
                values.putAll(convertEpgItemToProgram(newPrograms.get(i), id, false));
                resolver.update(programUri, values, null, null);
            }
            else
            {
                values.putAll(convertEpgItemToProgram(newPrograms.get(i), id, true));
                resolver.insert(TvContract.Programs.CONTENT_URI, values);
            }
        }
    }

    private static ContentValues convertEpgItemToProgram(EpgProgram epgItem, int id, boolean insert)
    {
        ContentValues values = new ContentValues();
        // The _ID and channel id are written only on insert, so an update leaves both unchanged on
        // the existing row.
        if(insert)
        {
            values.put(TvContract.Programs._ID, id);
            values.put(TvContract.Programs.COLUMN_CHANNEL_ID, epgItem.getVideoId());
        }

        values.put(TvContract.Programs.COLUMN_TITLE, epgItem.title());

        values.put(TvContract.Programs.COLUMN_SHORT_DESCRIPTION, epgItem.getString("description"));

        values.put(TvContract.Programs.COLUMN_THUMBNAIL_URI,  epgItem.getThumbnail());
        values.put(TvContract.Programs.COLUMN_POSTER_ART_URI,  epgItem.getThumbnail());

        values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, epgItem.startTime());
        values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, epgItem.stopTime());
        return values;
    }

    /**
     *  Generates a program ID from the program's video id and its start time.
     */
    private static int generateProgramId(EpgProgram epgItem)
    {
        // The same video id and start time always give the same id. This is how a program already
        // in the table is found again and updated instead of inserted. The multiply and add wrap
        // silently on int overflow. Example: hash 10 and start 3,600,000 ms give 10 × 31 + 3,600 =
        // 3,910.
        int id = epgItem.getVideoId().hashCode();
        int startTime = (int)(epgItem.startTime() / 1000L);

        // combine the video id hash with the start time in seconds
        return Math.abs(id * 31 + startTime);
    }
}
