/*
 * Copies the EPG channel map into the system TvContract channels table. synchronizeAllChannelData
 * asks EpgObtainer for the channels and loads the service's Channel settings. It proceeds only
 * when the override_epg_export option equals 1. A background task then compares the entitled
 * channels with the existing rows by id. It deletes the rows that are missing from the new set,
 * updates those that match and inserts the rest, numbering them in set order. The monitor then
 * receives the channel set, or null when export is disabled.
 */
package com.evtato.lucasoiltv.android.gtv.epg;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.HttpQueryHelper;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.PrefStore;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedSet;

@TargetApi(21)
public class AndroidEpgChannelSyncTask {
    private static final String TAG = AndroidEpgChannelSyncTask.class.getName();

    final private AndroidEpgChannelSyncMonitor monitor;

    /**
     * A null argument means export is disabled; otherwise the argument is the full set received
     * from EpgObtainer, including channels skipped for entitlement.
     */
    public interface AndroidEpgChannelSyncMonitor {
        void syncCompleted(SortedSet<EpgChannel> channelList);
    }

    public AndroidEpgChannelSyncTask(AndroidEpgChannelSyncMonitor monitor) {
        this.monitor = monitor;
    }

    public void synchronizeAllChannelData(final Context context, final String inputId) {
        Log.d(TAG, "synchronizeAllChannelData()");

        EpgObtainer.getInstance(context).getEpgChannels(new EpgObtainer.EpgObtainerListener() {

            @Override
            public void onProgramsAvailable(EpgChannel epgChannel, SortedSet<EpgProgram> programs) {
                // Unused for channel sync.
            }

            @Override
            public void onChannelMapAvailable(final SortedSet<EpgChannel> channels) {
                final Channel channel = new HttpQueryHelper().loadChannel(context);
                // The option defaults to 0 when absent, so only an explicit 1 enables export.
                if (channel != null
                        && channel.getOptionInt("override_epg_export", 0) == 1) {
                    if (channels != null) {
                        // The database work runs on the shared pool; onPostExecute calls the
                        // monitor after it finishes.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                if (channel != null) {
                                    syncChannels(context, inputId, channels, channel);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                monitor.syncCompleted(channels);
                            }
                        }.executeOnExecutor(ThreadPoolHelper.getThreadPoolExecutor(), new Void[0]);
                    }
                } else {
                    Log.d(TAG, "EPG Sync will not run : it is not enabled");
                    monitor.syncCompleted(null);
                }
            }
        }, true);
    }

    private static void syncChannels(Context context, String inputId, SortedSet<EpgChannel> channels, Channel ch) {
        HashMap<Integer, MovieClip> newChannelMap = new HashMap<Integer, MovieClip>();
        ArrayList<MovieClip> newChannels = new ArrayList<MovieClip>();
        HashSet<Integer> toUpdate = new HashSet<Integer>();
        HashSet<Integer> toDelete = new HashSet<Integer>();

        // The SortedSet's iteration order fixes newChannels' order, and so the display numbers
        // assigned in updateDatabase.
        for (EpgChannel channel : channels) {
            if (isEntitled(channel, ch, context)) {
                newChannels.add(channel);
                // EpgChannel is stored as a MovieClip, which its use as one here requires.
                newChannelMap.put(channel.getId(), channel);
            } else {
                Log.w(TAG, "Skipping channel " + channel.getId() + " Because device is not entitled");
            }
        }

        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(TvContract.Channels.CONTENT_URI, null, null, null, null);

        if (c != null) {
            Log.d(TAG, "Existing Channel count = " + c.getCount());
            for (int lap = 0; lap != c.getCount(); lap++) {
                c.moveToPosition(lap);
                // Rows are matched by _ID, which convertClipToContentValue sets to the clip id
                // when inserting.
                int id = c.getInt(c.getColumnIndex(TvContract.Channels._ID));

                if (newChannelMap.containsKey(id)) {
                    toUpdate.add(id);
                } else {
                    toDelete.add(id);
                }
            }
            // Rows are classified before any write, so the deletes cannot affect this scan.
            c.close();
        }

        updateDatabase(resolver, context, inputId, newChannelMap, newChannels, toUpdate, toDelete);
    }

    private static void updateDatabase(ContentResolver resolver, Context context, String inputId, HashMap<Integer, MovieClip> newChannelsMap,
                                       ArrayList<MovieClip> newChannels, HashSet<Integer> toUpdate, HashSet<Integer> toDelete) {
        // For example, 10 entitled channels with 7 matching rows and 3 unmatched rows logs Create
        // 3, Update 7, Delete 3.
        Log.d(TAG, "updateDatabase() Create :" + (newChannels.size() - toUpdate.size()) + " Update : " + toUpdate.size() + "Delete : " + toDelete.size());

        // Stale rows are removed before the inserts and updates.
        for (Integer id : toDelete) {
            Uri uri = Uri.parse(TvContract.Channels.CONTENT_URI + "/" + id);
            resolver.delete(uri, null, null);
        }

        for (int i = 0; i != newChannels.size(); i++) {
            MovieClip newChannel = newChannels.get(i);
            // Numbers are one-based and follow list order, so the first entitled channel shows as
            // 1 even when its row is only updated.
            final int channelNumber = i + 1;
            ContentValues values = convertClipToContentValue(newChannels.get(i), inputId, context, channelNumber);

            // An existing row is updated in place by id, and a new channel is inserted with its
            // clip id as _ID.
            if (toUpdate.contains(newChannel.getId())) {
                Uri uri = TvContract.buildChannelUri(newChannel.getId());
                resolver.update(uri, values, null, null);
            } else {
                resolver.insert(TvContract.Channels.CONTENT_URI, values);
            }
        }
    }

    private static ContentValues convertClipToContentValue(MovieClip channel, String inputId, Context context, int channelNumber) {
        ContentValues contentValues = new ContentValues();
        // Setting _ID explicitly lets later syncs find this row again by clip id.
        contentValues.put(TvContract.Channels._ID, channel.getId());
        contentValues.put(TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID, "");
        contentValues.put(TvContract.Channels.COLUMN_PACKAGE_NAME, context.getPackageName());
        contentValues.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
        contentValues.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_NTSC);
        contentValues.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, channelNumber);
        contentValues.put(TvContract.Channels.COLUMN_DISPLAY_NAME, channel.getTitle());
        contentValues.put(TvContract.Channels.COLUMN_DESCRIPTION, channel.getDescription());
        contentValues.put(TvContract.Channels.COLUMN_VIDEO_FORMAT, channel.getVideoType());
        return contentValues;
    }

    /**
     * Check if the channel is entitled by the user
     */
    private static boolean isEntitled(MovieClip channel, Channel ch, Context context) {
        // Defaults to entitled; a channel is excluded only when its SKUs lack entitlement and
        // either in-app billing is enabled or the user is not logged in. A logged-in user without
        // billing therefore keeps channels they lack entitlement to.
        boolean isEntitled = true;

        // Logged in here means a stored ext id exists.
        boolean isLoggedIn = PrefStore.getExtID(context) != null;
        boolean hasInAppBilling = ch.getOptionInt("add_app_billing", 0) != 0;

        if (!ch.hasEntitlement(channel.getSkus(false))) {
            if (hasInAppBilling || !isLoggedIn) {
                isEntitled = false;
            }
        }
        return isEntitled;
    }
}
