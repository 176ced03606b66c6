/*
 * Implements the tracker on the Conviva client. The constructor builds the Conviva system factory
 * and client, and the later calls drive one session at a time through the shared mSessionId and
 * mPlayerStateManager. The expected order is setPlayerInterface to obtain the state manager and
 * wrap the player, startSession to create a session with clip metadata, and attachPlayer to link
 * them. During playback, notifyAdStart, notifyAdEnd and reportError apply to that session.
 * closeSession ends the session and clears the player adapter and the state manager, so the next
 * playback must set a player interface again.
 */
package com.cisco.infinitevideo.commonlib.qos.conviva;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.VideoView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.commonlib.players.IPlayerFactory;
import com.cisco.infinitevideo.commonlib.players.ImplExoPlayer;
import com.cisco.infinitevideo.commonlib.players.ImplNativePlayer;
import com.cisco.infinitevideo.commonlib.players.ImplNexStreamingPlayer;
import com.cisco.infinitevideo.commonlib.players.ads.AdsController;
import com.cisco.infinitevideo.commonlib.qos.AbstractQOSTracker;
import com.cisco.infinitevideo.internal.AppConsts;
import com.conviva.api.AndroidSystemInterfaceFactory;
import com.conviva.api.Client;
import com.conviva.api.ClientSettings;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.SystemInterface;
import com.conviva.playerinterface.nexstreaming.CVNexPlayerInterface;
import com.conviva.playerinterface.videoview.CVVideoViewInterface;
import com.nexstreaming.nexplayerengine.NexPlayer;

import java.util.HashMap;
import java.util.Map;

public class QOSTrackerConviva  extends AbstractQOSTracker{

    private final String TAG = QOSTrackerConviva.class.getSimpleName();
    private MovieClip mMovieClip;
    private Context ctx;

    /**
     * Holds the id returned by createSession and is set to -1 by closeSession. Ad and error
     * reports use whatever value it holds at the time.
     */
    private int mSessionId;
    /**
     * Holds a DemoPlayerAnalyticsInterface, a CVVideoViewInterface or a CVNexPlayerInterface,
     * depending on the player type passed to setPlayerInterface.
     */
    private Object mPlayerInterface;
    private SystemSettings mSystemSettings;
    private SystemFactory mAndroidSystemFactory;
    private SystemInterface mAndroidSystemInterface;
    private Client mClient;
    /**
     * Fetched lazily from the client in setPlayerInterface and nulled in closeSession.
     */
    private PlayerStateManager mPlayerStateManager;
    private ClientSettings mClientSettings;


    /**
     * A customer key is required only when a Channel instance exists. Without one, a null key goes
     * into ClientSettings.
     */
    public QOSTrackerConviva(Context context, MovieClip mMovieClip) throws ConvivaException {
        this.mMovieClip = mMovieClip;
        this.ctx = context;

        // Customer key provided by Conviva; required when a channel is loaded.
        String m_customerKey = null;
        if(Channel.getInstance()!=null){
            m_customerKey= AppConsts.getConvivaCustomerKey();
            if(m_customerKey == null || m_customerKey.isEmpty()){
                throw new ConvivaException("No Conviva key found");
            }
        }

        mAndroidSystemInterface =
                AndroidSystemInterfaceFactory.build(context);
        // The system factory is built only when the Android system interface reports itself
        // initialized. Otherwise mAndroidSystemFactory stays null when it is handed to the Client.
        if (mAndroidSystemInterface.isInitialized()) {
            mSystemSettings = new SystemSettings();
            mSystemSettings.logLevel = SystemSettings.LogLevel.DEBUG;
            mSystemSettings.allowUncaughtExceptions = false;

            // Initialize Android system factory
            mAndroidSystemFactory =
                    new SystemFactory(mAndroidSystemInterface, mSystemSettings);
        }

        // Create Conviva client settings and Conviva client instance
        mClientSettings = new ClientSettings(m_customerKey);
        // A configured service URL overrides the default gateway URL in the client settings.
        if (AppConsts.getConvivaServiceUrl() != null){
            mClientSettings.gatewayUrl = AppConsts.getConvivaServiceUrl();
        }
        mClient = new Client(mClientSettings, mAndroidSystemFactory);

        Log.d(TAG, "<<create>>");
    }

