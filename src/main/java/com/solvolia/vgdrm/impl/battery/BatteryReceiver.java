/*
 * Tracks the device battery through ACTION_BATTERY_CHANGED broadcasts and passes changes to native
 * code through notifyclients. The first constructor stores a static Context taken from
 * VGDrmBaseService, and every other method needs it, returning -1 when it is null.
 * registerBroadcastBatteryReceiver attaches the listener and unregisterBroadcastBatteryReceiver
 * detaches it. getBatteryLevel and getBatteryState read the current sticky battery intent on
 * demand without registering a listener.
 */
package com.solvolia.vgdrm.impl.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.solvolia.vgdrm.impl.base.VGDrmBaseService;

public class BatteryReceiver implements BatteryReceiverAPI {
	static String CLASS_NAME = BatteryReceiver.class.getSimpleName();
    /**
     * Static, so all instances share the last reading; -1 marks "no reading yet", so the first
     * normal broadcast differs and is forwarded.
     */
    static int lastState = -1;
    static int lastLevel = -1;
    /**
     * Static and shared by every instance; it is set once, by the first constructor that obtains a
     * non-null service instance.
     */
    private static Context context = null;
    private BroadcastReceiver batteryBroadcastReceiver = new BroadcastReceiver() {

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		int state = getBatteryStateValue(intent);
    		int level = getBatteryLevelValue(intent);
    		// Native clients are called only when level or status changed; the third argument is
    		// always 0.
    		if((lastState != state) || (lastLevel != level))
    		{
    	        notifyclients(level, state, 0);
    		}
	        // Stored after the comparison so the next broadcast is compared with this one.
	        lastState = state;
	        lastLevel = level;
    	}
    };
    public static Context getAppContext() {
    	return context;
    }
    
    public BatteryReceiver() {
    	try {
    		if (context == null) {
    			context = VGDrmBaseService.getInstance();
    		}
    	} catch (Exception e) {
    		// If fetching the service throws, the context stays null and every method then returns
    		// -1.
    		context = null;
    	}
	}
    
    private int getBatteryStateValue(Intent intent) {
    	return intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
    }
    
    private int getBatteryLevelValue(Intent intent) {
    	int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    	int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    	// Converts the raw level to a percentage with integer division, e.g. level 37 on scale 50
    	// gives 3700 / 50 = 74, and level 1 on scale 3 gives 33.
    	return (rawLevel * 100) / scale;
    }
    
    @Override
	public int registerBroadcastBatteryReceiver() {
    	int result = -1;
    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    	Context context1 = getAppContext();
    	if (context1 != null) {
    		Intent currentBatteryValuesIntent = null;
    		try {
	    		//Registering a broadcast receiver yields a battery values intent as return result
    			currentBatteryValuesIntent = context1.registerReceiver(batteryBroadcastReceiver, ifilter);   
    		} catch (Exception e) {}
    		// The sticky intent returned by registerReceiver doubles as the success signal, so a
    		// null return leaves the result at -1.
    		if (currentBatteryValuesIntent != null) {
				result = 0;
			}
    	}
    	return result;
	}
	
	@Override
	public int unregisterBroadcastBatteryReceiver() {
		int result = -1;
		Context context1 = getAppContext();
		if (context1 != null) {
			try {
				context1.unregisterReceiver(batteryBroadcastReceiver);
			} catch (Exception e) {}
			result = 0;
		}		
		return result;
	}

	@Override
	public int getBatteryLevel() {
		int result = -1;
		Intent currentBatteryValuesIntent = null;
		Context context1 = getAppContext();
		if (context1 != null) {
	    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			try {
				// A null receiver registers nothing and only fetches the latest sticky battery
				// intent.
				currentBatteryValuesIntent = context1.registerReceiver(null, ifilter);
			} catch (Exception e) {}
			result = getBatteryLevelValue(currentBatteryValuesIntent);
		}		
		return result;
	}

	@Override
	public int getBatteryState() {
		int result = -1;
		Intent currentBatteryValuesIntent = null;
		Context context1 = getAppContext();
		if (context1 != null) {
	    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			try {
				currentBatteryValuesIntent = context1.registerReceiver(null, ifilter);
			} catch (Exception e) {}
			result = getBatteryStateValue(currentBatteryValuesIntent);
		}		
		return result;
	}

	@Override
	public int callbackBatteryStatus(int level, int state)
	{
		// Ignores both arguments and always returns 1.
		return 1;
	}
	
    /**
     * Implemented in the native library; called from onReceive with the new level and status.
     */
    public native int notifyclients(int level, int state, int ibattery);
}
