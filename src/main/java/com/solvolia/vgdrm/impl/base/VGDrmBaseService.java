/*
 * Runs an Android Service that loads the native "vgc" library, prepares it, and relays its events
 * to the app. onCreate passes this object, the OS level, storage directories, copied raw resource
 * files and the device type to native code in a fixed chain; any nonzero step ends in
 * handleInitFailure. The chain then registers listeners, starts doze monitoring on newer API
 * levels and launches VGDrmInitAsyncTask. handleInitStatus records the result in drmStatus and
 * reports it to the static init listener or by local broadcast, and native callbacks are
 * rebroadcast locally under one action with a category per event. The service stops itself after a
 * delay once unbound with no active download, or after sustained doze conditions, and onDestroy
 * tears down timers, receivers, downloaders, sessions and the native layer.
 */
package com.solvolia.vgdrm.impl.base;

import android.app.Service;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Display;

import com.solvolia.vgdrm.api.base.VGDrmOnInitializationListener;
import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset;
import com.solvolia.vgdrm.api.download.VGDrmDownloadAsset.VGDrmDownloadState;
import com.solvolia.vgdrm.api.download.VGDrmDownloader;
import com.solvolia.vgdrm.api.generic.VGDrmAsset;
import com.solvolia.vgdrm.api.generic.VGDrmAssetList;
import com.solvolia.vgdrm.api.generic.VGDrmCatalog;
import com.solvolia.vgdrm.api.generic.VGDrmCatalogException;
import com.solvolia.vgdrm.api.generic.VGDrmFactory;
import com.solvolia.vgdrm.api.generic.VGDrmSourceType;
import com.solvolia.vgdrm.impl.debug.VGDrmDebug;
import com.solvolia.vgdrm.impl.download.VGDrmHomeNetworkDownloaderImpl;
import com.solvolia.vgdrm.impl.download.VGDrmOTTDownloaderImpl;
import com.solvolia.vgdrm.impl.generic.VGDrmLocalCatalogImpl;
import com.solvolia.vgdrm.impl.generic.VGDrmStatusImpl;
import com.solvolia.vgdrm.impl.media.VGDrmViewingSessionManager;
import com.solvolia.vgdrm.impl.network.NetworkReceiver;
import com.solvolia.vgdrm.impl.security.VGDrmOutputProtectionImpl;
import com.solvolia.vgdrm.impl.security.VGDrmSecureSessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *<code><pre>CLASS:
 * Implementation class that represents the NDS VGDrm service.
 * It hosts the native VGDrm library and exposes its capabilities to the Java layer.
 *
 * RESPONSIBILITIES:
 * Copies config.props, vgdrm.cfg and the signature file (named by the 'sa.singleton.bin.path'
 * line of config.props) from /res/raw to the app's files directory and passes their paths to the native layer.
 * Starts the DRM initialization and notifies the registered initialization listener (or sends a local broadcast).
 * Registers the status, software upgrade and download listeners and relays their events as local broadcasts.
 * Stops itself after a delay once it is unbound and no download is running or queued.
 *</pre></code>
 * */
