// Stand-in for the Alexa VSK client library class com.amazon.alexa.vsk.clientlib.AlexaClientEventPostJob
// (Amazon's AlexaClientLib.aar, not served by any registry): one event to POST to the Alexa event gateway
// with the user's Login with Amazon token.
package com.amazon.alexa.vsk.clientlib;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class AlexaClientEventPostJob {
    private static final String TAG = AlexaClientEventPostJob.class.getSimpleName();

    private final AlexaClientManager.EventType mEventType;
    private final boolean mStatusValue;
    private final String mUrl;
    private final String mJson;

    AlexaClientEventPostJob(AlexaClientManager.EventType eventType, boolean statusValue, String url, String json) {
        mEventType = eventType;
        mStatusValue = statusValue;
        mUrl = url;
        mJson = json;
    }

    AlexaClientManager.EventType getEventType() {
        return mEventType;
    }

    boolean getStatusValue() {
        return mStatusValue;
    }

    boolean isDiscoveryEvent() {
        return AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(mEventType);
    }

    /** @return true when the status this event reports has changed since the event was built */
    boolean isStatusValueChanged() {
        AlexaClientEventProperty property = AlexaClientEventManager.getEventProperty(mEventType);
        return property != null && property.getValue() != mStatusValue;
    }

    /** @return true when the gateway accepted the event */
    boolean sendEvent() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + AlexaClientManager.getAuthManager().getAccessToken());
            OutputStream out = connection.getOutputStream();
            out.write(mJson.getBytes(StandardCharsets.UTF_8));
            out.close();

            int code = connection.getResponseCode();
            Log.i(TAG, "Event:" + mEventType + ",StatusValue:" + mStatusValue + ",Response:" + code);
            if (code / 100 != 2) {
                return false;
            }
            if (isDiscoveryEvent()) {
                AlexaClientDiscoveryEvent.setEventSentToAlexa();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to post Event:" + mEventType, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
