/*
 * Builds an Alexa.Discovery Discover.Response event as a JSON string and hands it to the event
 * manager to be posted asynchronously. When the skipDiscoveryEventForTesting preference is set,
 * nothing is sent and the event is simply marked as delivered. getMessage assembles the body from
 * getHeader and getPayload, and the payload holds one endpoint plus a scope carrying the access
 * token and skill data. A static AtomicBoolean, shared across threads, records whether discovery
 * has reached Alexa; the test path or setEventSentToAlexa sets it, and isEventSentToAlexa reads
 * it.
 */
package com.amazon.alexa.vsk.clientlib;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlexaClientDiscoveryEvent {
    private static final String TAG = AlexaClientDiscoveryEvent.class.getSimpleName();

    private static final String FRIENDLY_NAME_PREFIX = "Alexa VSK at ";
    private static final String ENDPOINT_DESCRIPTION = "Auto paired by Alexa VSK client library on Fire TV";
    private static final String KENOBI_DISPLAY_CATEGORY = "APPLICATION";
    private static final String BEARER_TOKEN_WITH_SKILL_INFORMATION = "BearerTokenWithSkillInformation";
    /**
     * Starts false, and the code shown only ever sets it to true.
     */
    private static AtomicBoolean sIsDiscoverySendToAlexa = new AtomicBoolean(false);

    /**
     * Returns true on the test path. Otherwise it returns the sendMessage result, which for
     * AlexaClientEventManager is true only once a job has been queued.
     */
    static boolean sendEvent() {
        boolean res = true;

        if (AlexaClientManager.isPreferenceSet("skipDiscoveryEventForTesting")) {
            // Override discovery event for testing
            Log.i(TAG, "Skipping Discovery event for testing.");
            // Setting the flag without sending lets the delivery loop treat discovery as done, so
            // status events stop waiting on it.
            sIsDiscoverySendToAlexa.set(true);
        } else {
            Log.i(TAG, AlexaClientEventManager.getPackageName() + ":Posting Discovery event.");
            // The message is built before sendMessage checks whether posting is allowed, and a
            // null message from getMessage is rejected there as empty.
            res = AlexaClientManager.getEventManager().sendMessage(AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY, getMessage());
        }

        return res;
    }

    static boolean isEventSentToAlexa() {
        return sIsDiscoverySendToAlexa.get();
    }

    static void setEventSentToAlexa() {
        sIsDiscoverySendToAlexa.set(true);
    }

    /**
     * Returns null if any put fails, so callers must handle a missing message.
     */
    private static String getMessage() {
        String message = null;
        
        JSONObject body = new JSONObject();
        JSONObject event = new JSONObject();

        try {
            event.put("header", getHeader());
            event.put("payload", getPayload());

            body.put("event", event);

            // Pretty-printed with two-space indentation.
            message = body.toString(2);

        } catch (JSONException e) {
            Log.i(TAG, AlexaClientEventManager.getPackageName() + ":JSONException while creating Discovery event.", e);
            return null;
        }
        return message;
    }

    private static JSONObject getHeader() throws JSONException {
        JSONObject header = new JSONObject();

        header.put("namespace", "Alexa.Discovery");
        header.put("name","Discover.Response");
        header.put("payloadVersion", "3");
        // A fresh random UUID each time, so every build of the event carries a new id.
        header.put("messageId", AlexaClientEventManager.generateMessageId());

        return header;
    }

    private static JSONObject getPayload() throws JSONException {
        JSONObject payload = new JSONObject();

        JSONArray endpoints = new JSONArray();
        endpoints.put(getEndpoint());

        payload.put("endpoints", endpoints);
        payload.put("scope", getScope());

        return payload;
    }

    private static JSONObject getScope() throws JSONException {
        AlexaClientManager client = AlexaClientManager.getSharedInstance();

        JSONObject scope = new JSONObject();
        scope.put("type", BEARER_TOKEN_WITH_SKILL_INFORMATION);
        // The token is read at build time, and the message does not change if the token is
        // refreshed later.
        scope.put("token", AlexaClientManager.getAuthManager().getAccessToken());
        scope.put("skillId", client.getSkillId());
        scope.put("skillStage", client.getSkillStage());

        return scope;
    }

    /**
     * endpointId joins android id, skill id, skill stage and package name with "##", replacing
     * each non-alphanumeric character with a hyphen. For example, package "com.example.app"
     * contributes "com-example-app". The finished endpoint is then passed to addCapabilities to be
     * extended in place.
     */
    private static JSONObject getEndpoint() throws JSONException {
        JSONObject endpoint = new JSONObject();

        endpoint.put("endpointId", AlexaClientEventManager.getEndpointId());
        endpoint.put("manufacturerName", Build.MANUFACTURER);
        // The same DSN appears again below as the cookie's deviceId.
        endpoint.put("friendlyName", FRIENDLY_NAME_PREFIX + AlexaClientManager.getDsn());
        endpoint.put("description", ENDPOINT_DESCRIPTION);

        // Display category of the endpoint
        JSONArray displayCategories = new JSONArray();
        // A list with a single entry.
        displayCategories.put(KENOBI_DISPLAY_CATEGORY);
        endpoint.put("displayCategories", displayCategories);

        // Cookie info
        JSONObject cookie = new JSONObject();
        cookie.put("appName", AlexaClientEventManager.getApplicationName());
        cookie.put("appPackageName", AlexaClientEventManager.getPackageName());
        cookie.put("deviceId", AlexaClientManager.getDsn());
        cookie.put("deviceType", Build.DEVICE);
        cookie.put("applicationInstanceId", AlexaClientManager.getSharedInstance().getApplicationInstanceId());
        endpoint.put("cookie", cookie);

        // Add extra fire os capabilities information
        AlexaClientManager.getSharedInstance().addCapabilities(endpoint);

        return endpoint;
    }
}
