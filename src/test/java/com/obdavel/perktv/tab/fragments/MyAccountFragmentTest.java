/*
 * Logs an account in through the login screen before each test, keeping its token, then opens
 * drawer row 0 or 9 of the main screen. One test reads the cookies set for the account page and
 * follows the page's logout scheme. The other resets the stub server after its screens are built,
 * so the feedback send that follows is expected to get the 401.
 */
package com.obdavel.perktv.tab.fragments;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.fragments.SettingsFragmentTest.logIn;
import static com.obdavel.perktv.tab.fragments.SettingsFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.activities.FeedbackActivity;
import com.obdavel.perktv.tab.activities.InviteFriends;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.ReplacementServer;

/** The My Account page with the session's cookies, its logout link, and a 401 ending the session. */
@RunWith(AppTestRunner.class)
public class MyAccountFragmentTest {
    String token;

    @Before
    public void setUp() throws Exception {
        Session.server();
        // The access token of the logged-in account; the logout test asks the stub server which
        // devices remain assigned to it.
        token = logIn("ann@example.com");
    }

    @Test
    public void myAccountLoadsWithTheSessionCookiesAndItsLogoutLinkEndsTheSession() throws Exception {
        MainActivity main = open(0);
        assertEquals("  My Account", main.getActionBar().getTitle());
        WebView page = (WebView) main.findViewById(R.id.webView_wa);
        assertEquals(AppConstants.MY_ACCOUNT_URL, shadowOf(page).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(AppConstants.MY_ACCOUNT_URL);
        // Each cookie is checked with contains, so their order and any extra cookies do not
        // matter; the id and device_id values come from the stored preferences.
        assertTrue(cookies, cookies.contains("token=" + token) && cookies.contains("email=ann@example.com")
                && cookies.contains("id=" + prefs().getString("prefUserId", "")) && cookies.contains("device_id=" + prefs().getString("device_id", "")));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "perklogout:");
        assertEquals("", prefs().getString("prefUserId", ""));
        waitUntil(() -> ReplacementServer.devices(token).isEmpty());
    }

    @Test
    public void anUnauthorizedReplyEndsTheSessionAndClosesTheOpenScreens() throws Exception {
        MainActivity main = open(9);
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Reset comes after every screen is built, so the send below is the request that meets the
        // unauthorized reply.
        ReplacementServer.reset();
        ((EditText) feedback.findViewById(R.id.et_feedback_message)).setText("Hello");
        feedback.findViewById(R.id.btn_feedback_send).performClick();

        waitUntil(() -> prefs().getString("prefUserId", "").isEmpty());
        assertTrue(invite.isFinishing() && feedback.isFinishing());
        assertEquals("", prefs().getString("prefAccess_token", ""));
        assertTrue(!main.isFinishing());
    }
}
