/*
 * Opens drawer row 9 through SettingsFragmentTest.open with a referral code already stored, then
 * checks the title and the code shown. The Twitter row must start an activity in the Twitter
 * package. The Facebook row starts one for a result, and RESULT_OK fed back through the main
 * screen's shadow must end in the success toast.
 */
package com.obdavel.perktv.tab.fragments;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static com.obdavel.perktv.tab.fragments.SettingsFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The Invite Friends section of the main screen: its code, and the Facebook share result the main screen forwards. */
@RunWith(AppTestRunner.class)
public class InviteFriendsFragmentTest {

    @Test
    public void theSectionShowsTheCodeAndGetsTheFacebookShareResultThroughTheMainScreen() throws Exception {
        prefs().edit().putString("referralCode", "AB12CD34").commit();
        MainActivity main = open(9);
        assertEquals(" Invite Friends", main.getActionBar().getTitle());
        assertEquals("AB12CD34", ((TextView) main.findViewById(R.id.tv_refCode_inviteFriend)).getText().toString());

        main.findViewById(R.id.lnr_twit_inviteFriend).performClick();
        assertEquals("com.twitter.android", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        main.findViewById(R.id.lnr_fb_inviteFriend).performClick();
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        // The toast may follow further main-thread work after the result, so the latest toast text
        // is polled rather than read once.
        waitUntil(() -> "Publish Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }
}
