/*
 * Tests pre-roll networks that run inside the single-video screen itself. The open helper fills
 * the between_videos waterfall from name and unit pairs, runs the Waterfall task and settles
 * pending work. Only then does it build the activity, so the activity starts with the waterfall
 * already loaded. Ads.watchAds drives the ads and returns the intent started afterwards. The tests
 * then check the video URL and hand-over extras, or that the screen closed.
 */
package com.obdavel.perktv.tab.activities;

import android.content.Intent;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.async.Waterfall;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.obdavel.perktv.tab.VideoTests.video;
import static com.obdavel.perktv.tab.activities.Ads.waterfall;
import static com.obdavel.perktv.tab.activities.Ads.watchAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single video's pre-roll networks that run inside its own screen. */
@RunWith(AppTestRunner.class)
public class SingleVideoAdsTest {
    ApplicationUtils app;

    @Before
    public void setUp() throws Exception {
        // The application returned here is the context passed to Waterfall and to the activity
        // intent in open.
        app = Ads.reset();
    }

    /**
     * Arguments come in pairs, a network name followed by its unit. In both tests the first
     * network has an empty unit and the second is the one expected to act.
     */
    SingleVideoActivity open(String... nameUnit) throws Exception {
        waterfall("between_videos", nameUnit);
        new Waterfall(app).execute();
        // Settling lets the task's result land before the activity is created and reads the
        // waterfall.
        Session.settle();
        return Robolectric.buildActivity(SingleVideoActivity.class, new Intent(app, SingleVideoActivity.class)
                .putExtra("video_url", "http://media.example/movies/1001.mp4").putExtra("video_type", "video_trailer")
                .putExtra("thumbnail", "thumb.jpg").putExtra("video_id", "1001").putExtra("caller", "perk_protocol")).setup().get();
    }

    /** AerServ failing passes to BrightRoll, whose dismissed ad counts as filled and is handed to the playlist player. */
    @Test
    public void aerServFailsThenBrightRollFillsAndIsPassedOn() throws Exception {
        SingleVideoActivity player = open("aerserv", "", "brightroll", "3051622");
        watchAds(player);
        assertEquals("http://media.example/movies/1001.mp4", shadowOf(video(player)).getVideoURIString());
        shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Joining the sdk and fill extras into one string checks both at once; a missing ad_filled
        // shows up as -1.
        assertEquals("brightroll 1", next.getStringExtra("ad_sdk") + " " + next.getIntExtra("ad_filled", -1));
    }

    /** LiveRail failing on its blocked host closes the single video and opens the ad-blocker screen. */
    @Test
    public void liveRailOnItsBlockedHostOpensTheAdBlockerScreen() throws Exception {
        SingleVideoActivity player = open("liverail", "", "ima", "http://ads.example/vast.xml");
        // Here watchAds returns the intent of the blocker screen, whose url extra names the host
        // that was blocked.
        Intent blocker = watchAds(player);
        assertTrue(player.isFinishing());
        assertEquals("ad4.liverail.com", blocker.getStringExtra("url"));
    }
}
