// Stand-in for Adobe Primetime AccessEnabler com.adobe.adobepass.accessenabler.models.MetadataStatus
// (not served by any registry). The stand-in knows no user metadata, so the result is always null.
package com.adobe.adobepass.accessenabler.models;

import java.io.Serializable;

public class MetadataStatus implements Serializable {

    private Object mUserMetadataResult;

    public Object getUserMetadataResult() {
        return mUserMetadataResult;
    }
}
