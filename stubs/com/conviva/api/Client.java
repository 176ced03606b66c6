// Stand-in for Conviva 2.x SDK com.conviva.api.Client (not served by any registry).
// Plain QoS client: keeps sessions and their metadata in memory and reports nothing over the network.
package com.conviva.api;

import android.util.Log;

import com.conviva.api.player.PlayerStateManager;

import java.util.HashMap;
import java.util.Map;

public class Client {
    private static final String TAG = Client.class.getSimpleName();

    public enum ErrorSeverity { FATAL, WARNING }
    public enum AdStream { CONTENT, SEPARATE }
    public enum AdPlayer { CONTENT, SEPARATE }
    public enum AdPosition { PREROLL, MIDROLL, POSTROLL }

    private final ClientSettings mSettings;
    private final SystemFactory mSystemFactory;
    private final Map<Integer, ContentMetadata> mSessions = new HashMap<Integer, ContentMetadata>();
    private final Map<Integer, PlayerStateManager> mPlayers = new HashMap<Integer, PlayerStateManager>();
    private int mNextSessionId = 0;

    public Client(ClientSettings settings, SystemFactory systemFactory) {
        mSettings = settings;
        mSystemFactory = systemFactory;
    }

    public int createSession(ContentMetadata metadata) {
        int sessionId = mNextSessionId++;
        mSessions.put(sessionId, metadata);
        Log.d(TAG, "createSession " + sessionId + " " + (metadata != null ? metadata.assetName : null));
        return sessionId;
    }

    public PlayerStateManager getPlayerStateManager() {
        return new PlayerStateManager();
    }

    public void attachPlayer(int sessionId, PlayerStateManager playerStateManager) throws ConvivaException {
        checkSession(sessionId);
        mPlayers.put(sessionId, playerStateManager);
    }

    public void cleanupSession(int sessionId) throws ConvivaException {
        checkSession(sessionId);
        mSessions.remove(sessionId);
        mPlayers.remove(sessionId);
        Log.d(TAG, "cleanupSession " + sessionId);
    }

    /**
     * Only the session check and a log line happen; adStream and adPlayer go unused, while the SDK
     * reports the ad break for the session.
     */
    public void adStart(int sessionId, AdStream adStream, AdPlayer adPlayer, AdPosition adPosition) throws ConvivaException {
        checkSession(sessionId);
        Log.d(TAG, "adStart " + sessionId + " " + adPosition);
    }

    public void adEnd(int sessionId) throws ConvivaException {
        checkSession(sessionId);
        Log.d(TAG, "adEnd " + sessionId);
    }

    public void reportError(int sessionId, String errorMessage, ErrorSeverity severity) throws ConvivaException {
        checkSession(sessionId);
        Log.d(TAG, "reportError " + sessionId + " " + severity + ": " + errorMessage);
    }

    private void checkSession(int sessionId) throws ConvivaException {
        if (!mSessions.containsKey(sessionId)) {
            throw new ConvivaException("Invalid session: " + sessionId);
        }
    }
}
