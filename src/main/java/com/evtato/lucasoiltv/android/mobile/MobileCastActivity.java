package com.evtato.lucasoiltv.android.mobile;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.squareup.picasso.Picasso;

/**
 * Remote control of the app's playlist playing on a Chromecast: the clip's picture under the overlay's
 * controls. Also the expanded controller the cast notification opens. When the session ends, the clip
 * goes on in MobilePlayerActivity from the position reached.
 */
public class MobileCastActivity extends AbstractMobilePlayerActivity {

    private static final String TAG = MobileCastActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getPlaylist() == null) {
            // nothing to control: the app was restarted
            finish();
            return;
        }
        if (!ChromeCastSessionManagerHelper.isCastConnected(this)) {
            // no session (any more): the clip goes on on the device
            App.startVideo(this, App.getPlaylist().getCurrentClip(), false, true);
            return;
        }
        startPlayer(R.layout.mobile_cast_activity);

        Picasso.with(this).load(App.getPlaylist().getCurrentClip().getThumbnailUrl()).into((ImageView) findViewById(R.id.mobile_cast_poster));
        CastSession session = ChromeCastSessionManagerHelper.getSession(this);
        if (session != null && session.getCastDevice() != null) {
            ((TextView) findViewById(R.id.mobile_cast_device)).setText(getString(R.string.mobile_cast_playing_on, session.getCastDevice().getFriendlyName()));
        }
    }

    @Override
    public void onCastStateChanged(int newState) {
        if (newState == CastState.NOT_CONNECTED || newState == CastState.NO_DEVICES_AVAILABLE) {
            mController.onPause();
            App.startVideo(this, App.getPlaylist().getCurrentClip(), false, true);
        }
    }
}
