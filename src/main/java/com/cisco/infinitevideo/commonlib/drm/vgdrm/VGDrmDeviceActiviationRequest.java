/*
 * Activates the device through the DRM controller using the activation fields of the current
 * metadata, then reports the outcome to the owning VGDrmService as a state change. The service
 * passes new metadata through setup on each play. execute runs only when isReady confirms that all
 * four activation fields are non-empty. onActivationResult then moves the service to
 * DEVICE_ACTIVATED, which triggers playback, or to DEVICE_ACTIVATION_ERROR with the received code.
 */
package com.cisco.infinitevideo.commonlib.drm.vgdrm;

import android.util.Log;

import com.cisco.infinitevideo.api.drm.VGDRMMetadata;
import com.cisco.infinitevideo.commonlib.drm.DrmService;
import com.cisco.infinitevideo.internal.AppConsts;
import com.solvolia.vgdrm.api.base.VGDrmController;
import com.solvolia.vgdrm.api.base.VGDrmOnActivationListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VGDrmDeviceActiviationRequest implements VGDrmService.IVGDRMServiceRequest, VGDrmOnActivationListener {

    private static final String TAG = VGDrmDeviceActiviationRequest.class.getSimpleName();
    private VGDRMMetadata metadata;
    private final VGDrmService mDrmService;
    private final VGDrmController mController;
    public VGDrmDeviceActiviationRequest(VGDrmService drmService, VGDrmController controller) {
        mDrmService = drmService;
        mController = controller;
    }

    public void setup(VGDRMMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean isReady() {
        // A null or empty signature, site ID, site user ID or token makes the request not ready,
        // and execute then does nothing.
        return metadata != null
                && metadata.getActivationSignature() != null
                && !metadata.getActivationSignature().isEmpty()
                && metadata.getActivationSiteID() != null
                && !metadata.getActivationSiteID().isEmpty()
                && metadata.getActivationSiteUserID() != null
                && !metadata.getActivationSiteUserID().isEmpty()
                && metadata.getActivationToken() != null
                && !metadata.getActivationToken().isEmpty();
    }

    @Override
    public void execute() {
        Log.d(TAG, "execute(): isReady() = " + isReady());
        if(isReady()) {
            // The listener is set before activation starts so that the result callback reaches
            // this object.
            mController.setOnActivationListener(this);
            activateDevice();
        }
    }

    /**
     * Event to notify the activation process status.
     * A status of 0 or -34668532 counts as a successful activation.
     */
    @Override
    public void onActivationResult(int notification, int status) {
        // For example, notification 5 matches neither accepted value, so the service moves to
        // DEVICE_ACTIVATION_ERROR and the monitor gets ACTVIATION_FAILED with error 5.
        if(notification == 0 || notification == -34668532) {
            Log.d(TAG, "onActivationResult(): activation ok");
            mDrmService.moveToState(DrmService.DRM_SERVICE_STATE.DEVICE_ACTIVATED);
        } else {
            Log.e(TAG, "onActivationResult(): failed status = " + notification);
            mDrmService.moveToState(DrmService.DRM_SERVICE_STATE.DEVICE_ACTIVATION_ERROR, notification);
        }
    }

    protected void activateDevice() {
        // An already activated device is deactivated first, so activation always starts again with
        // the current metadata.
        if (mController.isDeviceActivated()) {
            Log.d(TAG, "activateDevice(): Re-activating device() ");
            mController.deactivateDevice();
        }

        JSONObject jsonObject = new JSONObject();
        final String username = AppConsts.getExternalId();
        Log.d(TAG, "activateDevice(): activation is needed:  username =" + username);
        Log.d(TAG, "activateDevice(): metadata = " + metadata);
        // Only the SECURITY_PARAM model builds a request; any other model only logs an error and
        // never calls the controller's activateDevice.
        if (metadata.getSecurityModel() == VGDRMMetadata.VGDRM_TYPE_SECURITY_TYPE.SECURITY_PARAM) {
            try {
                jsonObject.put("version", 1);
                jsonObject.put("signature", metadata.getActivationSignature());
                jsonObject.put("siteid", metadata.getActivationSiteID());
                jsonObject.put("siteuserid", metadata.getActivationSiteUserID());
                jsonObject.put("etoken", metadata.getActivationToken());
            } catch (JSONException e) {
                Log.e(TAG, "activateDevice()", e);
            }
            String jsonData = jsonObject.toString();

            // The security model is sent as its enum ordinal, so reordering
            // VGDRM_TYPE_SECURITY_TYPE changes the value passed to the controller.
            mController.activateDevice(
                    metadata.getSecurityModel().ordinal(),
                    username,
                    jsonData,
                    VGDrmController.VGDrmActivationReason.VGDRM_ACTIVATION_REASON_NEW_DEVICE,
                    "Android",
                    VGDrmController.VGDrmActivationType.VGDRM_ACTIVATION_TYPE_NORMAL
            );
        } else {
            Log.e(TAG, "The Secutiy model :" + metadata.getSecurityModel() + " is not yet supported!");
        }
    }
}
