/*
 * Robolectric tests of the points hub and the tokens hub, run under AppTestRunner so every test
 * class talks to the one replacement server. Each test starts from the `fresh()` rule, usually
 * signs an account in and earns balances on the server, then opens a hub through a drawer row of a
 * newly built main screen. It then checks what the hub shows, what the server charged, and what
 * landed in RewardsUtility's static fields. Background loads run on real threads, so every check
 * on loaded data polls with `waitUntil` instead of asserting at once.
 */
package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.obdavel.perktv.tab.AppTestRunner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stubserver.ReplacementServer;

import static com.jalsafen.rewardsredemption.RewardsSteps.*;
import static com.obdavel.perktv.tab.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points and tokens hubs, Bid & Win, and the session rules they rest on. */
@RunWith(AppTestRunner.class)
public class RewardsHubsTest {

    /**
     * Resets the server and RewardsUtility's static fields before each test, so a token or balance
     * from an earlier test cannot leak into the next one.
     */
    @Rule
    public final TestRule fresh = fresh();

    @Test
    public void hubsOpenFromTheMainScreenWithTheServerBalancesAndAtMostTwoFeaturedSweeps() throws Exception {
        String token = signIn("hubs@example.com");
        // Sets the rates to 120 points per view and 7 tokens per rating, then posts one view and
        // one rating; the token badge below expects exactly those 7 tokens.
        earn(token, 120, 7);
        // A third featured entry sweepstakes: the hub still shows two.
        ReplacementServer.data().getJSONArray("sweepstakes").put(new JSONObject("{\"uuid\":\"sw-points-bike\",\"type\":\"entry\",\"title\":\"Win a Bike\","
                + "\"price\":15,\"currency_type\":\"points\",\"featured\":true,\"numberofentries\":100,\"description\":\"A bike.\",\"image\":\"\"}"));
        // Both added sweeps are priced in points and marked featured, so the points hub has more
        // featured candidates than it may show.
        ReplacementServer.data().getJSONArray("sweepstakes").put(new JSONObject("{\"uuid\":\"sw-points-bag\",\"type\":\"entry\",\"title\":\"Win a Bag\","
                + "\"price\":5,\"currency_type\":\"points\",\"featured\":true,\"numberofentries\":100,\"description\":\"A bag.\",\"image\":\"\"}"));

        // Builds the main screen, taps drawer row 7, and builds the hub from the intent that tap
        // started; the hub's loads are still in flight when it returns.
        final SpendPointsActivity points = fromDrawer(7, SpendPointsActivity.class);
        final GridView featured = (GridView) points.findViewById(R.id.gv_spendPoints_featuredSweeps);
        // The grid turns visible only once the sweepstakes load has answered.
        waitUntil("points featured sweeps", () -> featured.getVisibility() == View.VISIBLE);
        // `badge` returns "" until the action bar view exists, so this wait tolerates the badge
        // not being there yet.
        waitUntil("points balance", () -> badge(points, R.id.currency).equals("170"));
        // The hub has published the stored session's token in the shared static field.
        assertEquals(token, RewardsUtility.ACCESSTOKEN);
        // The actual user agent is the failure message, so a mismatch shows the full string.
        assertTrue(RewardsUtility.USER_AGENT_WEBVIEW, RewardsUtility.USER_AGENT_WEBVIEW.endsWith(" TabApp/2.9.0"));
        // Two tiles, even though the server data now has the added featured points sweeps as well.
        assertEquals(2, featured.getAdapter().getCount());
        // The added entries were appended, so the first tile is still a sweep from the data file.
        assertEquals("Win a 55-inch TV", text(featured.getAdapter().getView(0, null, featured), R.id.tv_featuredSweeps_title));
        assertEquals(View.VISIBLE, points.findViewById(R.id.tv_spendPoints_featuredSweeps).getVisibility());

        final SpendTokensActivity tokens = fromDrawer(8, SpendTokensActivity.class);
        final GridView tokenSweeps = (GridView) tokens.findViewById(R.id.gv_spendTokens_featuredSweeps);
        waitUntil("tokens featured sweeps", () -> tokenSweeps.getVisibility() == View.VISIBLE);
        waitUntil("token balance", () -> badge(tokens, R.id.token_currency).equals("7"));
        // Only one tile, because the sweeps added above are priced in points and do not reach the
        // tokens grid.
        assertEquals(1, tokenSweeps.getAdapter().getCount());
        assertEquals("Win a Tablet", text(tokenSweeps.getAdapter().getView(0, null, tokenSweeps), R.id.tv_featuredSweeps_title));
    }