    /**
     * Create the content metadata that will be associated with each playback
     * session.
     *
     * @return the metadata for the current clip
     */
    private ContentMetadata getContentMetadata() {
        // Built fresh on every startSession from the clip, the channel, the app constants and the
        // current network type.
        ContentMetadata contentInfo = new ContentMetadata();

        /** This Map will be used to populate beyond-schema field */
        Map<String, String> customTags = new HashMap<String, String>();
        Map<String, String> QosExtraTagMap = mMovieClip.getCustomQosFields();
        String qosSourceId = getSourceId(mMovieClip);
        String qosViewerId = mMovieClip.getCustomConvivaTagData(MovieClip.CONVIVA_TAGS.VIEWER_ID);

        Channel.getInstance();
        String movieLabel = Channel.getCurrentCategoryLabel();

        contentInfo.streamUrl = mMovieClip.getUrl();
        contentInfo.duration = mMovieClip.getDuration();

        // The fallback to the app's external id applies only when the clip has an empty viewer id
        // tag.
        if (qosViewerId.isEmpty() && "".equals(qosViewerId)) {
            qosViewerId = AppConsts.getExternalId();
        }
        contentInfo.viewerId = qosViewerId;
        contentInfo.streamType = mMovieClip.isLive() ? ContentMetadata.StreamType.LIVE : ContentMetadata.StreamType.VOD;
        // The clip's "playerName" field, when present, takes priority over the app title as the
        // application name.
        contentInfo.applicationName = QosExtraTagMap.containsKey("playerName")
                                    ? QosExtraTagMap.get("playerName")
                                        : AppConsts.APP_TITLE;
        contentInfo.defaultResource = QosExtraTagMap.get("CdnName");
        // The source id prefixes the title; source "abc" with title "News" gives "[abc] News".
        contentInfo.assetName = "["+qosSourceId+"] "+mMovieClip.getTitle();

        // fall back to the channel label when no category is current
        if (movieLabel==null)
            movieLabel = Channel.getInstance().getLabel();

        customTags.put("category", movieLabel);
        customTags.put("channel", AppConsts.APP_TITLE);
        customTags.put("video_id", String.valueOf(mMovieClip.getId()));
        customTags.put("source_id", qosSourceId);
        customTags.put("contentId",qosSourceId);
        customTags.put("contentType", mMovieClip.getVideoTypeString());

        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        customTags.put("connectionType", (nwInfo != null && nwInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE"));

        // Vendor and version are included only if setPlayerInterface has already obtained the
        // state manager before the session starts.
        if (mPlayerStateManager != null) {
            customTags.put("playerVendor", mPlayerStateManager.getPlayerType());
            customTags.put("playerVersion", mPlayerStateManager.getPlayerVersion());
        }
	    if (mMovieClip.isPartOfSeries()) {
            customTags.put("episode_name", mMovieClip.getTitle());
            customTags.put("episode_number", mMovieClip.getString("episode_number"));
            // The "sort" field is parsed as a double and floored, so "2.7" becomes "2.0". A
            // non-numeric value throws out of this method, and startSession catches and logs it.
            customTags.put("season", String.valueOf(Math.floor(Double.parseDouble(mMovieClip.getString("sort")))));
            customTags.put("series_id", mMovieClip.getString("series_id"));
            customTags.put("show", mMovieClip.getString("category"));

        }
        customTags.put("stream_protocol" , mMovieClip.getStreamType().toString());
        // A logged-in user is always "authenticated". Otherwise a pricing of 0 gives "free" and
        // any other pricing gives "premium".
        if(Channel.getInstance()!=null) {
            if(Channel.getInstance().hasLoggedIn()) {
                customTags.put("access_type", "authenticated");
            } else{
                if(mMovieClip.getPricing() == 0 ){
                    customTags.put("access_type", "free");
                } else {
                    customTags.put("access_type", "premium");
                }
            }
        }

        // Extra QoS fields are copied under their original keys unless they match a reserved name
        // case-insensitively. Copied fields overwrite any tag set above with the same key, such as
        // "category".
        for (Map.Entry<String, String> items : QosExtraTagMap.entrySet()) {
            String key = items.getKey().toLowerCase();
            if (!("streamurl".equals(key) || "viewid".equals(key)
                    || "applicationname".equals(key)
                    || "streamtype".equals(key) || "duration".equals(key))) {
                customTags.put(items.getKey(), items.getValue());
            }
        }
        contentInfo.custom = customTags;
        return contentInfo;
    }



    @Override
    public void startSession() {
        try {
            // A failed session creation is only logged, so mSessionId keeps its previous value.
            mSessionId = mClient.createSession(getContentMetadata());
            Log.d(TAG, "startSession(): " + mSessionId);
        } catch (Exception e) {
            Log.e(TAG, "startSession(): failed: " + e.toString(), e);
        }
    }

    @Override
    public void setPlayerInterface(IPlayerFactory.IPlayer mPlayer, AdsController mAdsController) {
        try {
            // An existing state manager is reused, so repeated calls between sessions share one
            // manager.
            if (mPlayerStateManager == null) {
                mPlayerStateManager = mClient.getPlayerStateManager();
            }
            // Only the ExoPlayer and NexStreaming adapters are registered as the client measure
            // interface. The VideoView adapter is only constructed.
            if (mPlayer instanceof ImplExoPlayer) {
                mPlayerInterface = new DemoPlayerAnalyticsInterface(
                        mPlayerStateManager, (ImplExoPlayer) mPlayer);
                mPlayerStateManager.setClientMeasureInterface((DemoPlayerAnalyticsInterface) mPlayerInterface);
            } else if (mPlayer instanceof ImplNativePlayer ) {
                // native player
                mPlayerInterface = new CVVideoViewInterface(
                        mPlayerStateManager,(VideoView) mPlayer.getPlayer());
            }else if (mPlayer instanceof ImplNexStreamingPlayer ){
                // NexStreaming player
                mPlayerInterface = new CVNexPlayerInterface(mPlayerStateManager, (NexPlayer)mPlayer.getPlayer());
                mPlayerStateManager.setClientMeasureInterface((CVNexPlayerInterface)mPlayerInterface);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to set player interface: " + e.getCause(), e);
        }
    }

    @Override
    public void attachPlayer() {
        try {
            // Links the session from startSession with the state manager from setPlayerInterface,
            // so both calls must come first.
            mClient.attachPlayer(mSessionId, mPlayerStateManager);
            Log.d(TAG, "attaching conviva to player");
        } catch (Exception e) {
            Log.e(TAG, "Failed to attach to player: " + e.getCause(), e);
        }
    }

    @Override
    public boolean closeSession() {
        try {
            Log.d(TAG, "closeSession(): " + mSessionId);
            mClient.cleanupSession(mSessionId);
            // -1 marks that no session is open.
            mSessionId = -1;

            if (mPlayerInterface instanceof DemoPlayerAnalyticsInterface) {
                ((DemoPlayerAnalyticsInterface) mPlayerInterface).onCleanUp();
            } else if (mPlayerInterface instanceof CVVideoViewInterface) {
                ((CVVideoViewInterface) mPlayerInterface).cleanup();
            }

            mPlayerInterface = null;
            // Clearing the manager makes the next setPlayerInterface fetch a new one from the
            // client.
            mPlayerStateManager = null;

        } catch (Exception e) {
            Log.e(TAG, "Failed to close session: " + e.getCause(), e);
            // Any failure returns false, possibly after the session was already cleaned up but
            // before the adapter references were cleared.
            return false;
        }
        return true;
    }

    @Override
    public void notifyAdStart(final int clipPosition, final int clipDuration) {
        Log.d(TAG,  "notifyAdStart() session:" + mSessionId + " clipPosition="
                + clipPosition + " clipDuration = " + clipDuration);
        try {
            // Negative values skip the report entirely. The position is divided by 1000 before it
            // is compared with the duration. Position 0 gives PREROLL; 30000 with duration 600
            // gives 30 < 600, so MIDROLL; 600000 gives 600 >= 600, so POSTROLL.
            if (clipPosition >= 0 && clipDuration >= 0) {
                Client.AdPosition adPosition = Client.AdPosition.PREROLL;
                if (clipPosition == 0) {
                    adPosition = Client.AdPosition.PREROLL;
                    Log.d(TAG, "pre-roll ad is running");
                } else if (clipPosition > 0 && clipPosition / 1000 < clipDuration) {
                    adPosition = Client.AdPosition.MIDROLL;
                    Log.d(TAG, "mid-roll ad is running");
                } else if (clipPosition / 1000 >= clipDuration) {
                    adPosition = Client.AdPosition.POSTROLL;
                    Log.d(TAG, "post-roll ad is running");
                }
                // Every ad is reported as part of the content stream, played by the content
                // player.
                mClient.adStart(mSessionId, Client.AdStream.CONTENT,
                        Client.AdPlayer.CONTENT, adPosition);
            }
        } catch (ConvivaException e) {
            Log.e(TAG, "Failed to report data for Ads", e);
        }
    }

    @Override
    public void notifyAdEnd() {
        Log.d(TAG,  "notifyAdEnd() session:" + mSessionId);
        try {
            mClient.adEnd(mSessionId);
        } catch (ConvivaException e) {
            Log.e(TAG, "Failed to report data for Ads", e);
        }
    }

    @Override
    public void reportError(String reportedError) {
        try {
            Log.d(TAG, "<<ERROR>> : " + reportedError);
            // Every reported error is sent as FATAL against the current session id.
            mClient.reportError(mSessionId, reportedError,
                    Client.ErrorSeverity.FATAL);
        } catch (ConvivaException e) {
            Log.e(TAG, "Failed to report error from video playback", e);
        }
    }

    /**
     * Uses the first source id if it is non-empty, else the second source id, else the clip id as
     * text.
     */
    private static String getSourceId(final MovieClip mMovieClip) {
        return mMovieClip.getSourceId() != null && !mMovieClip.getSourceId().isEmpty() ? mMovieClip.getSourceId()
               : mMovieClip.getSourceId2() != null && !mMovieClip.getSourceId2().isEmpty() ? mMovieClip.getSourceId2()
                 : String.valueOf(mMovieClip.getId());
    }
}
