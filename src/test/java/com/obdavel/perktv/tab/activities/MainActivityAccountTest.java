/*
 * Checks which screens MainActivity starts on launch, depending on what the stored session holds.
 * With no session it opens the walkthrough and hands it the stored device_id through the static
 * LoginSignupWalkActivity.uuid. After signIn, a launch opens neither the walkthrough nor the
 * referral overlay until referral_shown is cleared. The helper started drains the shadow's queue
 * of started intents into class names.
 */
package com.obdavel.perktv.tab.activities;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Session;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/** What the main screen owes the account screens when it starts: the walkthrough and the referral overlay. */
@RunWith(AppTestRunner.class)
public class MainActivityAccountTest {

    /** The screens the main screen opened on its start. */
    private static List<String> started(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Pops intents until null, so the queue is empty afterwards and each started screen is
        // listed once.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void aFirstRunOpensTheWalkthroughWithTheDeviceIdForLogin() {
        MainActivity main = Session.mainScreen().get();
        assertTrue(started(main).contains(LoginSignupWalkActivity.class.getName()));
        // The static uuid must equal the device_id in preferences; "?" as the default makes a
        // missing key visible in the failure message.
        assertEquals(prefs().getString("device_id", "?"), LoginSignupWalkActivity.uuid);
    }

    @Test
    public void aSignupGetsTheReferralOverlayAndAReturningUserNeitherScreen() throws Exception {
        Session.server();
        signIn("new@example.com");
        List<String> returning = started(Session.mainScreen().get());
        // A signed-in user sees neither the referral overlay nor the walkthrough on launch.
        assertFalse(returning.contains(ReferralBonusOverlay.class.getName()) || returning.contains(LoginSignupWalkActivity.class.getName()));

        // commit writes synchronously, so the next launch reads the cleared flag; clearing only
        // this flag brings the overlay back while the session stays intact.
        prefs().edit().putBoolean("referral_shown", false).commit();
        assertTrue(started(Session.mainScreen().get()).contains(ReferralBonusOverlay.class.getName()));
    }
}
