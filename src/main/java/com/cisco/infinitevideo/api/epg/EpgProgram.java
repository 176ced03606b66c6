package com.cisco.infinitevideo.api.epg;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsContext;
import com.cisco.infinitevideo.api.OmsObj;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an EPG program
 * 
 */
public class EpgProgram extends MovieClip implements Comparable<EpgProgram> {

	/**
	 * Rebuilds programs from a Parcel. A program that fails to read comes back as null, and the
	 * error is logged.
	 */
	@SuppressWarnings("hiding")
	public static final Parcelable.Creator<EpgProgram> CREATOR = new Parcelable.Creator<EpgProgram>() {
		public EpgProgram createFromParcel(Parcel in) {
			EpgProgram retVal = null;
			try {
				retVal = new EpgProgram(in);
			} catch (JSONException e) {
				Log.e(EpgProgram.class.getName(), "createFromParcel() error:" + e, e);
			}
			return retVal;
		}

		public EpgProgram[] newArray(int size) {
			return new EpgProgram[size];
		}
	};

	// This is the default duration of a placeholder program to be displayed when no EPG data exists.
	// This duration defines a half-day block.
	private static final int DEFAULT_DURATION_MS = 1000 * 60 * 60 * 12;

	private final MovieClip channel;

	/**
	 * The read order must match writeToParcel: the superclass fields first, then the channel.
	 */
	protected EpgProgram(Parcel in) throws JSONException {
		super(in);
		channel = in.readParcelable(EpgChannel.class.getClassLoader());
	}

	/**
	 * Allows api downcasting
	 * 
	 * @param omsCtx
	 * @param meta
	 * @param channel
	 */
	public EpgProgram(OmsContext omsCtx, JSONObject meta, MovieClip channel) {
		super(omsCtx);
		type = OmsObj.eObjType.kEpg;
		this.meta = meta;
		this.channel = channel;
	}

	/**
	 * Constructor for an 'empty' program for the channel, lasting 12 hours starting at the start time
	 * 
	 * @param channel
	 *            the parent channel of the epg program
	 * @param startTime
	 *            the time of the program
	 */
	public EpgProgram(MovieClip channel, Date startTime) {
		// Placeholder for a channel with no EPG data. It takes its title, ids, thumbnail and
		// description from the channel.
		super(channel.getOmsContext());
		meta = new JSONObject();
		this.channel = channel;

		// zero out minutes and seconds
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		// Example: a start of 14:37:52 becomes 14:00:00. Milliseconds are left set, but the
		// division by 1000 below drops them.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		try {
			meta.put("start_time", (int) (cal.getTimeInMillis() / 1000));
			// Times are stored as whole seconds. 43,200 seconds is 12 hours.
			meta.put("duration", DEFAULT_DURATION_MS / 1000);

			// The stop is derived from the same rounded start, so stop minus start always equals
			// the stored duration.
			long stopTime = (cal.getTimeInMillis() + DEFAULT_DURATION_MS);
			meta.put("stop_time", (int) (stopTime / 1000));
			// Set the title of the epg program to be the same as the title of the video
			meta.put("title", channel.getTitle());
			meta.put("source_id", channel.getSourceId());
			meta.put("id", channel.getId());
			meta.put("thumbnail", channel.getThumbnailUrl());
			meta.put("description", channel.getDescription());
		} catch (Exception ex) {
			// Only logged. The program keeps whatever fields were put before the failure.
			Log.e(EpgProgram.class.getName(), "Failed to make placeholder EPGProgram", ex);
		}

