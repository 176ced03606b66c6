/*
 * Runs DRM initialization off the main thread for VGDrmBaseService. doInBackground registers this
 * object as native listener type 1, makes sure a WiFi MAC address can be read, and calls
 * natInitDrm. If that returns 0, it waits up to 240 seconds for onInitializationResult to store
 * the status and notify. onPostExecute removes the listener and passes the result to the service's
 * handleInitStatus.
 */
package com.solvolia.vgdrm.impl.base;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;

public class VGDrmInitAsyncTask extends AsyncTask<Object, Integer, Integer> implements VGDrmOnInitializationListener {
	private final static String CLASS_NAME = VGDrmInitAsyncTask.class.getSimpleName();

	private volatile int status;
	private VGDrmBaseService context;
	private final int WIFI_IS_AVAILABLE = 0;
	private final int WIFI_IS_NOT_AVAILABLE = 1;
    private final int MAX_TRIES_TO_OBTAIN_WIFI_MAC = 60;

	private final static int INIT_TIMEOUT = 240 * 1000;

	public VGDrmInitAsyncTask( VGDrmBaseService context ) {
		// Returned as the result when the wait ends without a callback.
		status = -2;
		this.context  = context;
	}

	protected synchronized Integer doInBackground( Object... params ) {
		Integer result;

		// A failed registration and an unreadable MAC address both end the task with the same
		// error code, without calling natInitDrm.
		if( registerInitListener() != 0 ) {
			result = -32505343;
		}
		else if( ensureWifiMacAvailability() != WIFI_IS_AVAILABLE ) {
			result = -32505343;
		}
		else {
			int initRes = context.natInitDrm();
			if( initRes != 0 ) {
				result = new Integer( initRes );
			}
			else {
				try {
					// Holding the monitor since the start of doInBackground means a callback from
					// another thread waits until this wait releases it.
					wait( INIT_TIMEOUT );
				}
				catch( Exception e ) {
					// Do nothing //
				}
                result = new Integer( status );
			}
		}

		return result;
	}

	@Override
	protected synchronized void onPostExecute( Integer result ) {
		removeInitListener();

		context.handleInitStatus(result);
		context = null;
	}

	private int registerInitListener() {
		return context.natRegisterListener( 1, this );
	}

	private void removeInitListener() {
		context.natRemoveListener( 1, this );
	}


    private int ensureWifiMacAvailability() {
        WifiManager wm = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );

        String wifiMacAddress = wm.getConnectionInfo().getMacAddress();
		if (wifiMacAddress != null && !wifiMacAddress.isEmpty()) {
			return WIFI_IS_AVAILABLE;
		} 
        else {
        	// If WiFi is off, it is switched on and off once before the MAC address is read again.
        	if (wm.isWifiEnabled() == false) {
        		// Briefly switch the WiFi radio on and off again before re-reading the MAC address
        		wm.setWifiEnabled(true);
        		wm.setWifiEnabled(false);
        	}

    		wifiMacAddress = wm.getConnectionInfo().getMacAddress();
    		if (wifiMacAddress != null && !wifiMacAddress.isEmpty()) {
    			return WIFI_IS_AVAILABLE;
    		}

            // The address is then polled up to 60 times at 50 ms intervals, about 3 seconds in
            // all. An interrupt stops polling early and reports WiFi as unavailable.
            for (int i = 0; i < MAX_TRIES_TO_OBTAIN_WIFI_MAC; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

				wifiMacAddress = wm.getConnectionInfo().getMacAddress();
				if (wifiMacAddress != null && !wifiMacAddress.isEmpty()) {
					return WIFI_IS_AVAILABLE;
				}
            }
        }
        
        return WIFI_IS_NOT_AVAILABLE;
	}

	@Override
	synchronized public void onInitializationResult( int status ) {
		this.status = status;
		notify();
	}
}