public final class VGDrmBaseService extends Service
implements VGDrmStatusListener,
VGDrmSoftwareUpgradeListener,
VGDrmOnDownloadProgressListener,
VGDrmOnDownloadStateChangeListener,
VGDrmOnDownloadQueueStateChangeListener 
{

	/**
	 * Name of the shared preferences file that setTimerForStopSelf reads the
	 * WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS delay from; it is package-private so other classes
	 * in the package can use the same file.
	 */
	static final String VGDRM_PREFERENCES = "VGdrmPrefs";
	private static final String CLASS_NAME = VGDrmBaseService.class.getSimpleName();

    /**
     * Resource names passed as the relativePath argument of natSetResourcePath in
     * setStorageManagerPaths; all four are bound to the same app files directory.
     */
    private static final String ROOT_PATH = "SM_RESOURCE_NAME_ROOT_PATH";
    private static final String PRIVATE_PATH = "SM_RESOURCE_NAME_PRIVATE_PATH";
    private static final String BASE_PATH = "SM_RESOURCE_NAME_BUNDLE_BASE_PATH";
    private static final String DOCUMENT_PATH = "SM_RESOURCE_NAME_DOCUMENT_PATH";

    /**
     * resourceType argument for natSetResourcePath: 1 when the path names a single file, 2 when it
     * names a directory.
     */
    private static final int RESOURCE_TYPE_FILE = 1;
    private static final int RESOURCE_TYPE_DIRECTORY = 2;

    /**
     * Size of the copy buffer in copyFromResToFS, not a cap on file size: a 5000-byte resource is
     * copied as 2048 + 2048 + 904 bytes.
     */
    private static final int MAX_RES_FILE_SIZE = 2048;

    /**
     * Codes passed to natSetDeviceType; setDeviceType picks exactly one per onCreate.
     */
    private static final int VGDRM_DEVICE_TYPE_PHONE = 1;
    private static final int VGDRM_DEVICE_TYPE_TABLET = 2;
    private static final int VGDRM_DEVICE_TYPE_TV = 3;

    /**
     * Values of drmStatus: onCreate sets 1, handleInitSucess 2, handleInitFailure 3, shutDownDrm 4
     * and then 5; 0 is only the field's default before onCreate.
     */
    final static int DRM_STATUS_NOT_INITIALIZED = 0;
    final static int DRM_STATUS_INITIALIZING = 1;
    final static int DRM_STATUS_INITIALIZED = 2;
    final static int DRM_STATUS_INIT_ERROR = 3;
    final static int DRM_STATUS_SHUTTING_DOWN = 4;
    final static int DRM_STATUS_SHUT = 5;

    /**
     * Listener type codes passed to natRegisterListener and natRemoveListener, always together
     * with this service as the listener object.
     */
    public static final byte VGDRM_LISTENER_TYPE_INITIALIZATION = 1;
    public static final byte VGDRM_LISTENER_TYPE_STATUS = 2;
    public static final byte VGDRM_LISTENER_TYPE_SOFTWARE_UPGRADE = 3;
    public static final byte VGDRM_LISTENER_TYPE_DOWNLOAD_PROGRESS = 4;
    public static final byte VGDRM_LISTENER_TYPE_DOWNLOAD_STATE_CHANGE = 5;
    public static final byte VGDRM_LISTENER_TYPE_DOWNLOAD_QUEUE_STATE_CHANGE = 7;

    /**
     * The monitor checks every 30 seconds, and 210 seconds of accumulated doze conditions equals 7
     * consecutive qualifying checks before the service stops itself.
     */
    private final int MONITOR_DOZE_LOOP_DELAY_SECONDS = 30; //every 30 seconds, check the doze conditions.
    private final int MONITOR_DOZE_TOTAL_TIME_TO_DETEMRINE_DOZE_SECONDS = 210; //3.5 minutes
    /**
     * Seconds of consecutive checks on which all doze conditions held; written only by
     * monitorDozeTask and reset to 0 by any check where one condition fails.
     */
    private int totalTimeOnBatteryWithScreenOff = 0;

    /**
     * Set in onCreate and cleared in onDestroy and after a native shutdown, so getInstance returns
     * null outside that window.
     */
    private static VGDrmBaseService instance = null;
    /**
     * Static so an application can set it before the service exists; handleInitStatus uses it once
     * and then clears it.
     */
    private static VGDrmOnInitializationListener initListener;
    /**
     * isbound is true from onBind or onRebind until onUnbind, and while it is true neither
     * isStopSelfAllowed nor stopSelfTask lets the service stop.
     */
    private boolean isbound;
    /**
     * Set on the first bind and cleared in onCreate and onDestroy; a completed download arms the
     * stop timer only when it is true.
     */
    private boolean wasServiceEverBound;
    /**
     * Volatile so a status written by the init callback path is seen by reads on other threads,
     * such as getDrmStatus.
     */
    private volatile int drmStatus;
    /**
     * exec holds at most one pending stopSelfTask and is replaced on each setTimerForStopSelf;
     * execMonitorDoze runs monitorDozeTask and exists only on API levels above 23.
     */
    private ScheduledExecutorService exec, execMonitorDoze;
    private NetworkReceiver mConnReceiver;
    /**
     * Lower bound for the configured shutdown delay; a smaller stored value is raised to this.
     */
    private final int DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS = 180; //its a predefined value of 3 minutes in seconds
    /**
     * Partial wake lock taken on successful initialization and released in
     * shutDownAndRemoveListeners.
     */
    private PowerManager.WakeLock drmWakeLock;
    /**
     * One-entry cache for getDownloadAssetOptimized, cleared in onDestroy.
     */
    private VGDrmDownloadAsset lastDownloadAsset = null;
    /**
     * Raw resource used as the signature file when config.props is missing, unreadable, or has no
     * usable value for the key below.
     */
    private final String DEFAULT_SIGNATURE_FILE_NAME = "libvgc";
    /**
     * Key searched for in config.props; its value names the signature file.
     */
    private final String DRMA_CONFIG_FILE_NAME_KEY = "sa.singleton.bin.path";
    private VGDrmOutputProtectionImpl outputProtectionModule;
    /**
     * When true, setConfigFilePath points the native layer at config.props in the external storage
     * root instead of copying the raw resource; it takes effect only if set before onCreate runs.
     */
    public static boolean useConfigPropsFromSDCard=false;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    static
    {
        // Loading in the static initializer binds the native methods before any instance exists; a
        // missing library is swallowed here and surfaces as an UnsatisfiedLinkError at the first
        // native call in onCreate.
        try
        {
            // Load the DRM's shared library:
            System.loadLibrary("vgc");
        }
        catch(UnsatisfiedLinkError ex)
        {
            // Ignored.
        }
    }

    /**
     * Constructor
     */
    public VGDrmBaseService()
    {
        super();
    }

    /**
     * Gets the running instance of the VGDrmBaseService, or null if there is none.
     */
    
    public static VGDrmBaseService getInstance() {
        // Null before onCreate, after onDestroy, and after shutDownAndRemoveListeners has shut the
        // native layer down.
        return instance;
    }

    /**
     * Returns one of the DRM_STATUS_* values.
     */
    public synchronized int getDrmStatus() {
        return drmStatus;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so binding only marks the service as in use; results reach clients
        // through the init listener and local broadcasts.
        isbound = true;
        wasServiceEverBound = true;
        return null;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public synchronized void onRebind(Intent intent) {
        // onRebind is called because onUnbind returns true. Shutting exec down cancels a pending
        // stop, and leaving it non-null but shut down makes stopSelfTask's own check refuse to
        // stop.
        super.onRebind(intent);
        isbound = true;
        if (exec != null) exec.shutdownNow();
    }

    @Override
    public synchronized void onCreate() {
        super.onCreate();
        // Status is INITIALIZING before any native call, so it stays that way until
        // handleInitFailure or handleInitStatus changes it.
        drmStatus = DRM_STATUS_INITIALIZING;
        instance = this;
        wasServiceEverBound = false;
        // Each step returns 0 on success, and the first nonzero result skips all later steps and
        // calls handleInitFailure. For example, if setSignatureFilePath fails, the config files
        // are never copied and native initialization never starts.
        if(registerNetworkReceiver() == 0)
        {
            if(setJavaObj() == 0)
            {
                if(setOsVersion() == 0)
                {
                    if(setStorageManagerPaths() == 0)
                    {
                        if(setSignatureFilePath() == 0)
                        {
                            if(setConfigFilePath() == 0)
                            {
                                if(setDRMAConfigFilePath() == 0)
                                {
                                    if(setDeviceType() == 0)
                                    {
                                        // Results of output protection and listener registration
                                        // are not checked, so a failure in them does not abort
                                        // initialization.
                                        if (initOutputProtection() == 0) {}

                                        if (registerStatusListener() == 0) {}

                                        if (registerSoftwareUpgradeListener() == 0) {}
                                        // Doze monitoring runs only above API level 23; onDestroy
                                        // uses the same check when stopping it.
                                        if (Build.VERSION.SDK_INT > 23) {
                                            setTimerToMonitorDoze();
                                        }
                                        // Initialization continues asynchronously, and drmStatus
                                        // stays INITIALIZING until handleInitStatus is called.
                                        new VGDrmInitAsyncTask(this).execute();
                                        return;
                                    }
                                    else
                                        handleInitFailure();
                                }
                                else
                                    handleInitFailure();
                            }
                            else
                                handleInitFailure();
                        }
                        else
                            handleInitFailure();
                    }
                    else
                        handleInitFailure();
                }
                else
                    handleInitFailure();
            }
            else
                handleInitFailure();
        }
        else
            handleInitFailure();
    }

    private int initOutputProtection(){
        // Casts the factory's output protection to the concrete implementation; the result of
        // opInit is this step's return value.
        outputProtectionModule = (VGDrmOutputProtectionImpl)VGDrmFactory.getInstance().getVGDrmOutputProtection();
        return outputProtectionModule.opInit(this);
    }

    private void ensureWifiMacAvailability() {
        WifiManager m = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = m.getConnectionInfo();
        String macAddr = wifiInfo.getMacAddress();
        if (macAddr == null && !m.isWifiEnabled()){
            // Toggle the wifi on and off when no MAC address is reported.
            m.setWifiEnabled(true);
            m.setWifiEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system does not recreate the service if it is killed.
        return START_NOT_STICKY;
    }

    private void closeOutputProtection() {
        // The null check covers an onCreate that failed before initOutputProtection ran; clearing
        // the field makes a second call a no-op.
        if (outputProtectionModule != null) {
            outputProtectionModule.opClose(this);
        }
        outputProtectionModule = null;
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Timers are cancelled first so neither stopSelfTask nor monitorDozeTask can call stopSelf
        // while teardown is in progress.
        if (exec != null) {
            exec.shutdownNow();
            exec = null;
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (execMonitorDoze != null) {
                execMonitorDoze.shutdownNow();
                execMonitorDoze = null;
            }
        }

        instance = null;
        isbound = false;
        wasServiceEverBound= false;
        lastDownloadAsset = null;
        closeOutputProtection();
        // The receiver is registered as the first step of onCreate, so it is registered whenever
        // onCreate has run.
        removeNetworkReceiver();
        // Runs last, after the flags and the instance are cleared, and performs the native
        // teardown according to drmStatus.
        shutDownAndRemoveListeners();
    }

    /* (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // Returning true below makes the system call onRebind, not onBind, for the next bind.
        isbound = false;
        // If a download is running or queued, no timer is set here; onDownloadStateChange arms it
        // later when a download completes.
        if (isStopSelfAllowed()){
            setTimerForStopSelf();
        }
        return true;
    }

    /**
     * Returns true only when the service is unbound and no asset in either downloader is
     * DOWNLOADING or DOWNLOAD_QUEUED. For example, unbound with OTT download disabled and a
     * home-network list of one COMPLETED and one QUEUED asset returns false.
     */
    private boolean isStopSelfAllowed(){
        boolean retStopSelfAllowed = false;
        if (!isbound) { //service is not bound
            VGDrmOTTDownloaderImpl downloader;
            VGDrmHomeNetworkDownloaderImpl hnDownloader;
            downloader = VGDrmOTTDownloaderImpl.getInstance();
            hnDownloader = VGDrmHomeNetworkDownloaderImpl.getInstance();
            // If neither downloader has requests, stopping is allowed without listing any assets.
            // OTT requests count only while OTT download is enabled, and home-network requests
            // always count.
            if((downloader.isDownloadEnabled() && downloader.getTotalOfDownloadRequests()!=0) || hnDownloader.getTotalOfDownloadRequests()!=0)
            {	
                //stop self is allowed only when no download is running or queued
                if(downloader.isDownloadEnabled()){
                    // Walks the asset list built for 0 through the current request count and casts
                    // each entry to VGDrmDownloadAsset.
                    VGDrmAssetList listOtt = downloader.createAssetList(0,downloader.getTotalOfDownloadRequests());
                    if(listOtt!=null)
                    {
                        VGDrmAsset asset = null;
                        while ((asset=listOtt.next()) != null) 
                        {
                            VGDrmDownloadAsset downloadAsset =(VGDrmDownloadAsset) asset;
                            if(downloadAsset.getDownloadState()==VGDrmDownloadState.VGDRM_DOWNLOADING || (downloadAsset.getDownloadState()==VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED))
                            {
                                // The first active asset ends the check with false, so no later
                                // asset is examined.
                                return false;
                            }	
                        }
                    }			
                }

                VGDrmAssetList listHN = hnDownloader.createAssetList(0,hnDownloader.getTotalOfDownloadRequests());
                if(listHN!=null)
                {
                    VGDrmAsset asset = null;
                    while ((asset=listHN.next()) != null) 
                    {
                        VGDrmDownloadAsset downloadAsset = (VGDrmDownloadAsset) asset;
                        if(downloadAsset.getDownloadState()==VGDrmDownloadState.VGDRM_DOWNLOADING || (downloadAsset.getDownloadState()==VGDrmDownloadState.VGDRM_DOWNLOAD_QUEUED))
                        {
                            return false;
                        }	
                    }
                }

                // Reached when requests exist but none is downloading or queued, for example when
                // all are completed.
                retStopSelfAllowed = true;
            }
            else //no pending download requests in either downloader
            {				
                retStopSelfAllowed = true;
            }
        }
        else //service is bound
        {
            // A bound service is never stopped by this path.
            retStopSelfAllowed = false;
        }

        return retStopSelfAllowed;
    }

    //schedules stopSelfTask after the configured shutdown delay (never less than the default)
    private synchronized void setTimerForStopSelf() 
    {
        // Reads the delay in seconds from preferences, default 180. A stored 60 becomes 180, while
        // a stored 600 stays 600.
        int timeInSecondsSinceDozeMode = getSharedPreferences(VGDRM_PREFERENCES, Context.MODE_PRIVATE).getInt("WRAPPER_AUTOMATIC_SHUTDOWN_DELAY_SECONDS", DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS);

        if(timeInSecondsSinceDozeMode < DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS)
        {
            timeInSecondsSinceDozeMode = DEFAULT_AUTOMATIC_SHUTDOWN_DELAY_SECONDS;
        }

        // Replacing the executor discards any previously scheduled stop, because shutdownNow drops
        // tasks that have not started; only the latest timer can fire.
        if (exec != null) {
            exec.shutdownNow();
            exec = null;
        }
        exec = Executors.newSingleThreadScheduledExecutor();

        // One-shot: stopSelfTask runs once after the delay unless exec is shut down first.
        exec.schedule(stopSelfTask, timeInSecondsSinceDozeMode, TimeUnit.SECONDS);
    }

    //runs monitorDozeTask periodically
    private synchronized void setTimerToMonitorDoze()
    {
        // Replaces any earlier monitor so only one periodic task updates
        // totalTimeOnBatteryWithScreenOff.
        if (execMonitorDoze != null) {
            execMonitorDoze.shutdownNow();
            execMonitorDoze = null;
        }

        execMonitorDoze = Executors.newSingleThreadScheduledExecutor();
        // First check after 30 seconds, then one every 30 seconds until execMonitorDoze is shut
        // down.
        execMonitorDoze.scheduleAtFixedRate(monitorDozeTask, MONITOR_DOZE_LOOP_DELAY_SECONDS, MONITOR_DOZE_LOOP_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    Runnable stopSelfTask = new Runnable() {
        public void run() {
            // Locks the service so the check cannot interleave with onRebind or
            // setTimerForStopSelf. The service stops only if still unbound and exec is null or not
            // shut down, so a rebind or a starting download that shut exec down blocks a task that
            // has already begun.
            synchronized (VGDrmBaseService.this) {
                if (!isbound && (exec == null || !exec.isShutdown())) {
                    stopSelf();
                }
            }
        }
    };

    Runnable monitorDozeTask = new Runnable() {
        //checks whether the doze conditions hold:
        // battery optimizations are on for this app
        // & device is NOT charging
        // & screen is OFF
        // once they have held long enough, the service stops itself
        public void run() {
            // Each run takes a fresh reading of all three conditions, and only the counter carries
            // state between runs.
            boolean batteryOptimizationsOn;
            boolean batteryPowered;
            boolean screenOff = true;

            //step 1 - screen state..
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            // Any display that is ON or UNKNOWN counts as screen on; screenOff stays true only if
            // every display is in another state, such as OFF or DOZE.
            for (Display display : dm.getDisplays()) {
                if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
                    screenOff = false;
                }
            }

            //step 2 - charging..
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
            // without registering anything.
            Intent batteryStatus = registerReceiver(null, ifilter);

            // Only USB and AC plug values count as charging; any other value, including the
            // default 0, counts as battery power.
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            boolean usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
            batteryPowered = !(usbCharge || acCharge);

            //step 3 - battery optimization flag..
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Battery optimizations count as on unless the package is exempt from them.
            batteryOptimizationsOn = !pm.isIgnoringBatteryOptimizations(packageName);


            // All three must hold on the same check. Seven qualifying checks in a row reach 210
            // seconds, while a single check with the device charging resets the count to 0.
            if (batteryOptimizationsOn & batteryPowered & screenOff) {
                //accumulate the time spent in this state
                totalTimeOnBatteryWithScreenOff = totalTimeOnBatteryWithScreenOff + MONITOR_DOZE_LOOP_DELAY_SECONDS;
            } else {
                //we need to start this whole thing over, because a condition no longer holds
                totalTimeOnBatteryWithScreenOff = 0;
            }
            // Skips the stop once execMonitorDoze has been shut down, as in onDestroy, even if the
            // count has reached the limit.
            if ((execMonitorDoze == null || !execMonitorDoze.isShutdown()) && totalTimeOnBatteryWithScreenOff >= MONITOR_DOZE_TOTAL_TIME_TO_DETEMRINE_DOZE_SECONDS) {
                stopSelf();
            }
        }
    };

    /**
     *
     */
    synchronized void shutDownAndRemoveListeners()
    {
        // Listeners registered in onCreate are removed first, then downloaders, the catalog and
        // sessions are shut down before the native layer itself.
        removeStatusListener();
        removeSoftwareUpgradeListener();

        // Shutdown all downloaders:
        VGDrmOTTDownloaderImpl.shutDown();
        VGDrmHomeNetworkDownloaderImpl.shutDown();

        // Shutdown the local catalog:
        VGDrmLocalCatalogImpl.shutDown();

        // Shutdown VGDrm secure & viewing sessions (if exist):
        VGDrmSecureSessionManager secureSessionManager = VGDrmSecureSessionManager.getInstance(false);
        if(secureSessionManager != null)
        {
            secureSessionManager.shutDown();
        }
        VGDrmViewingSessionManager viewSessionsManager = VGDrmViewingSessionManager.getInstance(false);

        if(viewSessionsManager != null)
        {
            viewSessionsManager.shutDown();
        }

        VGDrmDebug.log(CLASS_NAME, "shutDownAndRemoveListeners: drmStatus = " + drmStatus);
        // Download listeners are registered only in handleInitSucess, which sets INITIALIZED, so
        // they are removed only in that state.
        if(drmStatus == DRM_STATUS_INITIALIZED)
        {
            removeDownloadProgressListener();
            removeDownloadStateChangeListener();
            removeDownloadQueueStateChangeListener();
        }
        // Native shutdown runs after success or after an init error, but not while still
        // INITIALIZING. Because shutDownDrm leaves the status at SHUT, a second call skips it.
        if(drmStatus == DRM_STATUS_INITIALIZED || drmStatus == DRM_STATUS_INIT_ERROR)
        {
            shutDownDrm();
            instance = null;
        }

        // The wake lock exists only after successful init; it is nulled after release so a
        // repeated call skips it.
        if(drmWakeLock != null)
        {
            drmWakeLock.release();
            drmWakeLock = null;
        }
    }

    /**
     *
     * @param statusCode
     */
    void handleInitStatus(int statusCode)
    {
        // 2114978302 is handled like a successful result, without being a success itself
        if(statusCode != 2114978302
           && statusCode != 0) 
        {
            // Three cases: 0 goes to handleInitSucess, any other value except 2114978302 goes to
            // handleInitFailure, and 2114978302 calls neither handler. In that last case drmStatus
            // stays INITIALIZING, with no download listeners and no wake lock, while the code is
            // still reported to the app.
            handleInitFailure();
        }
        else 
        {
            if(statusCode == 0) 
            {
                handleInitSucess(statusCode);
            }
        }
        // The app is notified in every case, including after handleInitFailure has already
        // requested stopSelf.
        notifyApplicationListener(statusCode);

        // The client application listener is not used again.
        removeOnInitializationListener();
    }

    /**
     *
     * @param listener
     */
    static void setOnInitializationListener(VGDrmOnInitializationListener listener)
    {
        // Static, so it outlives a single service instance; a listener set after the result has
        // been delivered is never called for that result.
        initListener = listener;
    }

    /**
     *
     */
    static void removeOnInitializationListener()
    {
        // Clearing makes the listener one-shot; a later result falls back to the broadcast unless
        // a new listener is set.
        initListener = null;
    }

    /**
     *
     * @param statusCode
     */
    private void handleInitSucess(int statusCode)
    {
        // VGDRM initialization ended with OK:
        drmStatus = DRM_STATUS_INITIALIZED;
        // Registration results are ignored; the three download listeners match the removals in
        // shutDownAndRemoveListeners.
        if(registerDownloadProgressListener() == 0) {}

        if(registerDownloadStateChangeListener() == 0) {}

        if(registerDownloadQueueStateChangeListener() == 0) {}
        // A partial wake lock keeps the CPU running with the screen off; it is held until
        // shutDownAndRemoveListeners releases it.
        drmWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASS_NAME + " WAKELOCK");
        drmWakeLock.acquire();
    }

    /**
     *
     */
    private void handleInitFailure()
    {
        // INIT_ERROR makes onDestroy's shutDownAndRemoveListeners call shutDownDrm once the
        // service is destroyed.
        drmStatus = DRM_STATUS_INIT_ERROR;
        // Is not in use any more - terminate.
        this.stopSelf();
    }

    /**
     *
     * @param statusCode
     */
    private void notifyApplicationListener(int statusCode)
    {
        if(initListener != null)
        {
            VGDrmDebug.log(CLASS_NAME, "notifyApplicationListener: Notifying application's listener...");
            // The listener is called on whichever thread calls handleInitStatus.
            initListener.onInitializationResult(statusCode); // relays the statusCode
        }
        else
        {
            // No listener registered: notify via a local broadcast instead.
            VGDrmDebug.log(CLASS_NAME, "notifyApplicationListener: Application's listener is null, therefore sending a broadcast intent...");
            // Local broadcasts reach only receivers in this app's process. On success both status
            // extras are 0 and the SD mount state is added; on failure, a code of 5 gives
            // serviceInitStatus 1 and serviceInitExtendedStatus 5.
            Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
            intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SERVICE_BINDING");
            
            if(statusCode == 2114978302 || statusCode == 0)
            {
                // Send VGDRM intent for VGDRM initialized:
                String sdMountState = Environment.getExternalStorageState();
                intent.putExtra("serviceInitStatus", 0);
                intent.putExtra("serviceInitExtendedStatus", 0);
                intent.putExtra("sdMountStateDuringInit", sdMountState);
            }
            else
            {
                // Send VGDRM intent for VGDRM initialization failed:
                intent.putExtra("serviceInitStatus", 1);
                intent.putExtra("serviceInitExtendedStatus", statusCode);
            } 
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     *
     */
    private void removeNetworkReceiver()
    {
        // Unregisters the connectivity receiver created in registerNetworkReceiver.
        unregisterReceiver(mConnReceiver);
    }

    /**
     *
     * @return
     */
    private int registerNetworkReceiver()
    {
        // Always returns 0, so this step can fail only by throwing from registerReceiver.
        int res = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is created per onCreate and kept in mConnReceiver so onDestroy can
        // unregister the same object.
        mConnReceiver = new NetworkReceiver();
        this.registerReceiver(mConnReceiver, filter);
        return res;
    }

    /**
     * Passes this service object to the VGDrm native code.
     * @return the native result code
     */
    private int setJavaObj()
    {
        // Passes this service object to the native layer; the result is the first native result
        // checked in onCreate.
        return natSetJavaObj();
    }

    /**
     *
     * @return
     */
    private int setOsVersion()
    {
        // Passes the numeric API level, for example 24, to the native layer.
        return natSetAndroidOsVersion(Build.VERSION.SDK_INT);
    }

    /**
     *
     * @return
     */
    private int setStorageManagerPaths()
    {
        int res = 0;
        // All four calls run even if one fails, and res keeps the last nonzero status. If only the
        // second call returns 7, the method returns 7.
        String basePath = getFilesDir().toString();
        int status = 0;
        if((status=natSetResourcePath(RESOURCE_TYPE_DIRECTORY, basePath, PRIVATE_PATH, null, 0)) != 0)
        {
            res = status;
        }

        if((status=natSetResourcePath(RESOURCE_TYPE_DIRECTORY, basePath, BASE_PATH, null, 0)) != 0)
        {
            res = status;
        }

        if((status=natSetResourcePath(RESOURCE_TYPE_DIRECTORY, basePath, ROOT_PATH, null, 0)) != 0)
        {
            res = status;
        }

        if((status=natSetResourcePath(RESOURCE_TYPE_DIRECTORY, basePath, DOCUMENT_PATH, null, 0)) != 0)
        {
            res = status;
        }
        return res;
    }

    /**
     * Reads the configuration file (config.props) and gets the signature file name.
     * @return DEFAULT_SIGNATURE_FILE_NAME for any problem in the file reading.
     */
    private String getSignatureFileNameFromConfigProps()
    {
        // Returns the value for the key in config.props, or the default on any problem.
        String signatureFileName = DEFAULT_SIGNATURE_FILE_NAME;

        // Verify that config.props exists in resources directory:
        int resid;
        // getIdentifier returns 0 when no raw resource named config exists.
        if((resid = getResources().getIdentifier("config", "raw", getPackageName())) == 0)
        {
            return signatureFileName;
        }

        // Read config properties and search for signature file name property:
        InputStream inputStream = null;
        try
        {
            inputStream = getResources().openRawResource(resid);
        }
        catch(Exception ex)
        {
            return signatureFileName;
        }

        // Read the file's content and extract the signature file name from it:
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        try
        {
            // break leaves line holding the first line that contains the key anywhere in it;
            // reaching the end leaves line null.
            while((line = reader.readLine()) != null)
            {
                if(line.contains(DRMA_CONFIG_FILE_NAME_KEY))
                {
                    break; // Found it.
                }
            }
        }
        catch(IOException ioex)
        {
            return signatureFileName;
        }

        // Close the reader and parse the line read:
        try
        {
            // The reader is closed before parsing, and a close failure is only printed; it does
            // not change the result.
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        if(line == null)
        {
            return signatureFileName;
        }

        // The matched line must split into exactly two parts, with the key on the left after
        // trimming. "sa.singleton.bin.path = libabc.bin" yields "libabc.bin", while "a=b=c" has
        // three parts and yields the default.
        String[] keyValue = line.split("=");
        if(keyValue.length == 2 && keyValue[0] != null && keyValue[0].trim().length() != 0)
        {
            if(keyValue[0].trim().equalsIgnoreCase(DRMA_CONFIG_FILE_NAME_KEY) == true && keyValue[1] != null && keyValue[1].trim().length() != 0)
            {
                signatureFileName = keyValue[1].trim();
            }
        }
        return signatureFileName;
    }

    /**
     *
     * @return
     */
    private int setSignatureFilePath()
    {
        // Starts at 1 so a failed copy returns nonzero and aborts the onCreate chain.
        int res = 1;

        // Get the signature file's name from config.props:
        String signatureFileName = getSignatureFileNameFromConfigProps();

        // Get the signature file's resource id:

        String baseFileName;
        // Raw resource names carry no extension, so the name is cut at the first dot. "libabc.bin"
        // looks up "libabc", and ".bin" gives an empty base that falls back to "libvgc".
        if(signatureFileName.contains("."))
        {
            baseFileName = signatureFileName.substring(0, signatureFileName.indexOf("."));
            if(baseFileName == null || baseFileName.trim().length() == 0)
            {
                baseFileName = DEFAULT_SIGNATURE_FILE_NAME;
            }
        }
        else
        {
            baseFileName = signatureFileName;
        }

        // Looks up the raw resource by the base name without an extension.
        int resid = getResources().getIdentifier(baseFileName, "raw", getPackageName());

        // Copy the signature file from initial apk package to app's folder:
        String outputFile = getOutputFileName(resid);
        try
        {
            // Copies the resource to the files directory, overwriting any earlier copy from a
            // previous onCreate.
            copyFromResToFS(resid, outputFile);
        }
        catch(Exception ex)
        {
            return res; // raises the initialization fail result
        }

        // -----------------------------------------------------------------------
        // Set DRM module signature file name:
        // -----------------------------------------------------------------------
        res = natSetResourcePath(RESOURCE_TYPE_FILE, outputFile, signatureFileName, null, 0);
        return res;
    }

    /**
     *
     * @return
     */
    private int setConfigFilePath()
    {
        int res = 1;

        // In the external storage branch nothing is copied. The path is the storage root plus
        // "/config.props", and if the root is null or missing, res stays 1 and initialization
        // fails.
        if(useConfigPropsFromSDCard)
        {
            // Attempt to set the DRM config file path as found in the SD card:
            File drmRootResourceFile = Environment.getExternalStorageDirectory();
            if(drmRootResourceFile != null && drmRootResourceFile.exists() == true)
            {
                res = natSetResourcePath(RESOURCE_TYPE_FILE, drmRootResourceFile.getAbsolutePath() + File.separator + "config.props", "config.props", null, 0);
            }
        }
        else
        {
            // Set the DRM config file path as found in APK internal resources folder:
            int resid = getResources().getIdentifier("config", "raw", getPackageName());
            String outputFile = getOutputFileName(resid);
            try
            {
                copyFromResToFS(resid, outputFile);
            }
            catch(Exception ex)
            {
                return res; // raises the initialization fail result
            }
            res = natSetResourcePath(RESOURCE_TYPE_FILE, outputFile, "config.props", null, 0);
        }
        return res;
    }

    /**
     *
     * @return
     */
    private int setDRMAConfigFilePath()
    {
        int res = 1;
        // copy vgdrm.cfg from the raw resources and pass its path to the native layer:
        int resid = getResources().getIdentifier("vgdrm", "raw", getPackageName());
        String outputFile = getOutputFileName(resid);
        try
        {
            copyFromResToFS(resid, outputFile);
        }
        catch(Exception ex)
        {
            return res; // raises the initialization fail result
        }
        res = natSetResourcePath(RESOURCE_TYPE_FILE, outputFile, "vgdrm.cfg", null, 0);
        return res;
    }

    private int setDeviceType()
    {
        // Television UI mode is checked first, so a TV with a large layout is reported as TV;
        // otherwise LARGE and XLARGE layouts count as tablet.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            natSetDeviceType(VGDRM_DEVICE_TYPE_TV);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ){
            natSetDeviceType(VGDRM_DEVICE_TYPE_TABLET);
        }
        else
        {
            natSetDeviceType(VGDRM_DEVICE_TYPE_PHONE);
        }

        // Always 0: the result of natSetDeviceType is not checked.
        return 0;
    }

    /**
     * Returns the file's name to be copied.
     * @param resid  - the resource's id for which the file's name is needed.
     */
    private String getOutputFileName(int resid)
    {
        String outputFileName;
        // For a file resource, getString yields its path inside the package. Keeping the last
        // segment maps a value like res/raw/config.props to the files directory path ending in
        // /config.props.
        String fullFilePath = getResources().getString(resid);
        String outputFile = fullFilePath.substring(fullFilePath.lastIndexOf("/") + 1);
        outputFileName = getFilesDir().getPath() + File.separator + outputFile;
        return outputFileName;
    }

    /**
     * Copies a given resource from android internal resources path to android user files directory.
     *
     * @param resid
     * @param outputFile
     */
    private void copyFromResToFS(int resid, String outputFile) throws Exception
    {
        // Any exception propagates to the set*FilePath caller, which turns it into a result of 1.
        InputStream inputStream = getResources().openRawResource(resid);
        OutputStream out = new FileOutputStream(outputFile);

        byte[] buffer = new byte[MAX_RES_FILE_SIZE];
        int read;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read.
        while ((read = inputStream.read(buffer)) > 0)
        {
            out.write(buffer, 0, read);
        }
        out.flush();
        out.close();
        inputStream.close();
    }

    /**
     *
     * @return
     */
    private int registerStatusListener()
    {
        // This service is registered as the status listener; callers treat 0 as success.
        return natRegisterListener(VGDRM_LISTENER_TYPE_STATUS, this);
    }

    /**
     *
     */
    private void removeStatusListener()
    {
        // Matches registerStatusListener and is called from shutDownAndRemoveListeners.
        natRemoveListener(VGDRM_LISTENER_TYPE_STATUS, this);
    }


    /**
     *
     * @return
     */
    private int registerSoftwareUpgradeListener()
    {
        // Registers this service for software upgrade events, which arrive in
        // softwareUpgradeEventArrived.
        return natRegisterListener(VGDRM_LISTENER_TYPE_SOFTWARE_UPGRADE, this);
    }

    /**
     *
     */
    private void removeSoftwareUpgradeListener()
    {
        natRemoveListener(VGDRM_LISTENER_TYPE_SOFTWARE_UPGRADE, this);
    }

    /**
     *
     * @return
     */
    private int registerDownloadProgressListener()
    {
        // Registers this service for progress events, which arrive in onDownloadProgress.
        return natRegisterListener(VGDRM_LISTENER_TYPE_DOWNLOAD_PROGRESS, this);
    }

    /**
     *
     */
    private void removeDownloadProgressListener()
    {
        natRemoveListener(VGDRM_LISTENER_TYPE_DOWNLOAD_PROGRESS, this);
    }

    private int registerDownloadQueueStateChangeListener()
    {
        // Registers this service for queue events, which arrive in onDownloadQueueStateChange.
        return natRegisterListener(VGDRM_LISTENER_TYPE_DOWNLOAD_QUEUE_STATE_CHANGE, this);
    }

    /**
     *
     * @return
     */
    private int registerDownloadStateChangeListener()
    {
        // Registers this service for per-asset state events, which arrive in
        // onDownloadStateChange.
        return natRegisterListener(VGDRM_LISTENER_TYPE_DOWNLOAD_STATE_CHANGE, this);
    }

    /**
     *
     */
    private void removeDownloadStateChangeListener()
    {
        natRemoveListener(VGDRM_LISTENER_TYPE_DOWNLOAD_STATE_CHANGE, this);
    }

    private void removeDownloadQueueStateChangeListener()
    {
        natRemoveListener(VGDRM_LISTENER_TYPE_DOWNLOAD_QUEUE_STATE_CHANGE, this);
    }

    /**
     *
     */
    private void shutDownDrm()
    {
        // The status reads SHUTTING_DOWN during the native call and SHUT after it, which keeps
        // shutDownAndRemoveListeners from calling this twice.
        drmStatus = DRM_STATUS_SHUTTING_DOWN;
        natShutDownDrm();
        drmStatus = DRM_STATUS_SHUT;
    }

    // -----------------------------------------------------------------------
    // ---------           Implemented listeners callbacks.            -------
    // -----------------------------------------------------------------------

    @Override
    public synchronized void statusEventArrived(int eventType, int eventDetail)
    {
        // Wraps the event type and detail in a VGDrmStatusImpl and sends it as the vgdrmStatusObj
        // extra of a local broadcast.
        Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        VGDrmStatusImpl status = new VGDrmStatusImpl(eventType, eventDetail);
        intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_STATUS");
        intent.putExtra("vgdrmStatusObj", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void softwareUpgradeEventArrived(int statusCode)
    {
        Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_SOFTWARE_UPGRADE");
        // The native status code is sent unchanged as an int extra.
        intent.putExtra("softwareUpgradeStatus", statusCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDownloadProgress(long assetid, long bytesDownloaded, long bytesTotal, long mSecondsDownloaded, long mSecondsTotal)
    {
        // A progress event is broadcast only when the asset is found; the numbers are passed
        // through unchanged under the listed extra keys.
        VGDrmDownloadAsset asset = getDownloadAssetOptimized(assetid);
        if(asset != null)
        {
            Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
            intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_PROGRESS");
            intent.putExtra("downloadAssetObj", asset);
            intent.putExtra("availableKBytes", bytesDownloaded);
            intent.putExtra("size", bytesTotal);
            intent.putExtra("availableMilliSec", mSecondsDownloaded);
            intent.putExtra("duration", mSecondsTotal);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Returns the asset with the given record id, reusing the last one looked up when it matches.
     * @param assetid
     * @return
     */
    private VGDrmDownloadAsset getDownloadAssetOptimized(long assetid)
    {
        // Reuses the cached asset when its record id matches, so ids 5, 5, 7 cause catalog lookups
        // only for 5 and 7. A catalog exception clears the cache, and a missing catalog returns
        // null but keeps the old entry.
        if (lastDownloadAsset == null || (lastDownloadAsset != null && lastDownloadAsset.getRecordId() != assetid)){
            VGDrmFactory factory = VGDrmFactory.getInstance();
            VGDrmCatalog catalog = null;
            if((catalog = factory.getVGDrmLocalCatalog()) == null)
            {
                return null;
            }

            try
            {
                lastDownloadAsset = (VGDrmDownloadAsset)catalog.getAssetByRecordId(assetid);
            }
            catch(VGDrmCatalogException ex)
            {
                lastDownloadAsset = null;
            }
        }
        return lastDownloadAsset;
    }

    @Override
    public void onDownloadStateChange(long assetid, int downloadState)
    {
        // The state is parsed first, but nothing is broadcast and no timer changes unless the
        // asset is found in the local catalog.
        VGDrmDownloadState state =  VGDrmDownloadState.getState(downloadState);
        VGDrmFactory factory = VGDrmFactory.getInstance();
        VGDrmCatalog catalog = factory.getVGDrmLocalCatalog();
        VGDrmDownloadAsset asset = null;
        if(catalog == null)
        {
            return;
        }
        try
        {
            asset = (VGDrmDownloadAsset)catalog.getAssetByRecordId(assetid);
            if(asset == null)
            {
                return;
            }
        }
        catch(VGDrmCatalogException ex)
        {
            return;
        }
        Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_STATE_CHANGE");
        intent.putExtra("downloadAssetObj", asset);
        intent.putExtra("downloadState", downloadState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // A starting download cancels any pending stop timer. A completed one re-arms it when
        // isStopSelfAllowed holds and the service was bound at least once; other states change
        // neither.
        if(state.equals(VGDrmDownloadState.VGDRM_DOWNLOADING))
        {
            // Made sure exec shutdown and timer will be stopped
            synchronized(this) {
                if(exec != null) {
                    exec.shutdownNow();
                }
            }
        }
        else if (state.equals(VGDrmDownloadState.VGDRM_DOWNLOAD_COMPLETED)){
            synchronized (this) {
                // Runs under the service lock so the check and the new timer cannot interleave
                // with onRebind.
                if (isStopSelfAllowed() && wasServiceEverBound) {
                    setTimerForStopSelf();
                }
            }
        }
    }

    @Override
    public void onDownloadQueueStateChange(int downloadQueueType, int downloadQueueState, int downloadQueueSuspendReason)  
    {
        Intent intent = new Intent("com.solvolia.vgdrm.action.VGDRM_ACTION_NOTIFCATION");
        intent.addCategory("com.solvolia.vgdrm.category.VGDRM_CATEGORY_DOWNLOAD_QUEUE_STATE_CHANGED");
        // The raw native ints are converted to enums before being put into the broadcast.
        VGDrmSourceType downloadSourceType = VGDrmSourceType.getVGDrmSourceTypeByType(downloadQueueType);
        VGDrmDownloader.VGDrmQueueState queueState = VGDrmDownloader.VGDrmQueueState.getVGDrmQueueStateEnumByState(downloadQueueState);
        VGDrmDownloader.VGDrmQueueSuspendReason suspendReason = VGDrmDownloader.VGDrmQueueSuspendReason.getVGDrmQueueSuspendReasonEnumByReason(downloadQueueSuspendReason);
        intent.putExtra("downloadQueueType", downloadSourceType);
        intent.putExtra("downloadQueueState", queueState);
        intent.putExtra("downloadQueueSuspendReason", suspendReason);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Package-private, unlike the other setup natives, so other classes in this package can call
     * it.
     */
    native int natInitDrm();
    private native int natShutDownDrm();

    private native int natSetJavaObj();
    private native int natSetAndroidOsVersion(int osVersion);
    private native int natSetDeviceType(int deviceType);
    /**
     * Used for both files and directories, as selected by resourceType; every call here passes
     * null key hashes and 0 key sets.
     */
    private native int natSetResourcePath(int resourceType, String directoryPath, String relativePath, byte[] keyhashes, int nKeySets);


    /**
     * Package-private; every call in this class passes one of the VGDRM_LISTENER_TYPE_* codes and
     * this service.
     */
    native int natRegisterListener(int listenerType, Object listenerObject);
    native int natRemoveListener(int listenerType, Object listenerObject);
}
