/*
 * Checks that a call signed with a key the server does not expect is refused. The reply text then
 * carries the authorization failure, and the app's last broadcast is PERKTV.ACTION_INVALID. The
 * server key is set through a system property inside the test and cleared after it.
 */
package com.obdavel.perktv.tab.utils;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.Session;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's signed transport against the replacement server: the rules every server call rests on. */
@RunWith(AppTestRunner.class)
public class WebServiceTest {

    ApplicationUtils app;
    /**
     * A fresh instance for each test, whose calls get the application as their context.
     */
    WebService webService = new WebService();

    @Before
    public void setUp() {
        Session.server();
        app = (ApplicationUtils) RuntimeEnvironment.getApplication();
    }

    @After
    public void restoreKey() {
        // Runs after every test, pass or fail, so the changed key cannot carry over to other tests
        // in the same JVM.
        System.clearProperty("stubserver.key");
    }

    @Test
    public void wronglySignedCallGets401AndTheInvalidBroadcast() {
        // The property holds a 64-character string that differs from the app's own signing key, so
        // the signatures do not match.
        System.setProperty("stubserver.key", "another key, not the one the app signs with, 64 characters long.");
        String reply = webService.getAPIResponseViaHttpget(app, AppConstants.VIDEO_TRAILERS_PLAYLIST, "platform=android&offset=0&limit=30");

        assertTrue(reply, reply.contains("Authorization failure"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, since earlier ones may already be in the list.
        assertEquals("PERKTV.ACTION_INVALID", sent.get(sent.size() - 1).getAction());
    }
}
