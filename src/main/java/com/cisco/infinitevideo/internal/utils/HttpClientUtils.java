/*
 * Performs HTTP GET and form-encoded POST requests that return the response body as a UTF-8
 * string, and helps with trusting CA certificates from app assets and with installing a response
 * cache. The request methods open a connection through getConn and write any form body. They read
 * the body through readStream, which does so only for 2xx codes, and they disconnect in a finally
 * block. The pinned SSLContext is state held on the shared instance: enableSSLPinning sets it,
 * disableSSLPinning clears it, and doSSLPinning applies it to one connection. getRedirect calls
 * doSSLPinning, but getJsonUrlRaw and postJsonUrlRaw do not.
 */
package com.cisco.infinitevideo.internal.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;

public class HttpClientUtils {
    
    /**
     * Created when the class loads and returned by instance(); getRedirect goes through it, so the
     * pinning context it uses is the one on this instance.
     */
    private static HttpClientUtils sInstance = new HttpClientUtils();
    
    public static HttpClientUtils instance() { return sInstance; }
    
    private HttpURLConnection getConn(final String url) throws IOException {
        final URL urlObj = new URL(url);
        final HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        return conn;
    }
    
    /**
     * Treats 200 through 299 as success, so 204 passes and 301 or 404 fail.
     */
    private boolean isHttpSuccessful(int resp) throws IOException {
        return resp >= HttpURLConnection.HTTP_OK && resp<300;
    }
    
    /**
     * Returns null for any non-2xx code, without reading the body, so callers must handle null;
     * getResponseCode sends the request first if it has not been sent yet.
     */
    private String readStream(final HttpURLConnection conn) throws IOException {
        String s = null;
        final int resp = conn.getResponseCode();
        if (isHttpSuccessful(resp)) {
            StringWriter writer = new StringWriter();
            IOUtils.copy(conn.getInputStream(), writer, "UTF-8");
            s = writer.toString();
        }
        
        return s;
    }
    
    /**
     * Gives a 10 second connect timeout and returns the body, or null as readStream decides; an
     * IOException still reaches the caller after the disconnect.
     */
    public String getJsonUrlRaw(final String url) throws IOException {
        String content;
        HttpURLConnection conn = null;
        try {
            conn = getConn(url);
            conn.setConnectTimeout(10000);
            conn.connect();
            content = readStream(conn);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return content;
    }
    
    private void writeStream(final HttpURLConnection conn, final ContentValues nameValuePairs) throws IOException {
        // With null or empty values no body is written and doOutput is left unset, so the request
        // keeps the connection's default method.
        if (nameValuePairs == null || nameValuePairs.size()==0) {
            return;
        }
        
        conn.setDoOutput(true);
        DataOutputStream output = new DataOutputStream(conn.getOutputStream());
        
        try {
            int i = 0;
            StringBuilder sb = new StringBuilder();
            // Builds key=value pairs joined by '&', URL-encoding only the values; the counter
            // leaves the '&' off the last entry, so {a:1, b:"x y"} gives "a=1&b=x+y", in valueSet
            // order.
            for (Map.Entry<String, Object> entry : nameValuePairs.valueSet()) {
                final String key = entry.getKey();
                final String value = entry.getValue().toString();
                if (i != nameValuePairs.size() - 1) {
                    sb.append(String.format("%s=%s&", key, URLEncoder.encode(value, "UTF-8")));
                } else {
                    sb.append(String.format("%s=%s", key, URLEncoder.encode(value, "UTF-8")));
                }
                ++i;
            }
            output.writeBytes(sb.toString());
            output.flush();
        } catch (IOException e) {
            Log.e(HttpClientUtils.class.getName(), "writeStream()", e);
            output.close();
            throw e;
        }
        
        output.close();
    }
    
    public String postJsonUrlRaw(final String url, final ContentValues nameValuePairs) throws IOException {
        String content;
        HttpURLConnection conn = null;
        try {
            conn = getConn(url);
            // The body must be written before connect and readStream, because the response is
            // requested only after the output has been sent.
            writeStream(conn, nameValuePairs);
            conn.connect();
            content = readStream(conn);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return content;
    }
    
    /**
     * Returns the Location header of the first response without following it, or null if there is
     * none; pinning and the redirect setting must be applied before getHeaderField, which sends
     * the request.
     */
    public String getRedirect(final String input_url) throws IOException {
        URL url = new URL(input_url);
        HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
        HttpClientUtils.instance().doSSLPinning(ucon);
        ucon.setInstanceFollowRedirects(false);
        String theUrl = ucon.getHeaderField("Location");
        ucon.disconnect();
        return theUrl;
    }
    
    /**
     * Right now we are installing  ca certificate as trust store
     * @param certificatPaths
     * @param context
     */

    private SSLContext sslPinningContext;
    
    /**
     * Loads each asset path as an X.509 certificate into a new empty keystore, with the path as
     * its alias, and builds a TLS context whose trust managers are built from those certificates.
     * Any failure is logged and leaves the earlier context in place, and one bad path drops the
     * whole set.
     */
    public void enableSSLPinning(final String[] certificatPaths,  final Context context) {
        try {
            // Load CAs from an InputStream
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null sets up an empty keystore, which must happen before entries can be
            // added.
            keyStore.load(null, null);
            
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            
            for(String path:certificatPaths)
            {
                Certificate ca = null;
                InputStream caInput = new BufferedInputStream(context.getAssets().open(path));
                try {
                    ca = cf.generateCertificate(caInput);
                    
                } finally {
                    caInput.close();
                }
                keyStore.setCertificateEntry(path, ca);

            }
            
            
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            
            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            
            sslPinningContext = sslContext;
            
        } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
            Log.d(
                  HttpClientUtils.class.getName(),
                  "failed to PIN CA Certificate",
                  e);
        }
    }
    
    /**
     * After this, doSSLPinning leaves connections with their default socket factory.
     */
    public void disableSSLPinning() {
        sslPinningContext =null;
    }
    
    /**
     * Acts only on HTTPS connections and only while a context is set; it must run before the
     * connection connects.
     */
    public void doSSLPinning(HttpURLConnection ucon) {
        if (ucon instanceof HttpsURLConnection) {
            if (sslPinningContext != null) {
                HttpsURLConnection httpsUcon = (HttpsURLConnection)ucon;
                httpsUcon.setSSLSocketFactory(sslPinningContext.getSocketFactory());
            }
        }
    }
    
    /**
     * Installs an HTTP response cache in the app's cache directory
     * @param context
     */
    public void enableHttpCaching(final Context context) {
        try {
            // Puts the cache under the app cache dir in "http", capped at 10 MiB; a failure is
            // only logged, so requests go on without a cache.
            File httpCacheDir = new File(context.getCacheDir(), "http");
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            Log.i(HttpClientUtils.class.getSimpleName(), "HTTP response cache installation failed:" + e);
        }
    }
}
