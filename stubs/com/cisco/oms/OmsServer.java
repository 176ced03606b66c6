// Stands in for the Infinite Video "OMS" backend (API + static CDN hosts) for local runs and tests.
// A real HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, serving the catalogue in
// catalogue.json: device sessions (sky-token), accounts, entitlements, favourites, positions, search,
// streams, EPG, Adobe Pass registration codes, password reset codes, SMS sign-in PINs and analytics, kept in memory.
package com.cisco.oms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers every request through one handler: paths under images/ get a generated PNG, and hits on
 * pixel.png are logged first; paths under media/ go to the catalogue along with the current time
 * in seconds; all other paths go to api while holding this object's lock, and api hands paths
 * under the channel prefix to channelApi. A device is recognised by its sky-token header.
 * Favourites, positions and ratings are keyed by the session's owner, so once signed in they
 * follow the account rather than the device. Most host-only methods take the same lock, so they
 * change or read what later requests see. An exception while answering is sent back as a 500
 * carrying the exception's text.
 */
public class OmsServer {
    private static final Pattern FAVOURITE = Pattern.compile("users/current/iqueues/(\\d+)\\.json");
    private static final Pattern RATING = Pattern.compile("metrics/ratings/(\\d+)/([0-9.,]+)");
    private static final Pattern WIDEVINE = Pattern.compile("videos/(\\d+)/wvmodular\\.json");

    /** A device session, named by its sky-token, bound to an account or an Adobe Pass provider once signed in */
    private static class Session {
        final String mToken;
        String mEmail;
        String mProvider;

        Session(String token) { mToken = token; }

        String owner() { return mEmail != null ? "user:" + mEmail : "session:" + mToken; }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final OmsCatalogue mCatalogue;
    private final String mBaseUrl;
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, JSONObject> mUsers = new LinkedHashMap<>();
    private final Map<String, JSONObject> mProviders = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> mFavourites = new HashMap<>();
    private final Map<String, LinkedHashMap<Integer, int[]>> mPositions = new HashMap<>();
    private final Map<String, Float> mRatings = new HashMap<>();
    private final Map<String, String> mRegCodes = new HashMap<>();
    private final Map<String, String> mEmailCodes = new HashMap<>();
    private final Map<String, String> mSmsPins = new HashMap<>();
    private final Map<String, Object> mShowOptions = new HashMap<>();
    private final List<Map<String, String>> mTrackEvents = new ArrayList<>();
    private final List<String> mPixelHits = new ArrayList<>();
    private final List<Map<String, String>> mInAppPosts = new ArrayList<>();
    private JSONObject mDeviceRefusal;
    private String mFailingPath;

    private OmsServer(HttpServer server, String catalogue) throws JSONException {
        mServer = server;
        mBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        mCatalogue = new OmsCatalogue(catalogue, mBaseUrl);
        for (JSONObject user : OmsCatalogue.objects(mCatalogue.mData.getJSONArray("users"))) {
            mUsers.put(user.getString("email").toLowerCase(Locale.US), user);
        }
        for (JSONObject provider : OmsCatalogue.objects(mCatalogue.mData.getJSONArray("providers"))) {
            mProviders.put(provider.getString("id").toLowerCase(Locale.US), provider);
        }
    }

