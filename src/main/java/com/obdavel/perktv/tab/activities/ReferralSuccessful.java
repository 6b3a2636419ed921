/*
 * Shows the successful-referral overlay and records that it was seen: each of its three buttons
 * commits "referral_shown" as true before closing. Close, OK, and share without a stored
 * "prefUserId" then open WatchVideoOverlayActivity if "watchvideo_coachmark_shown" is not yet
 * true. Share with a non-empty user id goes to InviteFriends. Receivers for the finish and
 * invalid-access broadcasts are registered in onCreate and removed in onDestroy, and the back key
 * is ignored.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

public class ReferralSuccessful extends Activity {

	Button btn_referral_successful_overlay_close, btnreferral_successful_ok,
			btn_referral_successful_share;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	ApplicationUtils _perkTvAppGlobals;
	
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.referral_successful);
		
		// The shared editor is used by every handler; commit stores the flag synchronously before
		// the screen closes.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		// Throws ClassCastException if the application object is not an ApplicationUtils.
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		
		btn_referral_successful_overlay_close = (Button) findViewById(R.id.btn_referral_successful_overlay_close);
		btn_referral_successful_share = (Button) findViewById(R.id.btn_referral_successful_share);
		btnreferral_successful_ok = (Button) findViewById(R.id.btnreferral_successful_ok);
		
		// A touch listener rather than a click listener, so closing happens as soon as the finger
		// goes down.
		btn_referral_successful_overlay_close.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean ret = false;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// true consumes the ACTION_DOWN gesture; other touch actions return false
					// without side effects.
					ret = true;
					
					editor.putBoolean("referral_shown", true);
					editor.commit();
					
					// finish() does not end this method, so the follow-up activity is still
					// launched from the finishing screen.
					finish();
					
					// Defaults to false, so if the coach-mark key was never saved the watch-video
					// overlay is shown next.
					boolean _watchvideo_coach_mark_shown = sharedPreferences.getBoolean("watchvideo_coachmark_shown", false);
					
					if(_watchvideo_coach_mark_shown == false){
						
						Intent intent = new Intent(ReferralSuccessful.this, WatchVideoOverlayActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
				}
				return ret;
			}
		});
		
		btnreferral_successful_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				editor.putBoolean("referral_shown", true);
				editor.commit();
				
				finish();
				
				boolean _watchvideo_coach_mark_shown = sharedPreferences.getBoolean("watchvideo_coachmark_shown", false);
				
				if(_watchvideo_coach_mark_shown == false){
					
					Intent intent = new Intent(ReferralSuccessful.this, WatchVideoOverlayActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}

			}
		});

		btn_referral_successful_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no stored id the default "" gives length 0 and the user is sent to the
				// watch-video path instead of invitations.
				if(sharedPreferences.getString("prefUserId", "").length() > 0){
					
					editor.putBoolean("referral_shown", true);
					editor.commit();

					Intent i = new Intent(ReferralSuccessful.this, InviteFriends.class);
					startActivity(i);
					finish();
					// The fade is applied after startActivity so it animates the move to
					// InviteFriends.
					ReferralSuccessful.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}else{
					
					editor.putBoolean("referral_shown", true);
					editor.commit();
					
					finish();
					
					boolean _watchvideo_coach_mark_shown = sharedPreferences.getBoolean("watchvideo_coachmark_shown", false);
					
					if(_watchvideo_coach_mark_shown == false){
						
						Intent intent = new Intent(ReferralSuccessful.this, WatchVideoOverlayActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
				}
			}
		});
		
		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
		
		invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	
	    // Any exception from unregisterReceiver, such as for a receiver that is not registered, is
	    // printed instead of propagating out of onDestroy.
	    try{
	
		    unregisterReceiver(finishReceiver);
		    unregisterReceiver(invalidAccessReceiver);
		    
	    }catch(Exception e){
	    	
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Empty body keeps the back key from dismissing the overlay.
	 */
	@Override
	public void onBackPressed(){

	}

	/**
	 * Only receives the finish action it was registered for, and closes the screen on it.
	 */
	private final class FinishReceiver extends BroadcastReceiver{

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        if(intent.getAction().equals("PERKTV.TAB.ACTION_FINISH")){
	            finish();
	        }
	    }
	}
	
	/**
	 * Closes the screen when the invalid-access action is broadcast.
	 */
	private final class InvalidAccessReceiver extends BroadcastReceiver{
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        if(intent.getAction().equals("PERKTV.ACTION_INVALID")){
	            finish();
	        }
	    }
	}

}
