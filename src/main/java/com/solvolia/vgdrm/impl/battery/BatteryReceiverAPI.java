package com.solvolia.vgdrm.impl.battery;

/**
 * Methods returning a status use 0 for success. BatteryReceiver returns -1 when it has no context.
 */
public interface BatteryReceiverAPI {
	/**
	 * Register battery receiver  
	 * 
	 * @return 0 on success, non-zero on failure.
	 */
	public abstract int registerBroadcastBatteryReceiver();
	
	/**
	 * UnRegister battery receiver  
	 * 
	 * @return 0 on success, non-zero on failure.
	 */
	public abstract int unregisterBroadcastBatteryReceiver();

    /**
	 * Get Battery Level
	 * 
	 * @return the battery level (in %).
	 */
	public abstract int getBatteryLevel();

    /**
	 * Get Battery State
	 * 
	 * @return the battery state.
     */
	public abstract int getBatteryState();
    
    
	/**
	 * Callback for a battery level or state change
	 * @param level - the battery level (in %)
	 * @param state - the battery state
	 */
	public abstract int callbackBatteryStatus(int level, int state);
}
