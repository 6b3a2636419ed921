package com.obdavel.perktv.tab.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.VideoTests;
import com.obdavel.perktv.tab.fragments.MovieTrailersFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.VideoTests.completed;
import static com.obdavel.perktv.tab.VideoTests.idleFor;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating the watched trailer on the countdown, its shrinking wedge, and the token help it opens. */
@RunWith(AppTestRunner.class)
public class CountdownTest {
    String token;
    VideoPlayerActivity player;
    ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        VideoTests.server();
        Session.setting("bonus_ads", 0);
        token = Session.signIn();
        main = VideoTests.mainScreen();
        player = Robolectric.buildActivity(VideoPlayerActivity.class, VideoTests.tapRow(main.get(), MovieTrailersFragment.class, 0)).setup().get();
        completed(player);
    }

    /** Thumbs up credits a token on the server and shows the token toast; one vote per countdown; a second rating of the video gets the server's message. */
    @Test
    public void thumbsUpCreditsATokenOncePerCountdown() {
        player.findViewById(R.id.ib_likeOFF).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ib_likeON).getVisibility());
        assertFalse(player.findViewById(R.id.ib_dislikeOFF).isClickable());
        waitUntil(() -> ReplacementServer.tokens(token) == 1 && ShadowToast.getLatestToast() != null);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.token_text);
        assertEquals("You earned 1 token for rating this video!", toast.getText().toString());

        player.findViewById(R.id.btn_replay).performClick();
        completed(player);
        View dislike = player.findViewById(R.id.ib_dislikeOFF);
        assertTrue(dislike.isClickable() && dislike.getVisibility() == View.VISIBLE);
        dislike.performClick();
        waitUntil(() -> "You have already rated this video".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ReplacementServer.tokens(token));
    }

    /** From a notification, a rating on the first countdown is for the notified trailer; Next plays entry 0, which can be rated too. */
    @Test
    public void aRatingFromANotificationIsForTheNotifiedTrailer() {
        VideoPlayerActivity notified = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Session.app(), VideoPlayerActivity.class)
                .putExtra("fromPN", "yes").putExtra("video_id", Session.app().getVideoList().get(5).getId())).setup().get();
        notified.findViewById(R.id.ib_likeOFF).performClick();
        waitUntil(() -> ReplacementServer.tokens(token) == 1);
        notified.findViewById(R.id.btn_watch_next).performClick();
        assertEquals(Session.app().getVideoList().get(0).getUrl(), VideoTests.playing(notified));
        completed(notified);
        notified.findViewById(R.id.ib_likeOFF).performClick();
        waitUntil(() -> ReplacementServer.tokens(token) == 2);
    }

    /** The countdown's wedge from twelve o'clock shrinks by an eighth of the circle a second: 45 degrees at 7 s left, 225 at 3 s. */
    @Test
    public void theWedgeShrinksByAnEighthEachSecond() {
        View wedge = ((ViewGroup) player.findViewById(R.id.rlv_countdown_draw)).getChildAt(0);
        idleFor(2);
        assertEquals(45, sweep(wedge), 0);
        idleFor(4);
        assertEquals(225, sweep(wedge), 0);
    }

    static float sweep(View wedge) {
        Canvas canvas = new Canvas();
        wedge.draw(canvas);
        return shadowOf(canvas).getDrawnArc(0).sweepAngle;
    }

    /**
     * The help button opens the token help; Close shuts it, Spend Tokens too, and the player then closes;
     * the main screen, back, opens the sweepstakes, and a trailer plays again.
     */
    @Test
    public void tokenHelpClosesWithEitherButton() {
        player.findViewById(R.id.ib_help).performClick();
        Intent help = shadowOf(player).getNextStartedActivity();
        assertEquals(TokenHelp.class.getName(), help.getComponent().getClassName());

        TokenHelp close = Robolectric.buildActivity(TokenHelp.class, help).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(close.isFinishing());

        TokenHelp spend = Robolectric.buildActivity(TokenHelp.class, help).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spend Tokens", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spend.isFinishing());
        assertTrue(Session.app().getSweepstakesFlag());
        player.onResume();
        assertTrue(player.isFinishing());
        main.pause().resume();
        assertEquals(6, WebActivityTest.checkedRow(main.get()));
        assertFalse(Robolectric.buildActivity(VideoPlayerActivity.class, VideoTests.tapRow(main.get(), MovieTrailersFragment.class, 1)).setup().get().isFinishing());
    }
}
