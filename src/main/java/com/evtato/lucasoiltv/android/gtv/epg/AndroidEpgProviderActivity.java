/*
 * Shows a full-screen setup screen that starts an EPG synchronization and closes itself once the
 * sync service reports an end state. onStart registers a local broadcast receiver for the
 * sync-update action and then schedules the sync. onStop unregisters it, so status updates are
 * handled only while the activity is started. A finished, not-enabled or failed status ends the
 * activity with RESULT_OK on the UI thread.
 */
package com.evtato.lucasoiltv.android.gtv.epg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.tv.TvInputInfo;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtato.lucasoiltv.android.R;

public class AndroidEpgProviderActivity extends Activity {
    private static final String TAG = AndroidEpgProviderActivity.class.getName();
    private String inputId;
    /**
     * Created once with the activity, so the same instance is registered in onStart and
     * unregistered in onStop.
     */
    private final SyncStatusChangedReceiver statusChangedReceiver = new SyncStatusChangedReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gtv_epg_layout);

        // getStringExtra returns null when the launching intent carries no input id extra.
        inputId = getIntent().getStringExtra(TvInputInfo.EXTRA_INPUT_ID);

        Log.d(TAG, "onCreate() inputId = " + inputId);

        findViewById(R.id.channel_setup_layout).setBackgroundResource(android.R.color.holo_blue_dark);

        findViewById(R.id.tune_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        Log.d(TAG,"onStart()");
        // Registering before scheduling means the receiver is already listening when the sync is
        // requested.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusChangedReceiver, new IntentFilter("com.evtato.lucasoiltv.android.epg_sync_update"));
        AndroidEPGSyncService.scheduleEpgSynchronization(getApplicationContext(),true);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusChangedReceiver);
        super.onStop();
    }

    private void onScanFinished()
    {
        // The result and finish are posted through runOnUiThread, so they run on the main thread
        // whichever thread calls this.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Receive notification from the sync service
     */
    private class SyncStatusChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.evtato.lucasoiltv.android.epg_sync_update".equals(intent.getAction()))
            {
                String syncStatus = intent.getStringExtra("sync_status");
                Log.d(TAG,"EPG Sync status change :" + syncStatus);

                // All three end states close the screen with the same OK result; any other status
                // value is only logged.
                if ("sync_finished".equals(syncStatus)
                        || "sync_not_enabled".equals(syncStatus)
                        || "sync_failed".equals(syncStatus))
                {
                    onScanFinished();
                }
            }
        }
    }
}
