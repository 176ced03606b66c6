package com.evtato.lucasoiltv.android.legacy.subscription;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.evtato.lucasoiltv.android.AbstractInfiniteVideoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application SKUs the user can buy: those offered in the user's country that the user doesn't own.
 * Ownership is the server's: init() refreshes the user's entitlements, getAvailableSkus() answers once
 * they have been loaded.
 */
public class InAppSkuCache {

    private static InAppSkuCache sInstance;

    public interface InAppSKUResultMonitor {
        void onResult(List<SkuGeneric> filterdSkus);
    }

    private boolean mLoaded;
    private boolean mLoading;
    private final Map<InAppSKUResultMonitor, AbstractInfiniteVideoActivity> mMonitors = new HashMap<>();

    public static InAppSkuCache getInstance() {
        if (sInstance == null) {
            sInstance = new InAppSkuCache();
        }
        return sInstance;
    }

    public void init(AbstractInfiniteVideoActivity activity) {
        if (!mLoaded && !mLoading) {
            mLoading = true;
            Channel.getInstance().getEntitlements(new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj obj, Exception fatal) {
                    mLoading = false;
                    // when the server can't be reached, the entitlements known so far answer
                    mLoaded = OmsObj.isApiSuccess(obj);
                    Map<InAppSKUResultMonitor, AbstractInfiniteVideoActivity> monitors = new HashMap<>(mMonitors);
                    mMonitors.clear();
                    for (Map.Entry<InAppSKUResultMonitor, AbstractInfiniteVideoActivity> e : monitors.entrySet()) {
                        if (!e.getValue().isActivityDestroyed()) {
                            e.getKey().onResult(getSkus());
                        }
                    }
                }
            });
        }
    }

    public void getAvailableSkus(AbstractInfiniteVideoActivity activity, InAppSKUResultMonitor monitor) {
        if (mLoaded) {
            monitor.onResult(getSkus());
        } else {
            mMonitors.put(monitor, activity);
            init(activity);
        }
    }

    public void onDestroy() {
        mLoaded = false;
        mMonitors.clear();
    }

    private static List<SkuGeneric> getSkus() {
        return Channel.getInstance().getApplicationSkus(true, false, true);
    }
}
