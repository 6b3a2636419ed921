/*
 * Drives the in-app web screen under Robolectric by loading app-scheme links and a pushed page.
 * For each one it checks which screen is started, which drawer row the main screen then checks,
 * and what the stub server records. Each page is built with url and title extras. Background work
 * is then let finish through Session.settle, and the started intent is read from Push. Setup
 * starts the session's stub server and stores the walkthrough flag before any screen is built.
 */
package com.obdavel.perktv.tab.activities;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsafen.rewardsredemption.SpendPointsActivity;
import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Push;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own links in a web page open their sections, the cancel link closes it, a push's id is reported. */
@RunWith(AppTestRunner.class)
public class WebActivityTest {
    /**
     * The Robolectric application, cast to the app's own class; it is the context for every intent
     * and for the default preferences used here.
     */
    ApplicationUtils app = (ApplicationUtils) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Session.server();
        // commit writes synchronously, so the flag is stored before any activity built later in
        // the test reads preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("walkthrough", true).commit();
    }

    WebActivity page(String url) {
        // setup takes the activity through create, start and resume before get returns it, so the
        // page has already handled its url extra when the caller inspects it.
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url).putExtra("title", "Notification"))
                .setup().get();
    }

    /** Opens the link and returns the screen it started. */
    Intent follow(String link) {
        // Drops intents queued by earlier steps, so the intent read below belongs to this link;
        // the loop test calls follow several times in a row.
        shadowOf(app).clearNextStartedActivities();
        WebActivity page = page(link);
        // Lets the page's background work finish before the started screen is read.
        Session.settle();
        Intent next = Push.nextStarted();
        // The link text is the failure message; a handled link must also finish the page.
        assertTrue(link, page.isFinishing());
        return next;
    }

    /**
     * The drawer's checked position stands for the section shown; ListView gives -1 when no row is
     * checked.
     */
    static int checkedRow(MainActivity main) {
        return ((ListView) main.findViewById(R.id.listview_drawer)).getCheckedItemPosition();
    }

    /** The pending sweepstake's details open once the section has its list. */
    static void consoleSweepDetailsOpen() {
        // Waits until the details screen has been started, then builds it from that intent and
        // reads its title.
        Intent details = Push.waitForStarted(SweepsDetailsActivity.class);
        TextView title = (TextView) Robolectric.buildActivity(SweepsDetailsActivity.class, details).setup().get().findViewById(R.id.sweepsTitle);
        assertEquals("Game Console Bundle", title.getText().toString());
    }

    @Test
    public void aSweepstakeLinkOpensTheSweepstakesSection() {
        Intent next = follow("perktv://sweepstakes:sw-points-console");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sweepstakes", next.getStringExtra("caller"));
        assertEquals("sw-points-console", next.getStringExtra("sweepstakes_id"));
        MainActivity main = Session.mainScreen(next).get();
        // Row 6 is the sweepstakes row of this drawer.
        assertEquals(6, checkedRow(main));
        consoleSweepDetailsOpen();
    }

    @Test
    public void eachLinkOfTheAppsSchemeOpensItsSectionOfTheOpenMainScreen() {
        ActivityController<MainActivity> main = Session.mainScreen();
        String[] links = {"perktv://invite", "perktv://settings", "perktv://myaccounts", "perktv://sweepstakes:sw-points-console"};
        int[] rows = {9, 11, 0, 6};
        for (int i = 0; i < links.length; i++) {
            // newIntent hands each started intent to the single main screen already open instead
            // of building a new one.
            main.newIntent(follow(links[i]));
            assertEquals(links[i], rows[i], checkedRow(main.get()));
        }
        consoleSweepDetailsOpen();

        // A bare scheme and an unknown host must leave the drawer on row 6, the row the
        // sweepstakes link checked before them.
        for (String link : new String[]{"perktv://", "perktv://rankings"}) {
            main.newIntent(follow(link));
            assertEquals(link, 6, checkedRow(main.get()));
        }

        // The id after rewards: is carried as the string extra rewards_id, here "12"; delivering
        // that intent to the main screen must start the points spending screen.
        Intent rewards = follow("perktv://rewards:12");
        assertEquals("12", rewards.getStringExtra("rewards_id"));
        main.newIntent(rewards);
        Push.waitForStarted(SpendPointsActivity.class);
    }

    @Test
    public void videoLinksOpenTheSingleVideoAndAnUnknownOneStaysOnThePage() {
        // watch?id=1001 maps to the single video screen with type video_trailer and a url of
        // Push.MEDIA plus movies/1001.mp4.
        Intent next = follow("perktv://watch?id=1001");
        assertEquals(SingleVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video_trailer", next.getStringExtra("video_type"));
        assertEquals(Push.MEDIA + "movies/1001.mp4", next.getStringExtra("video_url"));

        // app?id=2001 gives type app_trailer, an apps/2001.mp4 url and a store link for the app.
        next = follow("perktv://app?id=2001");
        assertEquals("app_trailer", next.getStringExtra("video_type"));
        assertEquals(Push.MEDIA + "apps/2001.mp4", next.getStringExtra("video_url"));
        assertEquals("market://details?id=com.example.puzzlepop", next.getStringExtra("app_download_link"));

        // An unknown id, 999999, starts nothing and leaves the page open.
        WebActivity page = page("perktv://watch?id=999999");
        Session.settle();
        assertNull(Push.nextStarted());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPushedPageReportsItsIdAndTheCancelLinkClosesIt() throws Exception {
        // The user id is stored before the page is built, so the server report of the opened
        // notification can carry it as uid.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefUserId", "u42").commit();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", "http://localhost/news")
                .putExtra("title", "Notification").putExtra("notification_id", "n7").putExtra("device_id", "d9")).setup().get();
        // The report is sent in the background, so the test polls until the stub server holds
        // exactly one.
        Session.waitUntil(() -> ReplacementServer.openedNotifications().length() == 1);
        JSONObject opened = ReplacementServer.openedNotifications().getJSONObject(0);
        assertEquals("u42", opened.getString("uid"));
        assertEquals("n7", opened.getString("notification_id"));
        assertEquals("d9", opened.getString("device_id"));
        assertEquals("Notification", page.getActionBar().getTitle());

        WebView web = (WebView) page.findViewById(R.id.webView_wa);
        // Calls the page's WebViewClient directly with the cancel scheme, as the WebView would
        // when a link is followed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "forgetpasswdcancel://");
        assertTrue(page.isFinishing());
    }
}
