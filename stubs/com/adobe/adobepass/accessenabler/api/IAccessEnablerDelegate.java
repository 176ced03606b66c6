// Stand-in for Adobe Primetime AccessEnabler com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate
// (not served by any registry): the callbacks through which AccessEnabler answers the application.
// Status values: 1 success, 0 failure.
package com.adobe.adobepass.accessenabler.api;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

public interface IAccessEnablerDelegate {
    void setRequestorComplete(int status);
    void setAuthenticationStatus(int status, String errorCode);
    void setToken(String token, String resourceId);
    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);
    void selectedProvider(Mvpd mvpd);
    void displayProviderDialog(ArrayList<Mvpd> mvpds);
    void setMetadataStatus(MetadataKey key, MetadataStatus result);
}
