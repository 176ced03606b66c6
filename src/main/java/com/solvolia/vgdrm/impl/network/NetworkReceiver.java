/*
 * On each broadcast it reads the active network and passes the native layer a connected flag and
 * the network type.
 */
package com.solvolia.vgdrm.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Relays the connectivity changes (ConnectivityManager.CONNECTIVITY_ACTION) to the native VGDrm layer.
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network. In that case, as
		// when the network is not connected, 0 and -1 are sent.
		if (networkInfo != null && networkInfo.isConnected()) {
			notifyclients(1, networkInfo.getType());
		} else {
			notifyclients(0, -1);
		}
	}

	public native int notifyclients(int connected, int networkType);
}
