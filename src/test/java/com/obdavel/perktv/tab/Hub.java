package com.obdavel.perktv.tab;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the main-screen tests: a signed-in account on the replacement server, and waiting for background work. */
public class Hub {

    /** Registers an account and stores its session as the login screen does; returns its access token. */
    public static String signIn(String email) throws Exception {
        JSONObject reply = new JSONObject(new WebService().getAPIResponse(RuntimeEnvironment.getApplication(), AppConstants.REGISTER_URL,
                "type=email&email=" + email + "&password=secret1&device_type=" + AppConstants.DEVICE_TYPE + "&device_id=d1", true));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefAccess_token", reply.getString("access_token")).putString("prefUserId", reply.getString("user_id"))
                .putBoolean("walkthrough", true).putBoolean("referral_shown", true).commit();
        return reply.getString("access_token");
    }

    /** A signed call as the app makes it; returns the reply's JSON. */
    public static JSONObject post(String url, String params) throws Exception {
        return new JSONObject(new WebService().getAPIResponse(RuntimeEnvironment.getApplication(), url, params, true));
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
        }
        fail("timed out");
    }

    /** The first view of a class in a view tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
