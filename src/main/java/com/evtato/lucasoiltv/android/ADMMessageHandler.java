/*
 * Handles Amazon Device Messaging for voice commands. admRegister decides whether ADM and the
 * Alexa client are enabled, then registers or unregisters; the registration callbacks pass the ID
 * to the Alexa client. Each incoming message is handled only once the Channel singleton exists,
 * and Channel is initialised first if needed. Search commands resolve an externalId URI to a movie
 * through findMovie, then play it or show its details, falling back to a text search when the
 * lookup fails; other commands are rebroadcast locally. The static registrationId is shared by the
 * registration callbacks and every forwarded intent.
 */
package com.evtato.lucasoiltv.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.util.Pair;
import android.util.Log;

import com.amazon.alexa.vsk.clientlib.AlexaClientManager;
import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.Series;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.amazon.AmazonLauncherBroadcaster;
import com.evtato.lucasoiltv.android.legacy.search.SearchActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADMMessageHandler extends ADMMessageHandlerBase {

    /**
     * Built with Class.toString(), so the tag carries the "class " prefix and the full package
     * name.
     */
    private static final String TAG = ADMMessageHandler.class.toString();

    /**
     * Static so admRegister, onRegistered and handleIntent all see the same ID; it is null until
     * ADM reports one, and onUnregistered leaves it unchanged.
     */
    private static String registrationId;

    public ADMMessageHandler() {
        super("infinite-video");
    }

    /**
     * Enables ADM and Alexa only when an api_key.txt asset exists and the channel code matches one
     * fixed value; otherwise any existing registration is dropped. When enabled with no stored ID,
     * it starts asynchronous registration, whose result arrives in onRegistered; with an ID
     * already present, it marks the Alexa down channel ready at once.
     */
    public static void admRegister(final Context ctx) {
        try {
            final ADM adm = new ADM(ctx);
            final boolean amazonEnabled = (hasApiKey(ctx) && "RU87YGGJ".equalsIgnoreCase(AppConsts.CHANNEL_CODE));

            registrationId = adm.getRegistrationId();
            Log.d(TAG, "admRegister " + registrationId);

            // Unregisters only when a registration exists, because otherwise there is nothing to
            // remove.
            if(!amazonEnabled && registrationId != null) {
                adm.startUnregister();
            }

            if(amazonEnabled) {
                final AlexaClientManager alexaClientManager = AlexaClientManager.getSharedInstance();
                List<String> capabilities = Arrays.asList("Alexa.PlaybackController", "Alexa.RemoteVideoPlayer", "Alexa.SeekController");
                alexaClientManager.initialize(ctx, "YOUR_ALEXA_SKILL_ID", "live", capabilities);

                final boolean alexaEnabled = true;

                Log.d(TAG, "Alexa enabled: " + alexaEnabled);
                alexaClientManager.setAlexaEnabled(alexaEnabled);

                if (registrationId == null) {
                    adm.startRegister();
                } else {
                    alexaClientManager.setDownChannelReady(true, registrationId);
                }
            }
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "error, ADM class not present", e);
        }
    }

    /**
     * Scans only the top level of the assets folder for an exact, case-sensitive file name; an
     * IOException while listing counts as not found.
     */
    private static boolean hasApiKey(Context ctx) {
        boolean apiKeyFileFound = false;

        try {
            String files[] = ctx.getAssets().list("");
            for (String file : files) {
                if ("api_key.txt".equals(file)) {
                    apiKeyFileFound = true;
                    break;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "exception trying to find api_key.text file", e);
        }
        return apiKeyFileFound;
    }

    @Override
    protected void onMessage(final Intent intent) {
        Log.d(TAG, "onMessage " + intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object obj = extras.get(key);
                if (obj != null) {
                    Log.d(TAG, String.format("onMessage - %s: %s", key,
                            obj.toString()));
                }
            }
        }
        final Intent finalIntent = intent;
        if (Channel.getInstance() == null) {
            Channel.initInstance(getApplicationContext(), AppConsts.CHANNEL_CODE, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj omsObj, Exception e) {
                    if (OmsObj.isApiSuccess(omsObj)) {
                        handleIntent(finalIntent);
                    }else{
                        Log.e(TAG, "Failed to initialize channel");
                    }
                }
            });
        } else {
            handleIntent(intent);
        }
    }

    /**
     * Copies all extras into a new intent with the app's ADM action and adds the current
     * registration ID. A missing command becomes an empty string, because switching on a null
     * String throws; it then takes the default branch, which broadcasts to local receivers and
     * tracks the namespace extra.
     */
    private void handleIntent(Intent intent) {
        String command = intent.getStringExtra("command");
        Intent myIntent = new Intent(AppConsts.ADM_INTENT);
        myIntent.putExtras(intent.getExtras());
        myIntent.putExtra("com.cisco.infinitevideo.commonlib.registration_id", registrationId);
        switch (command == null ? "" : command) {
            case "SearchAndPlay":
                handleSearchAndPlay(myIntent);
                break;
            case "SearchAndDisplayResults":
                handleSearchAndDisplay(myIntent);
                break;
            default:
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(myIntent);
                Channel.getInstance().postAlexaTrack(myIntent.getStringExtra("namespace"), command);
                break;
        }
    }

    @Override
    protected void onRegistrationError(String error) {
        Log.e(TAG, "onRegistrationError " + error);
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        registrationId = newRegistrationId;
        Log.d(TAG, "onRegistered " + newRegistrationId);
        
        AlexaClientManager alexaClientManager = AlexaClientManager.getSharedInstance();
        alexaClientManager.setDownChannelReady(true, registrationId);
    }

    @Override
    protected void onUnregistered(String id) {
        Log.d(TAG, "onUnregistered " + id);
    }

    /**
     * With an externalId, resolves it through findMovie. A Series is loaded with loadAdditionData
     * and plays the last watched episode, or else the first episode of season 0, or else opens its
     * detail page; any other item plays directly. A failed lookup at either stage, or a missing
     * externalId, falls back to search on the same intent.
     */
    private void handleSearchAndPlay(final Intent intent) {
        if (intent.hasExtra("externalId")) {
            final Uri uri = Uri.parse(intent.getStringExtra("externalId"));
            final Channel.OnRemoteResultListener listener = new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj omsObj, Exception e) {
                    if (OmsObj.isApiSuccess(omsObj)) {
                        final MovieClip movie = (MovieClip)omsObj;
                        if (movie instanceof Series) {
                            movie.loadAdditionData(new Channel.OnRemoteResultListener() {
                                @Override
                                public void onResult(OmsObj omsObj, Exception e) {
                                    if (OmsObj.isApiSuccess(omsObj)) {
                                        Series series = (Series)omsObj;

                                        // Prefers the foreground activity for starting the next
                                        // screen; the application context is used when no activity
                                        // is tracked.
                                        final Context activityContext;
                                        if (App.getsCurrentActivity() != null) {
                                            activityContext = App.getsCurrentActivity();
                                        } else {
                                            activityContext = getApplicationContext();
                                        }

                                        // findEpisode yields a (season, episode) index pair, and
                                        // both indexes are bounds-checked before item() is called.
                                        // For example, the pair (2, 5) needs at least 3 seasons
                                        // and at least 6 episodes in season 2.
                                        Pair<Integer, Integer> seasonEpisode = series.findEpisode(series.getLastWatchedEpisodeId());
                                        if (seasonEpisode != null && series.getSeasonCount() > seasonEpisode.first && series.getSeason(seasonEpisode.first).count() > seasonEpisode.second) {
                                            MovieClip episode = (MovieClip)series.getSeason(seasonEpisode.first).item(seasonEpisode.second);
                                            App.startVideo(activityContext, episode, false, true);
                                            Channel.getInstance().postAlexaTrack("SearchAndPlay", episode.getTitle());
                                        } else if(series.getSeasonCount() > 0 && series.getSeason(0).count() > 0) {
                                            MovieClip episode = (MovieClip)series.getSeason(0).item(0);
                                            App.startVideo(activityContext, episode, false, true);
                                            Channel.getInstance().postAlexaTrack("SearchAndPlay", episode.getTitle());
                                        } else {
                                            App.startDetail(activityContext, series);
                                            Channel.getInstance().postAlexaTrack("SearchAndPlay", series.getTitle());
                                        }
                                    } else {
                                        search(intent);
                                    }
                                }
                            });
                        } else {
                            Context activityContext;
                            if (App.getsCurrentActivity() != null) {
                                activityContext = App.getsCurrentActivity();
                            } else {
                                activityContext = getApplicationContext();
                            }
                            App.startVideo(activityContext, movie, false, true);
                            Channel.getInstance().postAlexaTrack("SearchAndPlay", movie.getTitle());
                        }
                    } else {
                        search(intent);
                    }
                }
            };

            findMovie(uri, listener);
        } else {
            search(intent);
        }
    }

    /**
     * Uses the same lookup as handleSearchAndPlay, but any resolved item, series or not, opens its
     * detail page instead of playing.
     */
    private void handleSearchAndDisplay(final Intent intent) {
        if (intent.hasExtra("externalId")) {
            final Uri uri = Uri.parse(intent.getStringExtra("externalId"));
            final Channel.OnRemoteResultListener listener = new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj omsObj, Exception e) {
                    if (OmsObj.isApiSuccess(omsObj)) {
                        Context activityContext;
                        if (App.getsCurrentActivity() != null) {
                            activityContext = App.getsCurrentActivity();
                        } else {
                            activityContext = getApplicationContext();
                        }
                        MovieClip movie = (MovieClip)omsObj;
                        App.startDetail(activityContext, movie);
                        Channel.getInstance().postAlexaTrack("SearchAndDisplayResults", movie.getTitle());
                    } else {
                        search(intent);
                    }
                }
            };

            findMovie(uri, listener);
        } else {
            search(intent);
        }
    }

    /**
     * Builds the query from the intent. A direct type/value pair wins; otherwise the entities JSON
     * array is scanned for the first entity whose type is "franchise" (case-insensitive) and which
     * has a value, falling back to the first entity's value. For example,
     * [{"type":"Title","value":"x"},{"type":"Franchise","value":"y"}] gives "y". Malformed JSON
     * leaves the query null, so nothing starts and nothing is tracked.
     */
    private void search(final Intent intent) {
        String query = null;
        if (intent.hasExtra("type") && intent.hasExtra("value")) {
            query = intent.getStringExtra("value");
        } else if (intent.hasExtra("entities")) {
            try {
                JSONArray entities = new JSONArray(intent.getStringExtra("entities"));
                for (int x = 0; x < entities.length(); x++) {
                    JSONObject entity = entities.getJSONObject(x);
                    if (entity.has("type") && "franchise".equalsIgnoreCase(entity.getString("type")) && entity.has("value")) {
                        query = entity.getString("value");
                        break;
                    }
                }

                if (query == null && entities.length() > 0) {
                    // optString returns an empty string when the first entity has no value;
                    // startSearchActivity then returns early, but the track call below still runs.
                    query = entities.getJSONObject(0).optString("value");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse json", e);
            }
        }

        if (query != null) {
            startSearchActivity(query);
            Channel.getInstance().postAlexaTrack(intent.getStringExtra("command"), query);
        }
    }

    private void startSearchActivity(final String query) {
        Log.d(TAG, "startSearchActivity, query: " + query);
        if (query == null || query.isEmpty()) {
            return;
        }

        final Context activityContext;
        if (App.getsCurrentActivity() != null) {
            activityContext = App.getsCurrentActivity();
        } else {
            activityContext = getApplicationContext();
        }
        final Intent searchIntent = new Intent(activityContext, SearchActivity.class);
        searchIntent.putExtra("query", query.trim());
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the search screen in its current task.
        if(!(activityContext instanceof Activity)){
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activityContext.startActivity(searchIntent);
    }

    /**
     * A numeric video ID is looked up directly. Otherwise a source ID is mapped to a movie, and
     * that movie's numeric ID is looked up again, so the callback receives the record from the ID
     * lookup. Failures pass through to the callback unchanged. If neither ID is usable, the
     * callback is never called, so the caller neither plays nor searches.
     */
    private void findMovie(Uri uri, final Channel.OnRemoteResultListener callback) {
        String videoId = AmazonLauncherBroadcaster.parseVideoId(uri);
        String movieCode = AmazonLauncherBroadcaster.parseSourceId(uri);

        // isInteger guards parseInt: a value such as "12a", or one beyond int range, falls through
        // to the source-ID branch.
        if (videoId != null && isInteger(videoId)) {
            Channel.getInstance().findMovie(Integer.parseInt(videoId), callback);
        }else if(movieCode != null){
            Channel.getInstance().findMovieBySourceId(movieCode, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj omsObj, Exception e) {
                    if (OmsObj.isApiSuccess(omsObj)) {
                        MovieClip m = (MovieClip) omsObj;
                        Channel.getInstance().findMovie(m.getId(), callback);
                    }else{
                        callback.onResult(omsObj, e);
                    }
                }
            });
        }
    }

    /**
     * Accepts whatever Integer.parseInt accepts, including a leading sign such as "-7"; null also
     * fails with NumberFormatException and so returns false.
     */
    private boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
