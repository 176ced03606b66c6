package com.cisco.infinitevideo.api.epg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;

/**
 * A live channel of the EPG: the channel's video, with its number in the channel map
 *
 */
public class EpgChannel extends MovieClip implements Comparable<EpgChannel> {
	private static final String TAG = EpgChannel.class.getName();

	@SuppressWarnings("hiding")
	public static final Parcelable.Creator<EpgChannel> CREATOR = new Parcelable.Creator<EpgChannel>() {
		public EpgChannel createFromParcel(Parcel in) {
			// Returns null when the clip's JSON fails to parse, so code that reads the creator's
			// output must handle a null channel.
			EpgChannel retVal = null;
			try {
				retVal = new EpgChannel(in);
			} catch (JSONException e) {
				Log.e(TAG, "createFromParcel() error:" + e, e);
			}
			return retVal;
		}

		public EpgChannel[] newArray(int size) {
			return new EpgChannel[size];
		}
	};

	private final int channelNumber;

	public EpgChannel(MovieClip clip, int channelNumber) {
		super(clip);
		this.channelNumber = channelNumber;
	}

	protected EpgChannel(Parcel in) throws JSONException {
		// The read order must mirror writeToParcel: the clip first, then the channel number.
		super(in);
		channelNumber = in.readInt();
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public String getChannelLogo() {
		return getThumbnailUrl();
	}

	/**
	 * Loads the channel's programs (synchronously) and keeps those airing during the time window
	 *
	 * @param startTime start of the window
	 * @param durationInMs length of the window
	 * @return the programs, ordered by start time; empty when the channel has no programs then
	 */
	public SortedSet<EpgProgram> getEpgPrograms(Date startTime, long durationInMs) {
		SortedSet<EpgProgram> retVal = new TreeSet<EpgProgram>();
		// Uses the EPG set the clip already holds. Only when it holds none are the programs
		// fetched, with a null listener.
		ContentSet programs = getSetEpg(null);
		if (programs == null) {
			programs = (ContentSet) action(eActionType.KEYWORD_EPG, null, null);
		}
		// A fetch that yields null gives an empty result.
		for (int i = 0; programs != null && i < programs.count(); i++) {
			EpgProgram program = (EpgProgram) programs.item(i);
			if (program.isAiringDuringTimeWindow(startTime, durationInMs)) {
				retVal.add(program);
			}
		}
		return retVal;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		super.writeToParcel(dest, flag);
		dest.writeInt(channelNumber);
	}

	@Override
	public int compareTo(EpgChannel another) {
		// Ascending channel number. Equal numbers compare equal, so a TreeSet keeps only one
		// channel per number.
		return channelNumber - another.channelNumber;
	}
}
