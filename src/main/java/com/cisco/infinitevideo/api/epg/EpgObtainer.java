/*
 * Loads the EPG channel map and each channel's programs on a shared thread pool, then posts every
 * result to the main looper, so listener callbacks always run on the UI thread. There is one
 * instance per process, and it holds the application context. Channel maps are kept per exportOnly
 * flag. Program fetches record empty time windows in mUnavailable and, once preCache has set a
 * duration, keep one program window per channel in mCache, with its bounds and expiry in
 * mCacheWindows; getPrograms answers from that cache only when the request fits inside an
 * unexpired window.
 */
package com.cisco.infinitevideo.api.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cisco.infinitevideo.internal.adaptors.EpgChannelAdaptor;
import com.cisco.infinitevideo.internal.adaptors.EpgProgramAdaptor;
import com.cisco.infinitevideo.internal.utils.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Obtains the EPG channel map and the channels' programs in the background; results are delivered
 * on the UI thread.
 *
 */
public class EpgObtainer {
	private static final String TAG = EpgObtainer.class.getName();

	public interface EpgObtainerListener {
		void onChannelMapAvailable(SortedSet<EpgChannel> channels);

		void onProgramsAvailable(EpgChannel channel, SortedSet<EpgProgram> programs);
	}

	private static EpgObtainer sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by the exportOnly flag, so the export-only map and the full map are cached separately.
	 */
	private final Map<Boolean, SortedSet<EpgChannel>> mChannelMaps = new HashMap<Boolean, SortedSet<EpgChannel>>();
	/** time windows, per channel id, that were fetched and had no programs */
	private final Map<Integer, List<long[]>> mUnavailable = new HashMap<Integer, List<long[]>>();
	/** programs kept in memory, per channel id, when pre-caching is on */
	private final Map<Integer, SortedSet<EpgProgram>> mCache = new HashMap<Integer, SortedSet<EpgProgram>>();
	/**
	 * Per channel id: {window start, window end, expiry}, all in epoch milliseconds. Entries are
	 * written and cleared together with mCache under its lock, so an entry here always has
	 * programs there.
	 */
	private final Map<Integer, long[]> mCacheWindows = new HashMap<Integer, long[]>();
	/**
	 * 0 means caching is off; set by preCache.
	 */
	private long mCacheDurationMs = 0;

	private EpgObtainer(Context context) {
		// The application context is kept so the singleton doesn't hold an Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized EpgObtainer getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EpgObtainer(context);
		}
		return sInstance;
	}

	public void getEpgChannels(final EpgObtainerListener listener, final boolean exportOnly) {
		ThreadPoolHelper.getThreadPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				SortedSet<EpgChannel> channels;
				synchronized (mChannelMaps) {
					channels = mChannelMaps.get(exportOnly);
				}
				// An empty map counts as missing, so an empty load is fetched again on the next
				// call.
				if (channels == null || channels.isEmpty()) {
					channels = EpgChannelAdaptor.create(mContext).getChannels(exportOnly);
					synchronized (mChannelMaps) {
						mChannelMaps.put(exportOnly, channels);
					}
				}
				final SortedSet<EpgChannel> result = channels;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onChannelMapAvailable(result);
					}
				});
			}
		});
	}

	public void getPrograms(final EpgChannel channel, final Date startTime, final long durationInMs, final EpgObtainerListener listener) {
		ThreadPoolHelper.getThreadPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Cache first; null means the cache can't answer this window.
				SortedSet<EpgProgram> programs = getCachedPrograms(channel, startTime, durationInMs);
				if (programs == null) {
					programs = EpgProgramAdaptor.create(mContext).getPrograms(channel, startTime, durationInMs);
					if (programs == null) {
						// A null from the adaptor becomes an empty set, so the window is recorded
						// as unavailable and the listener never gets null.
						programs = new TreeSet<EpgProgram>();
					}
					// Only fresh fetches are recorded; cache hits are not.
					onProgramsLoaded(channel, startTime, durationInMs, programs);
				}
				Log.d(TAG, "getPrograms(): " + channel.getTitle() + " " + startTime + " found " + programs.size());
				final SortedSet<EpgProgram> result = programs;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onProgramsAvailable(channel, result);
					}
				});
			}
		});
	}

	/**
	 * @return true if an earlier fetch found no programs for the channel at that time
	 */
	public boolean isDataUnavailable(EpgChannel channel, Date time) {
		synchronized (mUnavailable) {
			List<long[]> windows = mUnavailable.get(channel.getId());
			for (int i = 0; windows != null && i < windows.size(); i++) {
				// Windows are half-open: a 60-minute fetch starting at 10:00 covers 10:00 up to,
				// but not including, 11:00.
				if (windows.get(i)[0] <= time.getTime() && time.getTime() < windows.get(i)[1]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps the fetched programs in memory for the given number of minutes (0 turns it off)
	 */
	public void preCache(int minutes) {
		synchronized (mCache) {
			// 5 minutes gives 300000 ms; the 1000L makes the product long. Clearing drops cached
			// programs but leaves the unavailable windows.
			mCacheDurationMs = minutes * 60 * 1000L;
			mCache.clear();
			mCacheWindows.clear();
		}
	}

	private void onProgramsLoaded(EpgChannel channel, Date startTime, long durationInMs, SortedSet<EpgProgram> programs) {
		long start = startTime.getTime();
		if (programs.isEmpty()) {
			synchronized (mUnavailable) {
				List<long[]> windows = mUnavailable.get(channel.getId());
				if (windows == null) {
					windows = new ArrayList<long[]>();
					mUnavailable.put(channel.getId(), windows);
				}
				// Remembers [start, start + duration) for isDataUnavailable; nothing in this class
				// removes these windows.
				windows.add(new long[]{start, start + durationInMs});
			}
		}
		synchronized (mCache) {
			if (mCacheDurationMs > 0) {
				long[] window = mCacheWindows.get(channel.getId());
				// An unexpired entry is kept even when this fetch covers another window, so the
				// cache changes only after expiry.
				if (window == null || window[2] < System.currentTimeMillis()) {
					mCache.put(channel.getId(), new TreeSet<EpgProgram>(programs));
					mCacheWindows.put(channel.getId(), new long[]{start, start + durationInMs, System.currentTimeMillis() + mCacheDurationMs});
				}
			}
		}
	}

	private SortedSet<EpgProgram> getCachedPrograms(EpgChannel channel, Date startTime, long durationInMs) {
		synchronized (mCache) {
			long[] window = mCacheWindows.get(channel.getId());
			// Served only when the request lies wholly inside the cached window. With 10:00–12:00
			// cached, 11:00 for 30 minutes is served, while 11:30 for 60 minutes ends at 12:30 and
			// goes to the adaptor.
			if (window == null || window[2] < System.currentTimeMillis()
					|| startTime.getTime() < window[0] || startTime.getTime() + durationInMs > window[1]) {
				return null;
			}
			SortedSet<EpgProgram> retVal = new TreeSet<EpgProgram>();
			// Filters the cached programs to those airing in the requested window, into a new set.
			for (EpgProgram program : mCache.get(channel.getId())) {
				if (program.isAiringDuringTimeWindow(startTime, durationInMs)) {
					retVal.add(program);
				}
			}
			return retVal;
		}
	}
}
