// Stand-in for Adobe Primetime AccessEnabler com.adobe.adobepass.accessenabler.models.MetadataKey
// (not served by any registry).
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;

public class MetadataKey implements Serializable {

    private final int mKey;
    private final ArrayList<SerializableNameValuePair> mArguments = new ArrayList<SerializableNameValuePair>();

    public MetadataKey(int key) {
        mKey = key;
    }

    public void addArgument(SerializableNameValuePair argument) {
        mArguments.add(argument);
    }
}
