package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Queues events and delivers them on one background thread. All state is static, so every instance
 * shares the same queue, properties and flags.
 */
final class AlexaClientEventManager implements Runnable, AlexaClientManager.EventManager {
    private static final String TAG = AlexaClientEventManager.class.getSimpleName();

    // Endpoint
    private static final String ENDPOINT_ID_SEPARATOR = "##";

    static final String PROD_ALEXA_SERVICE_URL = "https://api.amazonalexa.com/v3/events";

    // Event and status property index
    static final int PROPERTY_DOWN_CHANNEL_READY = 0;
    /**
     * Together with index 0 above, these indices must match the order in which items are added to
     * sPropertiesList below.
     */
    static final int PROPERTY_ALEXA_ENABLED = 1;
    static final int PROPERTY_VISIBILITY = 2;

    static final long TIME_PERIOD_SEC = 1000;
    static final long TIME_PERIOD_MIN = 60 * 1000;
    static final long TIME_PERIOD_HOUR = 3600 * 1000;
    /**
     * Durations in milliseconds. For example, TIME_PERIOD_DAY is 86,400,000.
     */
    static final long TIME_PERIOD_DAY = 24 * 3600 * 1000;

    // Retry delivery interval
    private static final long DELAYED_EVENT_POST_INTERVAL = TIME_PERIOD_SEC * 5;
    /**
     * The wait for a token or for Discovery grows by 5 s per consecutive failure (5, 10, 15 s, and
     * so on). It is capped here at 60 s, which is reached on the 12th failure. Network waits
     * always use the flat 5 s.
     */
    private static final long MAX_DELAYED_EVENT_POST_INTERVAL = TIME_PERIOD_MIN;

    // List of properties that decide whether Discovery or Status events should be posted
    private static final List<AlexaClientEventProperty> sPropertiesList;

    /**
     * Unbounded queue, so offer never fails for lack of capacity. It is fed by sendMessage and by
     * delayed retries.
     */
    private static final BlockingQueue<AlexaClientEventPostJob> sEventQueue;

    // Job handler to handle delayed delivery jobs
    private static Handler sDelayedJobHandler;

    // Alexa service URL
    private static String sAlexaServiceURL;

    // Manager and event posting state
    private static AtomicBoolean sManagerStarted;
    private static AtomicBoolean sDiscoveryEventPosted;
    private static AtomicBoolean sStatusChangedEventPosted;

    // Building property list
    static {
        // NOTE: the initial values are only used once at the very first initialization.
        //
        // DOWN_CHANNEL_READY must be the first item in the list
        sPropertiesList = new ArrayList<>();
        // Callers react to a property only when setValue returns true.
        sPropertiesList.add(new AlexaClientEventProperty("isDownChannelReady", false, AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY));
        // ALEXA_ENABLED must be the 2nd item in the list
        sPropertiesList.add(new AlexaClientEventProperty("isAlexaEnabled", false, AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED));
        // VISIBILITY must be the 3rd item in the list
        sPropertiesList.add(new AlexaClientEventProperty("isAppInForeground", false, AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY));
    }

    // Initial values
    static {
        sManagerStarted = new AtomicBoolean(false);
        sDiscoveryEventPosted = new AtomicBoolean(false);
        sStatusChangedEventPosted = new AtomicBoolean(false);
        sEventQueue = new LinkedBlockingQueue<>();
        sDelayedJobHandler = null;
        sAlexaServiceURL = PROD_ALEXA_SERVICE_URL;
    }

    /**
     * Creates the handler for delayed delivery jobs.
     */
    AlexaClientEventManager() {
        // Handler() binds to the Looper of the constructing thread, so delayed retries run there.
        // Constructing on a thread without a Looper throws. The handler is static and is replaced
        // by each new instance, and postDelayedJob needs one to exist.
        sDelayedJobHandler = new Handler();
    }

    //
    // Static handle of the delayed event post job
    //
    private static class DelayedEventPostJob implements Runnable {
        final AlexaClientEventPostJob delayedJob;

        DelayedEventPostJob(AlexaClientEventPostJob job) {
            delayedJob = job;
        }

