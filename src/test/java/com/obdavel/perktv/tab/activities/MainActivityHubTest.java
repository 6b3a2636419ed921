/*
 * Exercises MainActivity against ReplacementServer for a signed-in user. setUp sets bonus_ads to 0
 * in the server data, keeps the movie list, resets the static AppConstants._NoCurrencyCall flag
 * and signs in. rate posts a thumbs-up for one movie; the tests then see it as a currency
 * notification in the lv_currencyNotifications list. The tests drive drawer rows and feed
 * WatchEarnOverlay result codes back through receiveResult or onActivityResult, then check titles,
 * preferences and started activities. Static AppConstants fields are shared by the app and the
 * tests, which is why setUp resets one before each test.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.jalsafen.rewardsredemption.SpendPointsActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.Session.mainScreen;
import static com.obdavel.perktv.tab.Session.post;
import static com.obdavel.perktv.tab.Session.server;
import static com.obdavel.perktv.tab.Session.settle;
import static com.obdavel.perktv.tab.Session.signIn;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.VideoTests.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer, the Watch & Earn menu's results and the currency notifications. */
@RunWith(AppTestRunner.class)
public class MainActivityHubTest {

    /**
     * The app's default shared preferences, the same store the screens read and write.
     */
    SharedPreferences prefs;
    String token;
    JSONArray movies;

    @Before
    public void setUp() throws Exception {
        server();
        // The server data is changed before signIn and before any screen is built, so every fetch
        // in these tests sees it.
        ReplacementServer.data().getJSONObject("settings").put("bonus_ads", 0);
        movies = ReplacementServer.data().getJSONArray("movie_trailers");
        // This static flag survives from earlier tests; it is set to false so that the first
        // resume fetches notifications.
        AppConstants._NoCurrencyCall = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        token = signIn("hub@example.com");
    }

    /**
     * movie indexes the server's movie_trailers array; thumb=1 is sent as the rating.
     */
    void rate(int movie) throws Exception {
        post(AppConstants.TOKEN_DATA_URL, "access_token=" + token + "&video_id=" + movies.getJSONObject(movie).getString("id") + "&thumb=1");
    }

    static ListView notifications(Activity main) {
        return (ListView) main.findViewById(R.id.lv_currencyNotifications);
    }

    @Test
    public void drawerOverlayAndCurrencyNotificationsOnTheMainScreen() throws Exception {
        prefs.edit().putInt("lifetime_count", 3).commit();
        // The rating is posted before the screen is built, so the first fetch returns exactly one
        // notification, which the check below expects.
        rate(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();

        // The notification from the server shows in the panel, which opens for it.
        waitUntil(() -> notifications(main).getAdapter() != null);
        assertEquals(1, notifications(main).getAdapter().getCount());
        assertTrue(notifications(main).getAdapter().getItem(0).toString().contains("for rating"));
        DrawerLayout panels = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Advances the clock by 1 second so that the delayed opening of the panel runs.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panels.computeScroll(); // the slide's step that drawing would take
        // Runs the work posted by the scroll step, after which the END drawer reports itself open.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(panels.isDrawerOpen(GravityCompat.END));

        // The drawer: the video count, and the low-bandwidth row that the players follow.
        ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
        // The count of 3 stored in setUp's preferences at the start of this test shows as "3
        // Videos" in the first drawer row.
        assertEquals("3 Videos", ((TextView) drawer.getChildAt(0).findViewById(R.id.videos_counter)).getText().toString());
        // Row 1 turns LOW_BANDWIDTH on; the player at the end of this test plays the "_low.mp4"
        // URL because of it.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        assertTrue(prefs.getBoolean("LOW_BANDWIDTH", false));

        // The launch opened the Watch & Earn menu for a result; its Sweepstakes choice opens that section.
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WatchEarnOverlay.class.getName(), menu.intent.getComponent().getClassName());
        Activity overlay = Robolectric.buildActivity(WatchEarnOverlay.class, menu.intent).setup().get();
        overlay.findViewById(R.id.sweeps_button).performClick();
        assertEquals(505, shadowOf(overlay).getResultCode());
        // A second rating is posted now, so a later fetch returns 2 notifications.
        rate(1);
        // The result is delivered while the screen is stopped, then the screen restarts and
        // resumes, in the same order as when returning from the overlay.
        controller.pause().stop();
        shadowOf(main).receiveResult(menu.intent, 505, shadowOf(overlay).getResultIntent());
        controller.restart().resume();
        assertEquals(" Sweepstakes", main.getActionBar().getTitle().toString());

        // The overlay asked to skip one notification fetch: the next resume fetches again.
        settle();
        // Still 1, because the overlay asked for this resume's fetch to be skipped; the flag has
        // been cleared again after that skip.
        assertEquals(1, notifications(main).getAdapter().getCount());
        assertFalse(AppConstants._NoCurrencyCall);
        controller.pause().resume();
        // The next resume fetches again and picks up the second rating.
        waitUntil(() -> notifications(main).getAdapter().getCount() == 2);

        // A movie from the grid plays its low-bandwidth URL.
        waitUntil(() -> main.movieTrailersFragment != null && ((com.obdavel.perktv.tab.utils.ApplicationUtils) main.getApplication()).getVideoList().size() > 0);
        // The player is built directly at index 0, after the video list has loaded.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("video_index", 0)).setup().get();
        waitUntil(() -> video(player) != null);
        assertTrue(shadowOf(video(player)).getVideoURIString().endsWith("_low.mp4"));
    }

