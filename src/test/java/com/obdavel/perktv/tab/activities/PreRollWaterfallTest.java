package com.obdavel.perktv.tab.activities;

import android.view.View;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.activities.Ads.video;
import static com.obdavel.perktv.tab.activities.Ads.waitUntil;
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
        Ads.signIn();
    }

    /**
     * J20: seven trailers in a row, the waterfall changed on the server between them: each time a
     * failing network passes to the next one, whose filled ad leads to the trailer, and the view
     * reports that network as filled.
     */
    @Test
    public void eachNetworkFillsAfterAFailureAndTheViewReportsIt() throws Exception {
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
            String url = app.getVideoList().get(i).getUrl();
            assertEquals(url, shadowOf(video(player.get())).getVideoURIString());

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
}
