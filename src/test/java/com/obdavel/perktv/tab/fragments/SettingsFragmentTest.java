/*
 * Exercises the Settings section, drawer row 11 of the main screen, and holds helpers that other
 * section tests import to open a row or log an account in. The tests cover the pages and store
 * link that the settings start, the server time dialog, and feedback with its request log. They
 * also cover logout, what a guest sees instead, and destroying the screen while a fetch is
 * running. Helpers that read views go through the main field, so a test sets it before using them.
 */
package com.obdavel.perktv.tab.fragments;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.signIn;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.activities.FeedbackActivity;
import com.obdavel.perktv.tab.activities.LoginSignupWalkActivity;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.WebActivity;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubserver.ReplacementServer;

/** The Settings section of the main screen. */
@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Set by each test that uses view or clickAndStarted; those helpers dereference it.
     */
    MainActivity main;

    @Before
    public void setUp() {
        Session.server();
    }

    /** Opens a drawer row of the main screen, leaving no started activity to be read. */
    static MainActivity open(int row) {
        return screen(row).get();
    }

    static ActivityController<MainActivity> screen(int row) {
        // The walkthrough flag is written before the screen is built so the main screen finds it
        // at creation.
        prefs().edit().putBoolean("walkthrough", true).commit();
        ActivityController<MainActivity> screen = Session.mainScreen();
        // Reads and discards every intent already queued, so the next read sees only what the test
        // triggers.
        while (shadowOf(screen.get()).getNextStartedActivity() != null)
            ; // what the main screen opens on its own start
        select(screen.get(), row);
        return screen;
    }

    static void select(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, row, row);
        // Runs the work the click posted to the main thread before the caller looks up the
        // section's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs an account in on the login screen, which assigns the device to it on the server; returns its access token. */
    static String logIn(String email) throws Exception {
        // The account is registered with the same fixed password the form enters below.
        Session.register(email, "secret1");
        LoginSignupWalkActivity screen = Robolectric.buildActivity(LoginSignupWalkActivity.class).setup().get();
        // The login tab is chosen before the email and password fields are filled.
        screen.findViewById(R.id.ib_ls_logintab).performClick();
        ((EditText) screen.findViewById(R.id.et_ls_login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_ls_login_pass)).setText("secret1");
        screen.findViewById(R.id.ib_ls_login).performClick();
        // The stored token marks that the login reply was applied; the device assignment is then
        // polled on the server until exactly one device is listed.
        waitUntil(() -> prefs().getString("prefAccess_token", "").length() > 0);
        String token = prefs().getString("prefAccess_token", "");
        waitUntil(() -> ReplacementServer.devices(token).size() == 1);
        return token;
    }

    private TextView view(int id) {
        return (TextView) main.findViewById(id);
    }

    /**
     * Clicks the view and returns the next queued started intent, or null when the click started
     * nothing.
     */
    private Intent clickAndStarted(int id) {
        view(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static AlertDialog dialog(String title) throws Exception {
        // Polls until the latest alert dialog carries this title, since such dialogs can appear
        // after a background reply; String.valueOf turns a missing title into text instead of
        // failing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsOpensPagesChecksTheServerTimeAndSendsFeedbackWithTheRequestLog() throws Exception {
        signIn("ann@example.com");
        main = open(11);
        assertEquals("  Settings", main.getActionBar().getTitle());
        assertEquals("Logout", view(R.id.tv_login_signup_settings).getText().toString());
        assertEquals("v2.9.0", view(R.id.tv_appVersion_settings).getText().toString());
        Intent terms = clickAndStarted(R.id.tv_terms_settings);
        assertEquals(AppConstants.TERMS_AND_CONDIIONS_URL, terms.getStringExtra("url"));
        assertEquals("Terms and Conditions", terms.getStringExtra("title"));
        assertEquals("Privacy Policy", clickAndStarted(R.id.tv_privacy_settings).getStringExtra("title"));
        Intent rate = clickAndStarted(R.id.tv_rateUs_settings);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

        view(R.id.tv_debugDate_settings).performClick();
        // (?s) lets .+ span lines; the server part must begin with a three-letter day name and a
        // comma, as an RFC 2822 date does.
        assertTrue(String.valueOf(shadowOf(dialog("Debug Date")).getMessage()).matches("(?s)Client RFC 2822: .+\n\nServer RFC 2822: \\w{3}, .+"));

        Intent feedback = clickAndStarted(R.id.tv_feedback_settings);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((EditText) screen.findViewById(R.id.et_feedback_message)).setText("Videos stall on wifi");
        screen.findViewById(R.id.btn_feedback_send).performClick();
        waitUntil(screen::isFinishing);
        JSONObject sent = ReplacementServer.feedback().getJSONObject(0);
        assertEquals("Videos stall on wifi", sent.getString("message"));
        assertEquals("ann@example.com", sent.getString("email"));
        // The log sent with the feedback must include the server time request made above, so
        // earlier requests are recorded before the send.
        assertTrue(sent.getString("log"), sent.getString("log").contains("v1/time.json"));
    }

    @Test
    public void aGuestGetsTheLoginLabelTheWebFeedbackFormAndTheLoginPrompt() {
        main = open(11);
        assertEquals("Login / Sign up", view(R.id.tv_login_signup_settings).getText().toString());
        Intent feedback = clickAndStarted(R.id.tv_feedback_settings);
        assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("Send us Feedback", feedback.getStringExtra("title"));
        assertEquals(LoginSignupWalkActivity.class.getName(), clickAndStarted(R.id.tv_login_signup_settings).getComponent().getClassName());
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndUnassignsTheDevice() throws Exception {
        String token = logIn("ann@example.com");
        main = open(11);

        view(R.id.tv_login_signup_settings).performClick();
        AlertDialog confirm = dialog("Logout?");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the confirm lets the label refresh before it is read; the device
        // unassignment is then polled because the server side finishes later.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login / Sign up", view(R.id.tv_login_signup_settings).getText().toString());
        assertEquals("", prefs().getString("prefUserId", ""));
        assertEquals("", prefs().getString("prefAccess_token", ""));
        waitUntil(() -> ReplacementServer.devices(token).isEmpty());
    }

    /** The main screen left while the server time is on its way: the reply finds no screen and shows nothing. */
    @Test
    public void leavingWhileTheServerTimeIsFetchedShowsNothing() throws Exception {
        ActivityController<MainActivity> screen = screen(11);
        Session.settle();
        screen.get().findViewById(R.id.tv_debugDate_settings).performClick();
        // The serial executor runs tasks one after another in order, so once this empty task
        // completes, work queued on it before the click has finished; the wait is capped at 20
        // seconds.
        FutureTask<Void> fetched = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched);
        fetched.get(20, TimeUnit.SECONDS);
        // The screen is destroyed before the main looper runs what the reply posted back.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the progress dialog, so no server time dialog appeared after
        // the screen was gone.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    /** Two main screens (one opened over the other): each Settings section refreshes its own login label. */
    @Test
    public void eachMainScreenRefreshesItsOwnLoginLabel() throws Exception {
        // The first main screen opens as a guest; the second opens after sign-in, on top of it.
        MainActivity first = open(11);
        signIn("ann@example.com");
        main = open(11);
        // Switching the first screen to another row and back shows its Settings section again,
        // which must then read Logout for the signed-in account.
        select(first, 9);
        select(first, 11);
        assertEquals("Logout", ((TextView) first.findViewById(R.id.tv_login_signup_settings)).getText().toString());
    }
}
