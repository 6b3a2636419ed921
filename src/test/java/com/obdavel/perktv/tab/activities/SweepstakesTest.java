/*
 * Tests the sweepstakes section of the main screen and the entry flow through the details and
 * continue screens, against the stub server. setUp signs in a user and earns 50 points by posting
 * ten video views. Helpers open the section from the drawer, wait for a dialog whose message holds
 * some text, and build the first started activity of a given type. One test enters with enough
 * points. One hits a short balance after the Canadian question. One checks that an unknown kind is
 * dropped from the grids and that a pending sweepstake id opens its details.
 */
package com.obdavel.perktv.tab.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.PerkTVGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import static com.obdavel.perktv.tab.Session.post;
import static com.obdavel.perktv.tab.Session.signIn;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sweepstakes tabs, a sweepstake's details and entering it. */
@RunWith(AppTestRunner.class)
public class SweepstakesTest {

    String token;

    @Before
    public void setUp() throws Exception {
        Session.server();
        // The pending sweepstake id is a static value shared across tests, so it is cleared here.
        // The last test later checks that opening by id leaves it empty.
        AppConstants._pnSweepsID = "";
        token = signIn("entrant@example.com");
        // Set before any main screen is built in these tests, so each screen reads walkthrough as
        // false.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("walkthrough", false).commit();
        // Ten distinct trailer views at 5 points each give the 50 points the tests rely on. Five
        // entries at 10 cost exactly 50, while ten entries need 100.
        JSONArray movies = ReplacementServer.data().getJSONArray("movie_trailers");
        for (int i = 0; i < 10; i++) // 5 points a view: 50 points
            post(AppConstants.VIDEO_VIEW_URL, "access_token=" + token + "&video_id=" + movies.getJSONObject(i).getString("id"));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static PerkTVGridView grid(MainActivity main, int id) {
        return (PerkTVGridView) main.findViewById(id);
    }

    /**
     * Clicks the drawer's child at position 6, then returns once the all-sweepstakes grid has an
     * adapter, which signals that its data has been bound.
     */
    static MainActivity sweepstakesSection() throws Exception {
        final MainActivity main = Session.mainScreen().get();
        ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
        drawer.performItemClick(drawer.getChildAt(6), 6, 6);
        waitUntil(() -> grid(main, R.id.gridView_allSweepsGrid).getAdapter() != null);
        return main;
    }

    /**
     * Polls until the latest dialog is showing and its message view contains the text, then
     * returns it. Checking for the message view first keeps dialogs without one from breaking the
     * text read.
     */
    static Dialog waitForDialog(final String containing) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).contains(containing));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Drains started intents in order until one targets the type, discarding the others, then
     * builds that activity from the intent. Running out fails the test.
     */
    static <T> T started(MainActivity main, Class<T> type) {
        for (Intent sent = shadowOf(main).getNextStartedActivity(); sent != null; sent = shadowOf(main).getNextStartedActivity())
            if (sent.getComponent().getClassName().equals(type.getName()))
                return type.cast(Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), sent).setup().get());
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @Test
    public void browseTheTabsAndEnterASweepstake() throws Exception {
        MainActivity main = sweepstakesSection();
        PerkTVGridView featured = grid(main, R.id.gridView_featuredSweepsGrid);
        // The stub data yields four featured sweepstakes and eight in all.
        assertEquals(4, featured.getAdapter().getCount());
        assertEquals(8, grid(main, R.id.gridView_allSweepsGrid).getAdapter().getCount());
        // Binding a tile through the adapter gives the same text the grid would show for position
        // 0.
        View tile = featured.getAdapter().getView(0, null, featured);
        assertEquals("Win a 55-inch TV", text(tile, R.id.tv_sweepsRow_title));
        assertEquals("10 per entry", text(tile, R.id.tv_sweepsRow_price));
        assertEquals("5000 entries left", text(tile, R.id.tv_sweepsRow_left));

        featured.performItemClick(tile, 0, 0);
        SweepsDetailsActivity details = started(main, SweepsDetailsActivity.class);
        View prev = details.findViewById(R.id.btn_prev_sweepsDetails), next = details.findViewById(R.id.btn_next_sweepsDetails);
        // Prev is hidden on the first item; next then prev returns to it with its title and price.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        next.performClick();
        assertEquals("$500 Cash Giveaway", text(details.getWindow().getDecorView(), R.id.sweepsTitle));
        prev.performClick();
        assertEquals("Win a 55-inch TV", text(details.getWindow().getDecorView(), R.id.sweepsTitle));
        assertEquals("10 per entry", text(details.getWindow().getDecorView(), R.id.sweepsPoints));
        Spinner entries = (Spinner) details.findViewById(R.id.spinner_sd);
        // Spinner item 1 is 5 entries at 10 points each, 50 points, exactly the balance earned in
        // setUp.
        assertEquals("5 Entries - 50 Points", entries.getAdapter().getItem(1));
        entries.setSelection(1);
        details.findViewById(R.id.sweepsButton).performClick();

        Intent sent = shadowOf(details).getNextStartedActivity();
        // The entry count travels to the continue screen as a string extra.
        assertEquals("5", sent.getStringExtra("entries"));
        SweepsContinue enter = Robolectric.buildActivity(SweepsContinue.class, sent).setup().get();
        assertEquals("You are submitting 5 Entries\nworth 50 points for a", text(enter.getWindow().getDecorView(), R.id.tv_stakesContinue_header));
        enter.findViewById(R.id.btn_sweeps_Continue).performClick();
        Dialog done = waitForDialog("Sweepstakes has been successfully entered");
        // Entering spends the whole 50 points, leaving 0.
        assertEquals(0, ReplacementServer.points(token));
        ((AlertDialog) done).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the dialog button's effect run, so the screen is finishing before
        // the check.
        shadowOf(enter.getMainLooper()).idle();
        assertTrue(enter.isFinishing());
    }

    @Test
    public void shortBalanceShowsTheServersMessageAndCanadaMustAnswerRight() throws Exception {
        // A CA country setting makes the continue screen ask its question before sending the
        // entry.
        ReplacementServer.data().getJSONObject("settings").put("geo_country", "CA");
        // Built straight from extras: 10 entries at a price of 10 need 100 points against the 50
        // earned.
        SweepsContinue enter = Robolectric.buildActivity(SweepsContinue.class, new Intent().putExtra("title", "Win a 55-inch TV")
                .putExtra("sweepstake_id", "sw-points-tv").putExtra("entries", "10").putExtra("sweepsPrice", "10")
                .putExtra("currency_type", "points")).setup().get();
        enter.findViewById(R.id.btn_sweeps_Continue).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rb_sweeps_que_5) != null);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();

        // No answer gives the refusal toast and keeps the dialog open.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select a correct answer", ShadowToast.getTextOfLatestToast());
        assertTrue(question.isShowing());
        ((RadioButton) question.findViewById(R.id.rb_sweeps_que_10)).setChecked(true);
        // The toast is cleared before the wrong-answer click, so the next check cannot pass on the
        // earlier toast.
        ShadowToast.reset();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select a correct answer", ShadowToast.getTextOfLatestToast());
        assertTrue(question.isShowing());
        ((RadioButton) question.findViewById(R.id.rb_sweeps_que_5)).setChecked(true);
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(question.isShowing());

        // The server's refusal comes back asynchronously, is shown word for word, and leaves the
        // balance at 50.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("You don't have enough points"));
        assertEquals("You don't have enough points to enter: 100 needed, 50 available", ShadowToast.getTextOfLatestToast());
        assertEquals(50, ReplacementServer.points(token));
    }

    @Test
    public void unknownKindsAreSkippedAndAPendingSweepstakeOpensItsDetails() throws Exception {
        // A copy of the first sweepstake with kind bonus is put at the head of the list. Because
        // it must be left out, the counts stay at 8 and 4 and the first title is unchanged.
        JSONArray sweeps = ReplacementServer.data().getJSONArray("sweepstakes"), withBonus = new JSONArray();
        withBonus.put(new JSONObject(sweeps.getJSONObject(0).toString()).put("type", "bonus").put("uuid", "sw-bonus").put("title", "Bonus"));
        for (int i = 0; i < sweeps.length(); i++)
            withBonus.put(sweeps.get(i));
        ReplacementServer.data().put("sweepstakes", withBonus);
        final MainActivity main = Session.mainScreen().get();
        // Opening by id makes the section start that sweepstake's details once it loads, and the
        // pending id is empty afterwards.
        main.openSweepstakes("sw-points-console");
        waitUntil(() -> grid(main, R.id.gridView_allSweepsGrid).getAdapter() != null);

        PerkTVGridView all = grid(main, R.id.gridView_allSweepsGrid);
        assertEquals(8, all.getAdapter().getCount());
        assertEquals("Win a 55-inch TV", text(all.getAdapter().getView(0, null, all), R.id.tv_sweepsRow_title));
        assertEquals(4, grid(main, R.id.gridView_featuredSweepsGrid).getAdapter().getCount());
        SweepsDetailsActivity details = started(main, SweepsDetailsActivity.class);
        assertEquals("Game Console Bundle", text(details.getWindow().getDecorView(), R.id.sweepsTitle));
        assertEquals("", AppConstants._pnSweepsID);
    }
}
