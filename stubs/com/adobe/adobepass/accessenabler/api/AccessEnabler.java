// Stand-in for Adobe Primetime AccessEnabler com.adobe.adobepass.accessenabler.api.AccessEnabler
// (not served by any registry). Plain sign-in stand-in: there is no Adobe Pass service and no TV provider
// behind it, so it never authenticates or authorises anyone. Every request is answered through the delegate:
// authentication checks report "not authenticated", authorisation requests fail, no provider is selected and
// no user metadata is known. Only setRequestor succeeds, when given a requestor id and its signature.
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;

import java.util.ArrayList;

public class AccessEnabler {

    private static final int STATUS_SUCCESS = 1;
    private static final int STATUS_ERROR = 0;

    private static final String USER_NOT_AUTHENTICATED = "User Not Authenticated";
    private static final String PROVIDER_NOT_AVAILABLE = "Provider Not Available";
    private static final String REQUESTOR_NOT_SET = "Requestor Not Set";

    public static class Factory {
        private static AccessEnabler sInstance;

        public static synchronized AccessEnabler getInstance(Context context) throws AccessEnablerException {
            if (context == null) {
                throw new AccessEnablerException("No context");
            }
            if (sInstance == null) {
                sInstance = new AccessEnabler();
            }
            return sInstance;
        }
    }

    private IAccessEnablerDelegate mDelegate;
    private boolean mUseHttps;
    private String mRequestorId;

    private AccessEnabler() {
    }

    public void setDelegate(IAccessEnablerDelegate delegate) {
        mDelegate = delegate;
    }

    public void useHttps(boolean useHttps) {
        mUseHttps = useHttps;
    }

    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> spUrls) {
        boolean valid = !TextUtils.isEmpty(requestorId) && !TextUtils.isEmpty(signedRequestorId);
        mRequestorId = valid ? requestorId : null;
        mDelegate.setRequestorComplete(valid ? STATUS_SUCCESS : STATUS_ERROR);
    }

    public void checkAuthentication() {
        mDelegate.setAuthenticationStatus(STATUS_ERROR, USER_NOT_AUTHENTICATED);
    }

    public void getAuthentication() {
        mDelegate.setAuthenticationStatus(STATUS_ERROR, mRequestorId == null ? REQUESTOR_NOT_SET : PROVIDER_NOT_AVAILABLE);
    }

    public void getAuthenticationToken() {
        mDelegate.setAuthenticationStatus(STATUS_ERROR, USER_NOT_AUTHENTICATED);
    }

    public void getAuthorization(String resourceId) {
        mDelegate.tokenRequestFailed(resourceId, USER_NOT_AUTHENTICATED, "The user is not authenticated with a TV provider");
    }

    public void getSelectedProvider() {
        mDelegate.selectedProvider(null);
    }

    public void setSelectedProvider(String mvpdId) {
        mDelegate.setAuthenticationStatus(STATUS_ERROR, PROVIDER_NOT_AVAILABLE);
    }

    public void getMetadata(MetadataKey key) {
        mDelegate.setMetadataStatus(key, new MetadataStatus());
    }

    public void logout() {
        mDelegate.setAuthenticationStatus(STATUS_ERROR, null);
    }
}
