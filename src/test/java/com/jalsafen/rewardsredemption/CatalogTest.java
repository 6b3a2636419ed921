/*
 * Robolectric tests that sign a user in, give them points and drive the prize catalog and
 * token-pack screens against a stub server, whose recorded balances and orders the tests then
 * check. Helpers wait for a grid's adapter, find a row by its title, and reach views inside a
 * dialog's window. The statically imported step classes supply navigation, waiting and tapping.
 */
package com.jalsafen.rewardsredemption;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.obdavel.perktv.tab.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import static com.jalsafen.rewardsredemption.RewardsSteps.*;
import static com.obdavel.perktv.tab.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prize catalog and its redeem dialog, token packs, and the rules they rest on. */
@RunWith(AppTestRunner.class)
public class CatalogTest {

    /**
     * The rule from fresh() wraps every test in this class.
     */
    @Rule
    public final TestRule fresh = fresh();

    private static GridView loaded(final GridView grid) {
        // The grid's adapter arrives after the list loads, and reading it earlier would throw a
        // NullPointerException.
        waitUntil("the list", () -> grid.getAdapter() != null);
        return grid;
    }

    private static int position(GridView grid, String title) {
        // Renders each row with a null convertView to read its title; a missing title fails the
        // test with the title in the message.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (text(grid.getAdapter().getView(i, null, grid), R.id.grid_item_rewardTitle).equals(title))
                return i;
        throw new AssertionError("no " + title);
    }

    private static View dialogView(Dialog dialog, int id) {
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void theCatalogShowsPrizesAndItsRedeemDialogLeadsToCheckoutOrToWhoops() throws Exception {
        // 1000 points against the 6000-point headphones below is why the whoops text asks for 6000
        // - 1000 = 5000 more.
        earn(signIn("catalog@example.com"), 1000, 0);
        pointsHub().findViewById(R.id.lnr_spendPoints_shopPerkCatalog).performClick();
        PerkCatalog catalog = opened(PerkCatalog.class);
        GridView prizes = loaded((GridView) catalog.findViewById(R.id.gv_perkCatalog));
        assertEquals(8, prizes.getAdapter().getCount());
        assertEquals(View.GONE, catalog.findViewById(R.id.pb_perkCatalog).getVisibility());

        tapItem(prizes, position(prizes, "Wireless Headphones"));
        Dialog redeem = latestDialog();
        assertEquals("6000", ((android.widget.TextView) dialogView(redeem, R.id.tv_redeemNow_points)).getText().toString());
        press(dialogView(redeem, R.id.ib_redeemNow));
        // The redeem dialog must close before the whoops dialog is taken as the latest.
        assertFalse(redeem.isShowing());
        Dialog whoops = latestDialog();
        assertTrue(text(whoops.getWindow().getDecorView(), R.id.tv_whoops_morePoints).startsWith("You need 5000 more "));
        press(dialogView(whoops, R.id.ib_whoops_close));

        tapItem(prizes, position(prizes, "Phone Stand"));
        redeem = latestDialog();
        assertEquals("Phone Stand", text(redeem.getWindow().getDecorView(), R.id.tv_redeemNow_title));
        press(dialogView(redeem, R.id.ib_redeemNow));
        // An affordable prize leads to phone verification, with the chosen reward's id left in the
        // shared static.
        opened(GetTwilio.class);
        assertEquals("pr07", RewardsUtility._rewardId);
    }

    @Test
    public void aGuestIsAskedToLogInToRedeemAPrize() {
        // The user never signs in here; PERKPOINTS is set so the point check passes, leaving the
        // missing login as the reason for the toast.
        fromDrawer(7, SpendPointsActivity.class).findViewById(R.id.lnr_spendPoints_shopPerkCatalog).performClick();
        PerkCatalog catalog = opened(PerkCatalog.class);
        RewardsUtility.PERKPOINTS = "1000";
        GridView prizes = loaded((GridView) catalog.findViewById(R.id.gv_perkCatalog));
        tapItem(prizes, position(prizes, "Phone Stand"));
        press(dialogView(latestDialog(), R.id.ib_redeemNow));
        assertEquals("Please login and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingATokenPackWithPointsMovesTheBalancesOnTheServer() throws Exception {
        final String token = signIn("packs@example.com");
        earn(token, 1000, 0);
        pointsHub().findViewById(R.id.lnr_spendPoints_buyToken).performClick();
        final BuyTokens packs = opened(BuyTokens.class);
        GridView grid = loaded((GridView) packs.findViewById(R.id.gv_buyTokens));
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("225", text(grid.getAdapter().getView(1, null, grid), R.id.grid_item_rewardprice));

        tapItem(grid, position(grid, "25 Tokens"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem Now?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a showing alert that is neither the confirm nor a progress dialog, because
        // both can be the latest alert while the request runs.
        waitUntil("the thank-you", () -> ShadowAlertDialog.getLatestAlertDialog() != confirm && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you! Your redemption for 25 Tokens has been completed!", shadowOf(thanks).getMessage().toString());
        // The pack costs 225 points: 1000 - 225 = 775 left on the server, and 25 tokens are
        // credited.
        assertEquals(775, ReplacementServer.points(token));
        assertEquals(25, ReplacementServer.tokens(token));
        waitUntil("the badge", () -> badge(packs, R.id.currency).equals("825"));
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK on the thank-you dialog must finish the screen.
        waitUntil("the screen to close", packs::isFinishing);
    }

    @Test
    public void theServerRefusesAPackThatTheStaleBalanceOnScreenStillAllows() throws Exception {
        final String token = signIn("stale@example.com");
        // 300 points buy one 225-point pack and leave 75. The screen still shows 300, so a second
        // purchase passes the client check and only the server refuses it.
        earn(token, 300, 0);
        pointsHub().findViewById(R.id.lnr_spendPoints_buyToken).performClick();
        BuyTokens packs = opened(BuyTokens.class);
        GridView grid = loaded((GridView) packs.findViewById(R.id.gv_buyTokens));
        for (int round = 0; round < 2; round++) {
            tapItem(grid, position(grid, "25 Tokens"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            final int expected = round;
            // Round 0 waits for the one order; round 1 also waits for the toast. The order count
            // must stay at 1, which shows the second purchase was refused.
            waitUntil("the reply", () -> ReplacementServer.orders(token).length() == 1 && (expected == 0 || ShadowToast.getTextOfLatestToast() != null));
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("You don't have enough points"));
        assertEquals(75, ReplacementServer.points(token));
    }
}
