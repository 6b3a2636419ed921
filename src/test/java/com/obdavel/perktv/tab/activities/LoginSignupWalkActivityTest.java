/*
 * Drives the walkthrough's login and signup screen under Robolectric against the local
 * ReplacementServer. setUp starts the server through Session before building the screen. Each test
 * then types into the EditTexts, clicks buttons, and reads the outcome from shared preferences,
 * toasts, alert dialogs and the next started activity. The helpers startedMain and dialog poll
 * until the asynchronous server calls show their effect. The server's own records (registered
 * users, assigned devices, user JSON) are read back through ReplacementServer and Session.user and
 * compared with what the app stored.
 */
package com.obdavel.perktv.tab.activities;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.register;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.Session.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

/** The walkthrough's login, signup, Facebook and web page links, and what sign-in brings down. */
@RunWith(AppTestRunner.class)
public class LoginSignupWalkActivityTest {
    /**
     * Every helper reads this field, so reassigning it (as the Facebook test does) points all of
     * them at the new screen.
     */
    LoginSignupWalkActivity screen;

    @Before
    public void setUp() {
        Session.server();
        // setup() drives the activity through create, start and resume, so its views can be found
        // and clicked at once.
        screen = Robolectric.buildActivity(LoginSignupWalkActivity.class).setup().get();
    }

