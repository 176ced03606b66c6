/*
 * Runs the EPG path on a TV from sync to tuning. The test's TV provider is registered, the
 * scheduled alarm starts the sync service, and the test waits for the finished status broadcast.
 * It then reads the channel and programme rows back through the content resolver. Finally it
 * creates a session of the tune input and waits for it to report video. Status strings and session
 * callback names land in one list, mEvents, which both waits poll.
 */
package com.evtato.lucasoiltv.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.media.tv.TvContract;
import android.media.tv.TvInputService;
import android.view.Surface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtato.lucasoiltv.android.Device;
import com.evtato.lucasoiltv.android.Platform;
import com.evtato.lucasoiltv.android.TvProvider;
import com.evtato.lucasoiltv.android.gtv.epg.AndroidEPGSyncService;
import com.evtato.lucasoiltv.android.gtv.epg.AndroidEpgTuneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = Device.TV)
public class EpgSyncTest {
    /**
     * Holds sync status strings from the local broadcast and method names from the session
     * callback proxy; the two waits each look for one entry.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Test
    public void theScheduledSyncFillsTheTvProviderAndTuningAChannelPlaysIt() throws Exception {
        Device.getServer().setShowOption("override_epg_export", 1);
        Device.start("tv");
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the alarm fires, so it is in place for everything the sync writes.
        TvProvider.register();
        // LocalBroadcastManager does not keep broadcasts sent with no receiver, so the receiver
        // must be registered before the service runs; otherwise the finished status would be lost
        // and the wait below would not end.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mEvents.add(intent.getStringExtra(AndroidEPGSyncService.INTENT_EXTRA_KEY_SYNC_STATUS));
            }
        }, new IntentFilter(AndroidEPGSyncService.INTENT_ACTION_SYNC_EPG_STATUS_UPDATE));

        // the alarm the splash set goes off and starts the sync service
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the earliest alarm without removing it; firing it only
        // queues the service start, which the next line runs.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Platform.runStartedService(AndroidEPGSyncService.class);
        Platform.await(() -> mEvents.contains(AndroidEPGSyncService.SYNC_FINISHED));

        // the free channel is synced (the other needs a subscription), with its programmes
        Cursor channels = app.getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null);
        // A count of 1 means only one channel row was inserted.
        assertEquals(1, channels.getCount());
        channels.moveToFirst();
        assertEquals("Lucas Oil Racing TV", channels.getString(channels.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)));
        // The row's id ties the programme query below to this channel.
        long channelId = channels.getLong(channels.getColumnIndex(TvContract.Channels._ID));
        Cursor programs = app.getContentResolver().query(TvContract.buildProgramsUriForChannel(channelId), null, null, null, null);
        // A TreeSet sorts and de-duplicates the titles, so the comparison does not depend on row
        // order or on a programme repeating in the schedule.
        Set<String> titles = new TreeSet<>();
        while (programs.moveToNext()) {
            titles.add(programs.getString(programs.getColumnIndex(TvContract.Programs.COLUMN_TITLE)));
        }
        assertEquals("[Drag Boat Series, Morning Pit Report, Pro Pulling League]", titles.toString());

        // Live Channels tunes it: the system creates a session of the input and hands it a surface
        String inputId = TvContract.buildInputId(new ComponentName(app, AndroidEpgTuneService.class));
        // create() runs the service's onCreate before the session is asked for, in the order the
        // system uses.
        TvInputService.Session session = Robolectric.buildService(AndroidEpgTuneService.class).create().get().onCreateSession(inputId);
        // The callback interface is loaded by name and implemented with a dynamic proxy, and the
        // session's initialize is called by reflection. Every callback the session makes records
        // its method name and returns null.
        Class<?> callback = Class.forName("android.media.tv.ITvInputSessionCallback");
        ReflectionHelpers.callInstanceMethod(TvInputService.Session.class, session, "initialize", ClassParameter.from(callback,
                Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] {callback}, (proxy, method, args) -> {
                    mEvents.add(method.getName());
                    return null;
                })));
        // The surface is set before the tune, as the system hands it over before tuning.
        session.onSetSurface(new Surface(new SurfaceTexture(0)));
        session.onTune(TvContract.buildChannelUri(channelId));
        // onVideoAvailable reaches the list only when the session calls it through the proxy,
        // which marks the tuned channel as playing.
        Platform.await(() -> mEvents.contains("onVideoAvailable"));
    }
}