    /** Each Watch & Earn button sets its result code, which opens its section; drawer row 10 opens more apps. */
    @Test
    public void eachMenuChoiceOpensItsSection() throws Exception {
        // The overlays opened here load no native ad, whose screen would start in between.
        ReplacementServer.data().getJSONObject("waterfalls").put("app_launch", new JSONArray());
        prefs.edit().putBoolean("appsmovies_coachmark_shown", true).putBoolean("menu_coachmark_shown", true).commit();
        // The launch's started intents are drained, so later reads see only the screens opened by
        // menu results.
        MainActivity main = mainScreen().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        int[] buttons = {R.id.btn_pop_watch_earn, R.id.rewards_button, R.id.btn_app_watch_earn, R.id.btn_movie_watch_earn,
                R.id.invite_friends_button, R.id.ez_points_button, R.id.sweeps_button};
        // Indexes match the buttons array: null marks the choices (rewards, code 500, and ez
        // points, code 504) that start another activity instead of setting a section title.
        String[] titles = {" Popular Videos", null, " App Trailers", " Movie Trailers", " Invite Friends", null, " Sweepstakes"};
        for (int i = 0; i < buttons.length; i++) {
            Activity overlay = Robolectric.buildActivity(WatchEarnOverlay.class).setup().get();
            overlay.findViewById(buttons[i]).performClick();
            int code = shadowOf(overlay).getResultCode();
            // Codes run from 499 upward in button order, so for example i = 3, the movie button,
            // must return 502.
            assertEquals(499 + i, code);
            main.onActivityResult(MainActivity.WATCH_EARN, code, shadowOf(overlay).getResultIntent());
            // Runs the posted section change before the title is read.
            shadowOf(main.getMainLooper()).idle();
            if (titles[i] != null)
                assertEquals(titles[i], main.getActionBar().getTitle().toString());
            // Only 501, the app trailers choice, selects "app"; every other code leaves "movie".
            assertEquals(code == 501 ? "app" : "movie", AppConstants._currentSelected);
            if (code == 500 || code == 504)
                assertEquals((code == 500 ? SpendPointsActivity.class : GetMoreAppsActivity.class).getName(),
                        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // A cancelled result keeps the last section, Sweepstakes.
        main.onActivityResult(MainActivity.WATCH_EARN, Activity.RESULT_CANCELED, null);
        assertEquals(" Sweepstakes", main.getActionBar().getTitle().toString());

        ((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, 10, 10);
        // Row 10 of the drawer starts GetMoreAppsActivity.
        assertEquals(GetMoreAppsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunWithoutSessionOpensNoMenuAndFetchesNothing() throws Exception {
        // Clearing every preference removes the session, so the launch runs as a first run.
        prefs.edit().clear().commit();
        MainActivity main = mainScreen().get();
        settle();

        assertEquals(1, prefs.getInt("_appLaunchCount", 0));
        // Drains every started intent and checks that none is the Watch & Earn menu.
        for (Intent sent = shadowOf(main).getNextStartedActivity(); sent != null; sent = shadowOf(main).getNextStartedActivity())
            assertFalse(sent.getComponent().getClassName().equals(WatchEarnOverlay.class.getName()));
        // A null adapter shows that no notification fetch filled the list.
        assertEquals(null, notifications(main).getAdapter());
        // No PERKTV.ACTION_INVALID broadcast is sent when there is no session.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            assertFalse("PERKTV.ACTION_INVALID".equals(broadcast.getAction()));
    }
}