    public static OmsServer start(int port) throws IOException {
        String path = System.getProperty("oms.catalogue", "stubs/com/cisco/oms/catalogue.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        OmsServer oms;
        try {
            oms = new OmsServer(server, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            server.stop(0);
            throw new IOException("Bad catalogue " + path, e);
        }
        server.createContext("/", oms::handle);
        server.setExecutor(oms.mExecutor);
        server.start();
        return oms;
    }

    public String getBaseUrl() { return mBaseUrl; }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public synchronized void setShowOption(String key, Object value) { mShowOptions.put(key, value); }

    public synchronized List<Map<String, String>> getTrackEvents() { return new ArrayList<>(mTrackEvents); }

    /** the query strings of the tracking pixel requests (images/pixel.png?...): ad impressions, breaks, quartiles, beacons */
    public synchronized List<String> getPixelHits() { return new ArrayList<>(mPixelHits); }

    /**
     * Host-only: the viewer has signed in to the provider with this registration code on the provider's site.
     * Nothing else activates a code.
     */
    public synchronized boolean activateRegistrationCode(String code, String providerId) {
        JSONObject provider = providerId == null ? null : mProviders.get(providerId.toLowerCase(Locale.US));
        if (!mRegCodes.containsKey(code) || provider == null) {
            return false;
        }
        mRegCodes.put(code, provider.optString("id"));
        return true;
    }

    /**
     * Host-only: from now on the server refuses every device with this status and message, as it does for an
     * app version it no longer supports (426), a region it screens out (451), a device it can't validate (403)
     * or a session it wants signed in again (401, 402, 405, 410). Status 0 accepts devices again.
     */
    public synchronized void setDeviceRefusal(int status, String message) throws JSONException {
        mDeviceRefusal = status == 0 ? null : error(message, status);
    }

    /**
     * Host-only: from now on the server fails the API calls of this path (videos/in_progress.json, say) with a 500,
     * as a server in trouble does. Null answers them again.
     */
    public synchronized void setFailingPath(String path) {
        mFailingPath = path;
    }

    /**
     * Host-only: the password reset code last e-mailed to this address, as its owner reads it in the mailbox.
     */
    public synchronized String getEmailCode(String email) {
        return mEmailCodes.get(email.toLowerCase(Locale.US));
    }

    /**
     * Host-only: the one-time PIN last sent by SMS to this mobile number, as its owner reads it on the phone.
     */
    public synchronized String getSmsPin(String mobileNo) {
        return mSmsPins.get(mobileNo);
    }

    /**
     * Host-only: from now on the category's page lists these categories as its sub-categories, which the TV home
     * shows as the rows of a carousel.
     */
    public void setSubCategories(int categoryId, Integer... subCategoryIds) {
        mCatalogue.mSubCategories.put(categoryId, Arrays.asList(subCategoryIds));
    }

    public static void main(String[] args) throws IOException {
        OmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/").substring(1);
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> body = form(new String(readAll(exchange), StandardCharsets.UTF_8));
            Object answer;
            if (path.startsWith("images/")) {
                if (path.equals("images/pixel.png")) {
                    synchronized (this) {
                        mPixelHits.add(exchange.getRequestURI().getRawQuery());
                    }
                }
                answer = image(path);
            } else if (path.startsWith("media/")) {
                answer = mCatalogue.media(path.substring(6), System.currentTimeMillis() / 1000);
            } else {
                synchronized (this) {
                    answer = api(exchange.getRequestMethod(), path, query, body, exchange.getRequestHeaders().getFirst("sky-token"));
                }
            }
            reply(exchange, path, answer);
        } catch (Exception e) {
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, String path, Object answer) throws IOException {
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : answer == null ? "Not found".getBytes(StandardCharsets.UTF_8) : answer.toString().getBytes(StandardCharsets.UTF_8);
        String type = answer instanceof JSONObject || answer instanceof JSONArray ? "application/json; charset=utf-8"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : path.endsWith(".ts") ? "video/mp2t" : path.endsWith(".xml") ? "application/xml; charset=utf-8"
                : path.endsWith(".vtt") ? "text/vtt; charset=utf-8" : "text/plain; charset=utf-8";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small generated PNG, its colour picked by the path, for every thumbnail, logo and tracking pixel */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFF) / 255f, 0.5f, 0.7f);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject success() throws JSONException { return new JSONObject().put("success", true); }

    private static JSONObject error(String message, int status) throws JSONException {
        return new JSONObject().put("success", false).put("error", new JSONObject().put("message", message).put("status", status));
    }

    private Session newSession() {
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""));
        mSessions.put(session.mToken, session);
        return session;
    }

    /** SKU ids the session is entitled to: the account's and the Adobe Pass provider's, from the catalogue */
    private Set<Object> entitlements(Session session) throws JSONException {
        Set<Object> skus = new LinkedHashSet<>();
        if (session != null && session.mEmail != null) {
            skus.addAll(OmsCatalogue.list(mUsers.get(session.mEmail).optJSONArray("skus")));
        }
        if (session != null && session.mProvider != null) {
            skus.addAll(OmsCatalogue.list(mProviders.get(session.mProvider.toLowerCase(Locale.US)).optJSONArray("skus")));
        }
        return skus;
    }

