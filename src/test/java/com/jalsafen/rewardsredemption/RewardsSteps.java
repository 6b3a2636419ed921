package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.utils.AppConstants;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.obdavel.perktv.tab.Session.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the rewards tests: a fresh server and library state for each test, balances
 * earned by watching and rating, and following the screens a tap opens.
 */
final class RewardsSteps {

    /**
     * Before each test, a fresh server and the library's shared state as the app starts it; after
     * it, what was set for the whole JVM undone.
     */
    static TestRule fresh() {
        return new ExternalResource() {
            @Override
            protected void before() {
                server();
                // Past the first run: the main screen opens neither the walkthrough nor the referral overlay.
                prefs().edit().putBoolean("walkthrough", true).putBoolean("referral_shown", true).commit();
                RewardsUtility.ACCESSTOKEN = "";
                RewardsUtility.PERKBALANCE = RewardsUtility.PERKPOINTS = RewardsUtility.PERKTOKENS = "0";
                RewardsUtility._rewardId = RewardsUtility._rewardImageUrl = "";
                RewardsUtility.rewardTypes.clear();
                RewardsUtility.rewardBrands.clear();
                RewardsUtility.allGiftCards.clear();
                RewardsUtility.a_zGiftCards.clear();
                RewardsUtility.sweepsAll.clear();
                RewardsUtility.sweepsFeatured.clear();
                RewardsUtility.sweepsAll_tokens.clear();
                RewardsUtility.sweepsFeaturedTokens.clear();
                GetTwilio._phoneNumber = GetTwilio._countryCode = GetTwilio._verificationMode = null;
                shadowOf(app()).clearNextStartedActivities();
                // Spinners select as on a device: GetTwilio selects again from its own selection listener.
                System.setProperty("robolectric.useRealSpinnerSelection", "true");
            }

            @Override
            protected void after() {
                System.clearProperty("robolectric.useRealSpinnerSelection");
            }
        };
    }

    /** Earns the points of one watched video and the tokens of one rating, at the given rates. */
    static void earn(String token, int points, int tokens) throws Exception {
        setting("points_per_view", points);
        setting("tokens_per_rating", tokens);
        post(AppConstants.VIDEO_VIEW_URL, "access_token=" + token + "&video_id=1001");
        post(AppConstants.TOKEN_DATA_URL, "access_token=" + token + "&video_id=1001&thumb=1");
    }

    /** The screen the last taps (or the calls they made) started, created and shown. */
    static <T extends Activity> T opened(Class<T> screen) {
        waitUntil(screen.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started, expected " + screen.getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Opens the main screen and taps a drawer row (7 points, 8 tokens) that opens a rewards hub. */
    static <T extends Activity> T fromDrawer(int row, Class<T> hub) {
        MainActivity main = mainScreen().get();
        tapItem((ListView) main.findViewById(com.obdavel.perktv.tab.R.id.listview_drawer), row);
        return opened(hub);
    }

    /** The points hub opened from the main screen, once it has the balances. */
    static SpendPointsActivity pointsHub() {
        SpendPointsActivity hub = fromDrawer(7, SpendPointsActivity.class);
        final Dialog loading = latestDialog();
        waitUntil("the balances", () -> !loading.isShowing());
        return hub;
    }

    /** Taps an item of a grid or list. */
    static void tapItem(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** A press on a view whose listener acts on touch-down. */
    static void press(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The balance badge in the action bar of a rewards screen. */
    static String badge(Activity screen, int textId) {
        View badge = screen.getWindow().getDecorView().findViewById(textId);
        return badge == null ? "" : ((TextView) badge).getText().toString();
    }
}
