/*
 * Acts as a TV input service that answers every session request with a new AndroidEpgTuneSession,
 * built with the service itself as its context, so each session owns its own player.
 */
package com.evtato.lucasoiltv.android.gtv.epg;

import android.annotation.TargetApi;
import android.media.tv.TvInputService;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AndroidEpgTuneService extends TvInputService
{
    private static final String TAG = AndroidEpgTuneService.class.getName();

    @Override
    public void onCreate()
    {
        Log.d(TAG,"onCreate()");
        super.onCreate();
	}

    @Override
    public Session onCreateSession(String inputId)
    {
        Log.d(TAG,"onCreateSession() : " + inputId);
        AndroidEpgTuneSession session = new AndroidEpgTuneSession(this);
        Log.d(TAG,"onCreateSession() : session = " + session);
        return session;
    }
}
