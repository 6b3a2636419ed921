package com.obdavel.perktv.tab.utils;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Session;

import java.util.List;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's signed transport against the replacement server: the rules every server job rests on. */
@RunWith(AppTestRunner.class)
public class WebServiceTest {

    ApplicationUtils app;
    WebService webService = new WebService();

    @Before
    public void setUp() {
        Session.server();
        app = (ApplicationUtils) RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreKey() {
        System.clearProperty("stubserver.key");
    }

    @Test
    public void signedGetIsAcceptedAndPagedByOffsetAndLimit() throws Exception {
        JSONArray first = new JSONObject(webService.getAPIResponseViaHttpget(app, AppConstants.VIDEO_TRAILERS_PLAYLIST, "platform=android&offset=0&limit=30"))
                .getJSONObject("data").getJSONArray("playlist");
        JSONArray second = new JSONObject(webService.getAPIResponseViaHttpget(app, AppConstants.VIDEO_TRAILERS_PLAYLIST, "platform=android&offset=30&limit=30"))
                .getJSONObject("data").getJSONArray("playlist");
        assertEquals(30, first.length());
        assertTrue(second.length() > 0 && second.length() < 30);
        assertFalse(first.getJSONObject(0).getString("id").equals(second.getJSONObject(0).getString("id")));
    }

    @Test
    public void wronglySignedCallGets401AndTheInvalidBroadcast() {
        System.setProperty("stubserver.key", "another key, not the one the app signs with, 64 characters long.");
        String reply = webService.getAPIResponseViaHttpget(app, AppConstants.VIDEO_TRAILERS_PLAYLIST, "platform=android&offset=0&limit=30");

        assertTrue(reply, reply.contains("Authorization failure"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("PERKTV.ACTION_INVALID", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void loginWithAWrongPasswordIsRefusedWithAMessage() throws Exception {
        assertTrue(Session.register("viewer@example.com", "secret1").has("access_token"));

        JSONObject wrong = new JSONObject(webService.getAPIResponse(app, AppConstants.LOGIN_URL,
                "grant_type=password&username=viewer%40example.com&password=secret2&type=email", true));
        JSONObject right = new JSONObject(webService.getAPIResponse(app, AppConstants.LOGIN_URL,
                "grant_type=password&username=viewer%40example.com&password=secret1&type=email", true));

        assertEquals("error", wrong.getString("status"));
        assertTrue(wrong.getString("message").length() > 0);
        assertFalse(wrong.has("access_token"));
        assertTrue(right.has("access_token"));
    }

    @Test
    public void sweepstakesEntryOnAShortBalanceIsRefused() throws Exception {
        String token = Session.register("entrant@example.com", "secret1").getString("access_token");
        JSONArray sweeps = new JSONObject(webService.getAPIResponseViaHttpget(app, AppConstants.GET_SWEEPS, ""))
                .getJSONObject("data").getJSONArray("sweepstakes");
        JSONObject sweep = null;
        for (int i = 0; i < sweeps.length() && sweep == null; i++)
            if (sweeps.getJSONObject(i).getString("currency_type").equalsIgnoreCase("points"))
                sweep = sweeps.getJSONObject(i);
        int before = ReplacementServer.points(token);

        JSONObject reply = new JSONObject(webService.getAPIResponse(app, AppConstants.SWEEPS_ENTRY,
                "uuid=" + sweep.getString("uuid") + "&access_token=" + token + "&device_identifier=d1&number_of_entries=50&product_identifier=" + AppConstants.DEVICE_TYPE, true));

        assertEquals("fail", reply.getString("status"));
        assertTrue(reply.getString("message").length() > 0);
        assertEquals(before, ReplacementServer.points(token));
    }
}
