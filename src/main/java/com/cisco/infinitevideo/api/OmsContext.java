/*
 * Sends HTTP requests to a channel API server with per-device identity headers and turns the
 * replies into JSON objects, JSON arrays or raw bytes. The constructor gathers the identity values
 * once from an Android Context and a channel code: the saved token and country code from shared
 * preferences, a device id, a device-info string and the current locale. Every exec method funnels
 * into one of two execHttpImpl overloads, one for form or query parameters with cache headers and
 * one for a raw byte body. The locale is static and shared by all instances: the constructor sets
 * it only when unset, and Receiver overwrites it.
 */
package com.cisco.infinitevideo.api;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.utils.HttpClientUtils;
import com.cisco.infinitevideo.internal.utils.PerfUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmsContext {
    private static final String TAG = OmsContext.class.getSimpleName();
    /**
     * Name of the private shared-preferences file; of the keys below, the constructor reads only
     * the token and country code.
     */
    static final String SHAREDPREF_KEY = "welrino";
    static final String SHAREDPREF_TOKEN = "token";
    static final String SHAREDPREF_CHANNEL = "channel";
    static final String SHAREDPREF_COUNTRY = "countryCode";
    static final String SHAREDPREF_IPADDRESS = "ipaddress";

    /**
     * Used both as the Cache-Control header value and as the key under which a request's params
     * map stores its cache deadline in epoch milliseconds.
     */
    static final String CACHE_EXPIRATION_TIME = "max-age=21600";  // 1X Max (CACHING) per 6 hours
    static final String version="2.6";          // API Version #
    /**
     * Static, so one value feeds the sky-locale header of every instance.
     */
    static String locale=null;
    String token;
    String deviceId;
    String userAgent;
    String deviceInfo;
    String channelCode;
    String countryCode;
    String advertisingId;
    Context ctx;


/**
 * Re-reads the device locale whenever a broadcast it is registered for arrives, so later requests
 * from every instance send the new sky-locale.
 */
public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            locale = getCurrentLocaleString(context);
        }
    };

    /**
     * Must run before anything opens the output stream, because request properties cannot be set
     * once the connection is open. User-Agent is the system http.agent property followed by
     * userAgent, which starts with a space, e.g. "<http.agent> com.pkg/2.6". Token, locale and
     * advertising id headers are sent only when non-null. Caller headers use addRequestProperty,
     * so they add to same-named headers rather than replace them, and null values are skipped.
     */
    void addHeaders(HttpURLConnection conn, ContentValues headers) throws ProtocolException {
        conn.setReadTimeout(20000);
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent")+userAgent);
        conn.setRequestProperty("sky-ccode", channelCode);              // string channel code
        conn.setRequestProperty("sky-deviceid", deviceId);              // string device id
        conn.setRequestProperty("sky-version", version);                // string api verion
        if(token != null)
            conn.setRequestProperty("sky-token", token);                // string subscriber token
        if(locale != null) {
            // Only the exact value iw_IL is rewritten; any other iw locale passes through
            // unchanged.
            if(locale.equals("iw_IL")){
                conn.setRequestProperty("sky-locale", "he_IL");         // hebrew locale iw_IL to he_IL
            } else {
                conn.setRequestProperty("sky-locale", locale);          // language code (ISO 639-1) _ country code (ISO 3166-1)
            }
        }
        if(advertisingId != null)
            conn.setRequestProperty("sky-adid", advertisingId);         // string Google Play Advertising Identifier
        conn.setRequestProperty("sky-devinfo", deviceInfo);
        if(headers!=null) {
            for(Map.Entry<String, Object> e : headers.valueSet()) {
                String name = e.getKey();
                if(e.getValue()!=null) {
                    String value = e.getValue().toString();
                    conn.addRequestProperty(name, value);
                }
            }
        }
    }
    /**
     * Writes the params as a form body with URL-encoded values. Keys are written as they are. The
     * '+' that URLEncoder produces for a space becomes %20. Null values are skipped, and i counts
     * only pairs already written, so the first written pair never gets a leading '&'. Example:
     * {a:"x y", b:null, c:1} becomes "a=x%20y&c=1". If every value is null, an empty body is still
     * sent.
     */
    void addParams(HttpURLConnection conn, ContentValues nameValuePairs) throws java.io.IOException {
        if( nameValuePairs==null || nameValuePairs.size()==0 )
            return;
        
        conn.setDoOutput(true);        
        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        StringBuilder content = new StringBuilder();
        
        int i=0;
        for(Map.Entry<String, Object> e : nameValuePairs.valueSet()) {
            if(e.getValue()==null)
                continue;
            String name = e.getKey();
            String value = e.getValue().toString();  
            if( i> 0 )
                content.append(String.format("&%s=%s",name, URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20")));
            else
                content.append(String.format("%s=%s",name, URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20")));
            ++i;
        }
        wr.writeBytes(content.toString());
        wr.flush();
        wr.close();

    }
    /**
     * Calls the impl with SSL pinning on and caching off. An empty string, a single space or an
     * HTML page yields null. A logout.json reply is plain text, so it is wrapped as {success:
     * reply equals "true" ignoring case, error: {message: "undefined"}}.
     */
    JSONObject execHttpPost(String uri, ContentValues params) throws java.io.IOException, JSONException
    {
        JSONObject json = null;
        String str = execHttpImpl("POST", uri, params, true,false);
        if( str!=null && !str.isEmpty() && !str.equals(" ") && !str.contains("<!DOCTYPE")) {
            if(uri.contains("logout.json")) {
                json = new JSONObject();
                json.put("success", str.equalsIgnoreCase("true"));
                JSONObject errorJson = new JSONObject();
                errorJson.put("message", "undefined");
                json.put("error", errorJson);
            } else {
                json = new JSONObject(str);
            }
        }
        return json;
    }

    /**
     * An empty reply is reported as null, the same as no reply.
     */
    byte[] execHttpPostWithBody (String method, byte[] body) throws java.io.IOException
    {
        byte[] bytes = execHttpImpl("POST", method, body);
        if(bytes != null && bytes.length == 0){
            bytes = null;
        }
        return bytes;
    }

    /**
     * Same pinning and no-cache settings as execHttpPost; an empty reply yields null.
     */
    JSONObject execHttpDelete(String uri, ContentValues params) throws java.io.IOException, JSONException
    {
        JSONObject json = null;
        String str = execHttpImpl("DELETE", uri, params, true,false);
        if( str!=null && !str.isEmpty() )
            json = new JSONObject(str);
        return json;
    }


    public JSONObject execHttpGet(String uri, ContentValues params, boolean useCache, boolean doSSLPinning) throws java.io.IOException, JSONException
    {
        return execHttpGet(uri, params, null, useCache, doSSLPinning);
    }

    public JSONObject execHttpGet(String uri, ContentValues params, ContentValues headers, boolean useCache, boolean doSSLPinning) throws java.io.IOException, JSONException
    {
        JSONObject json = null;
        String str = execHttpGetImpl(uri, params, headers, useCache, doSSLPinning);
        if( str!=null && !str.isEmpty() )
            json = new JSONObject(str);
        return json;
    }


    /**
     * Always pins SSL, and logs how long the request and parse took under the label "get " plus
     * the URL.
     */
    JSONArray execHttpGetArray(String method, ContentValues params, boolean useCache) throws java.io.IOException, JSONException
    {
        PerfUtils perf = new PerfUtils();
        JSONArray json = null;
        String str = execHttpGetImpl(method, params, null, useCache, true);
        if( str!=null && !str.isEmpty() )
            json = new JSONArray(str);
        perf.check(Channel.sLog, "get " + method);
        return json;
    }


    /**
     * The impl takes doSSLPinning before useCache, so the two flags swap places here.
     */
    String execHttpGetImpl(String method, ContentValues params, ContentValues headers, boolean useCache, boolean doSSLPinning) throws java.io.IOException
    {

        return execHttpImpl("GET", method, params, headers, doSSLPinning, useCache);
    }


    String execHttpImpl(String verb, String meth, ContentValues params, boolean doSSLPinning, boolean useCache) throws java.io.IOException
    {
        return execHttpImpl(verb, meth, params, null, doSSLPinning, useCache);
    }

    String execHttpImpl(String verb, String meth, ContentValues params, ContentValues headers, boolean doSSLPinning, boolean useCache) throws java.io.IOException
    {
        if ( "GET".equals(verb) && params != null ) {
            // a GET sends no body: its parameters go in the query
            for(Map.Entry<String, Object> e : params.valueSet()) {
                if( e.getValue()!=null && !e.getKey().equals(CACHE_EXPIRATION_TIME) )
                    meth += String.format("%s%s=%s", meth.contains("?") ? "&" : "?", e.getKey(), URLEncoder.encode(e.getValue().toString(), "UTF-8").replaceAll("\\+", "%20"));
            }
        }
        URL url = new URL(meth);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (doSSLPinning) {
            HttpClientUtils.instance().doSSLPinning(conn);
        }
        // The deadline comes from an earlier call with the same params object, so the caller's map
        // carries cache state between calls and is changed here.
        Long exirationTime = null;
        if ( params != null ) {
            exirationTime = params.getAsLong(CACHE_EXPIRATION_TIME);
        }
        // There are three cache cases. When caching is off, the request sends no-cache. When a
        // stored deadline has passed and the refresh interval is positive, a new deadline is
        // stored and max-age=0 forces a fresh answer. Otherwise the deadline is stored if absent
        // and max-age=21600 allows a cached answer. Example: with a 60000 ms interval, a call at
        // time t stores t+60000; a call at t+70000 finds it passed, stores t+130000 and sends
        // max-age=0.
        if( !useCache ) {
            conn.addRequestProperty("Cache-Control", "no-cache");

        } else if (exirationTime != null &&
                   AppConsts.getCategoryRefreshIntervalMs() > 0 &&
                   exirationTime < System.currentTimeMillis()) {
            params.put(CACHE_EXPIRATION_TIME, System.currentTimeMillis() + AppConsts.getCategoryRefreshIntervalMs());
            conn.addRequestProperty("Cache-Control", "max-age=0");

        } else {
            if ( params != null &&
                 !params.containsKey(CACHE_EXPIRATION_TIME) &&
                 AppConsts.getCategoryRefreshIntervalMs() > 0 ) {
                params.put(CACHE_EXPIRATION_TIME, System.currentTimeMillis() + AppConsts.getCategoryRefreshIntervalMs());
            }
            conn.addRequestProperty("Cache-Control", CACHE_EXPIRATION_TIME);

        }
        // The method and headers are set before addParams, whose getOutputStream opens the
        // connection.
        conn.setRequestMethod(verb);
        addHeaders(conn, headers);
        // No body is written for GET, or when the only entry is the cache deadline.
        if ( params != null && !"GET".equals(verb) && !(params.size() == 1 && params.containsKey(CACHE_EXPIRATION_TIME)) ) {
            addParams(conn,params);
        }
        Log.d(OmsContext.class.getSimpleName(), conn.toString());
        conn.connect();
        // A status outside 200–299 whose body can still be read is thrown as an OmsException
        // carrying that body.
        int resp = conn.getResponseCode();
        if( conn.getInputStream()==null )
            throw new OmsException(String.format("Http error(%d). Please contact server admin", resp));

        StringWriter writer = new StringWriter();
        // Reads the whole reply as UTF-8 text.
        IOUtils.copy(conn.getInputStream(), writer, "UTF-8");
        String ret = writer.toString();
        if( resp>=200 && resp<300 )
            return ret;
        else
            throw new OmsException(ret);
    }

    /**
     * Always pins SSL and sends no cache or caller headers. The body must not be null, because its
     * length is read. A status outside 200–299 throws with the status code only.
     */
    byte[] execHttpImpl (String verb, String meth, byte[] body) throws java.io.IOException
    {
        URL url = new URL(meth);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        HttpClientUtils.instance().doSSLPinning(conn);
        conn.setRequestMethod(verb);
        addHeaders(conn, null);
        conn.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        wr.write(body, 0, body.length); // write the bytes to the stream
        wr.flush();
        wr.close();
        conn.connect();
        int resp = conn.getResponseCode();
        if( conn.getInputStream()==null )
            throw new OmsException(String.format("Http error(%d). Please contact server admin", resp));
        byte[] ret = IOUtils.toByteArray(conn.getInputStream());
        if( resp>=200 && resp<300 )
            return ret;
        else
            throw new OmsException(String.format("Http error(%d). Please contact server admin", resp));
    }

    static boolean setSharedPreferences(Context c, String key, String value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    static String getSharedPreferences(Context c, String key) {
        SharedPreferences preferences = c.getSharedPreferences(SHAREDPREF_KEY, Context.MODE_PRIVATE);
        // Returns null when the key was never saved.
        return preferences.getString(key, null);
    }

    /**
     * Tries ANDROID_ID first and falls back to the telephony device id when it is null. Any
     * exception is logged and leaves null as the result.
     */
    static String getDeviceId(Context context)
    {
        String ret=null;
        try {
            ret = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if( ret==null ) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
                ret = tm.getDeviceId();
            }
        } catch( Exception e) {
            Log.e(OmsContext.class.getName(), "getDeviceId() error", e);
        }
        Log.d(TAG, "sky-deviceid: "+ret);
        return ret;
    }



    enum eDeviceType {
        ePhablet,
        eTV,
        eAmzFireTV,
        eAmzKindle,
        eAmzFirePhone
    }
  
    /**
     * Amazon devices are sorted by model: a model containing "AFT" is a Fire TV, a model starting
     * with "KF" or equal to "Kindle Fire" is a Kindle, and SD4930UR is the Fire Phone. Any other
     * Amazon model falls through to ePhablet. For non-Amazon devices, only the television UI mode
     * gives eTV.
     */
    static eDeviceType getDeviceType(Context ctx) {
        if(Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
            if(Build.MODEL.contains("AFT")) {
                return eDeviceType.eAmzFireTV;
            } else if ((Build.MODEL.indexOf("KF")==0) || Build.MODEL.equalsIgnoreCase("Kindle Fire")) {
                return eDeviceType.eAmzKindle;
            } else if(Build.MODEL.equalsIgnoreCase("SD4930UR")) {
                return eDeviceType.eAmzFirePhone;
                }
		} else {
            // Android TV is detected by the television UI mode
            UiModeManager uiModeManager = (UiModeManager)ctx.getSystemService(Context.UI_MODE_SERVICE);
            if( uiModeManager.getCurrentModeType()== Configuration.UI_MODE_TYPE_TELEVISION ) {
                return eDeviceType.eTV;
            }
        }
        return eDeviceType.ePhablet;
    }

    /**
     * Fire Phone and Kindle share the "kindle" label.
     */
    static String getDevice(Context context) {
        eDeviceType dtype = getDeviceType(context);
        switch(dtype){
            case eAmzFireTV:
                return "amazon_fire_tv";

            case ePhablet:
                return "android_tablets";
            
            case eTV:
                return "android_tv";
            
            case eAmzFirePhone:
            case eAmzKindle:
                return "kindle";
        }
        // Every enum value returns inside the switch; Java still needs a return after it.
        return "android_tablets";
    }

    /**
     * Builds pipe-separated fields: device label, SDK, manufacturer/model, form factor and then
     * buildDate, which the caller passes with its own leading pipe. The form-factor tests run in
     * order: the Google TV feature, then any model containing "AFT" whatever the maker, then a
     * large or bigger screen, and phone otherwise. The whole string is lowercased.
     */
    static String getDeviceInfo(Context context, String buildDate) {
        StringBuilder deviceInfo = new StringBuilder(getDevice(context)).append("|"); // e.g. android_tv|
        deviceInfo.append(Build.VERSION.SDK).append("|"); // e.g. android_tv|10|
        deviceInfo.append(Build.MANUFACTURER).append("/").append(Build.MODEL).append("|"); // e.g. android_tv|10|SAMSUNG/UN40ES6500|
        if (context.getPackageManager().hasSystemFeature("com.google.android.tv")) {
            deviceInfo.append("gtv");  // e.g. Google TV
        } else if(Build.MODEL.contains("AFT")) {
            deviceInfo.append("asb");
        } else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            deviceInfo.append("tablet");
        } else {
            deviceInfo.append("phone");
        }
        deviceInfo.append(buildDate);
        return deviceInfo.toString().toLowerCase(Locale.US); // e.g. android_tv|10|samsung/un40es6500|gtv|20150911
    }

    /**
     * On API 24 and up, takes the first locale in the list; below that, the single configuration
     * locale. When neither is available, it falls back to the JVM default. The result looks like
     * "en_US".
     */
    private static String getCurrentLocaleString(Context ctx) {
        Resources resources = ctx.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                if(Build.VERSION.SDK_INT >= 24) {   // Android 7.0 has multiple locale support
                    LocaleList localeList = configuration.getLocales();
                    if (localeList != null && !localeList.isEmpty())
                    return localeList.get(0).toString();
                } else if(configuration.locale != null)
                    return configuration.locale.toString();
            }
        }
        return Locale.getDefault().toString();
    }
    public OmsContext(Context ctx, String cc) {
        channelCode         = cc;
        token               = getSharedPreferences(ctx, SHAREDPREF_TOKEN);
        deviceId            = getDeviceId(ctx);
        userAgent           = " " + ctx.getPackageName()+"/"+version;
        deviceInfo          = getDeviceInfo(ctx, "|20150911");
        countryCode         = getSharedPreferences(ctx, SHAREDPREF_COUNTRY);
        this.ctx            = ctx;
        // Keeps a locale already set by Receiver or by an earlier instance.
        if (this.locale == null)
            this.locale = getCurrentLocaleString(ctx);
    }

    String getApiUrl()
    {
        // Resolved through AppConsts from a fixed default base URL.
        return AppConsts.getServerUrl(AppConsts.getDefault("https://api.channelhost.example/", "https://api.channelhost.example/"));
    }

    /**
     * Appends the channel path, e.g. channel "abc" gives "<base>/channels/abc".
     */
    public String getStaticUrl()
    {
        String staticUrl = AppConsts.getServerUrl(AppConsts.getDefault("http://site.channelhost.example", "http://site.channelhost.example"));
        return staticUrl + "/channels/" + channelCode;
    }

    public String getStaticEpgUrl()
    {
        String staticUrl = AppConsts.getServerUrl(AppConsts.getDefault("http://site.channelhost.example", "http://site.channelhost.example"));
        // Same base and channel path as getStaticUrl, with "/epgs" appended.
        return staticUrl + "/channels/" + channelCode + "/epgs";
    }

}
