/*
 * A single instance is created on the first getInstance call and reused afterwards. opInit and
 * opClose pass straight to the native calls. The two capture methods toggle FLAG_SECURE on the
 * given activity's window, which the platform uses to keep the window out of screenshots and
 * non-secure displays.
 */
package com.solvolia.vgdrm.impl.security;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.solvolia.vgdrm.api.security.VGDrmOutputProtection;
import com.solvolia.vgdrm.api.security.VGDrmOutputProtectionException;

/**
 * Output protection: the native layer watches the outputs (opInit/opClose), the screen capture is
 * allowed or prevented through the activity window's FLAG_SECURE.
 */
public final class VGDrmOutputProtectionImpl implements VGDrmOutputProtection {
	private static VGDrmOutputProtectionImpl instance = null;

	public static VGDrmOutputProtectionImpl getInstance() {
		if (instance == null) {
			instance = new VGDrmOutputProtectionImpl();
		}
		return instance;
	}

	private VGDrmOutputProtectionImpl() {
	}

	/**
	 * @return 0 on success
	 */
	public int opInit(Context context) {
		return natOpInit();
	}

	public void opClose(Context context) {
		natOpClose();
	}

	@Override
	public int allowScreenCapture(Context context, Activity activity) throws VGDrmOutputProtectionException {
		// A null activity throws the protection-failed code; otherwise the method returns 0, as
		// preventScreenCapture does.
		if (activity == null) {
			throw new VGDrmOutputProtectionException(VGDrmOutputProtectionException.VGDRM_OUTPUT_PROTECTION_FAILED);
		}
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		return 0;
	}

	@Override
	public int preventScreenCapture(Context context, Activity activity) throws VGDrmOutputProtectionException {
		if (activity == null) {
			throw new VGDrmOutputProtectionException(VGDrmOutputProtectionException.VGDRM_OUTPUT_PROTECTION_FAILED);
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		return 0;
	}

	private native int natOpInit();
	private native void natOpClose();
}
