package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.fragments.PopularVideosFragment;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.VideoTests.video;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.activities.Ads.watchAds;
import static com.obdavel.perktv.tab.activities.Ads.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The pre-roll before each trailer walks the server's waterfall over every network, in each player. */
@RunWith(AppTestRunner.class)
public class PreRollWaterfallTest {
    /**
     * Each step: a failing network and its unit, then the filling one (LiveRail's failure meets
     * its blocked host: see AdBlockerTest; YuMe always has an ad).
     */
    private static final String[][] STEPS = {
            {"tremor", "", "liverail", "189604"},
            {"ima", "", "aerserv", "1000741"},
            {"brightroll", "0", "yume", "yume-default"},
            {"rhythms", "", "brightroll", "3051622"},
            {"aerserv", "", "ima", "http://ads.example/vast.xml"},
            {"ima", "", "tremor", "tremor-1"},
            {"tremor", "", "rhythms", "rhythm-1"}};
    ApplicationUtils app;

    @Before
    public void setUp() throws Exception {
        app = Ads.reset();
        Session.signIn();
    }

    /**
     * Seven trailers in a row, the waterfall changed on the server between them: each time a
     * failing network passes to the next one, whose filled ad leads to the trailer, and the view
     * reports that network as filled.
     */
    @Test
    public void eachNetworkFillsAfterAFailureAndTheViewReportsIt() throws Exception {
        waterfall("between_videos", STEPS[0]);
        ActivityController<MainActivity> main = Ads.main();
        ActivityController<VideoPlayerActivity> player = Ads.openFirstTrailer(main.get());
        for (int i = 0; i < STEPS.length; i++) {
            watchAds(player.get());
            assertEquals(app.getVideoList().get(i).getUrl(), shadowOf(video(player.get())).getVideoURIString());

            if (i + 1 < STEPS.length)
                waterfall("between_videos", STEPS[i + 1]);
            shadowOf(video(player.get())).getOnCompletionListener().onCompletion(null);
            int views = i + 1;
            waitUntil(() -> ReplacementServer.views().length() == views);
            JSONObject view = ReplacementServer.views().getJSONObject(i);
            assertEquals(app.getVideoList().get(i).getId() + " " + STEPS[i][2] + " 1",
                    view.getString("video_id") + " " + view.getString("ad_sdk") + " " + view.getString("filled"));
            if (i + 1 < STEPS.length) {
                String next = STEPS[i + 1][0];
                waitUntil(() -> app.getWaterfallList().get(0).containsKey(next));
                player.get().findViewById(R.id.btn_watch_next).performClick();
            }
        }
        player.pause().stop().destroy();
    }

