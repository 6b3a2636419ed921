package com.obdavel.perktv.tab.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.fragments.MovieTrailersFragment;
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
import static com.obdavel.perktv.tab.VideoTests.prepared;
import static com.obdavel.perktv.tab.VideoTests.text;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trailers in the movie player, from a tap on the main screen's movie grid. */
@RunWith(AppTestRunner.class)
public class VideoPlayerActivityTest {
    ApplicationUtils app;
    ActivityController<MainActivity> mainScreen;
    MainActivity main;
    String token;

    @Before
    public void setUp() {
        VideoTests.server();
        Session.setting("bonus_ads", 0);
        app = Session.app();
    }

    ActivityController<VideoPlayerActivity> open(int row) {
        mainScreen = VideoTests.mainScreen();
        main = mainScreen.get();
        return Robolectric.buildActivity(VideoPlayerActivity.class, VideoTests.tapRow(main, MovieTrailersFragment.class, row)).setup();
    }

    /** The tapped trailer plays; its view is reported, the points toast and the new balance show; after 9 s the next one plays. */
    @Test
    public void trailerPlaysIsReportedAndTheCountdownPlaysTheNext() {
        token = Session.signIn();
        VideoPlayerActivity player = open(0).get();
        assertEquals(app.getVideoList().get(0).getUrl(), playing(player));
        prepared(player, 60000);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progressBar).getVisibility());

        completed(player);
        View countdown = player.findViewById(R.id.post_video_layout);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        waitUntil(() -> player.findViewById(R.id.custom_toast_layout).getVisibility() == View.VISIBLE);
        assertEquals("You earned 5 points!", text(player, R.id.textToShow));
        assertEquals("55", text(player, R.id.tv_currency_countdown));
        assertEquals(5, ReplacementServer.points(token));

        idleFor(3);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        idleFor(6);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(app.getVideoList().get(1).getUrl(), playing(player));
    }

    /** Next plays the following trailer, Replay the same one again, Home returns to the movie section. */
    @Test
    public void nextReplayAndHome() {
        Session.signIn();
        ActivityController<VideoPlayerActivity> controller = open(4);
        VideoPlayerActivity player = controller.get();
        completed(player);
        player.findViewById(R.id.btn_watch_next).performClick();
        assertEquals(app.getVideoList().get(5).getUrl(), playing(player));
        completed(player);
        player.findViewById(R.id.btn_replay).performClick();
        assertEquals(app.getVideoList().get(5).getUrl(), playing(player));
        completed(player);

        ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
        drawer.performItemClick(null, 5, 5);
        player.findViewById(R.id.tv_home_countdown).performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
        assertTrue(player.isFinishing());
        mainScreen.pause().resume();
        assertEquals(" Movie Trailers", main.getActionBar().getTitle());
        assertFalse(app.getVideoPlayerBackButtonFlag());
    }

    /** A trailer paused partway resumes there; a trailer opened afterwards in a new player starts at its beginning. */
    @Test
    public void aNewPlayerStartsItsTrailerAtTheBeginning() {
        Session.signIn();
        ActivityController<VideoPlayerActivity> first = open(0);
        prepared(first.get(), 60000);
        VideoTests.video(first.get()).seekTo(30000);
        first.pause().resume();
        assertEquals(30000, VideoTests.video(first.get()).getCurrentPosition());
        first.pause().stop().destroy();
        VideoPlayerActivity second = Robolectric.buildActivity(VideoPlayerActivity.class, VideoTests.tapRow(main, MovieTrailersFragment.class, 1)).setup().get();
        assertEquals(app.getVideoList().get(1).getUrl(), playing(second));
        assertEquals(0, VideoTests.video(second).getCurrentPosition());
    }

    /** Back within the first tenth is swallowed; later it reports the view and shows the countdown. */
    @Test
    public void backIsSwallowedInTheFirstTenth() {
        token = Session.signIn();
        VideoPlayerActivity player = open(0).get();
        VideoTests.backIsSwallowedInTheFirstTenth(player, token);
    }

    /** A guest who finishes a trailer is sent to the main screen with the caller extra, which asks to sign in. */
    @Test
    public void guestIsSentToTheMainScreen() {
        VideoPlayerActivity player = open(0).get();
        VideoTests.guestIsAskedToSignIn(player, "movie_trailer_player");
    }
}
