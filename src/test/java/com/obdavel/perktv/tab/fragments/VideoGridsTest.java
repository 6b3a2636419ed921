/*
 * Robolectric tests open the main screen, switch sections through the drawer and wait for each
 * grid's first page. They then scroll the section to the bottom to load the next page and check
 * the player intent that a tapped cell starts. Before each test, setUp calls VideoTests.server()
 * and then takes the application from Session. drawerRow and section both read the field main, so
 * each test assigns it from Session.mainScreen() before calling them. grid and scrollToEnd work on
 * any root view, which lets the popular test reuse them on the sub-list activity.
 */
package com.obdavel.perktv.tab.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.activities.AppVideoPlayerActivity;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.PopularVideoPlayer;
import com.obdavel.perktv.tab.activities.PopularVideosSubList;
import com.obdavel.perktv.tab.activities.VideoPlayerActivity;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.PerkTVGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie, app and popular grids page through the server's lists and open their players. */
@RunWith(AppTestRunner.class)
public class VideoGridsTest {
    /**
     * The screen under test, which must be set before drawerRow or section is called because both
     * look things up in it.
     */
    MainActivity main;
    /**
     * The application, whose per-list flags the tests check after the second page arrives.
     */
    ApplicationUtils app;

    @Before
    public void setUp() {
        VideoTests.server();
        app = Session.app();
    }

    /** The movie trailers shown at start: 30, then the last 6 on scrolling to the end, then no more; a tap opens the movie player there. */
    @Test
    public void movieTrailersPageAndOpenTheMoviePlayer() {
        main = Session.mainScreen().get();
        View section = section(MovieTrailersFragment.class);
        // Waiting for exactly 30 bound cells shows that the section shown at start is the movie
        // trailers and that its first page has loaded.
        PerkTVGridView grid = grid(section, 30);
        assertEquals(" Movie Trailers", main.getActionBar().getTitle());
        // The loaded page is also held in the application's video list, and its first entry is
        // checked here.
        assertEquals("The Silent Garden", app.getVideoList().get(0).getTitle());

        scrollToEnd(section);
        // The second page adds 6 cells to the first 30, which gives 36.
        waitUntil(() -> grid.getAdapter().getCount() == 36);
        assertTrue(app.getMovieTrailerFlag());
        // A second scroll at the end must start no further load, so the grid's loader row is
        // expected to stay GONE.
        scrollToEnd(section);
        assertEquals(View.GONE, section.findViewById(R.id.lnr_gridLoader_movieTrailers).getVisibility());

        // Cell 31 lies on the second page, so this shows positions carry on across pages; the
        // player receives that same position as video_index.
        grid.getAdapter().getView(31, null, grid).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(31, player.getIntExtra("video_index", -1));
    }

    /** The app trailers, preloaded behind the movies: 30, then 4 more, then no more; a tap (its Watch button) opens the app player. */
    @Test
    public void appTrailersPageAndOpenTheAppPlayer() {
        main = Session.mainScreen().get();
        drawerRow(3);
        assertEquals(" App Trailers", main.getActionBar().getTitle());
        View section = section(AppTrailersFragment.class);
        // The app section uses the movie trailers grid and loader ids, so the same helpers and ids
        // work here.
        PerkTVGridView grid = grid(section, 30);
        scrollToEnd(section);
        waitUntil(() -> grid.getAdapter().getCount() == 34);
        assertTrue(app.getAppTrailerFlag());
        scrollToEnd(section);
        assertEquals(View.GONE, section.findViewById(R.id.lnr_gridLoader_movieTrailers).getVisibility());
        // Running all pending work before recounting shows that no third page arrived after the
        // extra scroll: the count stays 30 + 4 = 34.
        Session.settle();
        assertEquals(34, grid.getAdapter().getCount());

        // In this grid the tap goes to the cell's Watch button rather than to the cell, and
        // position 2 arrives as app_index.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_movieTrailer_watch).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(AppVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("app_index", -1));
    }

