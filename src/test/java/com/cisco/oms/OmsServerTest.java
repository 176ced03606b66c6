package com.cisco.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class OmsServerTest {
    private OmsServer server;

    @Before
    public void setUp() throws Exception { server = OmsServer.start(0); }

    @After
    public void tearDown() { server.stop(); }

    private String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("sky-deviceid", "test-device");
        if (token != null) conn.setRequestProperty("sky-token", token);
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        assertEquals(200, conn.getResponseCode());
        return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private JSONObject json(String method, String path, String token, String body) throws Exception {
        return new JSONObject(call(method, path, token, body));
    }

    @Test
    public void signInFavouritesAndSearch() throws Exception {
        String token = json("POST", "/users/device.json", null, null).getString("token");
        JSONObject wrong = json("POST", "/users/signin.json", token, "email=viewer%40example.com&password=nope&source=partner");
        assertEquals(401, wrong.getJSONObject("error").getInt("status"));
        JSONObject user = json("POST", "/users/signin.json", token, "email=viewer%40example.com&password=password1&source=partner")
                .getJSONObject("user");
        assertEquals(token, user.getString("token"));
        assertEquals("viewer@example.com", json("GET", "/users/current/auth.json", token, null).getJSONObject("user").getString("email"));

        assertTrue(json("POST", "/users/current/iqueues.json", token, "vid=104").getBoolean("success"));
        assertEquals(104, json("GET", "/users/current/iqueues.json", token, null).getJSONArray("videos")
                .getJSONObject(0).getJSONObject("video").getInt("id"));
        assertTrue(json("DELETE", "/users/current/iqueues/104.json", token, null).getBoolean("success"));
        assertEquals(0, json("GET", "/users/current/iqueues.json", token, null).getJSONArray("videos").length());

        JSONObject found = json("GET", "/videos/search.json?q=RACE", token, null);
        assertEquals(found.getInt("found"), found.getJSONArray("videos").length());
        assertTrue(found.getInt("found") > 0);
    }

    @Test
    public void streamsNeedTheSubscription() throws Exception {
        String token = json("POST", "/users/device.json", null, null).getString("token");
        assertEquals(402, json("GET", "/videos/streams.json?vid=105", token, null).getJSONObject("error").getInt("status"));
        json("POST", "/users/signin.json", token, "email=subscriber%40example.com&password=password2&source=partner");
        String hls = json("GET", "/videos/streams.json?vid=105", token, null).getString("hls");
        assertTrue(call("GET", hls.substring(server.getBaseUrl().length()), token, null).startsWith("#EXTM3U"));
    }
}
