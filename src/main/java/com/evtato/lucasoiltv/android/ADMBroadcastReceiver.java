package com.evtato.lucasoiltv.android;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * Receives incoming ADM messages and hands them to {@link ADMMessageHandler}.
 */
public class ADMBroadcastReceiver extends ADMMessageReceiver {

    public ADMBroadcastReceiver() {
        // Every message this receiver gets is routed to the ADMMessageHandler service.
        super(ADMMessageHandler.class);
    }
}
