/*
 * Shows the user's referral code from the "referralCode" preference and offers five ways to pass
 * it on: clipboard, an email chooser, a text message, a Facebook link share and a Twitter post.
 * Each action does nothing while the displayed code is empty, and onResume reloads the code so a
 * value stored meanwhile appears. A Facebook tap builds a ShareDialog, and its outcome travels
 * from onActivityResult through callbackManager into shareCallback. Two broadcast receivers can
 * close the screen. Leaving by Up or Back opens WatchVideoOverlayActivity whenever
 * "watchvideo_coachmark_shown" is still false.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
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

public class InviteFriends extends Activity{
	SharedPreferences sharedPreferences;
	private FinishReceiver finishReceiver;
	ApplicationUtils _perkTvAppGlobals;
	private InvalidAccessReceiver invalidAccessReceiver;
	TextView tv_refCode_inviteFriend;
	LinearLayout lnr_copy_refCode_inviteFriend, lnr_email_inviteFriend, lnr_msg_inviteFriend, lnr_fb_inviteFriend, lnr_twit_inviteFriend;
	/**
	 * Permission name that hasPublishPermission looks for in the current access token.
	 */
	private static final String PERMISSION = "publish_actions";
	SharedPreferences.Editor editor;
	/**
	 * Created once in onCreate and reused by every ShareDialog built on a tap; onActivityResult
	 * forwards results into it.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Set on each Facebook tap from ShareDialog.canShow and read again in postStatusUpdate.
	 */
	private boolean canPresentShareDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(getResources().getString(R.string.invite_friends));
		setContentView(R.layout.invite_friends);
		sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor  = sharedPreferences.edit();
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		callbackManager=CallbackManager.Factory.create();
		_perkTvAppGlobals._AppEvents("android-perk-tv-tab-invite-screen");
		tv_refCode_inviteFriend = (TextView) findViewById(R.id.tv_refCode_inviteFriend);
		lnr_copy_refCode_inviteFriend = (LinearLayout) findViewById(R.id.lnr_copy_refCode_inviteFriend);
		lnr_fb_inviteFriend = (LinearLayout) findViewById(R.id.lnr_fb_inviteFriend);
		lnr_email_inviteFriend = (LinearLayout) findViewById(R.id.lnr_email_inviteFriend);
		lnr_msg_inviteFriend = (LinearLayout) findViewById(R.id.lnr_msg_inviteFriend);
		lnr_twit_inviteFriend = (LinearLayout) findViewById(R.id.lnr_twit_inviteFriend);
		// Falls back to an empty string when no code is stored, which leaves every share action
		// below inactive.
		tv_refCode_inviteFriend.setText(sharedPreferences.getString("referralCode", ""));
		lnr_copy_refCode_inviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Copies the stored preference value rather than the TextView text; both come from
				// the same key and are refreshed in onResume.
				if(tv_refCode_inviteFriend.getText().toString().length() > 0){
				 android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				    android.content.ClipData clip = android.content.ClipData.newPlainText("label", sharedPreferences.getString("referralCode", ""));
				    clipboard.setPrimaryClip(clip);	
					Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		lnr_email_inviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tv_refCode_inviteFriend.getText().toString().length()>0){
			        // The message/rfc822 type limits the chooser to apps that accept email.
			        Intent Email = new Intent(Intent.ACTION_SEND);
			        Email.putExtra(Intent.EXTRA_SUBJECT, "I've invited you to join Perk");
			        Email.putExtra(Intent.EXTRA_TEXT, "Please accept my invite to join Perk!\n\n"+"Use my code "+sharedPreferences.getString("referralCode", "")+" and get 50 bonus points. http://invite.example/abc123\n\nPerk is the easiest way to get gift cards from Amazon.com, Starbucks, Target, and more. The app and membership is free, so join today!");
			        Email.setType("message/rfc822");
			        startActivity(Intent.createChooser(Email, "Send email"));
				}
			}
		});
		
		lnr_msg_inviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tv_refCode_inviteFriend.getText().toString().length() > 0){
				// On KitKat and later a plain-text share goes to any messaging app. Older versions
				// open the SMS composer by its MIME type with an sms_body extra, and show a toast
				// if no app handles it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				    String smsBody = "Please accept my invitation to join Perk! Use my code "+sharedPreferences.getString("referralCode", "")+" and get 50 bonus points. http://invite.example/abc123";
				    Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    sendIntent.setType("text/plain");
				    sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
				    startActivity(sendIntent);
				} else {
					 try {
						    String smsBody = "Please accept my invitation to join Perk! Use my code "+sharedPreferences.getString("referralCode", "")+" and get 50 bonus points. http://invite.example/abc123";
						    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						    sendIntent.setType("vnd.android-dir/mms-sms");
						    sendIntent.putExtra("sms_body",smsBody);
						    startActivity(sendIntent);
					    }
					    catch(ActivityNotFoundException e)
					    {
					        Toast.makeText(getApplicationContext(), "No application found to send SMS", Toast.LENGTH_SHORT).show();
					    }
				}
				}
			}
		});
		lnr_fb_inviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tv_refCode_inviteFriend.getText().toString().length()>0){
				// A new dialog and callback registration are made on every tap, replacing those
				// from the previous tap.
				shareDialog = new ShareDialog(InviteFriends.this);
			    shareDialog.registerCallback(callbackManager, shareCallback);  
				canPresentShareDialog = ShareDialog.canShow(  
				        ShareLinkContent.class);
				// The canShow result decides whether anything is posted at all.
				performPublish(canPresentShareDialog); 
				}
			}
		});
		
		lnr_twit_inviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tv_refCode_inviteFriend.getText().toString().length() > 0){
				String _text = "Please accept my invitation to join Perk! Use my code "+sharedPreferences.getString("referralCode", "")+" and get 50 bonus points. http://invite.example/abc123 @ExampleApp";
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT,_text);
				i.setType("text/plain");
				// Try the known Twitter composer activities one after another
				try {
					// Each attempt reuses the same intent and changes only the target class.
					// startActivity throws ActivityNotFoundException when that class is absent,
					// which moves control to the next name.
					i.setClassName("com.twitter.android",
							"com.twitter.applib.composer.TextFirstComposerActivity");
					startActivity(i);
				} catch (Exception e) {
					try {
						i.setClassName("com.twitter.android",
								"com.twitter.android.composer.TextFirstComposerActivity");
						startActivity(i);
					} catch (Exception ee) {
						try {
							i.setClassName("com.twitter.android",
									"com.twitter.applib.PostActivity");
							startActivity(i);
						} catch (Exception eee) {
							try {
								i.setClassName("com.twitter.android",
										"com.twitter.android.PostActivity");
								startActivity(i);
							} catch (Exception r) {
								try {
									i.setClassName("com.twitter.android",
											"com.twitter.android.composer.ComposerActivity");
									startActivity(i);
								} catch (Exception r1) {
									// Reached only after all five composer class names have
									// failed.
									Toast.makeText(InviteFriends.this,
											"Twitter app isn't found",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			}
			}
		});
		
		// Both receivers are registered here and unregistered in onDestroy; either matching
		// broadcast closes this screen.
		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));

		invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Up finishes and may open the overlay but returns the initial false; only other items
	    // take the superclass result.
	    boolean result = false;
	    switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            // Shows the overlay on each exit while the flag is false; nothing in this class sets
            // it.
            if(!sharedPreferences.getBoolean("watchvideo_coachmark_shown", false)){
				Intent intent = new Intent(InviteFriends.this,WatchVideoOverlayActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
            break;
        default:
            result = super.onOptionsItemSelected(item);
	        break;
	    }
	    return result;
	}
	
	/**
	 * Cancel and error both show the same "Publish cancelled" toast; showResult ignores its title
	 * argument.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {  
	  
	        @Override  
	        public void onCancel() {  
	        	showResult("Error","Publish cancelled");
	        }  
	  
	        @Override  
	        public void onError(FacebookException error) {  
	            showResult("Error", "Publish cancelled"); 
	        }  
	  
	        @Override  
	        public void onSuccess(Sharer.Result result) {  
	  
	              String id = result.getPostId();  
	              // The success toast appears only when a post id comes back; a null id ends
	              // without any message.
	              if (id != null) {  
	            	  showResult("Success","Publish Successfully");
	              }  
	                 
	        }  
	  
	        private void showResult(String title, String alertMessage) {  
	        	Toast.makeText(getApplicationContext(), alertMessage,Toast.LENGTH_SHORT).show();
	        }  
	    };  
	    @Override
	     public void onBackPressed() {
	     // Back finishes normally first, then runs the same overlay check as the Up button.
	     super.onBackPressed();
		if(!sharedPreferences.getBoolean("watchvideo_coachmark_shown", false)){
			Intent intent = new Intent(InviteFriends.this,WatchVideoOverlayActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
	     }
	@Override
	public void onResume() {
		super.onResume();
		 // Refreshing here shows a referral code that was stored while this screen was in the
		 // background.
		 tv_refCode_inviteFriend.setText(sharedPreferences.getString("referralCode", ""));
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int responseCode,  
            Intent data) {  
        super.onActivityResult(requestCode, responseCode, data);  
        // Every result reaches callbackManager, which hands the share's (OK, cancel or error) to
        // shareCallback.
        callbackManager.onActivityResult(requestCode, responseCode, data);
    }  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made at the end of onCreate; exceptions are only printed.
		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The flag is the canShow result, so posting happens only when the share dialog can show link
	 * content; otherwise a toast reports failure.
	 */
	private void performPublish(boolean allowNoToken) {  
        if (allowNoToken) {  
            postStatusUpdate();  
        }  
	else  
             Toast.makeText(getApplicationContext(),"Could not share",Toast.LENGTH_SHORT).show();  
    }  
  
    /**
     * False when there is no current token or when the token lacks publish_actions.
     */
    private boolean hasPublishPermission() {  
        AccessToken accessToken = AccessToken.getCurrentAccessToken();  
        return accessToken != null  
                && accessToken.getPermissions().contains(PERMISSION);  
    } 
  
    private void postStatusUpdate() {  
        Profile profile = Profile.getCurrentProfile();  
        // The link content carries the referral code in its description, alongside a title, an
        // image and a link.
        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle("This is awesome. Please accept my invitation to join Perk!")  
                .setContentDescription(  
                        "Use my code "+sharedPreferences.getString("referralCode", "")+" and get 50 bonus points. http://invite.example/abc123")  
                .setImageUrl(Uri.parse("https://cdn.example/images/icon_tv.png"))  
                .setContentUrl(Uri.parse("http://invite.example/abc123")).build();  

        if (canPresentShareDialog) {  
            // The dialog's outcome arrives later in shareCallback, by way of onActivityResult.
            shareDialog.show(linkContent);  
        } else if (profile != null && hasPublishPermission()) {  
            ShareApi.share(linkContent, shareCallback);  
        }   
    }  

	/**
	 * Closes the screen on the finish broadcast; the action check matches the filter it was
	 * registered with.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH"))
				InviteFriends.this.finish();
		}
	}

	/**
	 * Same pattern for the invalid-access broadcast, registered alongside the finish receiver in
	 * onCreate.
	 */
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKTV.ACTION_INVALID"))
				InviteFriends.this.finish();
		}
	}
}
