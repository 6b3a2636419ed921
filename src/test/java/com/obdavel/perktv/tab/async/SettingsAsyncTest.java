/*
 * Checks that starting the main screen copies settings from the stub server into static
 * AppConstants fields. It also checks that the version prompt opens when the served version is
 * above the app's 2.9.0. Each test seeds settings through Session.setting before building the main
 * screen. It then polls lr_duration as the sign that the reply has been applied.
 */
package com.obdavel.perktv.tab.async;

import android.content.Intent;
import android.view.View;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.VersionCheckActivity;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen fetches the settings into the players' and prompts for a newer version. */
@RunWith(AppTestRunner.class)
public class SettingsAsyncTest {
    @Before
    public void setUp() {
        VideoTests.server();
    }

    /** The settings reach the players; a newer version the server requires opens the prompt with no close button. */
    @Test
    public void settingsAndAForcedUpdate() {
        Session.setting("bonus_ads", 1);
        Session.setting("active_duration", "600");
        Session.setting("video_session_timeout", "1200");
        Session.setting("lr_duration", "45");
        Session.setting("version", "2.10.0");
        Session.setting("force_update", true);
        MainActivity main = Session.mainScreen().get();
        waitUntil(() -> AppConstants.lr_duration.equals("45"));
        assertEquals(1, AppConstants.bonusAds);
        assertEquals("600", AppConstants.active_duration);
        assertEquals("1200", AppConstants.video_session_timeout);

        Intent prompt = started(main, VersionCheckActivity.class);
        assertTrue(prompt.getBooleanExtra("force", false));
        VersionCheckActivity update = Robolectric.buildActivity(VersionCheckActivity.class, prompt).setup().get();
        assertEquals(View.GONE, update.findViewById(R.id.ib_close_versionUpdate).getVisibility());
        // Back is pressed on the forced prompt and the screen must stay open, so a forced update
        // cannot be dismissed this way.
        update.onBackPressed();
        assertTrue(!update.isFinishing());
    }

    /** An optional update can be closed; the same version prompts nothing. */
    @Test
    public void optionalUpdateClosesAndTheSameVersionPromptsNothing() {
        Session.setting("version", "2.9.1");
        MainActivity main = Session.mainScreen().get();
        waitUntil(() -> AppConstants.lr_duration.length() > 0);
        VersionCheckActivity update = Robolectric.buildActivity(VersionCheckActivity.class, started(main, VersionCheckActivity.class)).setup().get();
        update.findViewById(R.id.ib_close_versionUpdate).performClick();
        assertTrue(update.isFinishing());

        Session.setting("version", "2.9.0");
        // The AppConstants fields are static and outlive the first screen, so lr_duration is
        // emptied to make the wait below detect the second fetch rather than the first.
        AppConstants.lr_duration = "";
        main = Session.mainScreen().get();
        waitUntil(() -> AppConstants.lr_duration.length() > 0);
        assertNull(started(main, VersionCheckActivity.class));
    }

    /**
     * Drains the main screen's started intents in order and returns the first one aimed at the
     * given class, or null. Intents read before a match are lost, and intents without a component
     * are skipped.
     */
    static Intent started(MainActivity main, Class<?> screen) {
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
                return intent;
        return null;
    }
}
