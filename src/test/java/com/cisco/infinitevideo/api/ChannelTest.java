package com.cisco.infinitevideo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cisco.infinitevideo.api.epg.EpgChannel;
import com.cisco.infinitevideo.api.epg.EpgObtainer;
import com.cisco.infinitevideo.api.epg.EpgProgram;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.Device;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.SortedSet;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private OmsObj mResult;
    private boolean mDone;

    @BeforeClass
    public static void startServer() throws Exception {
        Device.getServer();
    }

    @Before
    public void loadChannel() {
        AppConsts.onCreate(RuntimeEnvironment.getApplication());
        Channel.initInstance(RuntimeEnvironment.getApplication(), AppConsts.CHANNEL_CODE, this::done);
        assertTrue(OmsObj.isApiSuccess(await()));
    }

    @Test
    public void channelLoadsCategoriesSettingsAndSkus() {
        Channel channel = Channel.getInstance();
        assertEquals("Featured", ((Category) channel.getCategorySet(false).item(0)).getLabel());
        assertTrue(channel.hasSystemCategory(Category.SYSCAT_FULL_EPG));
        assertEquals(1, channel.getOptionInt("add_app_billing", 0));
        assertEquals(2, channel.getApplicationSkus(false, true, true).size());
        assertEquals(12, channel.findCategory(12).getId());
    }

    @Test
    public void signInChecksThePasswordAndLoadsEntitlements() {
        Channel channel = Channel.getInstance();
        channel.logIn("subscriber@example.com", "wrong", this::done);
        OmsObj refused = await();
        assertFalse(OmsObj.isApiSuccess(refused));
        assertEquals("401", refused.getString("status"));
        assertFalse(channel.hasLoggedIn());

        channel.findMovie(105, this::done);
        MovieClip subscribed = (MovieClip) await();
        assertFalse(channel.hasEntitlement(subscribed.getSkus(false)));

        channel.logIn("subscriber@example.com", "password2", this::done);
        assertTrue(OmsObj.isApiSuccess(await()));
        assertTrue(channel.hasLoggedIn());
        assertTrue(channel.hasEntitlement(subscribed.getSkus(false)));
        assertEquals(1, channel.getApplicationSkus(false, true, false).size());

        channel.logOut(RuntimeEnvironment.getApplication(), this::done);
        assertTrue(OmsObj.isApiSuccess(await()));
        assertFalse(channel.hasLoggedIn());
        assertFalse(channel.hasEntitlement(subscribed.getSkus(false)));
    }

    @Test
    public void searchAndFavorites() {
        Channel channel = Channel.getInstance();
        channel.search("pulling", this::done);
        ContentSet found = (ContentSet) await();
        assertEquals("Pro Pulling Highlights", ((MovieClip) found.item(0)).getTitle());

        channel.getFavoriteList(this::done);
        ContentSet favorites = (ContentSet) await();
        favorites.add(found.item(0), this::done);
        await();
        channel.getFavoriteList(this::done);
        assertEquals(0, ((ContentSet) await()).find(found.item(0)));

        favorites.remove(found.item(0), this::done);
        await();
        channel.getFavoriteList(this::done);
        assertEquals(0, ((ContentSet) await()).count());
    }

    @Test
    public void epgChannelsAndProgramsThroughTheObtainer() {
        final EpgObtainer obtainer = EpgObtainer.getInstance(RuntimeEnvironment.getApplication());
        final Object[] results = new Object[2];
        EpgObtainer.EpgObtainerListener listener = new EpgObtainer.EpgObtainerListener() {
            @Override
            public void onChannelMapAvailable(SortedSet<EpgChannel> channels) {
                results[0] = channels;
                mDone = true;
            }

            @Override
            public void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs) {
                results[1] = programs;
                mDone = true;
            }
        };
        obtainer.getEpgChannels(listener, false);
        await();
        @SuppressWarnings("unchecked")
        SortedSet<EpgChannel> channels = (SortedSet<EpgChannel>) results[0];
        assertEquals(2, channels.size());
        EpgChannel first = channels.first();
        assertEquals("Lucas Oil Racing TV", first.getTitle());

        Date now = new Date();
        obtainer.getPrograms(first, now, 3 * 3600 * 1000L, listener);
        await();
        @SuppressWarnings("unchecked")
        SortedSet<EpgProgram> programs = (SortedSet<EpgProgram>) results[1];
        assertTrue(programs.first().isAiring());
        for (EpgProgram program : programs) {
            assertTrue(program.isAiringDuringTimeWindow(now, 3 * 3600 * 1000L));
        }
        assertFalse(obtainer.isDataUnavailable(first, now));

        obtainer.getPrograms(first, new Date(now.getTime() + 30L * 24 * 3600 * 1000), 3600 * 1000L, listener);
        await();
        assertTrue(((SortedSet<?>) results[1]).isEmpty());
        assertTrue(obtainer.isDataUnavailable(first, new Date(now.getTime() + 30L * 24 * 3600 * 1000)));
    }

    private void done(OmsObj result, Exception fatal) {
        mResult = result;
        mDone = true;
    }

    private OmsObj await() {
        for (int i = 0; i < 1000 && !mDone; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!mDone) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        assertTrue("no answer", mDone);
        mDone = false;
        OmsObj result = mResult;
        mResult = null;
        return result;
    }
}
