package com.evtato.lucasoiltv.android.tv.authorization;

import androidx.fragment.app.Fragment;
import android.util.Log;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.evtato.lucasoiltv.android.AbstractTVActivity;
import com.evtato.lucasoiltv.android.AbstractTVFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.amazon.AmazonLauncherBroadcaster;

/**
 * Base of the TV sign-in screens: once the user has signed in, opens what the user asked for before
 * the sign-in (a video or a category), otherwise restarts the application as a signed-in user.
 */
public abstract class AbstractTVAuthorizationFragment extends AbstractTVFragment
{
    private static final String TAG = AbstractTVAuthorizationFragment.class.getName();

    private OmsObj launchAfterLogin;

    /**
     * Creates the sign-in screen of the channel's login type ("auth_type": 1 e-mail and password, 2 and 3 Adobe Pass)
     *
     * @param category The account category
     * @param launchAfterLogin The MovieClip or Category to open once the user has signed in, or null
     * @param activity The activity showing the screen
     * @return the screen, or null when the login type has no TV screen
     */
    public static Fragment create(Category category, OmsObj launchAfterLogin, AbstractTVActivity activity)
    {
        AbstractTVAuthorizationFragment fragment;
        // 0 when the show has no auth_type.
        int authType = JSONAdapter.getInstance().getShowIntValue("auth_type", 0);
        // Adobe Pass wins whatever auth_type says.
        if (AdobePassClientless.isAdobePassAuth()) {
            fragment = new TVAdobePrimtimeAuthenticationFragment();
        } else if (authType == 1) {
            fragment = new TVLoginAuthorizationFragment();
        } else {
            // category is only read on this path, where it must not be null.
            Log.w(TAG, "create(): no TV sign-in for auth_type " + authType + " of " + category.getLabel());
            return null;
        }
        fragment.launchAfterLogin = launchAfterLogin;
        return fragment;
    }

    /**
     * Replaces anything set in create(), including a Category.
     */
    public void setLaunchContent(MovieClip clip)
    {
        launchAfterLogin = clip;
    }

    /**
     * @return true when the user is signed in, false when the caller has to show the error
     */
    public boolean handleLoginResult(OmsObj result, Exception fatal)
    {
        // Progress is hidden on failure as well, before the caller shows its error.
        showProgress(false);
        if (!OmsObj.isApiSuccess(result)) {
            return false;
        }

        // A detached screen still reports success but opens nothing.
        if (isAdded()) {
            // Broadcast the app's capabilities to the Amazon launcher
            AmazonLauncherBroadcaster.broadcastCapabilities(getActivity());

            if (launchAfterLogin instanceof MovieClip) {
                // Removes the sign-in screen before the video starts.
                getFragmentManager().popBackStack();
                startVideo((MovieClip) launchAfterLogin, false);
            } else if (launchAfterLogin instanceof Category) {
                showCategory((Category) launchAfterLogin);
            } else {
                // With nothing pending, the application restarts so every screen sees the
                // signed-in user.
                App.restartApp();
            }
        }
        return true;
    }
}
