/*
 * Acts on device boot only when the GUI theme is eLeanbackLike; other broadcasts and themes are
 * ignored. It schedules a daily, inexact, repeating alarm that starts RecommendationsService with
 * the request_recommendation action. It then asks AndroidEPGSyncService to schedule EPG
 * synchronization.
 */
package com.evtato.lucasoiltv.android.gtv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.gtv.epg.AndroidEPGSyncService;

public class AndroidTVBootupReceiver extends BroadcastReceiver {
    private static final String TAG = AndroidTVBootupReceiver.class.getName();
    /**
     * Milliseconds on the elapsed-realtime clock, so the first alarm fires about five seconds
     * after boot, then roughly once a day.
     */
    private static final long INITIAL_DELAY = 5000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                && AppConsts.getGUITheme() == AppConsts.eGUITheme.eLeanbackLike) {
            Log.v(TAG, "onReceive: on boot completed, setting up recommendations");

            scheduleRecommendationUpdate(context);

            startEpgService(context);

        }
    }

    private void scheduleRecommendationUpdate(Context context) {
        Log.v(TAG, "starting android tv recommend service");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context
                .ALARM_SERVICE);
        Intent action = new Intent(context, RecommendationsService.class);
        action.setAction("com.evtato.lucasoiltv.android.request_recommendation");
        // Request code 0 and no flags. An identical intent built again yields a matching
        // PendingIntent, and AlarmManager replaces an alarm set with a matching PendingIntent
        // rather than adding another.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, action, 0);

        // The WAKEUP variant lets the alarm wake the device from sleep; inexact timing lets the
        // system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, INITIAL_DELAY,
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    private void startEpgService(Context context) {
        Log.v(TAG, "starting android epg service");

        AndroidEPGSyncService.scheduleEpgSynchronization(context, true);
    }
}
