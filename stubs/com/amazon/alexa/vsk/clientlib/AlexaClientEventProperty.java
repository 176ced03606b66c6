// Stand-in for the Alexa VSK client library class com.amazon.alexa.vsk.clientlib.AlexaClientEventProperty
// (Amazon's AlexaClientLib.aar, not served by any registry): one reported status property.
package com.amazon.alexa.vsk.clientlib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

final class AlexaClientEventProperty {

    final AlexaClientManager.EventType eventType;
    private final String mName;
    private boolean mValue;

    AlexaClientEventProperty(String name, boolean value, AlexaClientManager.EventType eventType) {
        mName = name;
        mValue = value;
        this.eventType = eventType;
    }

    /** @return true when the value changed */
    synchronized boolean setValue(boolean value) {
        if (mValue == value) {
            return false;
        }
        mValue = value;
        return true;
    }

    synchronized boolean getValue() {
        return mValue;
    }

    JSONObject getJsonProperty() throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject property = new JSONObject();
        property.put("name", mName);
        property.put("value", getValue());
        property.put("timeOfSample", format.format(new Date()));
        property.put("uncertaintyInMilliseconds", 0);
        return property;
    }
}
