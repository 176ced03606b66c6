// Stand-in for Adobe Primetime AccessEnabler com.adobe.adobepass.accessenabler.models.Mvpd
// (not served by any registry): a TV provider, passed around in Java-serialised, Base64-encoded form.
package com.adobe.adobepass.accessenabler.models;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class Mvpd implements Serializable {

    private String mId;
    private String mLogoUrl;

    public String getId() {
        return mId;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public static Mvpd deserialze(String serialized) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(serialized, Base64.DEFAULT)));
        try {
            return (Mvpd) in.readObject();
        } finally {
            in.close();
        }
    }
}
