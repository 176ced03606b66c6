/*
 * Reads values from a single show JSON object held by a lazily created singleton, whose
 * getInstance returns null until initInstance has run. String lookups fall back to a sub-object
 * keyed by the saved-state locale. Int lookups also accept "#"-prefixed hex colours, and getNode
 * walks a dotted path through any JSON object.
 */
package com.cisco.infinitevideo.internal;

import android.util.Log;

import com.cisco.infinitevideo.api.Locales;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONAdapter {
	private JSONObject mShow;

	private static JSONAdapter sAdapter;

	private JSONAdapter() {
	}

	static public JSONAdapter getInstance() {
		return sAdapter;
	}

	static public void initInstance() {
		if (sAdapter == null) {
			sAdapter = new JSONAdapter();
		}
	}

	public void setShowJson(JSONObject showJson) {
		mShow = showJson;
	}

	public String getShowStringValue(String key) {
		String value = "";

		if (null != mShow) {
			value = mShow.optString(key);

			// optString gives "" for a missing key and "null" for a JSON null, so both cases
			// trigger the lookup in the per-locale sub-object.
			if (value.isEmpty() || "".equals(value)
					|| "null".equals(value)) {
				String lang = Locales.getInstance().getSavedStateLocale();
				JSONObject valByLang = mShow.optJSONObject(lang);
				if (valByLang != null) {
					value = valByLang.optString(key);
				}
			}

		}

		return value;
	}

	public Object getNode(JSONObject json, String path) {
		JSONObject parent = json;
		if (path != null) {
			try {
				String[] nodeNames = path.split(Pattern.quote("."));

				// Each segment is an object key, "name[i]" for element i of an array, or "name[]",
				// which returns the whole array at once. For example, "a.b[2].c" yields object c
				// inside the third element of array b. A null path returns json itself, and any
				// JSON error returns null.
				for (String nodeName : nodeNames) {
					int found = nodeName.indexOf('[');
					if (found == -1) {
						parent = parent.getJSONObject(nodeName);
					} else {
						int end = nodeName.indexOf(']');
						String index = nodeName.substring(found + 1, end);
						if (index == null || index.isEmpty()) {
							index = nodeName.substring(0, found);
							if (parent.has(index)) {
								return parent.getJSONArray(index);
							} else {
								parent = null;
								break;
							}
						}
						int i = Integer.parseInt(index);
						JSONArray array = parent.getJSONArray(nodeName.substring(0, found));
						parent = array.getJSONObject(i);
					}
				}
			}
			catch (JSONException e) {
				Log.e(JSONAdapter.class.getName(), "getNode()", e);
				parent = null;
			}
		}
		return parent;
	}

	public int getShowIntValue(String key, int defaultVal) {
		String value = null;
		int val = defaultVal;
		try {
			if (mShow != null && mShow.has(key)) {
				value = mShow.optString(key);
				if (value != null && !value.isEmpty() && value.charAt(0) == '#') {
					value = value.substring(1);
					val = (int) Long.parseLong(value, 16);
					// Six or fewer hex digits get an opaque alpha added: "#FF0000" parses to
					// 16711680, and subtracting 16777216 gives -65536, which is 0xFFFF0000.
					if (value.length() <= 6) {
						val = val - 16777216;
					}
				} else if (value != null && !value.equalsIgnoreCase("null")) {

					val = mShow.getInt(key);
				}
			}
		}
		catch (JSONException e) {
			Log.e(JSONAdapter.class.getName(), "getShowIntValue()", e);
		}
		return val;
	}


}
