package com.solvolia.vgdrm.api.security;

import android.app.Activity;
import android.content.Context;

/**
 * Interface for managing outputs protection
 * <p>
 * <p> Methods that declare the same return status.<br>
 * {@link #VGDRM_RESPONSE_STATUS_SUCCESS VGDRM_RESPONSE_STATUS_SUCCESS} - The command was received and is being serviced <br>
 * {@link #VGDRM_RESPONSE_STATUS_FAILED VGDRM_RESPONSE_STATUS_FAILED} - A system failure occurred. The call was not serviced <br>
 * </p>
 * 
 */
public interface VGDrmOutputProtection {

    
	/**
	 * Allow screen capturing - called to allow system screen capturing (explicitly).
	 * 
	 * @param context
	 *            - Context of the current activity.
     * @param activity
     *            - Activity required for screen capture.
	 * @return Output protection event status - {@link VGDrmFrameworkExitStatus}
	 * @throws VGDrmOutputProtectionException
	 *            <p>
	 *            thrown exception in cases where, from OS Level, screen capture allowance fails
	 *            </p>
	 */
	public int allowScreenCapture(Context context, Activity activity) throws VGDrmOutputProtectionException;
    
	/**
	 * Prevent screen capturing - called to disable system.
	 * 
	 * @param context
	 *            - Context of the current activity.
     * @param activity
     *            - Activity required for screen capture.
	 * @return Output protection event status - {@link VGDrmFrameworkExitStatus}
     * @throws VGDrmOutputProtectionException
	 *            <p>
	 *            thrown exception in cases where, from OS Level, screen capture protection fails
	 *            </p>
	 */
	public int preventScreenCapture(Context context, Activity activity)
			throws VGDrmOutputProtectionException;
}
