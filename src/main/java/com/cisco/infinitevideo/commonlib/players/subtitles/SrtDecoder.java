/*
 * Downloads an SRT subtitle file on a background AsyncTask and parses it into entries with begin
 * and end times in whole seconds and text. It serves those entries by index through the
 * SubtitleController decoder interface. load clears the loaded flag at once, and the entry list is
 * replaced on the UI thread only if at least one entry parsed. Callers should check isLoaded
 * before indexing.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.cisco.infinitevideo.internal.utils.HttpClientUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Decode SRT subtitle source file
 *
 */
class SrtDecoder implements SubtitleController.SubtitleDecoder {

	static class SrtEntry {
		public int begin;
		public int end;
		public String id;
		public String text;
	}

	/**
	 * Replaced whole, never edited; a later load that yields no entries leaves the previous list
	 * in place with mLoaded false.
	 */
	private List<SrtEntry> mEntryList = new ArrayList<SrtEntry>();
	private boolean mLoaded = false;

	@Override
	public void load(final String url) {
		mLoaded = false;
		new AsyncTask<String, Void, List<SrtEntry>>() {
			@Override
			protected List<SrtEntry> doInBackground(String... params) {
				List<SrtEntry> list = new ArrayList<SrtEntry>();

				try {
					String response = HttpClientUtils.instance().getJsonUrlRaw(
							url);
					String[] lines = response.split("\\r?\\n");
					if (lines != null && lines.length > 0) {
						// State 0 expects an id, 1 the timing line, 2 text lines; a blank line
						// ends the entry.
						int state = 0;
						SrtEntry entry = null;
						StringBuilder sb = null;
						for (int i = 0; i < lines.length; ++i) {
							switch (state) {
							case 0: {
								// looking for id
								if (!lines[i].isEmpty()) {
									entry = new SrtEntry();
									entry.id = lines[i];
									state = 1;
								}
							}
								break;

							case 1: {
								// looking for timestamp
								if (entry != null) {
									String tmp = lines[i];
									int pos = tmp.indexOf(" --> ");
									// A line without " --> " gives pos -1 and throws. The catch
									// below then stops parsing, but entries already added are
									// still returned.
									String begin = tmp.substring(0, pos);
									entry.begin = getEntryTime(begin);
									// Skips the five characters of " --> ".
									tmp = tmp.substring(pos + 5);
									String end = tmp;
									entry.end = getEntryTime(end);

									sb = new StringBuilder();
									state = 2;
								}
							}
								break;

							case 2: {
								// appending text
								if (entry != null && sb != null) {
									if (lines[i].isEmpty()) {
										entry.text = sb.toString().trim();
										list.add(entry);
										state = 0;
									} else {
										sb.append(lines[i] + "\n");
									}
								}
							}
								break;
							}
						}
						// Handles a final entry with no trailing blank line; it is kept only if
						// its text is not empty.
						if (entry != null && sb != null) {
							entry.text = sb.toString().trim();
							if (!entry.text.isEmpty()) {
								list.add(entry);
							}
						}
					}
				} catch (Exception ex) {
					Log.e(SrtDecoder.class.getName(), "load()", ex);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<SrtEntry> result) {
				if (result != null && !result.isEmpty()) {
					mEntryList = result;
					mLoaded = true;
				}
			}
		}.execute();
	}

	@SuppressLint("SimpleDateFormat")
	private int getEntryTime(String time) throws ParseException {
		// parse reads only the leading HH:mm:ss and ignores the rest, so "00:01:02,500" gives 62
		// and milliseconds are dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date date = formatter.parse(time);
		int totalSeconds = date.getHours() * 3600 + date.getMinutes() * 60
				+ date.getSeconds();
		return totalSeconds;
	}

	@Override
	public int getCount() {
		return mEntryList.size();
	}

	@Override
	public int getBegin(int idx) {
		return mEntryList.get(idx).begin;
	}

	@Override
	public int getEnd(int idx) {
		return mEntryList.get(idx).end;
	}

	@Override
	public String getText(int idx) {
		// strip markup tags such as <b> and </b>
		return mEntryList.get(idx).text.replaceAll("\\<.*?\\>", "").toString();

	}

	@Override
	public boolean isLoaded() {
		return mLoaded;
	}
}
