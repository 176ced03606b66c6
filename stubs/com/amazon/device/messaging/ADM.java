// Stand-in for Amazon Device Messaging com.amazon.device.messaging.ADM (not served by any registry).
// ADM is a Fire OS service; it is not present on this host, so the device has no registration id and
// registering or unregistering does nothing. Messages reach the app only through ADMMessageReceiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.util.Log;

public class ADM {
    private static final String TAG = ADM.class.getSimpleName();

    private final Context mContext;

    public ADM(Context context) {
        mContext = context;
    }

    public String getRegistrationId() {
        return null;
    }

    /**
     * Only logs; real ADM reports back via onRegistered.
     */
    public void startRegister() {
        Log.i(TAG, "startRegister(): ADM is not available on this device");
    }

    public void startUnregister() {
        Log.i(TAG, "startUnregister(): ADM is not available on this device");
    }
}
