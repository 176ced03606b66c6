package com.cisco.infinitevideo.commonlib.adobepass;

import com.adobe.adobepass.accessenabler.models.Mvpd;

/**
 * A TV provider offered in the Adobe Pass provider list.
 */
public class Provider
{
    private final Mvpd mMvpd;

    /**
     * Wraps the AccessEnabler's Mvpd as given; null is not checked.
     */
    public Provider(Mvpd mvpd) {
        mMvpd = mvpd;
    }

    public Mvpd getMvpd() {
        return mMvpd;
    }
}
