package com.obdavel.perktv.tab;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Accounts on the replacement server, a signed-in session in the prefs, and waiting for background work. */
public final class Session {

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Registers an email account on the server; returns its login reply. */
    public static JSONObject register(String email, String password) throws Exception {
        return new JSONObject(new WebService().getAPIResponse(RuntimeEnvironment.getApplication(), AppConstants.REGISTER_URL,
                "type=email&email=" + email + "&password=" + password, true));
    }

    /** The server's user info for an access token (the "user" object GetUserInfo reads). */
    public static JSONObject user(String token) throws Exception {
        return new JSONObject(new WebService().getAPIResponseViaHttpget(RuntimeEnvironment.getApplication(),
                AppConstants.GET_USER_URL + token + ".json?", "product_identifier=" + AppConstants.DEVICE_TYPE))
                .getJSONObject("data").getJSONObject("user");
    }

    /** Registers an account and stores its session as the login screen does; returns the access token. */
    public static String signIn(String email) throws Exception {
        JSONObject reply = register(email, "secret1");
        prefs().edit().putString("prefUserId", reply.getString("user_id")).putString("prefAccess_token", reply.getString("access_token"))
                .putString("prefEmailId", email).putBoolean("walkthrough", true).putBoolean("referral_shown", true).commit();
        return reply.getString("access_token");
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