    private JSONObject userJson(Session session) throws JSONException {
        return new JSONObject().put("token", session.mToken).put("email", session.mEmail != null ? session.mEmail : "")
                .put("skus", mCatalogue.skus(entitlements(session)));
    }

    /** The account with this mobile number (the catalogue's "mobile" of a user), or null */
    private JSONObject mobileAccount(String mobile) {
        for (JSONObject account : mUsers.values()) {
            if (mobile != null && mobile.equals(account.optString("mobile", null))) {
                return account;
            }
        }
        return null;
    }

    private JSONObject show() throws JSONException {
        JSONObject show = new JSONObject(mCatalogue.mData.getJSONObject("show").toString());
        for (Map.Entry<String, Object> e : mShowOptions.entrySet()) {
            show.put(e.getKey(), e.getValue());
        }
        return show.put("skus", mCatalogue.skus(mCatalogue.mSkus.keySet()));
    }

    private Object api(String method, String path, Map<String, String> query, Map<String, String> body, String token) throws Exception {
        Session session = token == null ? null : mSessions.get(token);
        if (path.equals(mFailingPath)) {
            throw new IOException("the server failed on " + path); // answered with a 500
        }
        String channel = "channels/" + mCatalogue.mChannelCode + "/";
        if (path.startsWith(channel)) {
            return channelApi(method, path.substring(channel.length()), query, body, session);
        }
        boolean post = method.equals("POST");
        switch (path) {
            case "users/device.json":
                if (mDeviceRefusal != null) {
                    return mDeviceRefusal;
                }
                if (session == null) {
                    session = token != null ? new Session(token) : newSession();
                    mSessions.put(session.mToken, session);
                }
                return success().put("token", session.mToken).put("ipaddress", "127.0.0.1").put("countryCode", "us");
            case "users/current/auth.json":
                JSONObject user = new JSONObject().put("skus", mCatalogue.skus(entitlements(session)));
                return success().put("user", session != null && session.mEmail != null ? user.put("email", session.mEmail) : user);
            case "users/signin.json": {
                JSONObject account = mUsers.get(body.getOrDefault("email", "").toLowerCase(Locale.US));
                String pin = mSmsPins.get(body.getOrDefault("email", ""));
                if (post && pin != null && pin.equals(body.get("password"))) {
                    // the PIN sent by SMS signs in the account of that mobile number, once
                    mSmsPins.remove(body.get("email"));
                    account = mobileAccount(body.get("email"));
                } else if (!post || account == null || !account.getString("password").equals(body.get("password"))) {
                    return error("Invalid e-mail or password", 401);
                }
                session = session != null ? session : newSession();
                session.mEmail = account.getString("email").toLowerCase(Locale.US);
                session.mProvider = null;
                return success().put("user", userJson(session));
            }
            case "users/signup.json": {
                String email = body.getOrDefault("email", "").toLowerCase(Locale.US);
                if (!post || !email.contains("@") || body.getOrDefault("password", "").isEmpty()) {
                    return error("An e-mail and a password are required", 400);
                } else if (mUsers.containsKey(email)) {
                    return error("An account with this e-mail already exists", 409);
                }
                mUsers.put(email, new JSONObject().put("email", email).put("password", body.get("password")).put("skus", new JSONArray()));
                session = session != null ? session : newSession();
                session.mEmail = email;
                session.mProvider = null;
                return success().put("user", userJson(session));
            }
            case "users/mobile_otp.json": {
                String mobile = body.getOrDefault("mobile_no", "");
                if (show().optInt("mobile_otp_signin") == 0) {
                    return error("Sign-in by SMS is not offered", 404);
                } else if (!post || mobileAccount(mobile) == null) {
                    return error("No account with this mobile number", 404);
                }
                mSmsPins.put(mobile, String.format(Locale.US, "%06d", ThreadLocalRandom.current().nextInt(1000000)));
                return success().put("mobile_no", mobile);
            }
            case "users/validate.json": {
                String email = query.getOrDefault("email", "");
                return mUsers.containsKey(email.toLowerCase(Locale.US)) ? success().put("email", email)
                        : error("No account with this e-mail", 404);
            }
            case "users/get_email_code.json": {
                String email = body.getOrDefault("email", "").toLowerCase(Locale.US);
                if (!mUsers.containsKey(email)) {
                    return error("No account with this e-mail", 404);
                }
                mEmailCodes.put(email, String.format(Locale.US, "%06d", ThreadLocalRandom.current().nextInt(1000000)));
                return success().put("email", email);
            }
            case "users/reset_password.json": {
                String email = body.getOrDefault("email", "").toLowerCase(Locale.US);
                if (!post || mEmailCodes.get(email) == null || !mEmailCodes.get(email).equals(body.get("code"))) {
                    return error("The code is not valid", 401);
                } else if (body.getOrDefault("password", "").isEmpty()) {
                    return error("A password is required", 400);
                }
                mEmailCodes.remove(email);
                mUsers.get(email).put("password", body.get("password"));
                return success().put("email", email);
            }
            case "users/current/iqueues.json":
                if (!post) {
                    return success().put("videos", mCatalogue.videos(session == null ? Collections.emptySet() : favourites(session)));
                } else if (session == null) {
                    return error("Unknown device", 401);
                }
                int vid = parseInt(body.get("vid"));
                if (!mCatalogue.mVideos.containsKey(vid)) {
                    return error("No such video", 404);
                }
                favourites(session).add(vid);
                return success();
            case "users/current/inapp.json":
                if (session == null) {
                    return error("Unknown device", 401);
                }
                Map<String, String> purchase = new LinkedHashMap<>(body);
                purchase.put("owner", session.owner());
                mInAppPosts.add(purchase); // kept as received: a receipt grants nothing here
                return success();
            case "users/adobepass.json":
                return error("Adobe Pass authentication could not be verified", 401);
            case "videos/streams.json":
                return streams(parseInt(query.get("vid")), session);
            case "videos/search.json":
                return search(query.getOrDefault("q", ""), Math.max(1, parseInt(query.getOrDefault("page", "1"))));
            case "videos/vpos.json":
                return vpos(post, post ? body : query, session);
            case "videos/in_progress.json": {
                JSONArray videos = new JSONArray();
                if (session != null && mPositions.containsKey(session.owner())) {
                    for (Map.Entry<Integer, int[]> e : mPositions.get(session.owner()).entrySet()) {
                        if (e.getValue()[0] > 0 && (e.getValue()[1] == 0 || e.getValue()[0] < e.getValue()[1])) {
                            videos.put(new JSONObject().put("video", mCatalogue.video(e.getKey()).put("position", e.getValue()[0])));
                        }
                    }
                }
                return success().put("videos", videos);
            }
        }
        Matcher m = FAVOURITE.matcher(path);
        if (m.matches() && method.equals("DELETE")) {
            return session != null && favourites(session).remove(Integer.parseInt(m.group(1))) ? success()
                    : error("Not in the list", 404);
        }
        m = RATING.matcher(path);
        if (m.matches() && post) {
            if (!mCatalogue.mVideos.containsKey(Integer.parseInt(m.group(1)))) {
                return error("No such video", 404);
            }
            mRatings.put((session == null ? "anonymous" : session.owner()) + ":" + m.group(1), Float.parseFloat(m.group(2).replace(',', '.')));
            return success();
        }
        if (path.startsWith("videos/") && query.containsKey("source_id")) {
            for (JSONObject v : mCatalogue.mVideos.values()) {
                if (v.optString("source_id").equals(query.get("source_id"))) {
                    return mCatalogue.video(v.getInt("id"));
                }
            }
            return error("No such video", 404);
        }
        return null;
    }

