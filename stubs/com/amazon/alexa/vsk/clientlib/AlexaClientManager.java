// Stand-in for the Alexa VSK client library com.amazon.alexa.vsk.clientlib.AlexaClientManager (Amazon's
// AlexaClientLib.aar, not served by any registry). Plain stand-in: there is no Login with Amazon on this host,
// so the user is never signed in, no access token exists and no application instance id is issued; the
// event manager therefore keeps every event to itself.
package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlexaClientManager {
    private static final String TAG = AlexaClientManager.class.getSimpleName();

    private static final String PREFERENCES_NAME = "AlexaClientManager";

    public enum EventType {
        EVENT_TYPE_DISCOVERY,
        EVENT_TYPE_STATUS_DOWN_CHANNEL_READY,
        EVENT_TYPE_STATUS_ALEXA_ENABLED,
        EVENT_TYPE_STATUS_VISIBILITY
    }

    public interface EventManager {
        void onAuthCompleted();
        void onVisibilityChanged(boolean isInForeground);
        boolean sendMessage(EventType eventType, String message);
        boolean sendMessage(EventType eventType, boolean value, String jsonMessage);
        void setServer(String url);
    }

    public interface AuthManager {
        String getAccessToken();
        void refreshAccessToken();
        boolean isUserActive();
    }

    private static final AlexaClientManager sInstance = new AlexaClientManager();

    private static final AuthManager sAuthManager = new AuthManager() {
        @Override
        public String getAccessToken() {
            return null;
        }

        @Override
        public void refreshAccessToken() {
            Log.i(TAG, "refreshAccessToken(): Login with Amazon is not available");
        }

        @Override
        public boolean isUserActive() {
            return false;
        }
    };

    private static EventManager sEventManager;

    private Context mApplicationContext;
    private String mSkillId;
    private String mSkillStage;
    private List<String> mCapabilities = new ArrayList<>();

    private AlexaClientManager() {
    }

    public static AlexaClientManager getSharedInstance() {
        return sInstance;
    }

    public static AuthManager getAuthManager() {
        return sAuthManager;
    }

    public static EventManager getEventManager() {
        return sEventManager;
    }

    public static boolean isPreferenceSet(String name) {
        Context context = sInstance.mApplicationContext;
        return context != null && context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(name, false);
    }

    public static String getAndroidId() {
        Context context = sInstance.mApplicationContext;
        String id = context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return id != null ? id : "";
    }

    @SuppressWarnings("deprecation")
    public static String getDsn() {
        return Build.SERIAL;
    }

    public void initialize(Context context, String skillId, String skillStage, List<String> capabilities) {
        mApplicationContext = context.getApplicationContext();
        mSkillId = skillId;
        mSkillStage = skillStage;
        mCapabilities = new ArrayList<>(capabilities);
        if (sEventManager == null) {
            sEventManager = new AlexaClientEventManager();
        }
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /** Issued by the Alexa service to a signed-in user; there is none here. */
    public String getApplicationInstanceId() {
        return null;
    }

    /** The Fire OS "Collect App Usage Data" setting; not present on this host. */
    public boolean isCollectAppUsageDataEnabled() {
        return false;
    }

    public String getSkillId() {
        return mSkillId;
    }

    public String getSkillStage() {
        return mSkillStage;
    }

    public void addCapabilities(JSONObject endpoint) throws JSONException {
        JSONArray capabilities = new JSONArray();
        for (String name : mCapabilities) {
            JSONObject capability = new JSONObject();
            capability.put("type", "AlexaInterface");
            capability.put("interface", name);
            capability.put("version", "3");
            capabilities.put(capability);
        }
        endpoint.put("capabilities", capabilities);
    }

    public void setAlexaEnabled(boolean enabled) {
        AlexaClientEventManager.onAlexaEnabledChanged(enabled);
    }

    public void setDownChannelReady(boolean ready, String admRegistrationId) {
        Log.d(TAG, "setDownChannelReady " + ready + " " + admRegistrationId);
        AlexaClientEventManager.onDownChannelReadyChanged(ready);
    }
}
