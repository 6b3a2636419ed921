/*
 * Tests hand OneSignal a notification-opened event whose data carries a page of the form
 * type:value, settle pending work, and read the next activity the app started through
 * Push.nextStarted. After each open they check the application's stored notification type. It
 * should be an empty string once a page was handled, and it stays in place for a bare type 3,
 * which opens nothing. Session.server() runs before each test. The main-screen case also marks the
 * walkthrough as seen and drains the start-up intents before feeding a routed intent back into the
 * live screen.
 */
package com.obdavel.perktv.tab.utils;

import android.content.Intent;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.Push;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.SingleVideoActivity;
import com.obdavel.perktv.tab.activities.WebActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Opening a OneSignal notification routes its page to the single video, the main screen or a web page. */
@RunWith(AppTestRunner.class)
public class OneSignalReceiverTest {
    /**
     * The application on which the stored notification type is read after each open.
     */
    ApplicationUtils app = (ApplicationUtils) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Session.server();
    }

    /** The user taps a OneSignal notification carrying this page; returns the screen it opened. */
    Intent open(String page) throws Exception {
        // A null page sends data with no page key at all, which covers the no-page case.
        OneSignal.notificationOpened("A message", page == null ? new JSONObject() : new JSONObject().put("page", page), false);
        // Settling first lets the routing finish, including any server lookup for a video id,
        // before the started screen is read.
        Session.settle();
        return Push.nextStarted();
    }

    @Test
    public void openingAMoviePagePlaysTheTrailerAndClearsTheStoredPage() throws Exception {
        // Type 1 with an id resolves a movie, and the intent carries its media URL, the trailer
        // type, the caller and the id.
        Intent screen = open("1:1001");
        assertEquals(SingleVideoActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(Push.MEDIA + "movies/1001.mp4", screen.getStringExtra("video_url"));
        assertEquals("video_trailer", screen.getStringExtra("video_type"));
        assertEquals("perk_protocol", screen.getStringExtra("caller"));
        assertEquals("1001", screen.getStringExtra("video_id"));
        assertEquals("", app.getNotificationType());
    }

    @Test
    public void sectionAndWebPagesOpenTheirScreensAndAreCleared() throws Exception {
        // Type 2 with an id resolves a popular video, and its tag is passed along.
        Intent screen = open("2:3002");
        assertEquals(SingleVideoActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("popular_trailer", screen.getStringExtra("video_type"));
        assertEquals("funny", screen.getStringExtra("tag"));

        // Each bare type in this list routes to the main screen with both the type and the full
        // page string, and the stored type is then cleared.
        for (String type : new String[]{"1", "2", "4", "5", "6"}) {
            screen = open(type + ":");
            assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(type, screen.getStringExtra("notificationType"));
            assertEquals(type + ":", screen.getStringExtra("notification"));
            assertEquals("", app.getNotificationType());
        }
        // On an open main screen, the started intent shows its section.
        Session.prefs().edit().putBoolean("walkthrough", true).commit();
        // The walkthrough flag is set first, and the start-up intents are drained, so the next
        // started intent is the routed one.
        ActivityController<MainActivity> main = Session.mainScreen();
        while (Push.nextStarted() != null) ; // what the main screen opens on its own start
        main.newIntent(open("4:"));
        assertEquals(" App Trailers", main.get().getActionBar().getTitle());

        // Type 3 carries a URL after the colon, which opens in the web screen under the title
        // Notification.
        screen = open("3:http://localhost/news");
        assertEquals(WebActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("http://localhost/news", screen.getStringExtra("url"));
        assertEquals("Notification", screen.getStringExtra("title"));
        assertEquals("", app.getNotificationType());
    }

    @Test
    public void noPageABareWebPageOrAnUnknownVideoOpenNothing() throws Exception {
        assertNull(open(null));
        // A bare type 3 has no URL, so nothing opens and "3:" stays stored; an unknown video id
        // also opens nothing, yet it clears the stored type.
        assertNull(open("3:"));
        assertEquals("3:", app.getNotificationType());
        assertNull(open("1:999999"));
        assertEquals("", app.getNotificationType());
    }
}