    @Test
    public void bidAndWinOpensTheAuctionPageForPointsAndForTokensWithTheSession() throws Exception {
        String token = signIn("bidder@example.com");
        SpendPointsActivity points = fromDrawer(7, SpendPointsActivity.class);
        points.findViewById(R.id.lnr_spendPoints_bid).performClick();
        Bid2Win pointsPage = opened(Bid2Win.class);
        WebView web = (WebView) pointsPage.findViewById(R.id.wv_bid2win);
        // The points hub's Bid & Win opens the points auction page inside the WebView.
        assertEquals(RewardsConstants.BID_URL_POINTS, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" TabApp/2.9.0"));
        String cookies = CookieManager.getInstance().getCookie(RewardsConstants.BID_URL_POINTS);
        // The session reaches the page as a cookie on the auction URL, not in the URL itself.
        assertTrue(cookies, cookies.contains("token=" + token));

        SpendTokensActivity tokens = fromDrawer(8, SpendTokensActivity.class);
        tokens.findViewById(R.id.lnr_spendTokens_bid).performClick();
        Bid2Win tokensPage = opened(Bid2Win.class);
        // The same screen class serves both hubs; only the loaded URL differs.
        assertEquals(RewardsConstants.BID_URL_TOKENS, shadowOf((WebView) tokensPage.findViewById(R.id.wv_bid2win)).getLastLoadedUrl());
    }

    @Test
    public void aFeaturedTileOfTheTokensHubEntersOnceInTokens() throws Exception {
        String token = signIn("instant@example.com");
        // Earns 100 points and 4 tokens, which sets up the 4 → 3 token trace below.
        earn(token, 100, 4);
        final SpendTokensActivity hub = fromDrawer(8, SpendTokensActivity.class);
        final GridView featured = (GridView) hub.findViewById(R.id.gv_spendTokens_featuredSweeps);
        waitUntil("the featured sweeps", () -> featured.getVisibility() == View.VISIBLE);
        // Tapping the price label of a featured tile enters directly, after a confirmation,
        // without opening a details screen.
        featured.getAdapter().getView(0, null, featured).findViewById(R.id.tv_featuredSweeps_points).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit one instant entry?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the server and the app's static copy, because the copy is updated only
        // after the server replies: 4 tokens minus one entry leaves 3.
        waitUntil("the entry", () -> ReplacementServer.tokens(token) == 3 && RewardsUtility.PERKTOKENS.equals("3"));
        // The 100 earned points are untouched, so the entry was charged in tokens only.
        assertEquals(100, ReplacementServer.points(token));
        waitUntil("the token badge", () -> badge(hub, R.id.token_currency).equals("3"));
    }

    @Test
    public void aGuestIsAskedToLogInForBidAndWin() {
        // There is no `signIn`, so no access token is stored.
        SpendPointsActivity points = fromDrawer(7, SpendPointsActivity.class);
        points.findViewById(R.id.lnr_spendPoints_bid).performClick();
        assertEquals("Please login and try again.", ShadowToast.getTextOfLatestToast());
        // `fromDrawer` already consumed the hub's intent, so any further started screen here would
        // be the auction page.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anUnknownSessionClosesTheHubWithAnAuthorizationFailure() {
        // The server does not know this token.
        prefs().edit().putString("prefAccess_token", "expired").commit();
        final SpendPointsActivity points = fromDrawer(7, SpendPointsActivity.class);
        waitUntil("the hub to close", points::isFinishing);
        assertEquals("Authorization failure", ShadowToast.getTextOfLatestToast());
        // The balance keeps the "0" the rule set.
        assertEquals("0", RewardsUtility.PERKBALANCE);
    }

    @Test
    public void leavingAHubBeforeItsBalancesArriveClosesItsLoadingDialog() {
        for (Class<? extends Activity> hub : new Class[] {SpendPointsActivity.class, SpendTokensActivity.class}) {
            final CountDownLatch reply = new CountDownLatch(1);
            // Blocks the single AsyncTask serial executor, so the hub's balance task queues behind
            // this one and the loading dialog cannot close on its own.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { reply.await(); } catch (InterruptedException e) { } });
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(hub).setup();
            Dialog loading = latestDialog();
            assertTrue(loading.isShowing());
            try {
                // Destroying the screen while its task is still queued must dismiss the dialog.
                screen.pause().stop().destroy();
                assertFalse(hub.getSimpleName(), loading.isShowing());
            } finally {
                // Released in `finally` so that a failed assertion cannot leave the executor
                // blocked for the rest of the JVM.
                reply.countDown();
            }
            // Lets the released task and whatever it posts to the main thread finish before the
            // next hub is tried.
            settle();
        }
    }
}
