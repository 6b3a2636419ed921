package com.obdavel.perktv.tab.activities;

import android.content.Intent;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.activities.Ads.watchAds;
import static com.obdavel.perktv.tab.activities.Ads.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ad that fails on a blocked host (LiveRail's, which the test hosts file points at 0.0.0.0
 * as an ad-blocking hosts file does) closes the players and shows the ad-blocker screen.
 */
@RunWith(AppTestRunner.class)
public class AdBlockerTest {
    ApplicationUtils app;

    @Before
    public void setUp() throws Exception {
        app = Ads.reset();
        Session.signIn();
    }

    /** The trailer's LiveRail pre-roll fails on its blocked host; Retry stays blocked and toasts, Close closes the app's screens, the main screen too. */
    @Test
    public void aBlockedAdHostClosesThePlayerAndTheScreenRetriesOrCloses() throws Exception {
        waterfall("between_videos", "liverail", "");
        ActivityController<MainActivity> main = Ads.main();
        ActivityController<VideoPlayerActivity> player = Ads.openFirstTrailer(main.get());
        Intent blocker = watchAds(player.get());
        assertTrue(player.get().isFinishing());
        assertTrue(main.get().isFinishing());
        assertEquals(AdBlockerActivity.class.getName(), blocker.getComponent().getClassName());
        assertEquals("ad4.liverail.com", blocker.getStringExtra("url"));

        AdBlockerActivity screen = Robolectric.buildActivity(AdBlockerActivity.class, blocker).setup().get();
        screen.findViewById(R.id.btn_retry_perktv).performClick();
        waitUntil(() -> "Retry".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        waitUntil(() -> app.getPopularVideoPlayList().size() > 0);
        PopularVideosSubList list = Robolectric.buildActivity(PopularVideosSubList.class).setup().get();
        MainActivity home = Session.mainScreen().get();
        screen.findViewById(R.id.btn_close_perktv).performClick();
        waitUntil(() -> screen.isFinishing() && list.isFinishing() && home.isFinishing());
    }

    /** A blocked host met by the bonus ad screen's own LiveRail closes it and the player waiting behind it. */
    @Test
    public void theBonusAdsBlockedHostClosesItAndThePlayerBehindIt() throws Exception {
        Session.setting("bonus_ads", 1);
        waterfall("between_videos", "tremor", "tremor-1");
        waterfall("bonus_ad", "liverail", "");
        ActivityController<MainActivity> main = Ads.main();
        waitUntil(() -> AppConstants.bonusAds == 1);
        ActivityController<VideoPlayerActivity> player = Ads.openFirstTrailer(main.get());
        Intent blocker = watchAds(player.get());
        assertTrue(player.get().isFinishing());
        assertEquals("ad4.liverail.com", blocker.getStringExtra("url"));
    }

    /** Once the host no longer resolves as blocked, Retry closes the screen and restarts the app from its launcher. */
    @Test
    public void retryOnAnUnblockedHostRestartsTheApp() {
        AdBlockerActivity screen = Robolectric.buildActivity(AdBlockerActivity.class,
                new Intent().putExtra("url", "mobilesdk.rhythmone.com")).setup().get();
        screen.findViewById(R.id.btn_retry_perktv).performClick();
        waitUntil(screen::isFinishing);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
    }
}
