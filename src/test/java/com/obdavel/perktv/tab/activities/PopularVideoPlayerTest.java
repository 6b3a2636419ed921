package com.obdavel.perktv.tab.activities;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.fragments.PopularVideosFragment;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.PerkTVGridView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos in the popular player, opened from a playlist of two videos at its second one. */
@RunWith(AppTestRunner.class)
public class PopularVideoPlayerTest {
    ApplicationUtils app;
    ActivityController<MainActivity> mainScreen;
    PopularVideoPlayer player;
    String token;

    @Before
    public void setUp() {
        VideoTests.server();
        Session.setting("bonus_ads", 0);
        app = Session.app();
        token = Session.signIn();
        mainScreen = VideoTests.mainScreen();
        ListView drawer = (ListView) mainScreen.get().findViewById(R.id.listview_drawer);
        drawer.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> app.getPopularVideoPlayList().size() == 30);
        PopularVideosSubList videos = Robolectric.buildActivity(PopularVideosSubList.class,
                VideoTests.tapRow(mainScreen.get(), PopularVideosFragment.class, 1)).setup().get();
        PerkTVGridView grid = (PerkTVGridView) videos.findViewById(R.id.gridView_movieTrailersGrid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).performClick();
        player = Robolectric.buildActivity(PopularVideoPlayer.class, shadowOf(videos).getNextStartedActivity()).setup().get();
    }

    /** The chosen video plays first and is reported; the countdown plays the one before it; after the last, the app player starts. */
    @Test
    public void chosenVideoFirstThenTheRestThenTheAppPlayer() {
        assertEquals(app.getPopularVideoSubPlayList().get(1).getUrl(), playing(player));
        completed(player);
        waitUntil(() -> "You earned 5 points!".equals(text(player, R.id.textToShow)));
        assertEquals(5, ReplacementServer.points(token));
        idleFor(9);
        assertEquals(app.getPopularVideoSubPlayList().get(0).getUrl(), playing(player));

        completed(player);
        idleFor(9);
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(AppVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("app_index", -1));
    }

    /**
     * Back within the first tenth is swallowed; later it reports the view and shows the countdown.
     * Replay plays the video again, Next the other one, Home returns to the popular section.
     */
    @Test
    public void backReplayNextAndHome() {
        VideoTests.backIsSwallowedInTheFirstTenth(player, token);

        player.findViewById(R.id.btn_replay).performClick();
        assertEquals(app.getPopularVideoSubPlayList().get(1).getUrl(), playing(player));
        completed(player);
        player.findViewById(R.id.btn_watch_next).performClick();
        assertEquals(app.getPopularVideoSubPlayList().get(0).getUrl(), playing(player));
        completed(player);
        ListView drawer = (ListView) mainScreen.get().findViewById(R.id.listview_drawer);
        drawer.performItemClick(null, 2, 2);
        player.findViewById(R.id.tv_home_countdown).performClick();
        assertTrue(player.isFinishing());
        mainScreen.pause().resume();
        assertEquals(" Popular Videos", mainScreen.get().getActionBar().getTitle());
    }

    /** Next on the countdown after the last video starts the app player, whose first trailer that countdown shows. */
    @Test
    public void nextAfterTheLastVideoStartsTheAppPlayer() {
        completed(player);
        player.findViewById(R.id.btn_watch_next).performClick();
        completed(player);
        player.findViewById(R.id.btn_watch_next).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(AppVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("app_index", -1));
    }

    /** From a notification, Next on the first countdown plays entry 0, which it shows; Replay then plays that one again. */
    @Test
    public void fromANotificationNextPlaysTheFirstEntry() {
        PopularVideoPlayer notified = Robolectric.buildActivity(PopularVideoPlayer.class, new Intent(app, PopularVideoPlayer.class)
                .putExtra("fromPN", "yes").putExtra("video_id", app.getPopularVideoSubPlayList().get(0).getId())).setup().get();
        notified.findViewById(R.id.btn_watch_next).performClick();
        assertEquals(app.getPopularVideoTempSubPlayList().get(0).getUrl(), playing(notified));
        completed(notified);
        notified.findViewById(R.id.btn_replay).performClick();
        assertEquals(app.getPopularVideoTempSubPlayList().get(0).getUrl(), playing(notified));
    }

    /** A guest who finishes a video is sent to the main screen with the caller extra, which asks to sign in. */
    @Test
    public void guestIsSentToTheMainScreen() {
        Session.prefs().edit().remove("prefUserId").commit();
        VideoTests.guestIsAskedToSignIn(player, "movie_trailer_player");
    }
}
