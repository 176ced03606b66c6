// Stand-in for the Alexa VSK client library class com.amazon.alexa.vsk.clientlib.AlexaClientStatusChangedEvent
// (Amazon's AlexaClientLib.aar, not served by any registry): reports a changed status property, with the
// other properties as context.
package com.amazon.alexa.vsk.clientlib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AlexaClientStatusChangedEvent {
    private static final String TAG = AlexaClientStatusChangedEvent.class.getSimpleName();

    static boolean sendEvent(AlexaClientEventProperty property) {
        String message;
        try {
            JSONObject header = new JSONObject();
            header.put("namespace", "Alexa");
            header.put("name", "ChangeReport");
            header.put("payloadVersion", "3");
            header.put("messageId", AlexaClientEventManager.generateMessageId());

            JSONObject endpoint = new JSONObject();
            endpoint.put("endpointId", AlexaClientEventManager.getEndpointId());

            JSONArray changed = new JSONArray();
            changed.put(property.getJsonProperty());
            JSONObject change = new JSONObject();
            change.put("properties", changed);
            JSONObject payload = new JSONObject();
            payload.put("change", change);

            JSONObject event = new JSONObject();
            event.put("header", header);
            event.put("endpoint", endpoint);
            event.put("payload", payload);

            JSONObject context = new JSONObject();
            context.put("properties", AlexaClientEventManager.getJsonProperties(property.eventType));

            JSONObject body = new JSONObject();
            body.put("context", context);
            body.put("event", event);
            message = body.toString(2);
        } catch (JSONException e) {
            Log.i(TAG, AlexaClientEventManager.getPackageName() + ":JSONException while creating status event.", e);
            return false;
        }
        Log.i(TAG, AlexaClientEventManager.getPackageName() + ":Posting status event " + property.eventType);
        return AlexaClientManager.getEventManager().sendMessage(property.eventType, property.getValue(), message);
    }
}
