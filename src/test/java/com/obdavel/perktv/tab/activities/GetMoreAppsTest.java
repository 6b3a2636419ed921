package com.obdavel.perktv.tab.activities;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Get More Apps overlay's three pages and its close. */
@RunWith(AppTestRunner.class)
public class GetMoreAppsTest {

    /**
     * Indexed by page: page i must show SECTIONS[i] with button BUTTONS[i], and the other two
     * sections must be GONE.
     */
    static final int[] SECTIONS = {R.id.lnr_getmore_ppq, R.id.lnr_getmore_browser, R.id.lnr_getmore_screen};
    static final int[] BUTTONS = {R.id.btn_get_more_app_get_the_app_overlay_1, R.id.btn_get_more_app_get_the_app_overlay_2, R.id.btn_get_more_app_get_the_app_overlay_3};

    static View page(GetMoreAppsActivity overlay, int position) {
        ViewPager pager = (ViewPager) overlay.findViewById(R.id.getMoreAppsPager);
        // Jumps without smooth scrolling, then idles so the fragment transaction commits before
        // the lookup.
        pager.setCurrentItem(position, false);
        shadowOf(overlay.getMainLooper()).idle();
        // The tag follows FragmentPagerAdapter's "android:switcher:" + pager id + ":" + position
        // form, so the lookup depends on the pager using that adapter.
        Fragment shown = overlay.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.getMoreAppsPager + ":" + position);
        return shown.getView();
    }

    @Test
    public void threePagesEachOpenTheirAppAndCloseEndsTheOverlay() {
        GetMoreAppsActivity overlay = Robolectric.buildActivity(GetMoreAppsActivity.class).setup().get();
        assertEquals(3, ((ViewPager) overlay.findViewById(R.id.getMoreAppsPager)).getAdapter().getCount());
        Set<String> stores = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            View page = page(overlay, i);
            for (int j = 0; j < 3; j++)
                assertEquals(i == j ? View.VISIBLE : View.GONE, page.findViewById(SECTIONS[j]).getVisibility());
            page.findViewById(BUTTONS[i]).performClick();
            String store = shadowOf(overlay).getNextStartedActivity().getData().toString();
            assertTrue(store.startsWith("market://details?id="));
            stores.add(store);
        }
        // Three distinct links prove no two pages open the same app.
        assertEquals(3, stores.size());

        // The close is driven by a raw ACTION_DOWN at (5, 5) dispatched to the view, not by
        // performClick.
        overlay.findViewById(R.id.btn_getMoreApps_close).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void noStoreAndNoNetworkEachShowTheirMessage() {
        GetMoreAppsActivity overlay = Robolectric.buildActivity(GetMoreAppsActivity.class).setup().get();
        View button = page(overlay, 0).findViewById(BUTTONS[0]);
        // With activity checking on, starting an intent that nothing resolves throws, which the
        // overlay turns into its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button.performClick();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());

        // Offline, the click gives a different message than the missing store.
        Session.online(false);
        button.performClick();
        assertEquals("You don't have active data connection.", ShadowToast.getTextOfLatestToast());
    }
}
