/*
 * Defines the quality-of-service tracking contract that playback code drives, covering the session
 * lifecycle, binding to a player, ad start and end, and error reports, plus a factory that always
 * builds the Conviva-backed tracker.
 */
package com.cisco.infinitevideo.commonlib.qos;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.qos.conviva.QOSTrackerConviva;
import com.conviva.api.ConvivaException;

public abstract class AbstractQOSTracker {

    private static final String TAG = AbstractQOSTracker.class.getSimpleName();

    /**
     * Returns null instead of a tracker when the Conviva constructor throws, for example when a
     * channel is loaded but no customer key is configured, so callers must check for null.
     */
    public static final AbstractQOSTracker create(Context context, MovieClip mMovieClip){
        QOSTrackerConviva conviva =  null;
        try {
            conviva = new QOSTrackerConviva(context, mMovieClip);
        } catch (ConvivaException e) {
            Log.w(TAG,e.toString());
        }
        return conviva;
    }

    public abstract void startSession();
    public abstract void setPlayerInterface(IPlayerFactory.IPlayer player ,AdsController adsController);
    public abstract void attachPlayer();
    public abstract boolean closeSession();
    public abstract void notifyAdStart(final int clipPosition, final int clipDuration);
    public abstract void notifyAdEnd();
    public abstract void reportError(String reportedError);

}
