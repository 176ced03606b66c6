package com.evtato.lucasoiltv.android.mobile;

import android.content.Context;
import android.view.Menu;

import com.cisco.infinitevideo.commonlib.utils.ChromeCastSessionManagerHelper;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.R;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

/**
 * Options of the Chromecast sessions (named by the manifest's meta-data
 * com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME): the channel's receiver
 * application, and MobileCastActivity as the remote control the cast notification opens.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(MobileCastActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(AppConsts.getChromecastAppId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    /**
     * @return the shared CastContext, or null when Google Play services are missing or the channel has no receiver
     */
    static CastContext getCastContext(Context context) {
        if (ChromeCastSessionManagerHelper.isPlayServicesAvailable(context) && ChromeCastSessionManagerHelper.isChromecastAvailable()) {
            return CastContext.getSharedInstance(context);
        }
        return null;
    }

    /**
     * Sets up the cast button of a menu, hidden when casting is not possible here
     */
    static void setUpCastButton(Context context, Menu menu) {
        if (getCastContext(context) != null) {
            CastButtonFactory.setUpMediaRouteButton(context.getApplicationContext(), menu, R.id.media_route_menu_item);
        } else {
            menu.findItem(R.id.media_route_menu_item).setVisible(false);
        }
    }
}