        @Override
        public void run() {
            // Puts the job back on the queue after its delay. The delivery thread then evaluates
            // it again from the start.
            sEventQueue.offer(delayedJob);
        }
    }

    /**
     * Post a delayed event delivery job.
     *
     * @param job   Delayed job to be sent.
     * @param delay Delay in milliseconds.
     */
    static void postDelayedJob(Runnable job, long delay) {
        sDelayedJobHandler.postDelayed(job, delay);
    }

    /**
     * getAndSet makes sure only one delivery thread is ever started, even if authentication
     * completes again.
     */
    @Override
    public void onAuthCompleted() {
        // First Time
        if (!sManagerStarted.getAndSet(true)) {
            // Start the background thread
            new Thread(this).start();
        }

        // Post Discovery event if needed
        postDiscoveryEvent();
    }

    @Override
    public void onVisibilityChanged(boolean isInForeground) {
        // Only a real change of value triggers anything. Until Discovery has been posted, a change
        // is used to try Discovery instead of a status event.
        if (sPropertiesList.get(PROPERTY_VISIBILITY).setValue(isInForeground)) {
            if (sDiscoveryEventPosted.get()) {
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_VISIBILITY));
            } else {
                postDiscoveryEvent();
            }
        }
    }

    /**
     * Send event message with the status property is true (present).
     *
     * @param eventType Event type to be send.
     * @param message   Properly formatted JSON message.
     * @return True if message was successfully enqueued to be send asynchronously.
     */
    @Override
    public boolean sendMessage(AlexaClientManager.EventType eventType, String message) {
        return this.sendMessage(eventType, true, message);
    }

    /**
     * Builds the JSON message for the event and add it to a queue to be sent asynchronously.
     *
     * @param eventType   Event type to be sent.
     * @param value       Property value, for example: 'true' indicates the device supports connection and 'false' otherwise.
     * @param jsonMessage Properly formatted JSON message.
     * @return True if message was successfully enqueued to be send asynchronously.
     */
    @Override
    public boolean sendMessage(AlexaClientManager.EventType eventType, boolean value, String jsonMessage) {
        // Returns false both when the message is rejected and when posting is not allowed yet. A
        // refused Discovery clears the posted flag, so the next property change retries it.
        boolean isMessageDelivered = false;
        if (isEventCanBePosted(eventType)) {
            if (TextUtils.isEmpty(jsonMessage)) {
                Log.i(TAG, getPackageName() + ":" + "Empty JSON message is not allowed!");
            } else {
                AlexaClientEventPostJob job = new AlexaClientEventPostJob(eventType, value, sAlexaServiceURL, jsonMessage);
                sEventQueue.offer(job);
                isMessageDelivered = true;
            }
        } else if (AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
            // Store event type so that Discovery can be requested at next status change
            setToSendDiscoveryAgain();
        }
        return isMessageDelivered;
    }

    @Override
    public void setServer(String url) {
        sAlexaServiceURL = url;
    }

    /**
     * Alexa setting change callback.
     *
     * @param isOn New Alexa state.
     */
    static void onAlexaEnabledChanged(boolean isOn) {
        if (sPropertiesList.get(PROPERTY_ALEXA_ENABLED).setValue(isOn)) {
            if (sDiscoveryEventPosted.get()) {
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_ALEXA_ENABLED));
            } else {
                postDiscoveryEvent();
            }
        }
    }

    /**
     * Down channel status change callback.
     *
     * @param status New down channel status.
     */
    static void onDownChannelReadyChanged(boolean status) {
        if (sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY).setValue(status)) {
            if (sDiscoveryEventPosted.get()) {
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY));
            } else {
                postDiscoveryEvent();
            }
        }
    }

    static void onApplicationInstanceIdSet() {
        if (!sDiscoveryEventPosted.get()) {
            // Posting is blocked while the instance id is empty, so Discovery is retried once the
            // id is set.
            postDiscoveryEvent();
        }
    }

    /*****************************************************************************
     * ******************* The Async message delivery thread ********************
     * ***************************************************************************
     */
    @Override
    public void run() {
        // Counts consecutive waits for each cause. Each path resets the counters of the other
        // causes, so backoff starts over after any other outcome.
        int lwaDeliveryInterrupted = 0;
        int networkDeliveryInterrupted = 0;
        int discoveryDeliveryInterrupted = 0;

        while (true) {
            try {
                // take blocks until a job is queued. An interrupt is only logged and the loop
                // continues, so this thread never exits.
                AlexaClientEventPostJob eventPostJob = sEventQueue.take();

                if (!isNetworkConnected()) {
                    networkDeliveryInterrupted++;
                    lwaDeliveryInterrupted = 0;
                    discoveryDeliveryInterrupted = 0;
                    // Without network, non-Discovery events are dropped once Discovery has been
                    // reset. Otherwise the job is retried every 5 s.
                    if (!eventPostJob.isDiscoveryEvent() && !sDiscoveryEventPosted.get()) {
                        // Drop message
                        Log.i(TAG, getPackageName() + ":Discovery is cancelled due to server-side failure. Drop the Event:" + eventPostJob.getEventType());
                        continue;
                    }

                    // Retry a bit later for network connection error
                    Log.i(TAG, getPackageName() + ":Network is not available,Event:" + eventPostJob.getEventType() + ",StatusValue:" + eventPostJob.getStatusValue() + ",Delayed:" + networkDeliveryInterrupted);
                    enqueueForNextDelivery(eventPostJob, DELAYED_EVENT_POST_INTERVAL);
                } else if (AlexaClientManager.isPreferenceSet("postEventAlwaysForTesting")) {
                    // Override message for testing
                    networkDeliveryInterrupted = 0;
                    lwaDeliveryInterrupted = 0;
                    discoveryDeliveryInterrupted = 0;
                    // Testing override that sends without checking the token or the Discovery
                    // state.
                    eventPostJob.sendEvent();
                } else if (AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(eventPostJob.getEventType()) || AlexaClientDiscoveryEvent.isEventSentToAlexa()) {
                    // Discovery has been already sent to Alexa or the message being delivered is the Discovery
                    networkDeliveryInterrupted = 0;
                    // Status events are sent only after Discovery is known to have reached Alexa.
                    // With an empty token, the job waits with backoff after asking for a refresh.
                    if (TextUtils.isEmpty(AlexaClientManager.getAuthManager().getAccessToken())) {
                        lwaDeliveryInterrupted++;
                        // Refresh token.
                        AlexaClientManager.getAuthManager().refreshAccessToken();
                        Log.i(TAG, getPackageName() + ":LWA access token is not available,Event:" + eventPostJob.getEventType() + ",StatusValue:" + eventPostJob.getStatusValue() + ",Delayed:" + lwaDeliveryInterrupted);
                        // For example, the third consecutive missing-token wait is min(3 × 5 s, 60
                        // s) = 15 s.
                        enqueueForNextDelivery(eventPostJob, Math.min(lwaDeliveryInterrupted * DELAYED_EVENT_POST_INTERVAL, MAX_DELAYED_EVENT_POST_INTERVAL));
                    } else {
                        lwaDeliveryInterrupted = 0;
                        // Send the message
                        if (eventPostJob.sendEvent()) {
                            discoveryDeliveryInterrupted = 0;
                        }
                    }
                } else {
                    // Discovery event has not been sent yet
                    networkDeliveryInterrupted = 0;
                    lwaDeliveryInterrupted = 0;
                    discoveryDeliveryInterrupted++;
                    // If the flag is still set, Discovery is pending and the event waits for it.
                    // If the flag was cleared, Discovery was cancelled and the event is dropped.
                    if (sDiscoveryEventPosted.get()) {
                        // Update delay due to discovery dependency
                        Log.i(TAG, getPackageName() + ":Discovery is not delivered yet,Event:" + eventPostJob.getEventType() + ",StatusValue:" + eventPostJob.getStatusValue() + ",Delayed:" + discoveryDeliveryInterrupted);
                        enqueueForNextDelivery(eventPostJob, Math.min(discoveryDeliveryInterrupted * DELAYED_EVENT_POST_INTERVAL, MAX_DELAYED_EVENT_POST_INTERVAL));
                    } else {
                        discoveryDeliveryInterrupted = 0;
                        // drop message
                        Log.i(TAG, getPackageName() + ":Discovery is cancelled due to server-side failure. Drop the Event:" + eventPostJob.getEventType());
                    }
                }
            } catch (InterruptedException e) {
                // Just log a message and then continue looping
                Log.e(TAG, getPackageName() + ":Exception while posting event." + e);
            }
        }
    }

    /**
     * Enqueue the message to be delivered the associated status property is still valid.
     * Set the Delayed post interval for delivery.
     *
     * @param job      Related job to be delivered.
     * @param interval Interval for the next delivery attempt.
     * @return False if the element is not added, true otherwise.
     */
    static boolean enqueueForNextDelivery(AlexaClientEventPostJob job, long interval) {
        boolean isJobAdded;
        // When the job reports that its status value has changed, it is dropped instead of
        // retried, so an outdated state is not reported later.
        if (job.isStatusValueChanged()) {
            // The target status is already changed.
            // Ignore and drop delivery
            Log.i(TAG, getPackageName() + ":Associated status value was changed. Ignoring Event:" + job.getEventType() + ",StatusValue:" + job.getStatusValue());
            isJobAdded = false;
        } else {
            // The status property is still valid
            // opt => put event to be delivered next time
            postDelayedJob(new DelayedEventPostJob(job), interval);
            isJobAdded = true;
        }

        return isJobAdded;
    }

    /**
     * Get the JSON description of the current properties.
     *
     * @param event Event type to be excluded, for example: new item is just added to the array.
     * @return JSON array of the current properties.
     * @throws JSONException JSON parsing Error.
     */
    static JSONArray getJsonProperties(AlexaClientManager.EventType event) throws JSONException {
        // Order is visibility, Alexa enabled, then down channel, leaving out the given type. A
        // null or Discovery type leaves out nothing.
        JSONArray properties = new JSONArray();

        if (!AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(event)) {
            properties.put(sPropertiesList.get(PROPERTY_VISIBILITY).getJsonProperty());
        }

        if (!AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(event)) {
            properties.put(sPropertiesList.get(PROPERTY_ALEXA_ENABLED).getJsonProperty());
        }

        if (!AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(event)) {
            properties.put(sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY).getJsonProperty());
        }

        return properties;
    }

    /**
     * Generate message ID.
     *
     * @return Return the message ID.
     */
    static String generateMessageId() {
        // A new random UUID for every message.
        return UUID.randomUUID().toString();
    }

    /**
     * Get the application name.
     *
     * @return Return the application name.
     */
    static String getApplicationName() {
        Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
        // Unlike getPackageName, this expects a non-null context.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Get the application package name.
     *
     * @return Returned the application package name.
     */
    static String getPackageName() {
        Context context = AlexaClientManager.getSharedInstance().getApplicationContext();
        // "-" keeps log lines readable before a context is available.
        return (null != context) ? context.getPackageName() : "-";
    }

    /**
     * Test whether network is available for data communication.
     *
     * @return Returns true if network is available, false otherwise.
     */
    static boolean isNetworkConnected() {
        boolean isConnected = false;
        ConnectivityManager cm =
                (ConnectivityManager) AlexaClientManager.getSharedInstance().getApplicationContext().getSystemService((Context.CONNECTIVITY_SERVICE));

        if (null != cm) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (null != networkInfo) {
                // No active network (null) counts as disconnected.
                isConnected = networkInfo.isConnected();
            }
        }

        return isConnected;
    }

    /*
     * Mark flag for requesting new Discovery event that will be sent at next state change.
     */
    static void setToSendDiscoveryAgain() {
        sDiscoveryEventPosted.set(false);
        Log.i(TAG, getPackageName() + ":Reset to send Discovery event again at next status changed time!");
    }

    static String getEndpointId() {
        AlexaClientManager client = AlexaClientManager.getSharedInstance();
        // Four parts joined by "##". getSafeString turns '#' into '-', so the separator cannot
        // appear inside a part. For example, package "com.example.tv" becomes "com-example-tv".
        return getSafeString(AlexaClientManager.getAndroidId()) + ENDPOINT_ID_SEPARATOR + getSafeString(client.getSkillId()) +
                ENDPOINT_ID_SEPARATOR + getSafeString(client.getSkillStage()) +
                ENDPOINT_ID_SEPARATOR + getSafeString(getPackageName());
    }

    /**
     * input must not be null. ASCII letters and any Unicode digit are kept, and every other char
     * becomes one '-', so the length is preserved.
     */
    static String getSafeString(String input) {
        StringBuilder str = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                str.append(c);
            } else {
                // Replace disallowed characters with hyphen
                str.append("-");
            }
        }
        return str.toString();
    }

    private static void postDiscoveryEvent() {
        if (isEventCanBePosted(AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY)) {
            AlexaClientManager.getSharedInstance();
            // Discovery needs Alexa to be enabled and is sent at most once until the flag is
            // cleared. The flag is set before sending, so callbacks raised in the meantime take
            // the status path.
            if (!sDiscoveryEventPosted.get() && sPropertiesList.get(PROPERTY_ALEXA_ENABLED).getValue()) {
                sDiscoveryEventPosted.set(true);
                AlexaClientDiscoveryEvent.sendEvent();
                // Follows Discovery with the Alexa-enabled status, which goes out only once all
                // three properties are true.
                postStatusChangedEvent(sPropertiesList.get(PROPERTY_ALEXA_ENABLED));
            }
        }
    }

    private static void postStatusChangedEvent(AlexaClientEventProperty property) {
        if (isEventCanBePosted(property.eventType)) {
            if (!sStatusChangedEventPosted.get()) {
                // The first status event waits until all three properties are true. After that,
                // every change is sent.
                if (sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY).getValue() &&
                        sPropertiesList.get(PROPERTY_ALEXA_ENABLED).getValue() &&
                        sPropertiesList.get(PROPERTY_VISIBILITY).getValue()) {
                    sStatusChangedEventPosted.set(true);
                    AlexaClientStatusChangedEvent.sendEvent(property);
                }
            } else {
                // NOTE: it is safe to send event once the 3 properties are ready. Then, every
                // status change needs to be broadcast
                AlexaClientStatusChangedEvent.sendEvent(property);
            }
        }
    }

    static AlexaClientEventProperty getEventProperty(int index) {
        return sPropertiesList.get(index);
    }

    static AlexaClientEventProperty getEventProperty(AlexaClientManager.EventType eventType) {
        AlexaClientEventProperty eventProperty = null;
        // Stays null for Discovery or any other type.
        if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(eventType)) {
            eventProperty = sPropertiesList.get(PROPERTY_DOWN_CHANNEL_READY);
        } else if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(eventType)) {
            eventProperty = sPropertiesList.get(PROPERTY_ALEXA_ENABLED);
        } else if (AlexaClientManager.EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(eventType)) {
            eventProperty = sPropertiesList.get(PROPERTY_VISIBILITY);
        }
        return eventProperty;
    }

    static boolean getEventValue(int index) {
        return sPropertiesList.get(index).getValue();
    }

    static boolean isEventCanBePosted(AlexaClientManager.EventType eventType) {
        boolean isValid = false;
        AlexaClientManager manager = AlexaClientManager.getSharedInstance();
        // Without an auth manager, nothing can be posted and nothing is logged.
        if (AlexaClientManager.getAuthManager() != null) {
            if (!AlexaClientManager.getAuthManager().isUserActive()) {
                Log.w(TAG, getPackageName() + ":Can't post event:" + eventType + ", LWA access token is not valid yet.");
            } else if (TextUtils.isEmpty(manager.getApplicationInstanceId())) {
                Log.w(TAG, getPackageName() + ":Can't post event:" + eventType + ", applicationInstanceId is not valid yet.");
            } else if (!manager.isCollectAppUsageDataEnabled()) {
                Log.w(TAG, getPackageName() + ":'Collect App Usage Data' is disabled. Event:" + eventType + " is dropped.");
            } else {
                isValid = true;
            }
        }
        return isValid;
    }
}
