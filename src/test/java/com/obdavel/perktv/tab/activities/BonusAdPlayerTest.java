/*
 * Checks the bonus ad played around movie trailers. setUp gives the bonus_ad waterfall one
 * network, signs in, opens the first trailer and keeps the player's first started-for-result
 * intent. Each test then stands in for the ad's end by calling receiveResult with code 111. The
 * tests check that the trailer then plays and the view earns 5 points. They also check that a
 * bonus ad runs between videos only while the looping session time is recent.
 */
package com.obdavel.perktv.tab.activities;

import android.preference.PreferenceManager;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.fragments.MovieTrailersFragment;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.VideoTests.completed;
import static com.obdavel.perktv.tab.VideoTests.playing;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The bonus ad between videos, which the server's settings turn on (bonus_ads 1, active_duration 1800 s). */
@RunWith(AppTestRunner.class)
public class BonusAdPlayerTest {
    /**
     * Each test's player, already set up on movie trailer 0 and waiting on the bonus ad.
     */
    String token;
    VideoPlayerActivity player;
    /**
     * The first activity the player started for result, taken before the rest of the queue is
     * drained.
     */
    ShadowActivity.IntentForResult bonus;

    @Before
    public void setUp() {
        VideoTests.server();
        // Overwrites the waterfalls from VideoTests.server(), keeping between_videos empty so the
        // bonus ad is the only ad the player can start.
        Session.data("waterfalls", "{\"between_videos\":[],\"bonus_ad\":[{\"name\":\"aerserv\",\"unit_id\":\"1000742\"}]}");
        token = Session.signIn();
        MainActivity main = VideoTests.mainScreen().get();
        player = Robolectric.buildActivity(VideoPlayerActivity.class, VideoTests.tapRow(main, MovieTrailersFragment.class, 0)).setup().get();
        bonus = shadowOf(player).getNextStartedActivityForResult();
        // Empties the remaining started-for-result queue, so later calls in a test see only
        // activities started after setUp.
        while (shadowOf(player).getNextStartedActivityForResult() != null)
            ;
    }

    /** The bonus ad runs before the trailer, fills, and its fill goes out with the view report. */
    @Test
    public void bonusAdRunsBeforeTheTrailer() {
        assertEquals(1, AppConstants.bonusAds);
        assertEquals(BonusAdPlayer.class.getName(), bonus.intent.getComponent().getClassName());
        assertEquals(111, bonus.requestCode);
        // No video view exists yet: the trailer waits for the bonus ad's result.
        assertNull(VideoTests.video(player));

        BonusAdPlayer ad = Robolectric.buildActivity(BonusAdPlayer.class, bonus.intent).setup().get();
        waitUntil(ad::isFinishing);
        assertEquals(111, shadowOf(ad).getResultCode());
        // The filled ad leaves 1 in bonusAdFilled and the network name from the waterfall,
        // aerserv, in bonusAdSDK.
        assertEquals(1, AppConstants.bonusAdFilled);
        assertEquals("aerserv", AppConstants.bonusAdSDK);

        // Handing back code 111 with no data is what makes the player go on to trailer 0.
        shadowOf(player).receiveResult(bonus.intent, 111, null);
        assertEquals(Session.app().getVideoList().get(0).getUrl(), playing(player));
        completed(player);
        waitUntil(() -> ReplacementServer.points(token) == 5);
        // After the view report reaches the server and the points reach 5, bonusAdFilled is back
        // at 0.
        assertEquals(0, AppConstants.bonusAdFilled);
    }

    /** With the session active, the bonus ad also runs between videos: after a trailer and its countdown, before the next one. */
    @Test
    public void bonusAdRunsBetweenVideos() {
        shadowOf(player).receiveResult(bonus.intent, 111, null);
        completed(player);
        // The 9 seconds cover the countdown after the trailer, which is when the next bonus ad is
        // decided.
        VideoTests.idleFor(9);
        assertEquals(false, AppConstants._idleActivated);
        ShadowActivity.IntentForResult next = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(BonusAdPlayer.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(111, next.requestCode);
        // Nothing plays while the between-videos ad is outstanding; trailer 1 starts only after
        // its result.
        assertNull(playing(player));

        shadowOf(player).receiveResult(next.intent, 111, null);
        assertEquals(Session.app().getVideoList().get(1).getUrl(), playing(player));
    }

    /** A session idle for longer than active_duration plays the next trailer with no bonus ad. */
    @Test
    public void noBonusAdWhenTheSessionIsIdle() {
        shadowOf(player).receiveResult(bonus.intent, 111, null);
        // 45 minutes ago is 2700 s, beyond the 1800 s active_duration, so the session counts as
        // idle.
        PreferenceManager.getDefaultSharedPreferences(player).edit()
                .putLong("loopingSessionTime", System.currentTimeMillis() - 45 * 60 * 1000).commit();
        completed(player);
        VideoTests.idleFor(9);
        assertEquals(true, AppConstants._idleActivated);
        // Drains every activity started for result and fails if any of them is a BonusAdPlayer.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(player).getNextStartedActivityForResult()) != null; )
            assertNotEquals(BonusAdPlayer.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Session.app().getVideoList().get(1).getUrl(), playing(player));
    }
}
