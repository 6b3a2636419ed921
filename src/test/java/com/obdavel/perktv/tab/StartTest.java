/*
 * Checks what the first start leaves behind. The Application must have stored a non-empty device
 * id and built a user agent of the expected shape. The package's launcher intent must target
 * MainActivity, whose screen shows its action bar and a drawer that starts with My Account and a
 * zero video counter.
 */
package com.obdavel.perktv.tab;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Application sets up the device and the launcher shows the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationSetsDeviceIdAndUserAgentAndLauncherShowsMainScreen() {
        ApplicationUtils app = (ApplicationUtils) RuntimeEnvironment.getApplication();
        // The empty-string default means this passes only when the Application has already written
        // a non-empty device_id to the default preferences.
        String deviceId = PreferenceManager.getDefaultSharedPreferences(app).getString("device_id", "");
        assertTrue(deviceId.length() > 0);
        // The user agent is passed as the failure message so a mismatch prints it. The pattern
        // requires the literal 2.9.0 and a parenthesised part whose third field is digits x
        // digits, such as 1280x800.
        assertTrue(app.getUserAgent(), app.getUserAgent().matches(".+/2\\.9\\.0 \\(.+; .+; \\d+x\\d+; Android; .+\\) Mobile/.+"));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity main = Session.mainScreen(launcher).get();
        assertTrue(main.getActionBar().isShowing());
        ListView drawer = (ListView) main.findViewById(R.id.listview_drawer);
        assertEquals("My Account", drawer.getAdapter().getItem(0));
        // Passing null as the convert view makes the adapter build row 0 fresh, so the counter
        // shows the adapter's own text for zero videos.
        TextView counter = (TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.videos_counter);
        assertEquals("0 Video", counter.getText().toString());
    }
}
