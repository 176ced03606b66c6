package com.evtato.lucasoiltv.android.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.phoneutils.AbstractPhoneListener;
import com.evtato.lucasoiltv.android.mobile.widgets.MovieClipClickHandler;
import com.google.android.gms.cast.framework.CastState;

/**
 * Plays the app's playlist on the device. Phones play in landscape, tablets in either orientation.
 * A phone call pauses the video. When a Chromecast session is on, playback moves to MobileCastActivity.
 */
public class MobilePlayerActivity extends AbstractMobilePlayerActivity implements MovieClipClickHandler {

    private static final String TAG = MobilePlayerActivity.class.getName();

    private final AbstractPhoneListener mPhoneListener = new AbstractPhoneListener() {
        @Override
        public void onPhoneCallReceived() {
            mController.onPause();
        }

        @Override
        public void onPhoneCallEnded() {
            // the video stays paused until the viewer plays it again
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getPlaylist() == null) {
            // nothing to play: the app was restarted
            finish();
            return;
        }
        if (ChromeCastSessionManagerHelper.isCastConnected(this)) {
            startActivity(new Intent(this, MobileCastActivity.class));
            finish();
            return;
        }
        if (!App.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        startPlayer(R.layout.mobile_player_activity);
        mOverlay.setMovieClickHandler(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mController != null) {
            mController.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mController != null) {
            mController.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mController != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onCastStateChanged(int newState) {
        if (newState == CastState.CONNECTED) {
            // the Chromecast goes on from the position reached here
            mController.onPause();
            startActivity(new Intent(this, MobileCastActivity.class));
            finish();
        }
    }

    /**
     * A live channel picked by swiping the overlay
     */
    @Override
    public void onMovieClipClicked(MovieClip item, ACTION action) {
        startVideo(item, false, false);
    }
}
