package com.solvolia.vgdrm.impl.debug;

import android.util.Log;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

/**
 * Debugging utility
 */
public class VGDrmDebug {
	/**
	 * Compile-time constant. While it is false, every method here does nothing.
	 */
	public static final boolean VGDRM_DEBUG_ENABLED = false;
	private static final String TAG = "VGDRM-JAVA";

	/**
	 * Performs logging to the "ADB logcat" with input String
	 * @param classComponent relative location of the log message
	 * @param message to be recorded in the log
	 */
	public static void log(String classComponent, String message) {
		if (VGDRM_DEBUG_ENABLED) {
			long threaId = Thread.currentThread().getId();
			Log.i(TAG, threaId + " - " + classComponent + " " + message);
		}
	}
	/**
	 * Performs logging to the "ADB logcat" with input int
	 * @param classComponent relative location of the log message
	 * @param message to be recorded in the log
	 */
	public static void log(String classComponent, int message, String withMessage) {
		// The thread id is read on every call but logged only when debugging is enabled.
		long threaId = Thread.currentThread().getId();
		if (VGDRM_DEBUG_ENABLED) {
			Log.i(TAG, threaId + " - " + classComponent + " " + message + withMessage);
		}
	}
	/**
	 * Performs logging to the "ADB logcat"
	 * @param classComponent relative location of the log message
	 * @param message to be recorded in the log
	 */
	public static void logE(String classComponent, String message) {
		if (VGDRM_DEBUG_ENABLED) {
			Log.e(TAG, "~~ VGDRM Exception from: " + classComponent + "- " + message);
			// Also prints the caller's stack trace to standard error.
			Thread.dumpStack();
		}
	}
	/**
	 * Performs logging to the "ADB logcat"
	 * @param classComponent relative location of the log message
	 * @param message to be recorded in the log
	 */
	public static void logE(String classComponent, String message, VGDrmRuntimeException e) {
		if (VGDRM_DEBUG_ENABLED) {
			StringBuilder sb = new StringBuilder();
			// A null exception still logs the message, followed by an empty line.
			if (e != null) {
				// The last stack frame is left out, so a trace with a single frame prints nothing.
				int length = e.getStackTrace().length - 1;
				for (int i = 0; i < length; ++i) {
					sb.append("    ");
					sb.append(e.getStackTrace()[i]);
					sb.append('\n');
				}
			}
			Log.e(TAG, "~~ VGDRM Exception from: " + classComponent + " - " + message);
			Log.e(TAG, sb.toString());
		}
	}
}