    /** The popular player's own copy of the waterfall: each network fills after a failing Tremor. */
    @Test
    public void eachNetworkFillsInThePopularPlayer() throws Exception {
        waterfall("between_videos", "tremor", "", STEPS[0][2], STEPS[0][3]);
        ActivityController<MainActivity> main = Ads.main();
        waitUntil(() -> app.getPopularVideoPlayList().size() > 0);
        PopularVideosSubList videos = Robolectric.buildActivity(PopularVideosSubList.class,
                VideoTests.tapRow(main.get(), PopularVideosFragment.class, 1)).setup().get();
        GridView grid = (GridView) videos.findViewById(R.id.gridView_movieTrailersGrid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent open = shadowOf(videos).getNextStartedActivity();
        eachNetworkFills("tremor", () -> Robolectric.buildActivity(PopularVideoPlayer.class, new Intent(open)).setup(),
                app.getPopularVideoSubPlayList().get(1).getUrl(), app.getPopularVideoSubPlayList().get(1).getId());
    }

    /** The app player's own copy of the waterfall: each network fills after a failing AerServ. */
    @Test
    public void eachNetworkFillsInTheAppPlayer() throws Exception {
        waterfall("between_videos", "aerserv", "", STEPS[0][2], STEPS[0][3]);
        ActivityController<MainActivity> main = Ads.main();
        waitUntil(() -> app.getAppList().size() > 1);
        eachNetworkFills("aerserv", () -> Robolectric.buildActivity(AppVideoPlayerActivity.class,
                new Intent(main.get(), AppVideoPlayerActivity.class).putExtra("app_index", 1)).setup(),
                app.getAppList().get(1).getUrl(), app.getAppList().get(1).getId());
    }

    /**
     * For each filling network of STEPS in turn, a fresh player whose failing first network passes
     * to it: its filled ad leads to the video, whose view reports that network as filled.
     */
    private void eachNetworkFills(String failing, Callable<ActivityController<? extends Activity>> open,
                                  String url, String videoId) throws Exception {
        for (int i = 0; i < STEPS.length; i++) {
            String network = STEPS[i][2];
            ActivityController<? extends Activity> player = open.call();
            assertNull(network, watchAds(player.get()));
            assertEquals(network, url, shadowOf(video(player.get())).getVideoURIString());

            if (i + 1 < STEPS.length)
                waterfall("between_videos", failing, "", STEPS[i + 1][2], STEPS[i + 1][3]);
            shadowOf(video(player.get())).getOnCompletionListener().onCompletion(null);
            int views = i + 1;
            waitUntil(() -> ReplacementServer.views().length() == views);
            JSONObject view = ReplacementServer.views().getJSONObject(i);
            assertEquals(videoId + " " + network + " 1",
                    view.getString("video_id") + " " + view.getString("ad_sdk") + " " + view.getString("filled"));
            if (i + 1 < STEPS.length) {
                String next = STEPS[i + 1][2];
                waitUntil(() -> app.getWaterfallList().size() > 1 && app.getWaterfallList().get(1).containsKey(next));
            }
            player.pause().stop().destroy();
        }
    }

    /** When every network of the list fails, the app trailer plays with no ad, and its view reports none. */
    @Test
    public void anExhaustedWaterfallPlaysTheVideoWithNoAd() throws Exception {
        waterfall("between_videos", "aerserv", "", "brightroll", "0", "ima", "", "tremor", "", "rhythms", "");
        ActivityController<MainActivity> main = Ads.main();
        waitUntil(() -> app.getAppList().size() > 0);
        ActivityController<AppVideoPlayerActivity> player = Robolectric.buildActivity(AppVideoPlayerActivity.class,
                new Intent(main.get(), AppVideoPlayerActivity.class).putExtra("app_index", 1)).setup();
        watchAds(player.get());
        assertEquals(app.getAppList().get(1).getUrl(), shadowOf(video(player.get())).getVideoURIString());

        shadowOf(video(player.get())).getOnCompletionListener().onCompletion(null);
        waitUntil(() -> ReplacementServer.views().length() == 1);
        JSONObject view = ReplacementServer.views().getJSONObject(0);
        assertEquals("app none 0 0", view.getString("view_type") + " " + view.getString("ad_sdk") + " " + view.getString("filled") + " " + view.getString("bonus"));
        player.pause().stop().destroy();
    }

    /**
     * With bonus ads on, the filled pre-roll hands over to the bonus ad screen, whose own networks
     * run inside it (AerServ failing, then BrightRoll filling); its result code 111 plays the
     * trailer at once, and the view reports both fills.
     */
    @Test
    public void theBonusAdsResult111PlaysTheVideo() throws Exception {
        Session.setting("bonus_ads", 1);
        waterfall("between_videos", "ima", "http://ads.example/vast.xml");
        waterfall("bonus_ad", "aerserv", "", "brightroll", "3051622");
        ActivityController<MainActivity> main = Ads.main();
        waitUntil(() -> AppConstants.bonusAds == 1);
        ActivityController<VideoPlayerActivity> player = Ads.openFirstTrailer(main.get());
        watchAds(player.get());
        assertEquals(app.getVideoList().get(0).getUrl(), shadowOf(video(player.get())).getVideoURIString());
        assertEquals("brightroll", AppConstants.bonusAdSDK);

        shadowOf(video(player.get())).getOnCompletionListener().onCompletion(null);
        waitUntil(() -> ReplacementServer.views().length() == 1);
        JSONObject view = ReplacementServer.views().getJSONObject(0);
        assertEquals("ima 1 1", view.getString("ad_sdk") + " " + view.getString("filled") + " " + view.getString("bonus"));
        player.pause().stop().destroy();
    }
}
