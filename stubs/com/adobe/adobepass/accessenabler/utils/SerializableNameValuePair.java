// Stand-in for Adobe Primetime AccessEnabler com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair
// (not served by any registry).
package com.adobe.adobepass.accessenabler.utils;

import java.io.Serializable;

public class SerializableNameValuePair implements Serializable {

    private final String mName;
    private final String mValue;

    public SerializableNameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }
}
