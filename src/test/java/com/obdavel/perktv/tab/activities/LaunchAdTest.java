package com.obdavel.perktv.tab.activities;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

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

import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.activities.Ads.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch ad shown when the app comes back from the background, and the Watch & Earn overlay's native ad. */
@RunWith(AppTestRunner.class)
public class LaunchAdTest {
    ApplicationUtils app;

    @Before
    public void setUp() throws Exception {
        app = Ads.reset();
    }

    /** Back from the background, the app_launch waterfall's "fan" entry loads the native ad, shown full screen by FANActivity. */
    @Test
    public void returningFromTheBackgroundShowsTheNativeAd() {
        ActivityController<MainActivity> main = Ads.main();
        String session = PreferenceManager.getDefaultSharedPreferences(app).getString("session_key", "");
        main.pause().stop();
        AppConstants.videoResumePos = 4200;
        main.restart().resume();

        showsTheNativeAd();
        assertNotEquals(session, PreferenceManager.getDefaultSharedPreferences(app).getString("session_key", ""));
        assertEquals(4200, app.getResumePos());
    }

    /** The Watch & Earn overlay that a launch opens loads the same app_launch native ad and shows it in FANActivity. */
    @Test
    public void theWatchAndEarnOverlayShowsTheNativeAd() {
        AppConstants._NoCurrencyCall = false;
        Robolectric.buildActivity(WatchEarnOverlay.class).setup();

        showsTheNativeAd();
        assertTrue(AppConstants._NoCurrencyCall);
    }

    /** The next screen started is FANActivity, which shows the native ad's title and closes on its button. */
    private void showsTheNativeAd() {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent launchAd = shadowOf(app).getNextStartedActivity();
        assertEquals(FANActivity.class.getName(), launchAd.getComponent().getClassName());
        FANActivity ad = Robolectric.buildActivity(FANActivity.class, launchAd).setup().get();
        assertEquals("Sponsored", ((TextView) ad.findViewById(R.id.tv_fan_title)).getText().toString());
        ad.findViewById(R.id.btn_fan_close).performClick();
        assertTrue(ad.isFinishing());
    }

    /** No launch ad when the screens only hand over to each other, nor when the waterfall's first entry is not "fan". */
    @Test
    public void noLaunchAdBetweenScreensOrWithoutAFanEntry() throws Exception {
        ActivityController<MainActivity> main = Ads.main();
        ActivityController<TokenHelp> help = Robolectric.buildActivity(TokenHelp.class).setup();
        main.pause().stop();
        main.restart().resume();
        help.pause().stop().destroy();

        waterfall("app_launch", "aerserv", "1000741", "fan", "launch_native_placement");
        main.pause().stop();
        main.restart().resume();
        Session.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