		type = OmsObj.eObjType.kEpg;
	}

	public MovieClip getChannel() {
		return channel;
	}

	/**
	 * Is this programming is currently airing
	 * 
	 * @return true is this program is airing
	 */
	public boolean isAiring() {
		Date d = new Date();
		// Both bounds are strict, so the exact start and stop milliseconds do not count as airing.
		return (d.getTime() > startTime() && stopTime() > d.getTime());
	}

	/**
	 * Returns the start time of the broadcast
	 * 
	 * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT
	 */
	public long startTime() {
		// Convert to ms from secs
		return meta.optInt("start_time") * 1000L;
	}

	/**
	 * Returns the stop time of the broadcast
	 * 
	 * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT
	 */
	public long stopTime() {
		// Convert to ms from secs
		return meta.optInt("stop_time") * 1000L;
	}

	/**
	 * Returns the broadcast duration
	 * 
	 * @return duration in ms
	 */
	public long duration() {
		return meta.optInt("duration") * 1000;
	}

	/**
	 * Returns the title of the broadcast
	 * 
	 * @return program title
	 */
	public String title() {
		return meta == null ? "" : meta.optString("title");
	}

	/**
	 * @return the original source id for the video, to be used in player or recorder sources
	 */
	public String getVideoSourceId() {
		return meta.optString("source_id");
	}

	/**
	 * Returns the original video ID
	 * 
	 * @return video ID
	 */
	public String getVideoId() {
		// With a channel, the channel id wins over meta "id". Without a channel, meta "id" is
		// used, or "0" when meta is null.
		return channel == null ? meta != null ? meta.optString("id") : "0"
		        : String.valueOf(channel.getId());
	}

	public String getThumbnail() {
		return meta.optString("thumbnail");
	}

	@Override
	public String getDescription() {
		return meta.optString("description");
	}

	/**
	 * Checks if a program is in a particular time frame
	 */
	public boolean isAiringDuringTimeWindow(Date time, long duration) {
		// Example: for a 10:00 window lasting 1 hour, a program running 9:30–10:15 matches the
		// overlap check. A program starting at exactly 11:00 matches the first check.
		long endTime = time.getTime() + duration;

		// Check if program begins during the window
		if ((startTime() >= time.getTime()) && (startTime() <= endTime)) {
			return true;
		}

		// Check if program overlaps the window
		if ((startTime() < endTime) && (stopTime() > time.getTime())) {
			return true;
		}

		return false;
	}

	/**
	 * @return Returns an EEE dd hh:mm a string for the start time
	 */
	public String getStartTimeString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd hh:mm a", Locale.getDefault());
		return dateFormat.format(new Date(startTime()));
	}

	/**
	 * @return Returns an h:mm a string for the start time
	 */
	public String getShortStartTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
		return dateFormat.format(new Date(startTime()));
	}

	/**
	 * @return Returns an EEE dd hh:mm a string for the end time
	 */
	public String getEndTimeString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd hh:mm a", Locale.getDefault());
		return dateFormat.format(new Date(stopTime()));
	}

	/**
	 * @return Returns an h:mm a string for the end time
	 */
	public String getShortEndTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
		return dateFormat.format(new Date(stopTime()));
	}

	@Override
	public String getThumbnailUrl() {
		// A missing or empty thumbnail falls back to the channel's thumbnail.
		String url = meta != null ? super.getThumbnailUrl() : null;
		return ((url == null) || url.isEmpty()) && channel != null ? channel.getThumbnailUrl() : url;
	}

	@Override
	public int getThumbnailAspectRatio() {
		return 1;
	}

	@Override
	public int compareTo(EpgProgram another) {
		// Sorts by start time, earliest first. Programs with the same start compare as 0.
		return (int) (this.startTime() - another.startTime());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int args) {
		super.writeToParcel(parcel, args);
		// Written after the superclass fields, matching the read order in the Parcel constructor.
		parcel.writeParcelable(channel, args);
	}

	@Override
	public boolean equals(Object obj) {
		// Two programs are the same if they're the same video, and happen at the same time
		return ((obj instanceof EpgProgram) && getVideoId().equals(((EpgProgram) obj).getVideoId()) && (compareTo((EpgProgram) obj) == 0));
	}

	@Override
	public int hashCode() {
		int result = getVideoId().hashCode();
		// Uses the start in seconds, so programs that are equal under equals() also share a hash
		// code.
		result = 31 * result + (int) (startTime() / 1000);
		return result;
	}
}
