// Stand-in for Adobe Primetime AccessEnabler com.adobe.adobepass.accessenabler.api.AccessEnablerException
// (not served by any registry).
package com.adobe.adobepass.accessenabler.api;

public class AccessEnablerException extends Exception {

    public AccessEnablerException(String message) {
        super(message);
    }
}
