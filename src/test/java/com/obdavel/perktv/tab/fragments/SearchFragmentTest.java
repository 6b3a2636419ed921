package com.obdavel.perktv.tab.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Push;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.PopularVideoPlayer;
import com.obdavel.perktv.tab.activities.SingleVideoActivity;
import com.obdavel.perktv.tab.utils.PerkTVGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Live search from the drawer's Search row. */
@RunWith(AppTestRunner.class)
public class SearchFragmentTest {
    ActivityController<MainActivity> screen;
    MainActivity main;
    TextView field;
    PerkTVGridView grid;

    @Before
    public void setUp() {
        VideoTests.server();
        screen = Session.mainScreen();
        main = screen.get();
        ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
        drawer.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        field = (TextView) main.findViewById(R.id.atv_search);
        grid = (PerkTVGridView) main.findViewById(R.id.gridView_search);
    }

    /** Typing shows the matching videos; a tapped result plays in the single-video player with its type and link, adding nothing to the lists. */
    @Test
    public void typedQueryShowsResultsAndOpensOne() {
        assertEquals(" Search", main.getActionBar().getTitle());
        field.setText("puzzle pop");
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Puzzle Pop", ((TextView) row.findViewById(R.id.tv_search_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_cleartext_search).getVisibility());

        row.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("app_trailer", play.getStringExtra("video_type"));
        assertEquals("2001", play.getStringExtra("video_id"));
        assertEquals("market://details?id=com.example.puzzlepop", play.getStringExtra("app_download_link"));
        assertEquals(true, play.getStringExtra("video_url").endsWith(".mp4"));
        // Playing it leaves the app-wide list of its type as the section loaded it.
        waitUntil(() -> Session.app().getAppList().size() == 30);
        Robolectric.buildActivity(SingleVideoActivity.class, play).setup();
        Session.settle();
        assertEquals(30, Session.app().getAppList().size());
    }

    /** A popular result played while the main screen holds the popular playlists hands over, after its countdown, to the first playlist. */
    @Test
    public void aPopularResultHandsOverToThePopularPlayer() {
        Session.signIn();
        waitUntil(() -> Session.app().getPopularVideoPlayList().size() > 0);
        field.setText("highlights #5");
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).performClick();
        SingleVideoActivity single = Robolectric.buildActivity(SingleVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Session.settle();
        VideoTests.completed(single);
        Activity popular = Robolectric.buildActivity(PopularVideoPlayer.class, shadowOf(single).getNextStartedActivity()).setup().get();
        VideoTests.idleFor(10);
        // The bonus ad that the settings turn on comes first; its end (result 111) plays the video.
        shadowOf(popular).receiveResult(shadowOf(popular).getNextStartedActivityForResult().intent, 111, null);
        assertEquals(Push.MEDIA + "popular/3001.mp4", VideoTests.playing(popular));
    }

    /** A search still running when the user leaves the app ends quietly: the screen it would fill is gone. */
    @Test
    public void aSearchRunningWhenTheAppIsLeftEndsQuietly() throws Exception {
        // The search waits behind this task while the user leaves.
        CountDownLatch leaving = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { leaving.await(); } catch (InterruptedException e) { } });
        field.setText("puzzle pop");
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        screen.pause().stop().destroy();
        leaving.countDown();
        assertNull(search.connection.get());
    }

    /** A query with no match shows the no-results message; the clear button empties the field, the grid and the message. */
    @Test
    public void noResultsMessageAndClearButton() {
        field.setText("zebra");
        View noResults = main.findViewById(R.id.lnr_search_noresults);
        waitUntil(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals("No results found for\n\"zebra\"", ((TextView) main.findViewById(R.id.tv_search_noresults)).getText().toString());

        View clear = main.findViewById(R.id.ib_cleartext_search);
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("", field.getText().toString());
        assertNull(grid.getAdapter());
        assertEquals(View.GONE, noResults.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
    }
}
