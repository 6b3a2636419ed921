package com.obdavel.perktv.tab.activities;

import android.content.Intent;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.VideoTests.video;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.activities.Ads.watchAds;
import static com.obdavel.perktv.tab.activities.Ads.waterfall;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J20: the pre-roll before each movie trailer walks the server's waterfall over every network. */
@RunWith(AppTestRunner.class)
public class PreRollWaterfallTest {
    ApplicationUtils app;

    @Before
    public void setUp() throws Exception {
        app = Ads.reset();
        Session.signIn();
    }

    /**
     * J20: seven trailers in a row, the waterfall changed on the server between them: each time a
     * failing network passes to the next one, whose filled ad leads to the trailer, and the view
     * reports that network as filled.
     */
    @Test
    public void eachNetworkFillsAfterAFailureAndTheViewReportsIt() throws Exception {
        // Each step: a failing network and its unit, then the filling one (LiveRail's failure
        // meets its blocked host: see AdBlockerTest; YuMe always has an ad).
        String[][] steps = {
                {"tremor", "", "liverail", "189604"},
                {"ima", "", "aerserv", "1000741"},
                {"brightroll", "0", "yume", "yume-default"},
                {"rhythms", "", "brightroll", "3051622"},
                {"aerserv", "", "ima", "http://ads.example/vast.xml"},
                {"ima", "", "tremor", "tremor-1"},
                {"tremor", "", "rhythms", "rhythm-1"}};
        waterfall("between_videos", steps[0]);
        ActivityController<MainActivity> main = Ads.main();
        ActivityController<VideoPlayerActivity> player = Ads.openFirstTrailer(main.get());
        for (int i = 0; i < steps.length; i++) {
            watchAds(player.get());
            assertEquals(app.getVideoList().get(i).getUrl(), shadowOf(video(player.get())).getVideoURIString());

            if (i + 1 < steps.length)
                waterfall("between_videos", steps[i + 1]);
            shadowOf(video(player.get())).getOnCompletionListener().onCompletion(null);
            int views = i + 1;
            waitUntil(() -> ReplacementServer.views().length() == views);
            JSONObject view = ReplacementServer.views().getJSONObject(i);
            assertEquals(app.getVideoList().get(i).getId() + " " + steps[i][2] + " 1",
                    view.getString("video_id") + " " + view.getString("ad_sdk") + " " + view.getString("filled"));
            if (i + 1 < steps.length) {
                String next = steps[i + 1][0];
                waitUntil(() -> app.getWaterfallList().get(0).containsKey(next));
                player.get().findViewById(R.id.btn_watch_next).performClick();
            }
        }
        player.pause().stop().destroy();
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
