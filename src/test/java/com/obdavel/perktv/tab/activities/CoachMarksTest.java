/*
 * Checks the coach-mark screens. Each one is shown once, which a *_coachmark_shown flag in the
 * default preferences records, and each is started by the screen before it. A test builds a
 * screen, takes the intent it started from its shadow, and builds the next screen from that
 * intent, so the steps must run in the chain's order. The menu's coach mark also depends on the
 * _appLaunchCount stored there.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach marks, each shown once, chained as the screens start them. */
@RunWith(AppTestRunner.class)
public class CoachMarksTest {

    /**
     * The Application's default preferences, the same store the screens read; tests read the shown
     * flags from it and seed the launch count.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Session.server();
        // The menus opened here load no native ad, whose screen could start in between.
        Session.data("waterfalls", "{\"app_launch\":[]}");
        AppConstants._NoCurrencyCall = false;
        // AppConstants fields are static and shared by all screens; these two are set to known
        // values before each test.
        AppConstants._currentSelected = "movie";
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Pops the next started intent and fails unless it targets the expected class, then returns it
     * so the caller can build that screen. If nothing was started, sent is null and getComponent
     * throws.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), sent.getComponent().getClassName());
        return sent;
    }

    /** Whether the activity started any coach mark (its launch ad may start too). */
    static boolean startedCoachMark(Activity from) {
        // Consumes queued intents until one names a coach mark or the queue runs out, so a launch
        // ad started first cannot hide a coach mark behind it.
        for (Intent sent = shadowOf(from).getNextStartedActivity(); sent != null; sent = shadowOf(from).getNextStartedActivity())
            if (sent.getComponent().getClassName().contains("CoachMark"))
                return true;
        return false;
    }

    static Activity menu() {
        // A fresh WatchEarnOverlay on each call, taken through setup, so its start checks run
        // again against the current preferences.
        return Robolectric.buildActivity(WatchEarnOverlay.class).setup().get();
    }

    @Test
    public void coachMarksChainAndShowOnce() {
        Activity watchVideo = Robolectric.buildActivity(WatchVideoOverlayActivity.class).setup().get();
        // The close button gets a raw ACTION_DOWN at (10, 10) instead of a click.
        watchVideo.findViewById(R.id.btn_watchVideo_overlay_close).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(prefs.getBoolean("watchvideo_coachmark_shown", false));
        Intent appsMovies = next(watchVideo, CoachMarkAppsMoviesActivity.class);
        // The flags must equal REORDER_TO_FRONT exactly, so no other flag may be added to this
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, appsMovies.getFlags());

        // Two cards: the first fades into the second, which closes the coach mark.
        Activity cards = Robolectric.buildActivity(CoachMarkAppsMoviesActivity.class, appsMovies).setup().get();
        View first = cards.findViewById(R.id.rlv_watchRewards_coachmark), second = cards.findViewById(R.id.rlv_sweeps_coachmark);
        assertEquals(View.GONE, second.getVisibility());
        first.performClick();
        // Runs the main looper 2 s forward so the fade between the two cards finishes before
        // visibility is checked.
        shadowOf(cards.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        second.performClick();
        assertTrue(prefs.getBoolean("appsmovies_coachmark_shown", false));
        // Closing the last card also sets _NoCurrencyCall, which setUp left false.
        assertTrue(AppConstants._NoCurrencyCall && cards.isFinishing());

        // The menu's coach mark waits for the third launch, then shows once.
        prefs.edit().putInt("_appLaunchCount", 3).commit();
        Activity launchMenu = menu();
        launchMenu.findViewById(R.id.rlv_main_watchearn).performClick();
        Activity menuMark = Robolectric.buildActivity(CoachMarkMenuActivity.class, next(launchMenu, CoachMarkMenuActivity.class)).setup().get();
        menuMark.onBackPressed();
        // Back on the menu's coach mark is swallowed: only tapping the mark closes it.
        assertTrue(!menuMark.isFinishing());
        menuMark.findViewById(R.id.rlv_menu_coachmark).performClick();
        assertTrue(prefs.getBoolean("menu_coachmark_shown", false) && menuMark.isFinishing());

        Activity later = menu();
        later.findViewById(R.id.rlv_main_watchearn).performClick();
        assertTrue(later.isFinishing());
        // Once its coach mark has been shown, tapping the same entry just finishes the menu with
        // RESULT_CANCELED and starts no coach mark.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(later).getResultCode());
        assertFalse(startedCoachMark(later));
    }

    @Test
    public void appsButtonAndCloseFollowTheCoachMarksAndTheSection() {
        Activity first = menu();
        first.findViewById(R.id.btn_app_watch_earn).performClick();
        // The apps/movies flag is not set at this point, so the apps button starts that coach
        // mark.
        next(first, CoachMarkAppsMoviesActivity.class);

        // The apps/movies mark counts as shown, and launch count 2 is below the third launch the
        // menu's mark waits for.
        prefs.edit().putBoolean("appsmovies_coachmark_shown", true).putInt("_appLaunchCount", 2).commit();
        AppConstants._currentSelected = "app";
        Activity secondLaunch = menu();
        secondLaunch.onBackPressed();
        // Back with the app section selected finishes the menu with result code 501.
        assertEquals(501, shadowOf(secondLaunch).getResultCode());
        assertFalse(startedCoachMark(secondLaunch));
    }
}
