/*
 * Downloads a WebVTT file in a background AsyncTask, splits it on blank lines into blocks, and
 * turns each block that has a "-->" timing line into a cue timed in whole seconds, then hands the
 * list over on the main thread. A failed or empty load keeps the previous cues and leaves isLoaded
 * false. The stored text keeps its tags; getText strips them and three entities on each read.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.os.AsyncTask;
import android.util.Log;

import com.cisco.infinitevideo.internal.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Decode WebVTT subtitle source file
 *
 */
class WebVTTDecoder implements SubtitleController.SubtitleDecoder {

	static class VttEntry {
		public int begin;
		public int end;
		public String text;
	}

	private List<VttEntry> mEntryList = new ArrayList<VttEntry>();
	private boolean mLoaded = false;

	@Override
	public void load(final String url) {
		// Cleared at once, so callers see the decoder as unloaded until the new cues arrive.
		mLoaded = false;
		new AsyncTask<String, Void, List<VttEntry>>() {
			@Override
			protected List<VttEntry> doInBackground(String... params) {
				List<VttEntry> list = new ArrayList<VttEntry>();

				try {
					String response = HttpClientUtils.instance().getJsonUrlRaw(url);
					// cues are separated by blank lines; the header, NOTE and STYLE blocks have no timing line
					for (String block : response.split("\\r?\\n\\s*\\r?\\n")) {
						String[] lines = block.split("\\r?\\n");
						int i = 0;
						// Steps past an optional cue identifier line to reach the timing line.
						while (i < lines.length && !lines[i].contains("-->"))
							i++;
						// A block with no timing line, such as the WEBVTT header, gives no cue.
						if (i == lines.length)
							continue;

						VttEntry entry = new VttEntry();
						String[] times = lines[i].split("-->");
						entry.begin = getEntryTime(times[0].trim());
						// Cue settings after the end time are dropped, for example "00:05.000
						// line:0" gives "00:05.000".
						entry.end = getEntryTime(times[1].trim().split("\\s+")[0]);

						StringBuilder sb = new StringBuilder();
						// Each remaining line is payload; the trim below removes the last newline.
						for (i++; i < lines.length; i++)
							sb.append(lines[i] + "\n");
						entry.text = sb.toString().trim();
						if (!entry.text.isEmpty())
							list.add(entry);
					}
				} catch (Exception ex) {
					// A network or parse error ends the loop, but the cues built so far are still
					// returned.
					Log.e(WebVTTDecoder.class.getName(), "load()", ex);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<VttEntry> result) {
				// An empty result keeps the old cues and leaves isLoaded false.
				if (result != null && !result.isEmpty()) {
					mEntryList = result;
					mLoaded = true;
				}
			}
		}.execute();
	}

	// [hh:]mm:ss.ttt to whole seconds
	private int getEntryTime(String time) {
		String[] parts = time.split(":");
		int totalSeconds = 0;
		// For example "01:02:03.500" gives 1, then 62, then 62 * 60 + 3 = 3723; "02:03.5" gives 2
		// * 60 + 3 = 123.
		for (int i = 0; i < parts.length - 1; i++)
			totalSeconds = totalSeconds * 60 + Integer.parseInt(parts[i]);
		return totalSeconds * 60 + (int) Float.parseFloat(parts[parts.length - 1]);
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
		// strip markup tags such as <c.yellow>, <v Speaker> and </i>
		return mEntryList.get(idx).text.replaceAll("\\<.*?\\>", "").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
	}

	@Override
	public boolean isLoaded() {
		return mLoaded;
	}
}
