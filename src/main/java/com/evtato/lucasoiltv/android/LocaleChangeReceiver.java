/*
 * Re-applies the app locale through App each time this receiver gets a broadcast.
 */
package com.evtato.lucasoiltv.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        App.setLocaleFromContext(context);
    }
}
