/*
 * Robolectric tests for checkout against a stub server: phone verification, the shipping and
 * account form, the recorded order and the success screen. One test runs the whole path from the
 * gift cards grid and checks the order, the balances and the clipboard. The others start single
 * screens directly with prepared extras or statics to check email validation, a server refusal,
 * the Canadian country code, and dialogs closing when a screen is destroyed mid-request. The latch
 * helper holds the request back until the screen has gone.
 */
package com.jalsafen.rewardsredemption;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.jalsafen.rewardsredemption.fragments.GiftCardsFragment;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.obdavel.perktv.tab.AppTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stubserver.ReplacementServer;

import static com.jalsafen.rewardsredemption.RewardsSteps.*;
import static com.obdavel.perktv.tab.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout: phone verification, the shipping and account form, the order and the success screen. */
@RunWith(AppTestRunner.class)
public class CheckoutTest {

    /**
     * The rule from fresh() wraps every test in this class.
     */
    @Rule
    public final TestRule fresh = fresh();

    private static void type(View screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps the button, then leaves the screen before the request it sends is answered. */
    private static void leaveWhileSending(ActivityController<?> screen, int button) {
        // A task that waits on the latch occupies AsyncTask's serial executor, so any AsyncTask
        // queued there afterwards cannot run until the latch is released.
        final CountDownLatch reply = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { reply.await(); } catch (InterruptedException e) { } });
        screen.get().findViewById(button).performClick();
        Dialog sending = latestDialog();
        try {
            // Pauses, stops and destroys the screen while its request is still pending; by then
            // its progress dialog must be dismissed.
            screen.pause().stop().destroy();
            assertFalse(sending.isShowing());
        } finally {
            // Released in finally so a failed assertion does not leave the serial executor blocked
            // for later work.
            reply.countDown();
        }
        // Lets the queued request run and finish after the screen is gone.
        settle();
    }

    @Test
    public void anUnverifiedUserVerifiesAPhoneFillsTheFormAndTheOrderIsRecorded() throws Exception {
        String token = signIn("buyer@example.com");
        // 700 points: the first denomination of the first card costs 500, which leaves the 200
        // asserted after the order.
        earn(token, 700, 0);
        pointsHub().findViewById(R.id.lnr_spendPoints_giftCards).performClick();
        BuyGiftCards cards = opened(BuyGiftCards.class);
        GridView price = null;
        // Both tabs live in the pager, so the price grid is found by fragment type.
        for (android.support.v4.app.Fragment f : cards.getSupportFragmentManager().getFragments())
            if (f instanceof GiftCardsFragment) price = (GridView) f.getView().findViewById(R.id.gv_giftcards);
        final GridView grid = price;
        waitUntil("the gift cards", () -> grid.getAdapter() != null);
        tapItem(grid, 0);
        GiftCardDetails details = opened(GiftCardDetails.class);
        GridView denominations = (GridView) details.findViewById(R.id.gv_gcdetails);
        denominations.getAdapter().getView(0, null, denominations).findViewById(R.id.ib_giftcard_deno_buyNow).performClick();

        GetTwilio phone = opened(GetTwilio.class);
        phone.findViewById(R.id.smsCode).performClick();
        // The first tap with an empty number must set the field error, not send a request.
        assertEquals("Phone Number cannot be left blank", ((EditText) phone.findViewById(R.id.phoneNumber)).getError().toString());
        type(phone.getWindow().getDecorView(), R.id.phoneNumber, "5551234567");
        phone.findViewById(R.id.smsCode).performClick();
        VerifyTwilio verify = opened(VerifyTwilio.class);
        // The phone screen finishes once the verify screen opens.
        assertTrue(phone.isFinishing());

        String code = ReplacementServer.lastCode(token);
        // Types a code different from the one the server sent: 1111 when the real code is 0000,
        // else 0000.
        type(verify.getWindow().getDecorView(), R.id.twilioCode, code.equals("0000") ? "1111" : "0000");
        verify.findViewById(R.id.codeVerificationSubmit).performClick();
        waitUntil("the refusal", () -> "Verification failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed verification starts no screen.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        type(verify.getWindow().getDecorView(), R.id.twilioCode, code);
        verify.findViewById(R.id.codeVerificationSubmit).performClick();

        RedeemAccountInfo form = opened(RedeemAccountInfo.class);
        View page = form.getWindow().getDecorView();
        assertEquals("buyer@example.com", text(page, R.id.redeemEmailID));
        // The form shows the verified number with +1 in front of it.
        assertEquals("+15551234567", text(page, R.id.redeemPhoneNumber));
        type(page, R.id.redeemLastName, "Lovelace");
        type(page, R.id.redeemStreetAddress, "1 Main St");
        type(page, R.id.redeemCity, "Springfield");
        type(page, R.id.redeemZipcode, "62701");
        ((Spinner) page.findViewById(R.id.spinnerUsStates)).setSelection(13);
        // First name is still blank, so the submit must mark that field and record no order.
        form.findViewById(R.id.redeemSubmit).performClick();
        assertNotNull(((EditText) page.findViewById(R.id.redeemFirstName)).getError());
        assertEquals(0, ReplacementServer.orders(token).length());
        type(page, R.id.redeemFirstName, "Ada");
        form.findViewById(R.id.redeemSubmit).performClick();

        RedeemSuccess success = opened(RedeemSuccess.class);
        JSONArray orders = ReplacementServer.orders(token);
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        assertEquals("Cinema City $5", order.getString("reward_title"));
        assertEquals("Springfield", order.getJSONObject("shipping").getString("city"));
        // The state chosen at spinner position 13 is sent as IL.
        assertEquals("IL", order.getJSONObject("shipping").getString("state"));
        // 700 - 500 = 200 points remain on the server.
        assertEquals(200, ReplacementServer.points(token));
        assertEquals("250", RewardsUtility.PERKBALANCE);
        View done = success.getWindow().getDecorView();
        assertEquals("Cinema City $5", text(done, R.id.tv_redeemSuccess_order_title));
        // The order number shown is the server's redemption uuid, and the copy button below puts
        // that same text on the clipboard.
        assertEquals(order.getString("redemption_uuid"), text(done, R.id.tv_redeemSuccess_order_number));
        assertTrue(text(done, R.id.tv_redeemSuccess_order_desc).contains(order.getString("fulfillment_dt")));
        success.findViewById(R.id.ib_redeemSuccess_order_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(order.getString("redemption_uuid"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied to Clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFormRefusesAMalformedEmailAndShowsTheServerRefusalOfAShortBalance() throws Exception {
        // The form is started directly, so the token and reward id it relies on are set first.
        RewardsUtility.ACCESSTOKEN = signIn("short@example.com");
        RewardsUtility._rewardId = "pr01";
        Intent saved = new Intent(app(), RedeemAccountInfo.class).putExtra("firstName", "Ada").putExtra("lastName", "Lovelace")
                .putExtra("address", "1 Main St").putExtra("address2", "").putExtra("city", "Leeds").putExtra("state", "")
                .putExtra("zip", "LS1").putExtra("country", "GB").putExtra("phone", "+441234").putExtra("email", "ada@example");
        RedeemAccountInfo form = Robolectric.buildActivity(RedeemAccountInfo.class, saved).setup().get();
        // With country GB the US state spinner is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.spinnerUsStates).getVisibility());
        form.findViewById(R.id.redeemSubmit).performClick();
        // ada@example fails the email check before any request is made.
        assertEquals("Please enter a valid email address", ((EditText) form.findViewById(R.id.redeemEmailID)).getError().toString());

        type(form.getWindow().getDecorView(), R.id.redeemEmailID, "ada@example.com");
        form.findViewById(R.id.redeemSubmit).performClick();
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The new account has no points, so the server refuses pr01; no order is recorded and no
        // screen is started.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("You don't have enough points"));
        assertEquals(0, ReplacementServer.orders(RewardsUtility.ACCESSTOKEN).length());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void canadaHandsOnThePlainCountryCode() throws Exception {
        RewardsUtility.ACCESSTOKEN = signIn("canada@example.com");
        GetTwilio phone = Robolectric.buildActivity(GetTwilio.class).setup().get();
        ((Spinner) phone.findViewById(R.id.spinnerCountryCode)).setSelection(2);
        settle();
        type(phone.getWindow().getDecorView(), R.id.phoneNumber, "4165550123");
        phone.findViewById(R.id.smsCode).performClick();
        // The verify screen must receive the plain +1 code.
        assertEquals("+1", opened(VerifyTwilio.class).getIntent().getStringExtra("countryCode"));
    }

    @Test
    public void leavingThePhoneScreensWhileARequestIsPendingClosesTheirDialogs() throws Exception {
        RewardsUtility.ACCESSTOKEN = signIn("leaving@example.com");
        ActivityController<GetTwilio> phone = Robolectric.buildActivity(GetTwilio.class).setup();
        type(phone.get().getWindow().getDecorView(), R.id.phoneNumber, "5551234567");
        leaveWhileSending(phone, R.id.smsCode);
        // The verify screen is started directly with the extras the phone screen would pass.
        Intent sent = new Intent(app(), VerifyTwilio.class).putExtra("phoneNumber", "5551234567").putExtra("countryCode", "+1");
        ActivityController<VerifyTwilio> verify = Robolectric.buildActivity(VerifyTwilio.class, sent).setup();
        type(verify.get().getWindow().getDecorView(), R.id.twilioCode, "1234");
        leaveWhileSending(verify, R.id.codeVerificationSubmit);
    }
}