    /** The popular playlists (30, then 4), a playlist's videos (30, then 6) and the popular player at the chosen video. */
    @Test
    public void popularPlaylistsThenAPlaylistsVideosThenThePlayer() {
        main = Session.mainScreen().get();
        // Row 4 of the drawer selects the popular playlists section.
        drawerRow(4);
        View section = section(PopularVideosFragment.class);
        PerkTVGridView grid = grid(section, 30);
        scrollToEnd(section);
        waitUntil(() -> grid.getAdapter().getCount() == 34);
        assertTrue(app.getPopularTrailerFlag());

        grid.getAdapter().getView(0, null, grid).performClick();
        // A playlist opens its sub-list for a result under request code 300, and the main screen
        // reacts to that code further down.
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(300, forResult.requestCode);
        // Robolectric records started activities without launching them, so the sub-list is built
        // by hand from the captured intent and taken through setup.
        ActivityController<PopularVideosSubList> sub = Robolectric.buildActivity(PopularVideosSubList.class, forResult.intent).setup();
        assertEquals(" Funny Pets Channel: Best Moments", sub.get().getActionBar().getTitle());
        // The activity's content root serves as the section view for grid and scrollToEnd.
        View subView = sub.get().findViewById(android.R.id.content);
        PerkTVGridView videos = grid(subView, 30);
        scrollToEnd(subView);
        // A playlist's videos page the same way, with 30 + 6 = 36 cells.
        waitUntil(() -> videos.getAdapter().getCount() == 36);

        videos.getAdapter().getView(3, null, videos).performClick();
        Intent player = shadowOf(sub.get()).getNextStartedActivity();
        assertEquals(PopularVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.getIntExtra("video_index", -1));
        // The sub-list finishes itself when it starts the player.
        assertTrue(sub.get().isFinishing());

        // Back on the main screen (request 300), the popular section is shown.
        drawerRow(2);
        // Row 2 was selected just before this, so the popular title below can only come from
        // handling this result, even a cancelled one.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        assertEquals(" Popular Videos", main.getActionBar().getTitle());
    }

    /** Offline, the grid shown at start, a tapped row only toast; nothing is loaded or opened. */
    @Test
    public void offlineGridsToastAndOpenNothing() {
        // With no connection from the start, opening the main screen should toast and load
        // nothing.
        Session.online(false);
        Session.data("app_trailers", "[]");
        main = Session.mainScreen().get();
        assertEquals("You don't have active data connection!", ShadowToast.getTextOfLatestToast());
        // The movie spinner is hidden, rather than left spinning, when there is no connection.
        assertEquals(View.GONE, section(MovieTrailersFragment.class).findViewById(R.id.movieTrailer_progressBar).getVisibility());
        drawerRow(3);
        Session.settle();
        drawerRow(2);
        // The toast is reset just before the second visit to row 3, so the assertion below sees a
        // toast raised by that visit alone.
        ShadowToast.reset();
        drawerRow(3);
        assertEquals("You don't have active data connection!", ShadowToast.getTextOfLatestToast());

        // The connection comes back only long enough for the popular first page of 30 to load,
        // then drops before a playlist is tapped.
        Session.online(true);
        drawerRow(4);
        PerkTVGridView grid = grid(section(PopularVideosFragment.class), 30);
        Session.online(false);
        ShadowToast.reset();
        // An offline tap raises the toast and starts no sub-list for a result.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("You don't have active data connection!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Clicks a drawer row as a user would, passing the row as both position and id, then idles the
     * main looper so that work posted by the click has run before returning.
     */
    void drawerRow(int row) {
        ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of the first added fragment of the given class, and fails the test instead
     * of returning null when none is added.
     */
    View section(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError(type + " not added");
    }

    /**
     * Every section's grid shares the movie trailers grid id. The method returns only once the
     * adapter exists and holds exactly count cells, not at least that many.
     */
    static PerkTVGridView grid(View section, int count) {
        PerkTVGridView grid = (PerkTVGridView) section.findViewById(R.id.gridView_movieTrailersGrid);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    /** Lays the screen out and scrolls its grid to the bottom, as a finger would. */
    static void scrollToEnd(View section) {
        // Idling for 100 ms first lets pending layout and delayed posts run, so the scroll view
        // has its content in place before it is scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View scroll = section.findViewById(R.id.sv_movieTrailers);
        // ScrollView clamps an offset far past its content to the bottom.
        scroll.scrollTo(0, 1000000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
