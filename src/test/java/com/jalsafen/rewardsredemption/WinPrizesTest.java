/*
 * Robolectric tests of the win-prizes screens, opened from either hub: the featured and all grids,
 * the details screen, and entries charged on the replacement server. Each entry goes through the
 * same path: `enter` switches to the all tab and taps a grid item. It then follows the started
 * details screen, picks an entry count in its spinner, and confirms in the enter dialog. `entered`
 * then reads the success message from the latest alert dialog. Each test compares the server
 * balance after the charge with the static copies kept in RewardsUtility.
 */
package com.jalsafen.rewardsredemption;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Win prizes: featured and all, points and tokens, details, 1 to 50 entries charged on the server. */
@RunWith(AppTestRunner.class)
public class WinPrizesTest {

    /**
     * Gives each test a reset server and fresh static state, as in the hubs tests.
     */
    @Rule
    public final TestRule fresh = fresh();

    /**
     * The adapter is set only once the sweepstakes load has answered, so callers never see an
     * empty grid.
     */
    private static GridView grid(WinPrizes screen, int id) {
        final GridView grid = (GridView) screen.findViewById(id);
        // Waiting on the adapter rather than visibility also covers grids on a tab that is not
        // shown.
        waitUntil("the sweepstakes", () -> grid.getAdapter() != null);
        return grid;
    }

