/*
 * Holds the app's custom message-receive permission name as a string constant.
 */
package com.evtato.lucasoiltv.android;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE = "com.evtato.lucasoiltv.android.permission.RECEIVE_ADM_MESSAGE";
    }
}
