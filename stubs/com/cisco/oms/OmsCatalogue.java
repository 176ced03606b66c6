// Stands in for the Infinite Video "OMS" backend (API + static CDN hosts) for local runs and tests:
// the catalogue data (catalogue.json) and the static files and media the CDN hosts serve from it.
package com.cisco.oms;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OmsCatalogue {
    static final int TYPE_LIVE_ALWAYS = 3;
    static final int TYPE_SERIES = 7;

    private static final long SEGMENT_SECONDS = 6;
    private static final Pattern STATIC = Pattern.compile(
            "show\\.\\w+\\.json|categories/v2/(home\\.\\w+|categories|category\\.(\\d+)\\.(\\d+))\\.json|spotlighted\\.json"
            + "|(videos/|related-|episodes-|epgm-)(\\d+)\\.json|(?:epgs/)?channels\\.json|epg\\.json|epg_live_channel\\.json"
            + "|epgs/epgm-(\\d+)-(\\d{8}T\\d{6}Z)\\.json");
    private static final Pattern HLS = Pattern.compile("hls/(.+?-(\\d+s|live))/(master|360p|720p|audio-en|audio-es)(\\.m3u8|/(\\d+)\\.ts)");

    final String mChannelCode;
    final String mStaticUrl;
    final JSONObject mData;
    final Map<Integer, JSONObject> mVideos = new LinkedHashMap<>();
    final Map<Integer, JSONObject> mCategories = new LinkedHashMap<>();
    final Map<String, JSONObject> mSkus = new LinkedHashMap<>();
    /** the categories a category's page lists as its sub-categories (host-only, see OmsServer.setSubCategories) */
    final Map<Integer, List<Integer>> mSubCategories = new ConcurrentHashMap<>();

    OmsCatalogue(String text, String baseUrl) throws JSONException {
        mData = new JSONObject(text.replace("{BASE}", baseUrl));
        mChannelCode = mData.getString("channel_code");
        mStaticUrl = baseUrl + "/channels/" + mChannelCode;
        for (JSONObject o : objects(mData.getJSONArray("videos"))) {
            mVideos.put(o.getInt("id"), o);
        }
        for (JSONObject o : objects(mData.getJSONArray("categories"))) {
            mCategories.put(o.getInt("id"), o);
        }
        for (JSONObject o : objects(mData.getJSONArray("skus"))) {
            mSkus.put(o.getString("sku"), o);
        }
    }

    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** [{"sku":{…}}] for a list of SKU ids */
    JSONArray skus(Iterable<?> ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object id : ids) {
            if (mSkus.containsKey(String.valueOf(id))) {
                list.put(new JSONObject().put("sku", new JSONObject(mSkus.get(String.valueOf(id)).toString())));
            }
        }
        return list;
    }

    static List<Object> list(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    /** The video object as the API answers it: SKU ids expanded, server-side fields left out */
    JSONObject video(int id) throws JSONException {
        JSONObject v = new JSONObject(mVideos.get(id).toString());
        v.remove("streams");
        v.remove("programmes");
        if (v.has("skus")) {
            v.put("skus", skus(list(v.getJSONArray("skus"))));
        }
        return v;
    }

    JSONArray videos(Iterable<?> ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (Object id : ids) {
            int vid = ((Number) id).intValue();
            if (mVideos.containsKey(vid)) {
                list.put(new JSONObject().put("video", video(vid)));
            }
        }
        return list;
    }

    List<Integer> liveChannels() throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject v : mVideos.values()) {
            if (v.getInt("video_type") == TYPE_LIVE_ALWAYS) {
                ids.add(v.getInt("id"));
            }
        }
        return ids;
    }

    private JSONObject categoryMeta(JSONObject c) throws JSONException {
        JSONObject meta = new JSONObject(c.toString());
        meta.remove("videos");
        if (!meta.has("visible")) {
            meta.put("visible", true);
        }
        meta.put("next", meta.getInt("cat_type") == 0 ? pageUrl(meta.getInt("id"), 1) : "");
        return meta;
    }

    private String pageUrl(int categoryId, int page) {
        return String.format(Locale.US, "%s/categories/v2/category.%d.%03d.json", mStaticUrl, categoryId, page);
    }

    private static JSONObject layout(String tv) throws JSONException {
        return new JSONObject().put("android_tablets", "grid_view").put("android_phones", "grid_view")
                .put("android_tv", tv).put("atv", tv);
    }

    private JSONObject homePage() throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject c : mCategories.values()) {
            categories.put(new JSONObject().put("category", categoryMeta(c)).put("layout", layout("rollup_view")));
        }
        JSONObject category = new JSONObject().put("id", 1000).put("label", "Home").put("cat_type", 0)
                .put("categories", categories).put("videos", new JSONArray()).put("next", "").put("prev", "");
        return new JSONObject().put("page", new JSONObject().put("layout", layout("rollup_view"))
                .put("category", category).put("spotlights", spotlights()));
    }

    private JSONArray spotlights() throws JSONException {
        JSONArray list = new JSONArray();
        for (Object id : list(mData.getJSONArray("spotlights"))) {
            list.put(video((Integer) id));
        }
        return list;
    }

    private JSONObject categoryPage(int id, int page) throws JSONException {
        JSONObject c = mCategories.get(id);
        if (c == null || c.getInt("cat_type") != 0 || page < 1) {
            return null;
        }
        List<Object> ids = list(c.getJSONArray("videos"));
        int size = mData.getInt("page_size");
        int from = (page - 1) * size;
        if (from > 0 && from >= ids.size()) {
            return null;
        }
        JSONObject category = categoryMeta(c).put("categories", subCategories(id))
                .put("videos", videos(ids.subList(from, Math.min(ids.size(), from + size))))
                .put("next", from + size < ids.size() ? pageUrl(id, page + 1) : "")
                .put("prev", page > 1 ? pageUrl(id, page - 1) : "");
        return new JSONObject().put("page", new JSONObject().put("layout", layout("grid_view"))
                .put("category", category).put("spotlights", new JSONArray()));
    }

    private JSONArray subCategories(int id) throws JSONException {
        JSONArray categories = new JSONArray();
        for (int sub : mSubCategories.getOrDefault(id, new ArrayList<>())) {
            categories.put(new JSONObject().put("category", categoryMeta(mCategories.get(sub))).put("layout", layout("rollup_view")));
        }
        return categories;
    }

    /** The videos sharing a category with this one */
    private List<Integer> related(int id) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject c : mCategories.values()) {
            List<Object> members = list(c.optJSONArray("videos"));
            if (members.contains(id)) {
                for (Object other : members) {
                    if (!other.equals(id) && !ids.contains(other)) {
                        ids.add((Integer) other);
                    }
                }
            }
        }
        return ids;
    }

    private JSONArray episodes(int seriesId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : mVideos.values()) {
            if (v.optInt("series_id", -1) == seriesId) {
                list.add(v);
            }
        }
        list.sort((a, b) -> Double.compare(a.optDouble("sort"), b.optDouble("sort")));
        JSONArray array = new JSONArray();
        for (JSONObject v : list) {
            array.put(new JSONObject().put("video", video(v.getInt("id"))));
        }
        return array;
    }

    /**
     * The programmes of a live channel airing between two times (epoch seconds). The channel's programme list
     * repeats back to back from the epoch on, so every request sees the same schedule.
     */
    JSONArray programmes(int channelId, long from, long to) throws JSONException {
        JSONObject channel = mVideos.get(channelId);
        JSONArray result = new JSONArray();
        List<JSONObject> list = objects(channel.optJSONArray("programmes"));
        long cycle = 0;
        for (JSONObject p : list) {
            cycle += p.getLong("duration");
        }
        for (long start = cycle == 0 ? to : from - from % cycle; start < to; ) {
            for (JSONObject p : list) {
                long stop = start + p.getLong("duration");
                if (stop > from && start < to) {
                    result.put(new JSONObject().put("id", channelId).put("source_id", channel.optString("source_id"))
                            .put("title", p.getString("title")).put("description", p.optString("description"))
                            .put("thumbnail", p.optString("thumbnail", channel.optString("thumbnail")))
                            .put("start_time", start).put("stop_time", stop).put("duration", stop - start));
                }
                start = stop;
            }
        }
        return result;
    }

    /** A file of the static host, under {STATIC}/, or null when there is none of that name */
    Object staticFile(String name, JSONObject show, long now) throws Exception {
        Matcher m = STATIC.matcher(name);
        if (!m.matches()) {
            return null;
        }
        if (name.startsWith("show.")) {
            return show;
        } else if (name.startsWith("categories/v2/home.")) {
            return homePage();
        } else if (name.equals("categories/v2/categories.json")) {
            JSONArray list = new JSONArray();
            for (JSONObject c : mCategories.values()) {
                list.put(categoryMeta(c));
            }
            return list;
        } else if (m.group(2) != null) {
            return categoryPage(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } else if (name.equals("spotlighted.json")) {
            return new JSONObject().put("channel", new JSONObject().put("rows", new JSONObject().put("videos", spotlights())));
        } else if (m.group(4) != null) {
            int id = Integer.parseInt(m.group(5));
            JSONObject v = mVideos.get(id);
            if (v == null) {
                return null;
            } else if (m.group(4).equals("videos/")) {
                return video(id).put("related", mStaticUrl + "/related-" + id + ".json");
            } else if (m.group(4).equals("related-")) {
                return new JSONObject().put("category", new JSONObject().put("videos", videos(related(id))));
            } else if (m.group(4).equals("episodes-")) {
                return v.getInt("video_type") == TYPE_SERIES ? episodes(id) : null;
            }
            return v.has("programmes") ? new JSONObject().put("items", programmes(id, now - 3 * 3600, now + 24 * 3600)) : null;
        } else if (name.endsWith("channels.json")) {
            return new JSONObject().put("videos", videos(liveChannels()));
        } else if (name.equals("epg_live_channel.json")) {
            return videos(liveChannels());
        } else if (name.equals("epg.json")) {
            JSONArray list = new JSONArray();
            for (int id : liveChannels()) {
                list.put(new JSONObject().put("id", String.valueOf(id)).put("videos", programmes(id, now - 3 * 3600, now + 24 * 3600)));
            }
            return list;
        }
        int id = Integer.parseInt(m.group(6));
        if (!mVideos.containsKey(id) || !mVideos.get(id).has("programmes")) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long from = format.parse(m.group(7)).getTime() / 1000;
        long hours = show.optInt("epg_schedule_filesize_hours", 0) > 0 ? show.getInt("epg_schedule_filesize_hours") : 6;
        return new JSONObject().put("videos", programmes(id, from, from + hours * 3600));
    }

    /** A media file under {BASE}/media/: generated HLS playlists and segments, or a text of the catalogue */
    Object media(String name, long now) throws JSONException {
        Matcher m = HLS.matcher(name);
        if (!m.matches()) {
            return mData.getJSONObject("media").has(name) ? mData.getJSONObject("media").getString(name) : null;
        } else if (m.group(5) != null) {
            long start = Long.parseLong(m.group(5)) * SEGMENT_SECONDS;
            return OmsTsSegment.segment(start, m.group(2).equals("live") ? SEGMENT_SECONDS
                    : Math.min(SEGMENT_SECONDS, Long.parseLong(m.group(2).replace("s", "")) - start), m.group(3).startsWith("audio"));
        } else if (m.group(3).equals("master")) {
            // two audio languages to choose from
            return "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",LANGUAGE=\"en\",NAME=\"English\",DEFAULT=YES,AUTOSELECT=YES,URI=\"audio-en.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aac\",LANGUAGE=\"es\",NAME=\"Spanish\",AUTOSELECT=YES,URI=\"audio-es.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42c00a,mp4a.40.2\",AUDIO=\"aac\"\n360p.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720,CODECS=\"avc1.42c00a,mp4a.40.2\",AUDIO=\"aac\"\n720p.m3u8\n";
        }
        boolean live = m.group(2).equals("live");
        long duration = live ? 5 * SEGMENT_SECONDS : Long.parseLong(m.group(2).replace("s", ""));
        long first = live ? now / SEGMENT_SECONDS - 5 : 0;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n" + (live ? "" : "#EXT-X-PLAYLIST-TYPE:VOD\n"));
        for (long t = 0; t < duration; t += SEGMENT_SECONDS) {
            sb.append(String.format(Locale.US, "#EXTINF:%.1f,\n%s/%d.ts\n",
                    (double) Math.min(SEGMENT_SECONDS, duration - t), m.group(3), first + t / SEGMENT_SECONDS));
        }
        return sb.append(live ? "" : "#EXT-X-ENDLIST\n").toString();
    }
}
