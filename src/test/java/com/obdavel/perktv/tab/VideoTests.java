package com.obdavel.perktv.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.PerkVideoView;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the video tests share: a fresh server with no ads, a signed-in user, waiting for background work. */
public final class VideoTests {
    private VideoTests() {
    }

    /** The server reset with empty waterfalls (no ad before a video) and the player settings cleared. */
    public static void server() {
        ReplacementServer.start();
        ReplacementServer.reset();
        data("waterfalls", "{\"between_videos\":[],\"bonus_ad\":[]}");
        AppConstants.bonusAds = 0;
        AppConstants.active_duration = "";
        AppConstants.video_session_timeout = "";
        AppConstants._idleActivated = false;
        AppConstants._noInternetDialog = false;
        AppConstants.videoResumePos = 0;
        // Past the first run: the main screen opens neither the walkthrough nor the referral overlay.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("walkthrough", true).putBoolean("referral_shown", true).commit();
    }

    /**
     * Replaces a key of the server's catalogue with the given JSON text.
     * The server's classes live outside the test sandbox, so its JSON objects are reached by
     * reflection.
     */
    public static void data(String key, String json) {
        try {
            Object data = ReplacementServer.class.getMethod("data").invoke(null);
            Class<?> object = data.getClass();
            Object value = object.getConstructor(String.class).newInstance("{\"v\":" + json + "}");
            object.getMethod("put", String.class, Object.class).invoke(data, key, object.getMethod("get", String.class).invoke(value, "v"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets one of the server's settings. */
    public static void setting(String key, Object value) {
        try {
            Object data = ReplacementServer.class.getMethod("data").invoke(null);
            Object settings = data.getClass().getMethod("get", String.class).invoke(data, "settings");
            settings.getClass().getMethod("put", String.class, Object.class).invoke(settings, key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs a new user up on the server and stores the session the way the login screen does; returns the access token. */
    public static String signIn() {
        ApplicationUtils app = app();
        try {
            JSONObject reply = new JSONObject(new WebService().getAPIResponse(app, AppConstants.REGISTER_URL,
                    "type=email&email=viewer" + System.nanoTime() + "@example.com&password=secret1", true));
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("prefAccess_token", reply.getString("access_token"))
                    .putString("prefUserId", reply.getString("user_id")).commit();
            return reply.getString("access_token");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static ApplicationUtils app() {
        return (ApplicationUtils) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the main screen and waits for what it preloads: the movie and app lists and the settings. */
    public static ActivityController<MainActivity> mainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> app().getVideoList().size() == 30 && app().getAppList().size() == 30 && AppConstants.lr_duration.length() > 0);
        return main;
    }

    /** Taps a row of a section's grid on the main screen (the section need not be shown); returns the intent it started. */
    public static Intent tapRow(MainActivity main, Class<? extends Fragment> section, int row) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (section.isInstance(fragment)) {
                GridView grid = (GridView) fragment.getView().findViewById(R.id.gridView_movieTrailersGrid);
                grid.getAdapter().getView(row, null, grid).performClick();
            }
        return shadowOf(main).getNextStartedActivity();
    }

    /** The player's video view, or null while none is on screen. */
    public static PerkVideoView video(Activity player) {
        ViewGroup layout = (ViewGroup) player.findViewById(R.id.videoplayer_relativelayout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof PerkVideoView)
                return (PerkVideoView) layout.getChildAt(i);
        return null;
    }

    /** What the device does when the video is ready (of the given length) and when it has played to the end. */
    public static void prepared(Activity player, int durationMs) {
        shadowOf(video(player)).setDuration(durationMs);
        shadowOf(video(player)).getOnPreparedListener().onPrepared(null);
    }

    public static void completed(Activity player) {
        shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
    }

    public static String playing(Activity player) {
        return shadowOf(video(player)).getVideoURIString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's clock forward, e.g. through the 9-second countdown. */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Takes the device off the network, or puts it back. */
    public static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
