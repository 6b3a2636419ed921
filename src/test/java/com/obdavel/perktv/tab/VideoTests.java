package com.obdavel.perktv.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obdavel.perktv.tab.activities.LoginSignupWalkActivity;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.PerkVideoView;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the video tests share: a server with no ads and cleared player settings, the players' video view. */
public final class VideoTests {
    private VideoTests() {
    }

    /** The server reset with empty waterfalls (no ad before a video) and the player settings cleared. */
    public static void server() {
        Session.server();
        Session.data("waterfalls", "{\"between_videos\":[],\"bonus_ad\":[]}");
        AppConstants.bonusAds = 0;
        AppConstants.active_duration = "";
        AppConstants.video_session_timeout = "";
        AppConstants._idleActivated = false;
        AppConstants._noInternetDialog = false;
        AppConstants.videoResumePos = 0;
        // Past the first run: the main screen opens neither the walkthrough nor the referral overlay.
        Session.prefs().edit().putBoolean("walkthrough", true).putBoolean("referral_shown", true).commit();
    }

    /** Opens the main screen and waits for what it preloads: the movie and app lists and the settings. */
    public static ActivityController<MainActivity> mainScreen() {
        ActivityController<MainActivity> main = Session.mainScreen();
        Session.waitUntil("the lists and settings", () -> Session.app().getVideoList().size() == 30
                && Session.app().getAppList().size() == 30 && AppConstants.lr_duration.length() > 0);
        return main;
    }

    /** Taps a row of a section's grid on the main screen (the section need not be shown); returns the intent it started. */
    public static Intent tapRow(MainActivity main, Class<? extends Fragment> section, int row) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (section.isInstance(fragment)) {
                GridView grid = (GridView) fragment.getView().findViewById(R.id.gridView_movieTrailersGrid);
                grid.getAdapter().getView(row, null, grid).performClick();
            }
        return shadowOf(main).getNextStartedActivity();
    }

    /** The player's video view, or null while none is on screen. */
    public static PerkVideoView video(Activity player) {
        ViewGroup layout = (ViewGroup) player.findViewById(R.id.videoplayer_relativelayout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof PerkVideoView)
                return (PerkVideoView) layout.getChildAt(i);
        return null;
    }

    /** What the device does when the video is ready (of the given length) and when it has played to the end. */
    public static void prepared(Activity player, int durationMs) {
        shadowOf(video(player)).setDuration(durationMs);
        shadowOf(video(player)).getOnPreparedListener().onPrepared(null);
    }

    public static void completed(Activity player) {
        shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
    }

    /** Back within the first tenth of a 60 s video is swallowed; later it reports the view (5 points) and shows the countdown. */
    public static void backIsSwallowedInTheFirstTenth(Activity player, String token) {
        prepared(player, 60000);
        video(player).seekTo(5000);
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertEquals(View.GONE, player.findViewById(R.id.post_video_layout).getVisibility());
        video(player).seekTo(7000);
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.findViewById(R.id.post_video_layout).getVisibility());
        Session.waitUntil(() -> ReplacementServer.points(token) == 5);
    }

    /** A guest's finished video sends the player to the main screen with its caller extra, which asks to sign in. */
    public static void guestIsAskedToSignIn(Activity player, String caller) {
        completed(player);
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(caller, intent.getStringExtra("caller"));
        assertTrue(player.isFinishing());
        Session.mainScreen(intent);
        assertEquals(LoginSignupWalkActivity.class.getName(), shadowOf(Session.app()).getNextStartedActivity().getComponent().getClassName());
    }

    public static String playing(Activity player) {
        return shadowOf(video(player)).getVideoURIString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper's clock forward, e.g. through the 9-second countdown. */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
