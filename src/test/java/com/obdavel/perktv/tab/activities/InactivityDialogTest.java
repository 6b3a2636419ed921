/*
 * Checks when the players open InactivityDialog after playback completes. The question is provoked
 * by backdating "loopingSessionTime" in the default preferences by two hours; answering Yes
 * finishes the dialog and stamps the time anew. Offline, the same dialog activity opens with no
 * prompt and finishes on the next connectivity broadcast, while the player hides its offline
 * layer. A timeout of "0" suppresses the question.
 */
package com.obdavel.perktv.tab.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.fragments.AppTrailersFragment;
import com.obdavel.perktv.tab.fragments.MovieTrailersFragment;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.obdavel.perktv.tab.VideoTests.completed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Are you still watching?" after the server's video_session_timeout (3600 s), and the offline wait screen. */
@RunWith(AppTestRunner.class)
public class InactivityDialogTest {
    MainActivity main;
    VideoPlayerActivity player;

    @Before
    public void setUp() {
        VideoTests.server();
        Session.setting("bonus_ads", 0);
        Session.signIn();
        main = VideoTests.mainScreen().get();
        player = Robolectric.buildActivity(VideoPlayerActivity.class, VideoTests.tapRow(main, MovieTrailersFragment.class, 0)).setup().get();
    }

    @Test
    public void stillWatchingAfterTheSessionTimeout() {
        // 2 * 3600 * 1000 = 7,200,000 ms, twice the 3600 s timeout, so the next completion must
        // ask.
        PreferenceManager.getDefaultSharedPreferences(player).edit()
                .putLong("loopingSessionTime", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        completed(player);
        // The question is the next activity the player starts.
        Intent ask = shadowOf(player).getNextStartedActivity();
        assertEquals(InactivityDialog.class.getName(), ask.getComponent().getClassName());

        InactivityDialog dialog = Robolectric.buildActivity(InactivityDialog.class, ask).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        // Yes resets the stored time to now, here checked to within 60 s of the clock.
        long session = PreferenceManager.getDefaultSharedPreferences(player).getLong("loopingSessionTime", 0);
        assertTrue(System.currentTimeMillis() - session < 60000);
    }

    /** Offline, the player shows its offline layer and the countdown opens the wait screen, which closes when the network returns. */
    @Test
    public void offlineWaitScreenClosesWhenTheNetworkReturns() {
        // Going offline alone notifies nobody; the connectivity broadcast, delivered once the main
        // looper idles, is what the player reacts to.
        Session.online(false);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.nointernetlayout_vplayer).getVisibility());
        completed(player);
        Intent wait = shadowOf(player).getNextStartedActivity();
        assertEquals(InactivityDialog.class.getName(), wait.getComponent().getClassName());

        InactivityDialog dialog = Robolectric.buildActivity(InactivityDialog.class, wait).setup().get();
        assertFalse(dialog.isFinishing());
        // No prompt is showing: either no alert was built at all or it is hidden.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Session.online(true);
        // One broadcast must both finish the wait screen and hide the player's offline layer.
        dialog.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        assertEquals(View.GONE, player.findViewById(R.id.nointernetlayout_vplayer).getVisibility());
    }

    /** A timeout of "0" turns the question off, in the app player too. */
    @Test
    public void zeroTimeoutAsksNothing() {
        // The timeout is a static, set before the app player is built.
        AppConstants.video_session_timeout = "0";
        AppVideoPlayerActivity apps = Robolectric.buildActivity(AppVideoPlayerActivity.class, VideoTests.tapRow(main, AppTrailersFragment.class, 0)).setup().get();
        // The same two-hour backdate that makes the movie player ask.
        PreferenceManager.getDefaultSharedPreferences(apps).edit()
                .putLong("loopingSessionTime", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        completed(apps);
        // The player shows its post-video layer instead and starts no activity.
        assertEquals(View.VISIBLE, apps.findViewById(R.id.post_video_layout).getVisibility());
        assertNull(shadowOf(apps).getNextStartedActivity());
    }
}
