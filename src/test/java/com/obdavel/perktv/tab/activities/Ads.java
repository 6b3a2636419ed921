package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/** What the ad tests share: the server's waterfalls, the main screen with them loaded, the ad screens watched to their end. */
final class Ads {
    private Ads() {
    }

    /** A fresh server (bonus ads off unless a test turns them on) and the app's ad state cleared. */
    static ApplicationUtils reset() {
        Session.server();
        Session.setting("bonus_ads", 0);
        AppConstants.bonusAds = 0;
        AppConstants._idleActivated = false;
        AppConstants.video_session_timeout = "";
        AppConstants.active_duration = "";
        AppConstants.videoResumePos = 0;
        ApplicationUtils app = Session.app();
        // Not the first run: no walkthrough on the main screen.
        Session.prefs().edit().putBoolean("walkthrough", true).commit();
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

    /** The main screen, once it has loaded the movie trailers and the between-videos waterfall. */
    static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Session.mainScreen();
        ApplicationUtils app = Session.app();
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
            waitUntil(() -> player.isFinishing() || VideoTests.video(player) != null && shadowOf(VideoTests.video(player)).getVideoURIString() != null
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
}
