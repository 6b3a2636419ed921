package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the ad tests share: the server's waterfalls, a signed-in viewer, the ad screens watched to their end. */
final class Ads {
    private Ads() {
    }

    /** A fresh server (bonus ads off unless a test turns them on) and the app's ad state cleared. */
    static ApplicationUtils reset() throws Exception {
        ReplacementServer.start();
        ReplacementServer.reset();
        setting("bonus_ads", 0);
        AppConstants.bonusAds = 0;
        AppConstants._idleActivated = false;
        AppConstants.video_session_timeout = "";
        AppConstants.active_duration = "";
        AppConstants.videoResumePos = 0;
        ApplicationUtils app = (ApplicationUtils) RuntimeEnvironment.getApplication();
        // Not the first run: no walkthrough on the main screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("walkthrough", true).commit();
        app.getWaterfallList().clear();
        app.getIdleWaterfallList().clear();
        return app;
    }

    /** Sets a placement's waterfall on the server: pairs of network name and unit id, in order. */
    static void waterfall(String placement, String... nameUnit) throws Exception {
        JSONArray sdks = new JSONArray();
        for (int i = 0; i < nameUnit.length; i += 2)
            sdks.put(new JSONObject().put("name", nameUnit[i]).put("unit_id", nameUnit[i + 1]));
        ReplacementServer.data().getJSONObject("waterfalls").put(placement, sdks);
    }

    static void setting(String key, Object value) throws Exception {
        ReplacementServer.data().getJSONObject("settings").put(key, value);
    }

    /** Signs a new viewer up on the server and keeps the session as the login screen does (the referral overlay already seen). */
    static void signIn() {
        ApplicationUtils app = (ApplicationUtils) RuntimeEnvironment.getApplication();
        try {
            JSONObject reply = new JSONObject(new WebService().getAPIResponse(app, AppConstants.REGISTER_URL,
                    "type=email&email=ads" + System.nanoTime() + "@example.com&password=secret1", true));
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefAccess_token", reply.getString("access_token"))
                    .putString("prefUserId", reply.getString("user_id")).putBoolean("referral_shown", true).commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The main screen, once it has loaded the movie trailers and the between-videos waterfall. */
    static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ApplicationUtils app = (ApplicationUtils) main.get().getApplication();
        waitUntil(() -> app.getVideoList().size() > 0 && app.getWaterfallList().size() > 0);
        return main;
    }

    /** Taps the first movie trailer of the main screen and opens the player it starts. */
    static ActivityController<VideoPlayerActivity> openFirstTrailer(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.gridView_movieTrailersGrid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Lets each ad screen the player opens run to its end and hands its result back, until the
     * player plays its video, finishes, or opens a screen that is no ad (returned then).
     */
    static Intent watchAds(Activity player) {
        while (true) {
            waitUntil(() -> player.isFinishing() || video(player) != null && shadowOf(video(player)).getVideoURIString() != null
                    || shadowOf(player).peekNextStartedActivity() != null);
            Intent next = shadowOf(player).peekNextStartedActivity();
            if (next == null || next.getComponent() == null || next.getComponent().getClassName().equals(AdBlockerActivity.class.getName())
                    || next.getComponent().getClassName().equals(MainActivity.class.getName()))
                return next;
            shadowOf(player).getNextStartedActivity();
            ActivityController<? extends Activity> ad = Robolectric.buildActivity(activityClass(next), next).setup();
            waitUntil(() -> ad.get().isFinishing());
            if (!next.getComponent().getClassName().endsWith("YuMeAdView"))
                shadowOf(player).receiveResult(next, shadowOf(ad.get()).getResultCode(), shadowOf(ad.get()).getResultIntent());
            ad.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The player's video view, or null while it has none. */
    static VideoView video(Activity player) {
        ViewGroup layout = (ViewGroup) player.findViewById(R.id.videoplayer_relativelayout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof VideoView)
                return (VideoView) layout.getChildAt(i);
        return null;
    }

    /** Waits for the background tasks queued so far (AsyncTask runs them one at a time) and what they post to the main thread. */
    static void settle() {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        waitUntil(marker::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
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
}
