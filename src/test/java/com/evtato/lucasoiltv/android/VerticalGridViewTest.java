package com.evtato.lucasoiltv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.commonlib.players.ads.StandInChannel;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VerticalGridViewTest {

    @Test
    public void bannerThatCantLoadLeavesTheGridGoingOn() throws Exception {
        Device.getServer().setShowOption("show_ads", 1);
        StandInChannel.load();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerticalGridView.class)
                .putExtra("show_ads", true).putExtra("category", Channel.getInstance().findCategory(10));
        final VerticalGridView activity = Robolectric.buildActivity(VerticalGridView.class, intent).setup().get();
        // The private adView field is read by reflection so the wait can see when the activity
        // sets it to null.
        final Field adView = VerticalGridView.class.getDeclaredField("adView");
        adView.setAccessible(true);
        LinearLayout banner = (LinearLayout) activity.findViewById(R.id.vParentAdsView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // no ad network here: the request fails through the activity's AdListener, which drops its ad view
        assertTrue(StandInChannel.runUntil(() -> get(adView, activity) == null, 120));
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertTrue(StandInChannel.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 10));
        // Turns ads back off on the shared server so tests after this one get no ads.
        Device.getServer().setShowOption("show_ads", 0);
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError so the call fits inside the
     * wait's lambda.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
