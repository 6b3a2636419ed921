/*
 * Tests the referral-code overlay against the stub server. Each test starts from a signed-in user
 * with the referral_shown preference cleared and a freshly built overlay. The submit helper types
 * a code and presses submit. The next helper reads the class name of the activity a screen
 * started, so tests can check both server point balances and which screen follows. One test
 * follows a valid code through the success screen's share button. The other checks the local code
 * checks, the server's refusal, skip and close, and the get-more-points screen's OK button.
 */
package com.obdavel.perktv.tab.activities;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.register;
import static com.obdavel.perktv.tab.Session.signIn;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.Session.user;
import static com.obdavel.perktv.tab.activities.LoginSignupWalkActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The referral code overlay and its two result screens. */
@RunWith(AppTestRunner.class)
public class ReferralBonusOverlayTest {
    /**
     * Built in setUp for every test, and built again mid-test when a second way of leaving must be
     * checked on a fresh overlay.
     */
    ReferralBonusOverlay overlay;
    /**
     * Access token of the signed-in user, used to read that user's balance from the stub server.
     */
    String token;

    @Before
    public void setUp() throws Exception {
        // Order matters here: the server comes first, then sign-in, then the flag reset, and only
        // then the overlay. The overlay therefore starts for a signed-in user who has not yet been
        // shown the offer.
        Session.server();
        token = signIn("new@example.com");
        // Clearing referral_shown lets the tests assert that the success and get-more-points
        // screens set it back to true. commit writes synchronously, so the overlay built next
        // already reads false.
        prefs().edit().putBoolean("referral_shown", false).commit();
        overlay = Robolectric.buildActivity(ReferralBonusOverlay.class).setup().get();
    }

    /**
     * Fills the first code field and clicks submit. The overlay picks a toast, a dialog or a
     * server credit from this text alone.
     */
    private void submit(String code) {
        ((EditText) overlay.findViewById(R.id.et_referral_first)).setText(code);
        overlay.findViewById(R.id.btn_referral_first_submit).performClick();
    }

    /**
     * Pops the next intent the activity started, so each call consumes one. With none left, this
     * throws instead of failing an assertion.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aValidCodeCreditsBothUsersAndShowsTheSuccessScreen() throws Exception {
        // A second account supplies a real referral id, so the credit can be checked on both
        // sides.
        JSONObject friend = register("friend@example.com", "secret1");
        // Balances are recorded first, so the test checks only that each one rises, not by how
        // much.
        int before = ReplacementServer.points(token), friendBefore = ReplacementServer.points(friend.getString("access_token"));
        submit(user(friend.getString("access_token")).getString("referral_id"));

        // The submit completes asynchronously, so the test waits for the overlay to finish before
        // reading its started intent.
        waitUntil(() -> overlay.isFinishing());
        assertEquals(ReferralSuccessful.class.getName(), next(overlay));
        assertTrue(ReplacementServer.points(token) > before);
        assertTrue(ReplacementServer.points(friend.getString("access_token")) > friendBefore);
        // Waits until the cached balance string matches the server's: a server balance of 10 must
        // appear as "10" in perkAvailableCurrency. The empty default keeps the wait going until
        // the value is written.
        waitUntil(() -> String.valueOf(ReplacementServer.points(token)).equals(prefs().getString("perkAvailableCurrency", "")));

        ReferralSuccessful success = Robolectric.buildActivity(ReferralSuccessful.class).setup().get();
        success.findViewById(R.id.btn_referral_successful_share).performClick();
        assertTrue(prefs().getBoolean("referral_shown", false));
        assertEquals(InviteFriends.class.getName(), next(success));
    }

    @Test
    public void shortAndUnknownCodesAreRefusedAndSkipOrCloseLeadToGetMorePoints() throws Exception {
        // An empty code gets the general message before any length rule applies, while seven
        // characters get the length message.
        submit("");
        assertEquals("Invalid referral code", ShadowToast.getTextOfLatestToast());
        submit("ABC1234");
        assertEquals("Invalid referral code, referral code must be of exactly 8 characters length.", ShadowToast.getTextOfLatestToast());

        // An eight-character code passes the local checks and goes to the server. Its refusal
        // appears as a dialog while the overlay stays open.
        submit("ZZZZZZZZ");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid referral code, try again!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(overlay.isFinishing());

        // Skip and the close touch both lead to the get-more-points screen. The overlay is rebuilt
        // between them because next has already consumed the first started intent.
        overlay.findViewById(R.id.btn_referral_first_skip).performClick();
        assertEquals(ReferralGetMorePoints.class.getName(), next(overlay));
        overlay = Robolectric.buildActivity(ReferralBonusOverlay.class).setup().get();
        touch(overlay.findViewById(R.id.btn_referral_first_overlay_close));
        assertEquals(ReferralGetMorePoints.class.getName(), next(overlay));

        // Its OK button finishes the screen, marks the offer as shown and moves on to the
        // watch-video overlay.
        ReferralGetMorePoints more = Robolectric.buildActivity(ReferralGetMorePoints.class).setup().get();
        more.findViewById(R.id.btn_referral_getmorepoints_ok).performClick();
        assertTrue(more.isFinishing() && prefs().getBoolean("referral_shown", false));
        assertEquals(WatchVideoOverlayActivity.class.getName(), next(more));
    }
}
