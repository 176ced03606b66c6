/*
 * Loads an RSA private key from a PKCS#12 store and signs strings with it. getInstance() reads the
 * store once and keeps the key. generateSignature() can then be called any number of times, and
 * each call builds its own Signature object.
 */
package com.cisco.infinitevideo.commonlib.adobepass;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * Signs the Adobe Pass requestor id with the private key of the requestor's PKCS#12 certificate.
 */
public class SignatureGenerator
{
    private final PrivateKey mPrivateKey;

    private SignatureGenerator(PrivateKey privateKey) {
        mPrivateKey = privateKey;
    }

    public static SignatureGenerator getInstance(InputStream pkcs12, String password)
            throws GeneralSecurityException, IOException
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The same password unlocks both the store and the key entry fetched below.
            keyStore.load(pkcs12, password.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements())
            {
                String alias = aliases.nextElement();
                // Only the first alias that holds a key is used; certificate-only entries are
                // skipped.
                if (keyStore.isKeyEntry(alias))
                {
                    return new SignatureGenerator((PrivateKey) keyStore.getKey(alias, password.toCharArray()));
                }
            }
            throw new GeneralSecurityException("No private key in the certificate");
        }
        finally
        {
            // The stream is closed whether loading succeeds, finds no key or throws.
            pkcs12.close();
        }
    }

    public String generateSignature(String requestorId) throws GeneralSecurityException
    {
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(mPrivateKey);
        signer.update(requestorId.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 text on a single line, with no line breaks in the signature
        // value.
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
