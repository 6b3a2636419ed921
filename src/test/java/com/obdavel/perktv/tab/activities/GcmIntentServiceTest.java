/*
 * Checks that a GCM push becomes a posted notification whose tap opens the screen its push type
 * names. Each test drives the same path: an ordered receive broadcast to the app, the service it
 * starts run by hand, a wait until the wake lock is released, then the posted notifications read
 * back through the shadow NotificationManager. The push value is a type, a colon and an optional
 * argument. With an id, types 1 and 2 open a single trailer and 3 opens a web page. Bare, 1, 2, 4
 * and 5 select a main-screen row and 6 opens spending. The stub server counts the notifications
 * reported as opened.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalsafen.rewardsredemption.SpendPointsActivity;
import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Session;
import com.obdavel.perktv.tab.Push;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A GCM push becomes a notification whose tap opens the single video, the main screen or a web page. */
@RunWith(AppTestRunner.class)
public class GcmIntentServiceTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Session.server();
    }

    /** A push arrives: the wakeful receiver hands it to the service, which handles it and releases the wake lock. */
    void push(Intent message) {
        // The receive action plus the app's package as category addresses the broadcast the way a
        // GCM delivery does.
        app.sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()), null);
        // Receivers run on the main looper, so idling it delivers the broadcast before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them; at this point the receiver
        // must have asked for GcmIntentService and must hold a wake lock.
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service is run by hand: create, then one start command with startId 1.
        Robolectric.buildService(GcmIntentService.class, handed).create().startCommand(0, 1);
        // Release of the wake lock marks the end of the service's work, so it serves as the
        // completion signal instead of a fixed sleep.
        Session.waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        Session.settle();
    }

    /**
     * Sends a push with the given link and fixed notification and device ids, and returns what its
     * notification opens, or null when nothing was posted.
     */
    Intent push(String url) {
        push(new Intent().putExtra("URL", url).putExtra("notification_id", "n7").putExtra("device_id", "d9"));
        return tapIntent();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** What tapping the posted notification opens. */
    Intent tapIntent() {
        // Only the first notification is read; the PendingIntent's saved intent is the tap target,
        // obtained without firing it.
        return notifications().isEmpty() ? null : shadowOf(notifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void moviePushNotifiesAndItsTapPlaysTheTrailerAndReportsTheOpen() throws Exception {
        // Type 1 with id 1001 must become a trailer tap: url Push.MEDIA + "movies/1001.mp4", type
        // video_trailer, id "1001"; title, text and ticker come straight from the extras.
        push(new Intent().putExtra("url", "1:1001").putExtra("Alert", "A new trailer is in").putExtra("contentTitle", "Now showing")
                .putExtra("tickerText", "New trailer").putExtra("notification_id", "n7").putExtra("device_id", "d9"));

        Notification n = notifications().get(0);
        assertEquals("Now showing", shadowOf(n).getContentTitle().toString());
        assertEquals("A new trailer is in", shadowOf(n).getContentText().toString());
        assertEquals("New trailer", n.tickerText.toString());
        // Defaults are exactly sound and vibrate, nothing more.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);

        Intent tap = tapIntent();
        assertEquals(SingleVideoActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Push.MEDIA + "movies/1001.mp4", tap.getStringExtra("video_url"));
        assertEquals("video_trailer", tap.getStringExtra("video_type"));
        assertEquals("1001", tap.getStringExtra("video_id"));

        // Opening the player is what reports the open, carrying the push's notification_id "n7".
        SingleVideoActivity player = Robolectric.buildActivity(SingleVideoActivity.class, tap).setup().get();
        Session.waitUntil(() -> ReplacementServer.openedNotifications().length() == 1);
        assertEquals("n7", ReplacementServer.openedNotifications().getJSONObject(0).getString("notification_id"));
        assertFalse(player.isFinishing());
    }

    @Test
    public void popularPushOpensThePopularVideoWithItsTagsInLowBandwidthWhenSet() {
        // With low bandwidth set, the link gains a _low suffix: 3001 becomes popular/3001_low.mp4.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOW_BANDWIDTH", true).commit();
        Intent tap = push("2:3001");
        assertEquals(SingleVideoActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("popular_trailer", tap.getStringExtra("video_type"));
        assertEquals(Push.MEDIA + "popular/3001_low.mp4", tap.getStringExtra("video_url"));
        assertEquals("funny", tap.getStringExtra("tag"));
    }

    @Test
    public void barePushesOpenTheirSectionOfTheMainScreenAndAWebPushItsPage() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("walkthrough", true).commit();
        // Tapped with the app closed: the new main screen opens the section it names.
        assertEquals(3, WebActivityTest.checkedRow(Session.mainScreen(push("4:")).get()));
        // A running main screen: from here each tap is delivered as a new intent.
        ActivityController<MainActivity> main = Session.mainScreen();
        // Parallel arrays: type 1 selects row 2, 2 row 4, 4 row 3 and 5 row 6.
        String[] types = {"1", "2", "4", "5"};
        int[] rows = {2, 4, 3, 6};
        for (int i = 0; i < types.length; i++) {
            // Only type 5 carries an argument, giving "5:sw-points-console"; the others are bare,
            // such as "2:".
            Intent tap = push(types[i] + ":" + (types[i].equals("5") ? "sw-points-console" : ""));
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(types[i], tap.getStringExtra("notificationType"));
            main.newIntent(tap);
            assertEquals(rows[i], WebActivityTest.checkedRow(main.get()));
        }
        WebActivityTest.consoleSweepDetailsOpen();
        // Five opens match the five bare pushes handed to a main screen so far.
        Session.waitUntil(() -> ReplacementServer.openedNotifications().length() == 5);
        main.newIntent(push("6:"));
        Push.waitForStarted(SpendPointsActivity.class);

        // Only the first colon separates the type, so the link keeps its own colon and arrives
        // whole as the url extra.
        Intent tap = push("3:http://localhost/news");
        assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://localhost/news", tap.getStringExtra("url"));
        assertEquals("Notification", tap.getStringExtra("title"));
    }

    /** The wake lock lasts until the trailer is fetched, also when the fetch waits behind another background task. */
    @Test
    public void theWakeLockLastsUntilTheTrailerIsFetched() throws Exception {
        // A task that holds the serial AsyncTask executor until the latch opens, so work the
        // service queues there waits behind it.
        CountDownLatch otherTask = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { otherTask.await(); } catch (InterruptedException e) { } });
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("URL", "1:1001"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Half a second in, with the fetch still queued, the lock must still be held.
        Thread.sleep(500);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Opening the latch lets the fetch run; only then may the lock go, leaving exactly one
        // notification.
        otherTask.countDown();
        Session.waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        Session.settle();
        assertEquals(1, notifications().size());
    }

    @Test
    public void anEmptyPushAnUnknownVideoOrNoNetworkPostNothing() {
        // A push with no extras, then an id the trailer list lacks.
        push(new Intent());
        push("1:999999");
        assertTrue(notifications().isEmpty());

        // Offline, the service shows the network toast and posts nothing.
        Session.online(false);
        push("1:1001");
        assertTrue(notifications().isEmpty());
        assertEquals("You don't have active network connection!", ShadowToast.getTextOfLatestToast());
    }
}