    /** Opens a sweepstakes of the ALL tab, picks an entry count and confirms in the enter dialog. */
    private static WinPrizesDetails enter(WinPrizes screen, int position, int countIndex) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Positions count within the all grid, after switching to tab 1.
        tapItem(grid(screen, R.id.gridView_allSweepsGrid), position);
        // The grid tap starts the details screen; `opened` builds it from that intent.
        WinPrizesDetails details = opened(WinPrizesDetails.class);
        ((Spinner) details.findViewById(R.id.spinner_sd)).setSelection(countIndex);
        // Opens the enter dialog, which the next step confirms through its Continue button.
        details.findViewById(R.id.sweepsButton).performClick();
        latestDialog().findViewById(R.id.btn_sweeps_Continue).performClick();
        return details;
    }

    /**
     * Returns "" while no alert dialog is showing or it has no message yet, so `waitUntil` can
     * poll it without a null check.
     */
    private static String entered() {
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        return done == null || !done.isShowing() || shadowOf(done).getMessage() == null ? "" : shadowOf(done).getMessage().toString();
    }

    @Test
    public void pointsSweepstakesListFeaturedAndAllAndFiveEntriesAreCharged() throws Exception {
        String token = signIn("winner@example.com");
        // Earns 1000 points and no tokens.
        earn(token, 1000, 0);
        // `pointsHub` waits for the balances first, so this tap acts on a loaded hub.
        pointsHub().findViewById(R.id.lnr_spendPoints_winPrizes).performClick();
        WinPrizes screen = opened(WinPrizes.class);
        GridView featured = grid(screen, R.id.gridView_featuredSweepsGrid);
        assertEquals(2, featured.getAdapter().getCount());
        View tv = featured.getAdapter().getView(0, null, featured);
        assertEquals("10 per entry", text(tv, R.id.grid_item_rewardprice));
        assertEquals("5000 entries left", text(tv, R.id.grid_item_sweepsTimer));
        // The second featured sweep shows time left instead of an entry count.
        assertEquals("2 Days", text(featured.getAdapter().getView(1, null, featured), R.id.grid_item_sweepsTimer));
        assertEquals(4, grid(screen, R.id.gridView_allSweepsGrid).getAdapter().getCount());

        // Item 2 of the all grid, spinner index 1.
        WinPrizesDetails details = enter(screen, 2, 1);
        assertEquals("Game Console Bundle", text(details.getWindow().getDecorView(), R.id.sweepsTitle));
        // Five entries cost 100 points here, i.e. 20 each.
        assertEquals("5 Entries - 100 Points", ((Spinner) details.findViewById(R.id.spinner_sd)).getSelectedItem());
        waitUntil("the entry", () -> entered().equals("Sweepstakes has been successfully entered"));
        // Server balance: 1000 − 100 = 900.
        assertEquals(900, ReplacementServer.points(token));
        assertEquals("950", RewardsUtility.PERKBALANCE);
        // The app's local copy of the sweep shows the entries it took.
        assertEquals("1995", RewardsUtility.sweepsAll.get(2).getSweepsNoOfEntryRemain());
    }

    @Test
    public void tokenSweepstakesRefuseAShortBalanceWithItsMessageAndChargeFiftyEntries() throws Exception {
        String token = signIn("tokens@example.com");
        // Earns 150 tokens and no points.
        earn(token, 0, 150);
        fromDrawer(8, SpendTokensActivity.class).findViewById(R.id.lnr_spendTokens_winPrizes).performClick();
        WinPrizes screen = opened(WinPrizes.class);
        assertEquals(2, grid(screen, R.id.gridView_featuredSweepsGrid).getAdapter().getCount());
        GridView all = grid(screen, R.id.gridView_allSweepsGrid);
        assertEquals("Noise-Cancelling Headphones", text(all.getAdapter().getView(2, null, all), R.id.grid_item_rewardTitle));

        // Index 4 picks 50 entries: 50 × 5 = 250 tokens, more than the 150 held.
        enter(screen, 3, 4);   // 50 entries at 5 tokens
        // Waits for any toast; the refusal comes back only after the server call.
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You don't have enough tokens to enter: 250 needed, 150 available", ShadowToast.getTextOfLatestToast());
        // The refused entry charged nothing.
        assertEquals(150, ReplacementServer.tokens(token));

        // 50 × 3 = 150 tokens, exactly the balance.
        enter(screen, 2, 4);   // 50 entries at 3 tokens
        waitUntil("the entry", () -> entered().equals("Sweepstakes has been successfully entered"));
        assertEquals(0, ReplacementServer.tokens(token));
        // The static copy follows the server down to zero.
        assertEquals("0", RewardsUtility.PERKTOKENS);
    }

    @Test
    public void inCanadaOnlyTheRightAnswerEnters() throws Exception {
        String token = signIn("canada@example.com");
        earn(token, 100, 0);
        // A Canadian location makes entering ask a question first.
        ReplacementServer.data().getJSONObject("settings").put("geo_country", "CA");
        pointsHub().findViewById(R.id.lnr_spendPoints_winPrizes).performClick();
        WinPrizes screen = opened(WinPrizes.class);
        // One entry of the first sweep in the all grid.
        enter(screen, 0, 0);
        // Another alert dialog can be the latest one until the question arrives, so the wait also
        // looks for one of its answers.
        waitUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rb_sweeps_que_5) != null);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) question.findViewById(R.id.rb_sweeps_que_10)).setChecked(true);
        // A wrong answer leaves the question open and charges nothing.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select a correct answer", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ReplacementServer.points(token));

        ((RadioButton) question.findViewById(R.id.rb_sweeps_que_5)).setChecked(true);
        // The same dialog takes the second try.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the entry", () -> entered().equals("Sweepstakes has been successfully entered"));
        // One entry costs 10 points: 100 − 10 = 90.
        assertEquals(90, ReplacementServer.points(token));
    }

    @Test
    public void aRowBoundAgainForAnotherSweepstakesLosesTheOldCountdown() throws Exception {
        signIn("recycled@example.com");
        // Sets an end two hours away on the second sweep, so its tile runs a countdown.
        ReplacementServer.data().getJSONArray("sweepstakes").getJSONObject(1).put("ends_in_hours", 2);
        pointsHub().findViewById(R.id.lnr_spendPoints_winPrizes).performClick();
        GridView featured = grid(opened(WinPrizes.class), R.id.gridView_featuredSweepsGrid);
        // Binds the cash giveaway's countdown to a new row.
        View row = featured.getAdapter().getView(1, null, featured);   // the cash giveaway counts down
        // Rebinds that same row to the TV sweep, which shows an entry count.
        featured.getAdapter().getView(0, row, featured);               // the row recycled for the TV
        // Runs any pending countdown ticks; a tick still bound to the old sweep would overwrite
        // the text.
        shadowOf(Looper.getMainLooper()).idle();
        // The row keeps the TV sweep's text after the ticks.
        assertEquals("5000 entries left", text(row, R.id.grid_item_sweepsTimer));
    }
}
