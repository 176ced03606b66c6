/*
 * Declares the control surface of the DRM service: configuration, starting and stopping the
 * service, device activation and deactivation, identity and version queries, and binding to the
 * service. initDrm and activateDevice report their outcome later, through the listeners given to
 * setOnInitializationListener and setOnActivationListener. A failure to start either one is thrown
 * as an exception.
 */
package com.solvolia.vgdrm.api.base;

import android.content.Context;
import android.content.ServiceConnection;

import com.solvolia.vgdrm.api.generic.VGDrmRuntimeException;

import java.util.HashMap;

/**
 * The VGDrmController controls the VGDrm service: its initialization and the device activation
 */
public interface VGDrmController {

	/**
	 * Each enum here carries an int code read through getValue. The reason and type enums declare
	 * one constant each, with code 0.
	 */
	enum VGDrmActivationReason {
		VGDRM_ACTIVATION_REASON_NEW_DEVICE(0);

		private int value;

		private VGDrmActivationReason(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	enum VGDrmActivationType {
		VGDRM_ACTIVATION_TYPE_NORMAL(0);

		private int value;

		private VGDrmActivationType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Codes 0, 1 and 2 grade the result of getSoftwareUpgradeRequiredStatus, from no update,
	 * through an optional one, to a mandatory one.
	 */
	enum VGDrmSoftwareUpgradeStatus {
		VGDRM_SW_UPGRADE_UP_TO_DATE(0),
		VGDRM_SW_UPGRADE_OPTIONAL_UPDATE(1),
		VGDRM_SW_UPGRADE_MANDATORY_UPDATE(2);

		private int value;

		private VGDrmSoftwareUpgradeStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	void setConfiguration(Context context, HashMap<String, String> drmConfig) throws VGDrmBaseException;

	/**
	 * Starts the VGDrm service; the result arrives at the initialization listener.
	 */
	void initDrm(Context context) throws VGDrmInitializationException, SecurityException;

	void shutDownDrm(Context context);

	boolean isDeviceActivated();

	/**
	 * Starts the device activation; the result arrives at the activation listener.
	 */
	void activateDevice(int drmMode, String serviceProviderId, String scramblingKey, VGDrmActivationReason activationReason, String serialNumber, VGDrmActivationType activationType) throws VGDrmActivationException;

	void deactivateDevice() throws VGDrmBaseException;

	String getDrmClientID();

	String getDrmVersion();

	VGDrmSoftwareUpgradeStatus getSoftwareUpgradeRequiredStatus();

	String getUniqueDeviceIdentifier();

	void setOnActivationListener(VGDrmOnActivationListener listener);

	void setOnInitializationListener(VGDrmOnInitializationListener listener);

	boolean bindVGDrmService(Context context, ServiceConnection serviceConnection) throws SecurityException;

	void unbindVGDrmService(Context context, ServiceConnection serviceConnection);

	String getDeviceID();

	String getHomeDomainId();

	boolean isConnectionRequired();

	void refreshViewingRights();

	byte[] getHouseholdRef() throws VGDrmRuntimeException;
}
