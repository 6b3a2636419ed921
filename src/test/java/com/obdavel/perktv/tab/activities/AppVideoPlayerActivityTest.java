package com.obdavel.perktv.tab.activities;

import android.content.Intent;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.fragments.AppTrailersFragment;
import com.obdavel.perktv.tab.fragments.MovieTrailersFragment;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.VideoTests.completed;
import static com.obdavel.perktv.tab.VideoTests.idleFor;
import static com.obdavel.perktv.tab.VideoTests.playing;
import static com.obdavel.perktv.tab.VideoTests.text;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trailers in the app player, and the movie and app lists looping into each other. */
@RunWith(AppTestRunner.class)
public class AppVideoPlayerActivityTest {
    ApplicationUtils app;
    ActivityController<MainActivity> mainScreen;
    String token;

    @Before
    public void setUp() {
        VideoTests.server();
        Session.setting("bonus_ads", 0);
        app = Session.app();
        token = Session.signIn();
        mainScreen = VideoTests.mainScreen();
    }

    /** The last app trailer is reported as an app view; its countdown starts the movie player at the first trailer. */
    @Test
    public void lastAppTrailerLeadsToTheMoviePlayer() {
        AppVideoPlayerActivity player = Robolectric.buildActivity(AppVideoPlayerActivity.class,
                VideoTests.tapRow(mainScreen.get(), AppTrailersFragment.class, 29)).setup().get();
        assertEquals(app.getAppList().get(29).getUrl(), playing(player));
        completed(player);
        waitUntil(() -> "You earned 5 points!".equals(text(player, R.id.textToShow)));
        assertEquals(5, ReplacementServer.points(token));
        assertEquals("55", text(player, R.id.tv_currency_countdown));

        idleFor(9);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("video_index", -1));
        assertTrue(app.getPlayerLoopingFlag());
        assertTrue(player.isFinishing());
        VideoPlayerActivity movies = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        assertEquals(app.getVideoList().get(0).getUrl(), playing(movies));
        assertFalse(app.getPlayerLoopingFlag());
    }

    /** The other way round: the last movie trailer's countdown starts the app player at the first app trailer. */
    @Test
    public void lastMovieTrailerLeadsToTheAppPlayer() {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoTests.tapRow(mainScreen.get(), MovieTrailersFragment.class, 29)).setup().get();
        completed(player);
        idleFor(9);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(AppVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("app_index", -1));
        assertEquals(app.getAppList().get(0).getUrl(), playing(Robolectric.buildActivity(AppVideoPlayerActivity.class, next).setup().get()));
    }

    /**
     * Back within the first tenth is swallowed; later it reports the view and shows the countdown.
     * Replay plays the trailer again, Next the following one, Home returns to the app section.
     */
    @Test
    public void backReplayNextAndHome() {
        AppVideoPlayerActivity player = Robolectric.buildActivity(AppVideoPlayerActivity.class,
                VideoTests.tapRow(mainScreen.get(), AppTrailersFragment.class, 0)).setup().get();
        VideoTests.backIsSwallowedInTheFirstTenth(player, token);

        player.findViewById(R.id.btn_replay).performClick();
        assertEquals(app.getAppList().get(0).getUrl(), playing(player));
        completed(player);
        player.findViewById(R.id.btn_watch_next).performClick();
        assertEquals(app.getAppList().get(1).getUrl(), playing(player));
        completed(player);
        player.findViewById(R.id.tv_home_countdown).performClick();
        assertTrue(player.isFinishing());
        mainScreen.pause().resume();
        assertEquals(" App Trailers", mainScreen.get().getActionBar().getTitle());
        assertEquals("app", AppConstants._currentSelected);
    }

    /** From a notification, Next on the first countdown plays app trailer 0, which it shows; Replay then plays that one again. */
    @Test
    public void fromANotificationNextPlaysTheFirstAppTrailer() {
        AppVideoPlayerActivity player = Robolectric.buildActivity(AppVideoPlayerActivity.class, new Intent(app, AppVideoPlayerActivity.class)
                .putExtra("fromPN", "yes").putExtra("video_id", app.getAppList().get(5).getId())).setup().get();
        player.findViewById(R.id.btn_watch_next).performClick();
        assertEquals(app.getAppList().get(0).getUrl(), playing(player));
        completed(player);
        player.findViewById(R.id.btn_replay).performClick();
        assertEquals(app.getAppList().get(0).getUrl(), playing(player));
    }

    /** A guest who finishes an app trailer is sent to the main screen with the caller extra, which asks to sign in. */
    @Test
    public void guestIsSentToTheMainScreen() {
        Session.prefs().edit().remove("prefUserId").commit();
        AppVideoPlayerActivity player = Robolectric.buildActivity(AppVideoPlayerActivity.class,
                VideoTests.tapRow(mainScreen.get(), AppTrailersFragment.class, 0)).setup().get();
        VideoTests.guestIsAskedToSignIn(player, "app_trailer_player");
    }
}
