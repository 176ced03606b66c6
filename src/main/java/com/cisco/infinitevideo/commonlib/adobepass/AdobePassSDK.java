package com.cisco.infinitevideo.commonlib.adobepass;

import android.content.Context;
import android.util.Log;

import com.cisco.infinitevideo.internal.JSONAdapter;

/**
 * Adobe Pass (TV Everywhere) sign-in through the AccessEnabler library: the start-up flow sets the
 * requestor, then the application checks the authentication and logs out through here.
 * Events reach the listener with the op codes of {@link AccessEnablerManager}.
 */
public class AdobePassSDK
{
    /**
     * The bracketed class name is part of the tag, so these log lines can be filtered by either
     * piece.
     */
    private static final String TAG = "1msadobe[" + AdobePassSDK.class.getSimpleName() + "]";

    private static final String ACCESS_ENABLER_CLASS = "com.adobe.adobepass.accessenabler.api.AccessEnabler";

    private AccessEnablerManager mManager;
    private Context mCtx;

    /**
     * @return true when the AccessEnabler library is part of the application
     */
    public static boolean isAvailable() {
        try {
            // Only the presence of the class is tested. A LinkageError while loading it also
            // counts as absent, so this returns false instead of throwing.
            Class.forName(ACCESS_ENABLER_CLASS);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * A context set here is used in place of the one each flow passes. It is also pushed to a
     * manager that already exists.
     */
    public void setContext(Context ctx) {
        mCtx = ctx;
        if (mManager != null) {
            mManager.setContext(ctx);
        }
    }

    /**
     * Sets the requestor of the channel; the listener gets op code 0 with the result.
     */
    public void startUpFlow(Context ctx, AccessEnablerManager.OnAccessEventListener listener) {
        String requestorId = JSONAdapter.getInstance().getShowStringValue("adobe_pass_requestor_id");
        Log.d(TAG, "startUpFlow(): " + requestorId);
        AccessEnablerManager manager = getManager(ctx, listener);
        manager.setRequestId(requestorId);
    }

    /**
     * Checks whether the user is authenticated with a TV provider; the listener gets the result.
     */
    public void checkAuthorizationAndLogin(Context ctx, AccessEnablerManager.OnAccessEventListener listener) {
        Log.d(TAG, "checkAuthorizationAndLogin()");
        getManager(ctx, listener).checkAuthorization();
    }

    /**
     * Signs the user in with a TV provider: the listener gets the provider list to choose from, then the result.
     */
    public void logInFlow(Context ctx, AccessEnablerManager.OnAccessEventListener listener) {
        Log.d(TAG, "logInFlow()");
        getManager(ctx, listener).logIn();
    }

    /**
     * Logs the user out of the TV provider; the listener gets op code 11.
     */
    public void logoutFlow(Context ctx, AccessEnablerManager.OnAccessEventListener listener) {
        Log.d(TAG, "logoutFlow()");
        getManager(ctx, listener).logOut();
    }

    /**
     * One manager is created on first use and shared by every flow. Each call installs its own
     * listener, so only the listener of the latest flow hears events.
     */
    private AccessEnablerManager getManager(Context ctx, AccessEnablerManager.OnAccessEventListener listener) {
        if (mManager == null) {
            // Built on the application context so that the shared manager does not keep an
            // activity alive.
            mManager = new AccessEnablerManager(ctx.getApplicationContext());
        }
        // A context from setContext() takes precedence over the caller's.
        mManager.setContext(mCtx != null ? mCtx : ctx);
        mManager.setOnAccessEventListener(listener);
        return mManager;
    }
}
