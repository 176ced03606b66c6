package com.cisco.infinitevideo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Channel.hasEntitlement and getApplicationSkus: free content, owned and not owned SKUs, country filter. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEntitlementTest {

    private Channel channel;
    private SkuGeneric monthly;
    private SkuGeneric finals;
    private SkuGeneric ukOnly;

    @Before
    public void setUp() throws Exception {
        OmsContext ctx = new OmsContext(RuntimeEnvironment.getApplication(), "9AJ8E8Z9");
        ctx.countryCode = "us";
        channel = new Channel(ctx);
        monthly = new SkuGeneric(ctx, new JSONObject("{\"sku\":\"LOT.MONTHLY\"}"));
        finals = new SkuGeneric(ctx, new JSONObject("{\"sku\":\"LOT.FINALS\"}"));
        ukOnly = new SkuGeneric(ctx, new JSONObject("{\"sku\":\"LOT.UK\",\"allow_csv\":\"gb\"}"));
        channel.applicationSkus.addAll(Arrays.asList(monthly, finals, ukOnly));
        Channel.Entitlement owned = new Channel.Entitlement(ctx);
        owned.meta = new JSONObject("{\"sku\":\"lot.monthly\"}");
        channel.entitlements.add(owned, null);
    }

    @Test
    public void freeContentNeedsNoSku() {
        assertTrue(channel.hasEntitlement(null));
        assertTrue(channel.hasEntitlement(new ContentSet(monthly.omsContext)));
    }

    @Test
    public void ownedSkuEntitles() {
        ContentSet skus = finals.toContentSet();
        assertFalse(channel.hasEntitlement(skus));
        skus.contentArray.add(monthly);
        assertTrue(channel.hasEntitlement(skus));
    }

    @Test
    public void applicationSkusFilteredByOwnershipAndCountry() {
        assertEquals(Arrays.asList(monthly), channel.getApplicationSkus(true, true, false));
        assertEquals(Arrays.asList(finals), channel.getApplicationSkus(true, false, true));
        assertEquals(Arrays.asList(finals, ukOnly), channel.getApplicationSkus(false, false, true));
    }
}
