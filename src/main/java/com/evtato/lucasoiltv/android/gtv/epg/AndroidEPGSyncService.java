/*
 * Keeps the system TV channel and program guide in step with the service's EPG on Android TV.
 * scheduleEpgSynchronization sets an alarm that starts this IntentService. The service runs the
 * channel sync first and starts the program sync only when that returns channels. It reports each
 * stage as a local broadcast on INTENT_ACTION_SYNC_EPG_STATUS_UPDATE. A finished or failed sync
 * schedules the next run half a day later.
 */
package com.evtato.lucasoiltv.android.gtv.epg;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.App;

import java.util.SortedSet;

@TargetApi(21)
public class AndroidEPGSyncService extends IntentService {
    private static final String TAG = AndroidEPGSyncService.class.getName();

    /**
     * Only intents with this action are handled; the alarm set by scheduleEpgSynchronization
     * carries it.
     */
    private static final String INTENT_ACTION_REQUEST_SYNC_EPG = "com.evtato.lucasoiltv.android.request_epg_sync";

    public static final String INTENT_ACTION_SYNC_EPG_STATUS_UPDATE = "com.evtato.lucasoiltv.android.epg_sync_update";

    /**
     * Extra key in the status broadcast; its value is one of the four SYNC_ constants below.
     */
    public static final String INTENT_EXTRA_KEY_SYNC_STATUS = "sync_status";
    public static final String SYNC_STARTED = "sync_started";
    public static final String SYNC_FINISHED = "sync_finished";
    public static final String SYNC_FAILED = "sync_failed";
    public static final String SYNC_NOT_ENABLED = "sync_not_enabled";

    public AndroidEPGSyncService() {
        super("AndroidEPGSyncService");
    }

    public static void scheduleEpgSynchronization(Context context, boolean init) {
        Log.d(TAG, "scheduleEpgSynchronization() immediate: " + init);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        final Intent epgIntent = new Intent(context, AndroidEPGSyncService.class);
        epgIntent.setAction(AndroidEPGSyncService.INTENT_ACTION_REQUEST_SYNC_EPG);
        // Request code 0 and the same intent each time mean the same PendingIntent is returned, so
        // set() replaces any alarm pending for it.
        final PendingIntent alarmIntent = PendingIntent.getService(context, 0, epgIntent, 0);

        final PendingIntent sender = PendingIntent.getBroadcast(context, 0, epgIntent, 0);

        alarmMgr.cancel(sender);

        // init=true fires at once; otherwise the alarm goes off 12 hours (INTERVAL_HALF_DAY) from
        // now.
        long timetofire = System.currentTimeMillis() +
                (init ? 0 : AlarmManager.INTERVAL_HALF_DAY);

        // RTC does not wake a sleeping device; the alarm is delivered when the device next wakes.
        alarmMgr.set(AlarmManager.RTC, timetofire, alarmIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (AndroidEPGSyncService.INTENT_ACTION_REQUEST_SYNC_EPG.equals(intent.getAction())) {
            // The sync runs only when the universal EPG flag is on and the device is detected as
            // Android TV.
            if (!AppConsts.DO_UNIVERAL_EPG || !App.isGoogleTV(getBaseContext())) {
                Log.w(TAG, "onHandleIntent() ignored becouse DO_UNIVERAL_EPG was disabled or not on AndroidTV");
                return;
            }
            doSync();
        }
    }

    private void doSync() {
        Log.d(TAG, "doSync()");
        sendStatusIntent(SYNC_STARTED);
        // Channel rows are tied to the input id built from AndroidEpgTuneService's component.
        final String inputIp = TvContract.buildInputId(new ComponentName(getApplicationContext(), AndroidEpgTuneService.class));
        new AndroidEpgChannelSyncTask(new AndroidEpgChannelSyncTask.AndroidEpgChannelSyncMonitor() {
            @Override
            public void syncCompleted(SortedSet<EpgChannel> channelList) {
                // null means export is not enabled, an empty set counts as failure, and any
                // channels move on to the program sync.
                if (channelList == null) {
                    sendStatusIntent(SYNC_NOT_ENABLED);
                } else if (!channelList.isEmpty()) {
                    Log.d(TAG, "syncCompleted() Channel sync completed count = " + channelList.size());
                    // start epg sync after channel sync completed.
                    synchronizeProgramData(channelList);
                } else {
                    Log.d(TAG, "syncCompleted() Channel sync failed: ");
                    sendStatusIntent(SYNC_FAILED);
                }
            }
        }).synchronizeAllChannelData(getApplicationContext(), inputIp);
    }

    private void synchronizeProgramData(final SortedSet<EpgChannel> channelList) {
        Log.d(TAG, "synchronizeProgramData()");
        new AndroidEpgProgramSyncTask(channelList, new AndroidEpgProgramSyncTask.AndroidEpgSyncMonitor() {
            @Override
            public void syncCompleted() {
                Log.d(TAG, "synchronizeProgramData() : syncCompleted");
                // SYNC_FINISHED is sent only after the program sync completes, never straight
                // after the channel sync.
                sendStatusIntent(SYNC_FINISHED);
            }
        }).synchronizeAllEpgData(getApplicationContext());
    }

    private void sendStatusIntent(String status) {
        Intent intent = new Intent(INTENT_ACTION_SYNC_EPG_STATUS_UPDATE);
        intent.putExtra(INTENT_EXTRA_KEY_SYNC_STATUS, status);
        // This is a local broadcast, so only receivers inside this app process see it.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // Only finished and failed statuses reschedule; after SYNC_NOT_ENABLED this method sets no
        // new alarm.
        if (SYNC_FINISHED.equals(status) || SYNC_FAILED.equals(status)) {
            scheduleEpgSynchronization(getApplicationContext(), false);
        }
    }
}
