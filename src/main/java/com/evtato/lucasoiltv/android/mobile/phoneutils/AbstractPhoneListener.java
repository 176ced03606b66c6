/*
 * Turns telephony call-state callbacks into two abstract hooks. A ringing state fires
 * onPhoneCallReceived once. The next idle state fires onPhoneCallEnded. The isPhoneCalling flag
 * pairs the two, so a repeated ringing or idle report is ignored.
 */
package com.evtato.lucasoiltv.android.mobile.phoneutils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public abstract class AbstractPhoneListener extends PhoneStateListener {
    private boolean isPhoneCalling = false;
    String LOG_TAG = "phoneListener";

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        // CALL_STATE_OFFHOOK matches neither branch, so answering keeps the flag set until idle.
        if (TelephonyManager.CALL_STATE_RINGING == state && !isPhoneCalling)
        {
            Log.i(LOG_TAG, "RINGING ");
            isPhoneCalling = true;
            onPhoneCallReceived();
        }

        else if (state == TelephonyManager.CALL_STATE_IDLE && isPhoneCalling)
        {
            Log.i(LOG_TAG, "IDLE ");
            isPhoneCalling = false;
            onPhoneCallEnded();
        }
    }

    public abstract void onPhoneCallReceived();
    public abstract void onPhoneCallEnded();

}
