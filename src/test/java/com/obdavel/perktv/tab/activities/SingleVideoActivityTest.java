/*
 * Tests the single-video activity opened from a notification or link. The open helper builds it
 * with the extras such a link carries. The video helper finds the PerkVideoView in its layout so
 * tests can fire its listener callbacks by hand. On completion or error the activity hands over to
 * a player chosen by video_type, with fromPN set to yes. A missing type returns to the main
 * screen, and a missing URL shows a toast and does the same. When the app's waterfall list holds
 * an entry, the ad screen is started for a result first, and the video view appears only once that
 * result arrives; the ad outcome then travels on as ad_filled and ad_sdk.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Push;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.googleima.GoogleInteractivemedia;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.PerkVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single video from a notification or link plays, runs its ad path and hands over to the playlist player. */
@RunWith(AppTestRunner.class)
public class SingleVideoActivityTest {
    /**
     * The shared application object: the activity fills its video, popular and app lists, and
     * tests add entries to its waterfall list.
     */
    ApplicationUtils app = (ApplicationUtils) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Session.server();
    }

    /**
     * Every extra except type and URL is fixed, so tests vary only those two. A null type or URL
     * is put on the intent as a null extra.
     */
    SingleVideoActivity open(String type, String url) {
        return Robolectric.buildActivity(SingleVideoActivity.class, new Intent(app, SingleVideoActivity.class)
                .putExtra("video_url", url).putExtra("video_type", type).putExtra("app_download_link", "market://details?id=x")
                .putExtra("thumbnail", "thumb.jpg").putExtra("video_id", "1001").putExtra("caller", "perk_protocol")).setup().get();
    }

    /**
     * Scans only the direct children of the player layout and returns the shadow of the first
     * PerkVideoView. It returns null when no video view exists yet, as while a pre-roll is
     * pending.
     */
    ShadowVideoView video(Activity player) {
        ViewGroup layout = (ViewGroup) player.findViewById(R.id.videoplayer_relativelayout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof PerkVideoView)
                return shadowOf((PerkVideoView) layout.getChildAt(i));
        return null;
    }

    @Test
    public void aMovieTrailerPlaysThenHandsOverToTheMoviePlayer() {
        SingleVideoActivity player = open("video_trailer", Push.MEDIA + "movies/1001.mp4");
        ShadowVideoView video = video(player);
        assertEquals(Push.MEDIA + "movies/1001.mp4", video.getVideoURIString());
        // The video is asked to start as soon as the activity is set up, before it is prepared.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View spinner = player.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Calling the prepared listener directly is what hides the spinner in this test.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        // Waits for the background load to fill the video list, which the hand-over below indexes
        // into.
        Session.waitUntil(() -> app.getVideoList().size() > 0);

        // Completion starts the movie player with the same URL and id at index 0 and finishes this
        // screen.
        video.getOnCompletionListener().onCompletion(null);
        Intent next = Push.nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("fromPN"));
        assertEquals(0, next.getIntExtra("video_index", -1));
        assertEquals(Push.MEDIA + "movies/1001.mp4", next.getStringExtra("video_url"));
        assertEquals("1001", next.getStringExtra("video_id"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void popularAndAppVideosHandOverToTheirPlayersAtTheEndOrOnAnErrorAndNoTypeReturnsToTheMainScreen() {
        SingleVideoActivity player = open("popular_trailer", Push.MEDIA + "popular/3001.mp4");
        // Each type waits for its own list before the hand-over, since that is the list the next
        // player reads.
        Session.waitUntil(() -> app.getPopularVideoTempSubPlayList().size() > 0);
        video(player).getOnCompletionListener().onCompletion(null);
        Intent next = Push.nextStarted();
        assertEquals(PopularVideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("fromPN"));
        assertEquals("popular_trailer", next.getStringExtra("video_type"));

        player = open("app_trailer", Push.MEDIA + "apps/2001.mp4");
        Session.waitUntil(() -> app.getAppList().size() > 0);
        // An error (what 1, extra 0) leads to the same hand-over as completion and also passes on
        // the app download link.
        video(player).getOnErrorListener().onError(null, 1, 0);
        next = Push.nextStarted();
        assertEquals(AppVideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("fromPN"));
        assertEquals("market://details?id=x", next.getStringExtra("app_download_link"));
        assertTrue(player.isFinishing());

        // With no type the activity goes back to the main screen, bringing the existing one to the
        // front.
        player = open(null, Push.MEDIA + "movies/1001.mp4");
        video(player).getOnCompletionListener().onCompletion(null);
        next = Push.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Compared with equals, so no flag other than reorder-to-front may be set.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
    }

    @Test
    public void aFilledPrerollPlaysFirstAndIsPassedOnAndAFailedOneIsSkipped() {
        // A single waterfall entry makes the activity start the ad screen first, with request code
        // 101, before it adds any video view.
        HashMap<String, String> ima = new HashMap<>();
        ima.put("ima", "http://api-v2-dev.appserver.example/ads/vast/preroll.xml");
        app.getWaterfallList().add(ima);
        SingleVideoActivity player = open("video_trailer", Push.MEDIA + "movies/1001.mp4");
        assertNull(video(player));
        ShadowActivity.IntentForResult ad = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(GoogleInteractivemedia.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(101, ad.requestCode);
        Activity adScreen = Robolectric.buildActivity(GoogleInteractivemedia.class, ad.intent).setup().get();
        // The ad screen's own result code is relayed back. What that screen decides from the
        // entry's value determines whether ad_filled is 1 or 0.
        shadowOf(player).receiveResult(ad.intent, shadowOf(adScreen).getResultCode(), null);
        assertEquals(Push.MEDIA + "movies/1001.mp4", video(player).getVideoURIString());
        video(player).getOnCompletionListener().onCompletion(null);
        Intent next = Push.nextStarted();
        assertEquals(1, next.getIntExtra("ad_filled", -1));
        assertEquals("ima", next.getStringExtra("ad_sdk"));

        // Changing the map in place changes the entry already in the waterfall list. The second
        // open therefore sees an empty value, and the hand-over reports 0 and none.
        ima.put("ima", "");
        player = open("video_trailer", Push.MEDIA + "movies/1001.mp4");
        ad = shadowOf(player).getNextStartedActivityForResult();
        adScreen = Robolectric.buildActivity(GoogleInteractivemedia.class, ad.intent).setup().get();
        shadowOf(player).receiveResult(ad.intent, shadowOf(adScreen).getResultCode(), null);
        video(player).getOnCompletionListener().onCompletion(null);
        next = Push.nextStarted();
        assertEquals(0, next.getIntExtra("ad_filled", -1));
        assertEquals("none", next.getStringExtra("ad_sdk"));
    }

    /** A video started when its pre-roll screen returns plays from its beginning, not where an earlier video was paused. */
    @Test
    public void aVideoAfterItsPrerollStartsAtItsBeginning() {
        Intent intent = new Intent(app, SingleVideoActivity.class).putExtra("video_url", Push.MEDIA + "movies/1001.mp4").putExtra("video_type", "video_trailer");
        // An earlier player is sought to 30 s and paused, leaving behind a position the later
        // player must not take over.
        ActivityController<SingleVideoActivity> earlier = Robolectric.buildActivity(SingleVideoActivity.class, intent).setup();
        VideoTests.video(earlier.get()).seekTo(30000);
        earlier.pause();
        HashMap<String, String> ima = new HashMap<>();
        ima.put("ima", "http://api-v2-dev.appserver.example/ads/vast/preroll.xml");
        app.getWaterfallList().add(ima);
        ActivityController<SingleVideoActivity> player = Robolectric.buildActivity(SingleVideoActivity.class, intent).setup();
        ShadowActivity.IntentForResult ad = shadowOf(player.get()).getNextStartedActivityForResult();
        // The result arrives between pause and resume, as it does when the ad screen returns, and
        // the resumed video must then be at position 0.
        player.pause();
        shadowOf(player.get()).receiveResult(ad.intent, Activity.RESULT_OK, null);
        player.resume();
        assertEquals(0, VideoTests.video(player.get()).getCurrentPosition());
    }

    @Test
    public void noVideoUrlSaysSoAndReturnsToTheMainScreen() {
        // A null URL is refused at once with a toast, a return to the main screen, and this screen
        // finishing.
        SingleVideoActivity player = open("video_trailer", null);
        assertEquals("No video found", ShadowToast.getTextOfLatestToast());
        Intent next = Push.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
        assertTrue(player.isFinishing());
    }
}
