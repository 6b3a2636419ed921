package com.obdavel.perktv.tab.activities;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.obdavel.perktv.tab.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.ReplacementServer;

/** What the main screen owes the account screens when it starts: the walkthrough and the referral overlay. */
@RunWith(AppTestRunner.class)
public class MainActivityAccountTest {

    @Test
    public void aFirstRunOpensTheWalkthroughWithTheDeviceIdForLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginSignupWalkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(prefs().getString("device_id", "?"), LoginSignupWalkActivity.uuid);
    }

    @Test
    public void aSignupGetsTheReferralOverlayOnceAndAReturningUserNothing() throws Exception {
        ReplacementServer.start();
        ReplacementServer.reset();
        signIn("new@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());

        prefs().edit().putBoolean("referral_shown", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ReferralBonusOverlay.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
