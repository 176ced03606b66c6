/*
 * Receives AccessEnabler callbacks and forwards each one as a message to the Handler given at
 * construction, so the handling runs on that handler's thread. Every message carries a Bundle
 * whose "op_code" names the callback, plus that callback's fields under fixed string keys.
 * Provider lists travel as Base64 strings of Java-serialized Mvpd objects, while a single provider
 * and the metadata result go in as Serializable values.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Turns the AccessEnabler callbacks into messages for the {@link AccessEnablerManager} handler.
 * Each message carries a Bundle with "op_code" and the data of the callback.
 */
class AccessEnablerDelegate implements IAccessEnablerDelegate
{
    private static final String TAG = "1msadobe[" + AccessEnablerDelegate.class.getSimpleName() + "]";

    /**
     * Op codes written under "op_code"; 6 and 7 are not used by this class.
     */
    static final int SET_REQUESTOR_COMPLETE = 0;
    static final int SET_AUTHN_STATUS = 1;
    static final int SET_TOKEN = 2;
    static final int TOKEN_REQUEST_FAILED = 3;
    static final int SELECTED_PROVIDER = 4;
    static final int DISPLAY_PROVIDER_DIALOG = 5;
    static final int SET_METADATA_STATUS = 8;

    private final Handler mHandler;

    AccessEnablerDelegate(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void setRequestorComplete(int status) {
        Bundle bundle = newBundle(SET_REQUESTOR_COMPLETE);
        bundle.putInt("status", status);
        send(bundle);
    }

    @Override
    public void setAuthenticationStatus(int status, String errorCode) {
        Bundle bundle = newBundle(SET_AUTHN_STATUS);
        bundle.putInt("status", status);
        bundle.putString("err_code", errorCode);
        send(bundle);
    }

    @Override
    public void setToken(String token, String resourceId) {
        Bundle bundle = newBundle(SET_TOKEN);
        bundle.putString("token", token);
        bundle.putString("resource_id", resourceId);
        send(bundle);
    }

    @Override
    public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
        Bundle bundle = newBundle(TOKEN_REQUEST_FAILED);
        bundle.putString("resource_id", resourceId);
        bundle.putString("err_code", errorCode);
        bundle.putString("err_description", errorDescription);
        send(bundle);
    }

    @Override
    public void selectedProvider(Mvpd mvpd) {
        Bundle bundle = newBundle(SELECTED_PROVIDER);
        bundle.putSerializable("mvpd", mvpd);
        send(bundle);
    }

    @Override
    public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
        // Each provider is serialized on its own; if one fails, the ones already encoded are still
        // sent and the rest are dropped.
        ArrayList<String> serialized = new ArrayList<String>();
        try {
            for (Mvpd mvpd : mvpds) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(mvpd);
                out.close();
                // The receiver has to Base64-decode and deserialize each string to get its Mvpd
                // back.
                serialized.add(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            }
        } catch (IOException e) {
            Log.e(TAG, "displayProviderDialog(): cannot serialize the provider list", e);
        }
        Bundle bundle = newBundle(DISPLAY_PROVIDER_DIALOG);
        bundle.putStringArrayList("mvpd_data", serialized);
        send(bundle);
    }

    @Override
    public void setMetadataStatus(MetadataKey key, MetadataStatus result) {
        Bundle bundle = newBundle(SET_METADATA_STATUS);
        // Only the result goes in the bundle; the key is not sent.
        bundle.putSerializable("result", result);
        send(bundle);
    }

    /**
     * Reports the result of a provider login made outside AccessEnabler.
     * @param success true when the user is now authenticated
     * @param opCode the operation reported: 10 (AuthN acquired) or 11 (AuthN released)
     */
    void setAuthenticationResult(boolean success, int opCode) {
        Bundle bundle = newBundle(opCode);
        // Status is 1 for success and 0 otherwise.
        bundle.putInt("status", success ? 1 : 0);
        send(bundle);
    }

    private static Bundle newBundle(int opCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("op_code", opCode);
        return bundle;
    }

    private void send(Bundle bundle) {
        // obtainMessage ties the message to mHandler and sendMessage only queues it, so the
        // callback returns before the message is handled.
        Message msg = mHandler.obtainMessage();
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
