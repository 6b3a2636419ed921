/*
 * Shows the user's referral code, read from "referralCode" in the default shared preferences, and
 * offers five ways to pass it on: copy to clipboard, email, text message, a Facebook link share
 * and a tweet. Each button handler builds an invite text around that code and starts an outside
 * activity, and each one does nothing while the shown code is empty. The Facebook path runs from
 * its click handler through performPublish and postStatusUpdate to a ShareDialog or ShareApi, and
 * the outcome returns through onActivityResult, callbackManager and shareCallback as a toast.
 * onHiddenChanged re-reads the code and logs the screen event again whenever the fragment is shown
 * after being hidden.
 */
package com.obdavel.perktv.tab.fragments;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

public class InviteFriendsFragment extends Fragment {

    View v;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    TextView tv_refCode_inviteFriend;
    LinearLayout lnr_copy_refCode_inviteFriend, lnr_fb_inviteFriend, lnr_email_inviteFriend, lnr_msg_inviteFriend, lnr_twit_inviteFriend;
    ApplicationUtils _perkTvAppGlobals;

    /**
     * Permission name that hasPublishPermission looks for in the current Facebook access token.
     */
    private static final String PERMISSION = "publish_actions";

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Set on every Facebook click from ShareDialog.canShow and read again by postStatusUpdate to
     * choose between the dialog and ShareApi.
     */
    private boolean canPresentShareDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The leading space is part of the title string as shown in the action bar.
        getActivity().getActionBar().setTitle(" Invite Friends");
        v = inflater.inflate(R.layout.invite_friends, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();

        // Assumes the application object is an ApplicationUtils; the cast throws otherwise.
        _perkTvAppGlobals = (ApplicationUtils) getActivity().getApplicationContext();

        // Created once per view. Share results reach shareCallback only through onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        // Logs the screen event each time the view is built; onHiddenChanged logs the same event
        // when the fragment is shown again.
        _perkTvAppGlobals._AppEvents("android-perk-tv-tab-invite-screen");

        tv_refCode_inviteFriend = (TextView) v.findViewById(R.id.tv_refCode_inviteFriend);
        lnr_copy_refCode_inviteFriend = (LinearLayout) v.findViewById(R.id.lnr_copy_refCode_inviteFriend);
        lnr_fb_inviteFriend = (LinearLayout) v.findViewById(R.id.lnr_fb_inviteFriend);
        lnr_email_inviteFriend = (LinearLayout) v.findViewById(R.id.lnr_email_inviteFriend);
        lnr_msg_inviteFriend = (LinearLayout) v.findViewById(R.id.lnr_msg_inviteFriend);
        lnr_twit_inviteFriend = (LinearLayout) v.findViewById(R.id.lnr_twit_inviteFriend);

        // Falls back to an empty string when no code is stored, and every button below checks the
        // text length, so all sharing stays inert until a code exists.
        tv_refCode_inviteFriend.setText(sharedPreferences.getString("referralCode", ""));

        lnr_copy_refCode_inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_refCode_inviteFriend.getText().toString().length() > 0) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the value from preferences rather than from the TextView; the two
                    // match unless the preference changed after the text was last set.
                    ClipData clip = ClipData
                            .newPlainText("label", sharedPreferences.getString("referralCode", ""));
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(getActivity().getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lnr_email_inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_refCode_inviteFriend.getText().toString().length() > 0) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_SUBJECT, "I've invited you to join Perk");
                    email.putExtra(
                            Intent.EXTRA_TEXT,
                            "Please accept my invite to join Perk!\n\n"
                                    + "Use my code " + sharedPreferences.getString("referralCode", "") + " and get 50 bonus points. "
                                    + "http://invite.example/3z0nk\n\n"
                                    + "Perk is the easiest way to get gift cards from Amazon.com, Starbucks, Target, and more. The app and membership is free, so "
                                    + "join today!");

                    // need this to prompts email client only
                    email.setType("message/rfc822");

                    // A chooser lets the user pick among matching apps instead of a stored
                    // default.
                    startActivity(Intent.createChooser(email, "Send email"));
                }
            }
        });

        lnr_msg_inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_refCode_inviteFriend.getText().toString().length() > 0) {
                    // On KitKat and later the message goes out as a plain-text send any app may
                    // take; older releases target the SMS app directly via the mms-sms type and
                    // "sms_body" extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);

                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "Please accept my invitation to join Perk! Use my code "
                                        + sharedPreferences.getString("referralCode", "") + " and get 50 bonus points. " + "http://invite.example/3z0nk");
                        startActivity(sendIntent);
                    } else {
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setType("vnd.android-dir/mms-sms");
                            sendIntent.putExtra("sms_body",
                                    "Please accept my invitation to join Perk! Use my code "
                                            + sharedPreferences.getString("referralCode", "")
                                            + " and get 50 bonus points. " + "http://invite.example/3z0nk");
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity().getApplicationContext(), "No application found to send SMS", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            }
        });

        lnr_fb_inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_refCode_inviteFriend.getText().toString().length() > 0) {
                    // A new dialog is built on each click and registered with the fragment's
                    // single callbackManager, so its result still reaches shareCallback.
                    shareDialog = new ShareDialog(getActivity());
                    shareDialog.registerCallback(
                            callbackManager,
                            shareCallback);
                    canPresentShareDialog = ShareDialog.canShow(
                            ShareLinkContent.class);
                    // Passing canShow's result means the post only goes ahead when the link dialog
                    // can be shown; otherwise performPublish shows a failure toast.
                    performPublish(canPresentShareDialog);
                }
            }
        });

        lnr_twit_inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_refCode_inviteFriend.getText().toString().length() > 0) {
                    Intent tweetIntent = new Intent(Intent.ACTION_SEND);
                    tweetIntent.putExtra(Intent.EXTRA_TEXT,
                            "Please accept my invitation to join Perk! Use my code "
                                    + sharedPreferences.getString("referralCode", "") + " and get 50 bonus points. "
                                    + "http://invite.example/3z0nk" + " @ExampleApp");
                    tweetIntent.setType("text/plain");

                    // Try the known Twitter composer activities one after another
                    try {
                        // Each setClassName pins the intent to one composer activity inside
                        // com.twitter.android; if starting it throws, the next class name is
                        // tried, and after five failures a toast is shown.
                        tweetIntent.setClassName("com.twitter.android", "com.twitter.applib.composer.TextFirstComposerActivity");
                        startActivity(tweetIntent);
                    } catch (Exception e) {
                        try {
                            tweetIntent.setClassName("com.twitter.android", "com.twitter.android.composer.TextFirstComposerActivity");
                            startActivity(tweetIntent);
                        } catch (Exception e1) {
                            try {
                                tweetIntent.setClassName("com.twitter.android", "com.twitter.applib.PostActivity");
                                startActivity(tweetIntent);
                            } catch (Exception e2) {
                                try {
                                    tweetIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
                                    startActivity(tweetIntent);
                                } catch (Exception e3) {
                                    try {
                                        tweetIntent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
                                        startActivity(tweetIntent);
                                    } catch (Exception e4) {
                                        Toast.makeText(getActivity().getApplicationContext(), "Twitter app isn't found", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * Turns the share outcome into a toast; cancel and error both show the same "Publish
     * cancelled" text.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            showResult("Error", "Publish cancelled");

        }

        @Override
        public void onError(FacebookException error) {
            showResult("Error", "Publish cancelled");
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            // A success with no post id is accepted silently, with no toast.
            if (result.getPostId() != null) {
                showResult("Success", "Publish Successfully");

            }
        }

        private void showResult(String title, String alertMessage) {
            Toast.makeText(getActivity().getApplicationContext(),
                    alertMessage,
                    Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the code because preferences may have changed while the fragment was hidden;
        // any exception, such as the view not yet existing, is only printed.
        if (hidden == false) {
            try {
                tv_refCode_inviteFriend.setText(sharedPreferences.getString("referralCode", ""));

                // Restores the application reference if it is null, as it is before the first
                // onCreateView.
                if (_perkTvAppGlobals == null) {
                    _perkTvAppGlobals = (ApplicationUtils) getActivity().getApplicationContext();
                }

                _perkTvAppGlobals._AppEvents("android-perk-tv-tab-invite-screen");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Proceeds to postStatusUpdate only when the flag is true; false ends in a "Could not share"
     * toast.
     */
    private void performPublish(boolean allowNoToken) {

        if (allowNoToken) {
            postStatusUpdate();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Could not share", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * True only when a current access token exists and its permission set contains PERMISSION.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions()
                .contains(PERMISSION);
    }

    /**
     * Builds a link share whose description carries the referral code, then presents it in the
     * dialog or, failing that, sends it through ShareApi.
     */
    private void postStatusUpdate() {
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(
                        "This is awesome. Please accept my invitation to join Perk!"
                )
                .setContentDescription(
                        "Use my code "
                                + sharedPreferences.getString("referralCode", "")
                                + " and get 50 bonus points. "
                                + "http://invite.example/3z0nk"
                )
                .setImageUrl(Uri.parse("https://cdn.example/images/icon_tv.png"))
                .setContentUrl(Uri.parse("http://invite.example/3z0nk"))
                .build();

        if (canPresentShareDialog) {
            shareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches callbackManager, which hands the share's (OK, cancel or error) to
        // shareCallback. It exists once the view is created; the main screen may forward a result
        // of its own before that.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