    /**
     * Sets the text directly rather than sending key events, so only text-change listeners see the
     * input.
     */
    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Sends a single ACTION_DOWN at (0, 0) with no ACTION_UP; the text links are driven by this
     * touch instead of performClick.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * Consumes the next started activity, so a second call in the same test sees the following one
     * or null.
     */
    private Intent startedMain() throws Exception {
        // Login and signup finish through network calls, so this polls until the screen closes
        // itself before the intent is read.
        waitUntil(() -> screen.isFinishing());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The whole flags value is compared, so any flag other than REORDER_TO_FRONT fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, main.getFlags());
        return main;
    }

    private static AlertDialog dialog(String title) throws Exception {
        // The latest dialog persists across clicks: after the "Invalid Email ID" dialog, waiting
        // for "Error!" succeeds only once the newer dialog with that title appears. The null check
        // comes first, so getTitle is never called on a missing dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void emailLoginStoresTheSessionAndOpensTheMainScreen() throws Exception {
        // The account is created on the server directly, so the UI performs only the login; its
        // user_id is what prefUserId must hold afterwards.
        String userId = register("ann@example.com", "secret1").getString("user_id");
        // The walkthrough pager holds 4 pages, and the first page's image shows before any tab is
        // chosen.
        assertEquals(4, ((ViewPager) screen.findViewById(R.id.loginSignupWalkPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_ls_walk1).getVisibility());
        click(R.id.ib_ls_logintab);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnr_ls_login).getVisibility());
        type(R.id.et_ls_login_email, "ann@example.com");
        type(R.id.et_ls_login_pass, "secret1");
        click(R.id.ib_ls_login);

        startedMain();
        assertEquals("Succesfully authenticated!", ShadowToast.getTextOfLatestToast());
        assertEquals(userId, prefs().getString("prefUserId", ""));
        assertEquals("usingEmail", prefs().getString("loginCheck", ""));
        assertEquals("ann@example.com", prefs().getString("prefEmailId", ""));
        assertTrue(prefs().getString("prefAccess_token", "").length() > 0);
        assertTrue(prefs().getBoolean("walkthrough", false) && prefs().getBoolean("referral_shown", false));
        // The default is true, so this passes only if the key was actually stored as false.
        assertFalse(prefs().getBoolean("fbConnected", true));
        // On login too, the device is assigned to the account and the video count comes down.
        String token = prefs().getString("prefAccess_token", "");
        // -1 is the marker for "not stored yet", so any stored count of 0 or more ends the wait
        // together with exactly one assigned device.
        waitUntil(() -> ReplacementServer.devices(token).size() == 1 && prefs().getInt("lifetime_count", -1) >= 0);
        // The single device the server assigned to the token is the device_id the app keeps in its
        // preferences.
        assertEquals(prefs().getString("device_id", ""), ReplacementServer.devices(token).get(0));
        assertEquals(user(token).getInt("lifetime_count"), prefs().getInt("lifetime_count", -1));
    }

    @Test
    public void loginRefusesEmptyFieldsABadEmailAndShowsTheServersMessage() throws Exception {
        register("ann@example.com", "secret1");
        // With both fields empty, the click sets an error on each field at once, and no dialog or
        // request follows.
        click(R.id.ib_ls_login);
        assertEquals("Enter Email ID", ((TextView) screen.findViewById(R.id.et_ls_login_email)).getError().toString());
        assertEquals("Enter Password", ((TextView) screen.findViewById(R.id.et_ls_login_pass)).getError().toString());

        // An address without "@" is refused locally with a dialog before anything reaches the
        // server.
        type(R.id.et_ls_login_email, "ann.example.com");
        type(R.id.et_ls_login_pass, "secret1");
        click(R.id.ib_ls_login);
        assertEquals("Please use a valid Email ID for Log In!", shadowOf(dialog("Invalid Email ID")).getMessage().toString());

        type(R.id.et_ls_login_email, "ann@example.com");
        // The address is valid, so the request is sent; the server's refusal text is shown
        // unchanged in the "Error!" dialog.
        type(R.id.et_ls_login_pass, "wrong12");
        click(R.id.ib_ls_login);
        assertEquals("Invalid email or password", shadowOf(dialog("Error!")).getMessage().toString());
        // A failed login neither closes the screen nor stores a user id.
        assertFalse(screen.isFinishing());
        assertEquals("", prefs().getString("prefUserId", ""));
    }

    @Test
    public void emailSignupThanksThenOpensTheMainScreen() throws Exception {
        click(R.id.ib_ls_signuptab);
        type(R.id.et_ls_signup_email, "bob@example.com");
        type(R.id.et_ls_signup_pass, "secret1");
        click(R.id.ib_ls_signup);

        // The email is already stored while the thanks dialog shows, and referral_shown stays
        // false for a new account, unlike after a login.
        AlertDialog thanks = dialog("Thanks for Signing Up!");
        assertEquals("Don't forget to confirm your email to unlock your points.", shadowOf(thanks).getMessage().toString());
        assertEquals("bob@example.com", prefs().getString("prefEmailId", ""));
        assertFalse(prefs().getBoolean("referral_shown", false));
        // MainActivity starts only once the dialog's positive button is pressed.
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        startedMain();
    }

    @Test
    public void signupRefusesAShortPasswordAndATakenEmail() throws Exception {
        // Registering first makes the address taken; "abc12" has 5 characters, below the minimum
        // of 6, so it is refused locally with "Invalid Input" before the server is asked.
        register("bob@example.com", "secret1");
        type(R.id.et_ls_signup_email, "bob@example.com");
        type(R.id.et_ls_signup_pass, "abc12");
        click(R.id.ib_ls_signup);
        assertEquals("The Password field must be at least 6 characters in length.", shadowOf(dialog("Invalid Input")).getMessage().toString());

        // "abc123" meets the 6-character minimum, so the request reaches the server, which reports
        // the duplicate address.
        type(R.id.et_ls_signup_pass, "abc123");
        click(R.id.ib_ls_signup);
        assertEquals("An account with this email already exists", shadowOf(dialog("Error!")).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    /** Signs in through the Facebook stand-in: the login screen's result, then the Graph email. */
    private void facebook() throws Exception {
        // The Facebook button starts the login for a result; that intent is answered with
        // RESULT_OK and an empty Intent.
        click(R.id.ib_ls_fb_signup_main);
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
        startedMain();
    }

    @Test
    public void facebookSignsUpANewAccountThenSignsInTheExistingOne() throws Exception {
        // The first Facebook sign-in creates an account, so referral_shown stays false, as after
        // an email signup.
        facebook();
        assertEquals("usingFacebook", prefs().getString("loginCheck", ""));
        assertEquals(LoginManager.TEST_EMAIL, prefs().getString("prefEmailId", ""));
        assertFalse(prefs().getBoolean("referral_shown", false));
        String userId = prefs().getString("prefUserId", "");

        // A second screen instance is built; the helpers use it through the screen field.
        screen = Robolectric.buildActivity(LoginSignupWalkActivity.class).setup().get();
        facebook();
        // The second sign-in with the same Facebook email reaches the same account and now sets
        // referral_shown, as an email login does.
        assertEquals(userId, prefs().getString("prefUserId", ""));
        assertTrue(prefs().getBoolean("referral_shown", false));
    }

    @Test
    public void forgotPasswordPrivacyAndTermsOpenTheirPages() {
        // Each row pairs the expected action-bar title with the expected URL, indexed in step with
        // the views array below.
        String[][] links = {{"Forgot Password", AppConstants.FORGOT_PASSWORD_URL}, {"Privacy Policy", AppConstants.PRIVACY_POLICY_URL},
                {"Terms and Conditions", AppConstants.TERMS_AND_CONDIIONS_URL}};
        int[] views = {R.id.tv_ls_forget_pass, R.id.tv_ls_privacy, R.id.tv_ls_terms};
        // 3 is the length of both the links and views arrays.
        for (int i = 0; i < 3; i++) {
            touch(screen.findViewById(views[i]));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // The intent the link started is used to build a real WebActivity, so both its title
            // and the URL its WebView loaded can be checked.
            WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(links[i][0], page.getActionBar().getTitle());
            assertEquals(links[i][1], shadowOf((android.webkit.WebView) page.findViewById(R.id.webView_wa)).getLastLoadedUrl());
        }
    }

    @Test
    public void signInBringsTheBalanceCodeNamesVideoCountAndAssignsTheDevice() throws Exception {
        type(R.id.et_ls_signup_email, "cy@example.com");
        type(R.id.et_ls_signup_pass, "secret1");
        click(R.id.ib_ls_signup);
        // The thanks dialog shows that signup completed, so the token is read only after it
        // appears.
        dialog("Thanks for Signing Up!");
        String token = prefs().getString("prefAccess_token", "");
        waitUntil(() -> ReplacementServer.devices(token).size() == 1);
        assertEquals(prefs().getString("device_id", ""), ReplacementServer.devices(token).get(0));
        JSONObject user = user(token);
        assertEquals(user.getString("referral_id"), prefs().getString("referralCode", ""));
        assertEquals(user.getString("pending_perks"), prefs().getString("perkPendingCurrency", ""));
        // The balance is stored as a string holding the sum of the available and pending values;
        // for example, 10 available and 5 pending are stored as "15".
        assertEquals(String.valueOf(user.getInt("available_perks") + user.getInt("pending_perks")), prefs().getString("perkBalance", ""));
        assertEquals(user.getString("first_name"), prefs().getString("prefFirstName", null));
        assertEquals(user.getInt("lifetime_count"), prefs().getInt("lifetime_count", -1));
        // The default is true, so the key must have been stored as false.
        assertFalse(prefs().getBoolean("u21", true));
    }

    @Test
    public void withoutANetworkNothingIsSent() {
        // With Session.online(false), login shows only the no-connection toast, and the terms link
        // starts nothing and opens no dialog.
        Session.online(false);
        type(R.id.et_ls_login_email, "ann@example.com");
        type(R.id.et_ls_login_pass, "secret1");
        click(R.id.ib_ls_login);
        assertEquals("You don't have active data connection.", ShadowToast.getTextOfLatestToast());
        touch(screen.findViewById(R.id.tv_ls_terms));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
