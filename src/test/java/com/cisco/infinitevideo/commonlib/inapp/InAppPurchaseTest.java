package com.cisco.infinitevideo.commonlib.inapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cisco.infinitevideo.api.OmsContext;
import com.cisco.infinitevideo.api.SkuGeneric;
import com.cisco.infinitevideo.internal.AppConsts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A purchase attempt asks the device's app store, which isn't there: it ends unpaid with the app's message. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    private final List<String> events = new ArrayList<>();
    private SkuGeneric sku;
    private InAppHandler handler;

    private final InAppHandler.InAppHandlerListener listener = new InAppHandler.InAppHandlerListener() {
        @Override public void onInitialized() { events.add("initialized"); handler.start(sku.toContentSet()); }
        @Override public void onError(boolean canceled, String reason) { events.add("error: " + reason); }
        @Override public void onSkuSelectionRequired(List<PurchasableSku> skus) { events.add("skus"); }
        @Override public void onSkuReadyForPurchase(PurchasableSku s) { events.add("sku"); s.purchaseSku(); }
        @Override public void onPurchased() { events.add("purchased"); }
    };

    private List<String> attempt() throws Exception {
        AppConsts.onCreate(RuntimeEnvironment.getApplication());
        sku = new SkuGeneric(new OmsContext(RuntimeEnvironment.getApplication(), AppConsts.CHANNEL_CODE),
                new JSONObject("{\"sku\":\"LOT.MONTHLY\",\"recurring\":\"true\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = InAppHandler.create(listener, activity, true);
        // the store's answers come on other threads (the Amazon SDK's watchdog after 1 s)
        for (long end = System.nanoTime() + 3_000_000_000L; System.nanoTime() < end && !events.toString().contains("error"); ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return events;
    }

    @Test
    public void googlePlayAbsentEndsUnpaid() throws Exception {
        assertEquals(List.of("error: Billing service unavailable on device."), attempt());
    }

    @Test
    public void amazonAppstoreAbsentEndsUnpaid() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");
        assertEquals(List.of("initialized", "error: The product could not be found."), attempt());
    }
}
