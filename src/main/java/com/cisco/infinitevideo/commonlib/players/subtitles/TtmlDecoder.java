/*
 * Downloads a TTML document in a background AsyncTask, turns each p element into a cue with a
 * begin and an end in whole seconds and its text, and hands the list over on the main thread. The
 * pull parser walks the events in order: tt sets the tick rate, p opens a cue and its
 * StringBuilder, text and br append to it, and the closing p stores the cue. A failed or empty
 * load keeps the previous cues and leaves isLoaded false; the getters read the current list by
 * index.
 */
package com.cisco.infinitevideo.commonlib.players.subtitles;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.cisco.infinitevideo.internal.utils.HttpClientUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Decode TTML (Timed Text Markup Language) subtitle source file
 *
 */
class TtmlDecoder implements SubtitleController.SubtitleDecoder {

	/**
	 * One cue, with begin and end in whole seconds.
	 */
	static class TtmlEntry {
		public int begin;
		public int end;
		public String text;
	}

	/**
	 * Replaced only in onPostExecute on the main thread, so readers never see a list still being
	 * filled.
	 */
	private List<TtmlEntry> mEntryList = new ArrayList<TtmlEntry>();
	private boolean mLoaded = false;

	@Override
	public void load(final String url) {
		// Cleared at once, so callers see the decoder as unloaded until the new cues arrive.
		mLoaded = false;
		new AsyncTask<String, Void, List<TtmlEntry>>() {
			@Override
			protected List<TtmlEntry> doInBackground(String... params) {
				List<TtmlEntry> list = new ArrayList<TtmlEntry>();

				try {
					String response = HttpClientUtils.instance().getJsonUrlRaw(url);
					XmlPullParser parser = Xml.newPullParser();
					// With namespaces on, getName returns the local name, so a prefixed tt:p
					// matches "p" as well.
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
					parser.setInput(new StringReader(response));
					// A tick is one second when the tt element has no tickRate.
					float tickRate = 1;
					TtmlEntry entry = null;
					StringBuilder sb = null;
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						// name is null for text events; the literal-first equals calls below stay
						// safe with that.
						String name = parser.getName();
						if (event == XmlPullParser.START_TAG) {
							if ("tt".equals(name)) {
								String rate = getAttribute(parser, "tickRate");
								if (rate != null)
									tickRate = Float.parseFloat(rate);
							} else if ("p".equals(name)) {
								// a paragraph is one cue: begin and end, or begin and dur
								entry = new TtmlEntry();
								entry.begin = getEntryTime(getAttribute(parser, "begin"), tickRate);
								String end = getAttribute(parser, "end");
								// For example begin="10s" and dur="2.5s" give end 10 + 2 = 12.
								entry.end = end != null ? getEntryTime(end, tickRate)
										: entry.begin + getEntryTime(getAttribute(parser, "dur"), tickRate);
								sb = new StringBuilder();
							} else if ("br".equals(name) && sb != null) {
								sb.append("\n");
							}
						} else if (event == XmlPullParser.TEXT && sb != null) {
							// Runs of whitespace collapse to one space, so indentation inside a p
							// does not reach the screen.
							sb.append(parser.getText().replaceAll("\\s+", " "));
						} else if (event == XmlPullParser.END_TAG && "p".equals(name) && entry != null) {
							// Spaces around br breaks are removed, for example "Hello \n world"
							// becomes "Hello\nworld"; a cue left empty is dropped.
							entry.text = sb.toString().replaceAll(" *\n *", "\n").trim();
							if (!entry.text.isEmpty())
								list.add(entry);
							// Resetting both means text outside a p is ignored.
							entry = null;
							sb = null;
						}
					}
				} catch (Exception ex) {
					// Any network or parse error ends parsing, but the cues finished so far are
					// still returned.
					Log.e(TtmlDecoder.class.getName(), "load()", ex);
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<TtmlEntry> result) {
				// An empty result keeps the old cues and leaves isLoaded false.
				if (result != null && !result.isEmpty()) {
					mEntryList = result;
					mLoaded = true;
				}
			}
		}.execute();
	}

	// attribute by local name, whatever its namespace
	private static String getAttribute(XmlPullParser parser, String name) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals(name))
				return parser.getAttributeValue(i);
		}
		return null;
	}

	// clock time hh:mm:ss[.fff] or hh:mm:ss:frames, or offset time such as 12.5s, 1500ms, 2m, 1h, 900t; in whole seconds
	private static int getEntryTime(String time, float tickRate) {
		if (time == null)
			return 0;
		time = time.trim();
		if (time.contains(":")) {
			String[] parts = time.split(":");
			// For example "01:02:03.5" gives 3600 + 120 + 3 = 3723; in the hh:mm:ss:frames form
			// the frames part is ignored.
			return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + (int) Float.parseFloat(parts[2]);
		}
		// The unit is whatever is left after removing digits and dots, for example "1500ms" gives
		// "ms" and a value of 1500, which is 1 second.
		String unit = time.replaceAll("[0-9.]", "");
		float value = Float.parseFloat(time.substring(0, time.length() - unit.length()));
		switch (unit) {
			case "h": return (int) (value * 3600);
			case "m": return (int) (value * 60);
			case "ms": return (int) (value / 1000);
			// For example 900t at a tickRate of 100 gives 9 seconds.
			case "t": return (int) (value / tickRate);
			// The "s" unit and a bare number both land here and count as seconds.
			default: return (int) value;
		}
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
		return mEntryList.get(idx).text;
	}

	@Override
	public boolean isLoaded() {
		return mLoaded;
	}
}