    private Object channelApi(String method, String path, Map<String, String> query, Map<String, String> body, Session session) throws Exception {
        switch (path) {
            case "users/logout.json":
                if (session != null) {
                    session.mEmail = null;
                    session.mProvider = null;
                }
                return "true";
            case "users/launch_to_play.json":
                int launch = mCatalogue.mData.optInt("launch_video", -1);
                return show().optInt("launch_to_play") == 1 && mCatalogue.mVideos.containsKey(launch)
                        ? success().put("video", new JSONObject().put("id", launch)) : error("No launch video", 404);
            case "users/provider_list.json": {
                JSONArray providers = new JSONArray();
                for (JSONObject p : mProviders.values()) {
                    providers.put(new JSONObject().put("id", p.getString("id")).put("display_name", p.getString("display_name")));
                }
                return success().put("providers", providers);
            }
            case "users/registration_code.json": {
                String code;
                do {
                    code = UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.US);
                } while (mRegCodes.containsKey(code));
                mRegCodes.put(code, "");
                return success().put("reg_code", code).put("reg_url", mBaseUrl + "/activate");
            }
            case "users/check_authentication.json": {
                String provider = mRegCodes.get(query.getOrDefault("reg_code", ""));
                if (provider == null) {
                    return error("Unknown registration code", 404);
                } else if (provider.isEmpty()) {
                    return error("Not authenticated yet", 401);
                }
                session = session != null ? session : newSession();
                session.mEmail = null;
                session.mProvider = provider;
                JSONArray skus = new JSONArray();
                for (Object sku : entitlements(session)) {
                    skus.put(sku);
                }
                return success().put("provider_image_hd", mBaseUrl + "/images/providers/" + provider.toLowerCase(Locale.US) + ".png")
                        .put("user", new JSONObject().put("token", session.mToken).put("skus", skus));
            }
            case "track/":
                mTrackEvents.add(body);
                return "";
            case "heartbeat.json":
                return mCatalogue.mVideos.containsKey(parseInt(body.get("video_id"))) ? success() : error("No such video", 404);
            case "app_heartbeat.json":
                return success();
        }
        if (WIDEVINE.matcher(path).matches()) {
            return error("No licence server here", 403);
        }
        return mCatalogue.staticFile(path, show(), System.currentTimeMillis() / 1000);
    }

    private Set<Integer> favourites(Session session) {
        return mFavourites.computeIfAbsent(session.owner(), k -> new LinkedHashSet<>());
    }

    private JSONObject vpos(boolean post, Map<String, String> fields, Session session) throws JSONException {
        int vid = parseInt(fields.get("vid"));
        if (!mCatalogue.mVideos.containsKey(vid)) {
            return error("No such video", 404);
        }
        LinkedHashMap<Integer, int[]> positions = session == null ? new LinkedHashMap<>()
                : mPositions.computeIfAbsent(session.owner(), k -> new LinkedHashMap<>());
        if (!post) {
            return success().put("position", positions.containsKey(vid) ? positions.get(vid)[0] : 0);
        } else if (session == null) {
            return error("Unknown device", 401);
        }
        positions.remove(vid); // the latest comes last
        positions.put(vid, new int[] {parseInt(fields.get("pos")), parseInt(fields.get("dur"))});
        return success();
    }

    private JSONObject streams(int vid, Session session) throws JSONException {
        JSONObject video = mCatalogue.mVideos.get(vid);
        if (video == null || video.getInt("video_type") == OmsCatalogue.TYPE_SERIES) {
            return error("No such video", 404);
        }
        // the Authorization header (an Adobe Pass media token) can't be verified here, so only the
        // session's own entitlements count
        List<Object> skus = OmsCatalogue.list(video.optJSONArray("skus"));
        if (!skus.isEmpty() && Collections.disjoint(skus, entitlements(session))) {
            return error("This video needs a subscription or a purchase", 402);
        }
        boolean live = video.getInt("video_type") == OmsCatalogue.TYPE_LIVE_ALWAYS;
        JSONObject streams = video.has("streams") ? new JSONObject(video.getJSONObject("streams").toString()) : new JSONObject();
        return streams.put("success", true).put("hls", String.format(Locale.US, "%s/media/hls/v%d-%s/master.m3u8",
                mBaseUrl, vid, live ? "live" : video.optInt("duration", 60) + "s"));
    }

    private JSONObject search(String q, int page) throws JSONException, IOException {
        List<Integer> found = new ArrayList<>();
        for (JSONObject v : mCatalogue.mVideos.values()) {
            if (!q.isEmpty() && v.getString("title").toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US))) {
                found.add(v.getInt("id"));
            }
        }
        int size = mCatalogue.mData.getInt("page_size");
        int from = Math.min(found.size(), (page - 1) * size);
        String url = mBaseUrl + "/videos/search.json?q=" + URLEncoder.encode(q, "UTF-8") + "&page=";
        return success().put("found", found.size()).put("videos", mCatalogue.videos(found.subList(from, Math.min(found.size(), from + size))))
                .put("next", from + size < found.size() ? url + (page + 1) : "").put("prev", page > 1 ? url + (page - 1) : "");
    }

    private static int parseInt(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
