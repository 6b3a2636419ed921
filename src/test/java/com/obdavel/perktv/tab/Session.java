package com.obdavel.perktv.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.WatchEarnOverlay;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubserver.ReplacementServer;

/**
 * What the tests share: a fresh replacement server and its data, accounts signed in on it, the
 * main screen opened, waiting for background work, the network on or off.
 */
public final class Session {

    private Session() {
    }

    public static ApplicationUtils app() {
        return (ApplicationUtils) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The replacement server started once and reset to its data file. */
    public static void server() {
        ReplacementServer.start();
        ReplacementServer.reset();
    }

    /** Replaces a key of the server's catalogue with the given JSON text. */
    public static void data(String key, String json) {
        try {
            ReplacementServer.data().put(key, new JSONObject("{\"v\":" + json + "}").get("v"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets one of the server's settings. */
    public static void setting(String key, Object value) {
        try {
            ReplacementServer.data().getJSONObject("settings").put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A signed call as the app makes it; returns the reply's JSON. */
    public static JSONObject post(String url, String params) throws Exception {
        return new JSONObject(new WebService().getAPIResponse(app(), url, params, true));
    }

    /** Registers an email account on the server; returns its login reply. */
    public static JSONObject register(String email, String password) throws Exception {
        return post(AppConstants.REGISTER_URL, "type=email&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&email="
                + email.replace("@", "%40") + "&password=" + password + "&device_type=" + AppConstants.DEVICE_TYPE
                + "&device_id=" + prefs().getString("device_id", ""));
    }

    /** The server's user info for an access token (the "user" object GetUserInfo reads). */
    public static JSONObject user(String token) throws Exception {
        return new JSONObject(new WebService().getAPIResponseViaHttpget(app(),
                AppConstants.GET_USER_URL + token + ".json?", "product_identifier=" + AppConstants.DEVICE_TYPE))
                .getJSONObject("data").getJSONObject("user");
    }

    /**
     * Signs up by email and stores the session as the sign-up screen does, past the first run
     * (walkthrough and referral overlay seen); returns the access token.
     */
    public static String signIn(String email) throws Exception {
        JSONObject reply = register(email, "secret1");
        prefs().edit().putString("loginCheck", "usingEmail").putString("prefEmailId", email)
                .putString("prefUserId", reply.getString("user_id"))
                .putLong("prefExpires_in", Long.parseLong(reply.getString("expires_in")))
                .putLong("prefSystemMills", System.currentTimeMillis())
                .putString("prefAccess_token", reply.getString("access_token"))
                .putString("prefRefreshAccess_token", reply.getString("refresh_token"))
                .putBoolean("walkthrough", true).putBoolean("referral_shown", true).commit();
        return reply.getString("access_token");
    }

    /** Signs a new user in; returns the access token. */
    public static String signIn() {
        try {
            return signIn("viewer" + System.nanoTime() + "@example.com");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the main screen as a user does. Past the first run it opens the Watch & Earn overlay
     * at once; the user closes it (RESULT_CANCELED), which leaves the screen as it was.
     */
    public static ActivityController<MainActivity> mainScreen(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        String overlay = WatchEarnOverlay.class.getName();
        ShadowActivity screen = shadowOf(main.get());
        ShadowActivity.IntentForResult menu = screen.peekNextStartedActivityForResult();
        if (menu != null && menu.intent.getComponent().getClassName().equals(overlay)) {
            screen.getNextStartedActivityForResult();
            if (screen.peekNextStartedActivity() != null && screen.peekNextStartedActivity().getComponent().getClassName().equals(overlay))
                screen.getNextStartedActivity();
            screen.receiveResult(menu.intent, Activity.RESULT_CANCELED, null);
        }
        return main;
    }

    public static ActivityController<MainActivity> mainScreen() {
        return mainScreen(null);
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads), 20 s at most. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitUntil(Callable<Boolean> condition) {
        waitUntil("a condition", condition);
    }

    /**
     * Waits for the background tasks queued so far, the main thread's pending work first (it may
     * queue more), then what they post to the main thread: AsyncTask runs them one at a time.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        waitUntil("the background tasks", marker::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device off the network, or puts it back. */
    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
