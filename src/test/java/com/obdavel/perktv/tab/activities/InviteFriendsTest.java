/*
 * Checks the invite screen, which shows the stored "referralCode" and offers copying it and
 * sharing it by email, message, tweet and Facebook. Each share is checked through the intent the
 * screen starts, and the Facebook share through the result fed back to it. With no stored code,
 * none of the five actions starts anything or shows a toast.
 */
package com.obdavel.perktv.tab.activities;

import static com.obdavel.perktv.tab.Session.prefs;
import static com.obdavel.perktv.tab.Session.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.obdavel.perktv.tab.AppTestRunner;
import com.obdavel.perktv.tab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The invite screen reached from the referral result screens. */
@RunWith(AppTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void theCodeIsShownCopiedAndSharedByEmailMessageTwitterAndFacebook() throws Exception {
        // The code is read when the screen is set up, so it is written before building.
        prefs().edit().putString("referralCode", "AB12CD34").commit();
        InviteFriends screen = Robolectric.buildActivity(InviteFriends.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals("Invite Friends", screen.getActionBar().getTitle());
        assertEquals("AB12CD34", ((TextView) screen.findViewById(R.id.tv_refCode_inviteFriend)).getText().toString());

        screen.findViewById(R.id.lnr_copy_refCode_inviteFriend).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AB12CD34", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.lnr_email_inviteFriend).performClick();
        // Email goes through a chooser; the real intent is the one under EXTRA_INTENT, typed
        // message/rfc822 so only mail apps offer.
        Intent email = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Use my code AB12CD34 and get 50 bonus points."));

        screen.findViewById(R.id.lnr_msg_inviteFriend).performClick();
        // The message intent is started directly, without a chooser, as plain text.
        Intent message = shadow.getNextStartedActivity();
        assertEquals("text/plain", message.getType());
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains("AB12CD34"));

        screen.findViewById(R.id.lnr_twit_inviteFriend).performClick();
        Intent tweet = shadow.getNextStartedActivity();
        // The tweet is addressed to one fixed package, so it launches that app directly.
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith(" @ExampleApp"));

        screen.findViewById(R.id.lnr_fb_inviteFriend).performClick();
        // The Facebook share is started for a result under ShareDialog's request code.
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(ShareDialog.REQUEST_CODE, share.requestCode);
        assertTrue(share.intent.getStringExtra("description").contains("AB12CD34"));
        // Feeding back RESULT_OK reaches the share callback; its toast may come later, hence the
        // wait.
        shadow.receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> "Publish Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nothingIsSharedWhileTheCodeIsEmpty() {
        // No code is stored for this test.
        InviteFriends screen = Robolectric.buildActivity(InviteFriends.class).setup().get();
        for (int id : new int[]{R.id.lnr_copy_refCode_inviteFriend, R.id.lnr_email_inviteFriend, R.id.lnr_msg_inviteFriend,
                R.id.lnr_twit_inviteFriend, R.id.lnr_fb_inviteFriend})
            screen.findViewById(id).performClick();
        // Nothing started, and not even the copy toast: every action stops at the missing code.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
