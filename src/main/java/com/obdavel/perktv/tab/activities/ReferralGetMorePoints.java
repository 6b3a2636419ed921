/*
 * Shows a referral overlay with close, OK and share buttons, and each button first saves
 * "referral_shown" as true in the default shared preferences and then closes the screen. Close,
 * OK, and share when no "prefUserId" is stored then open WatchVideoOverlayActivity unless
 * "watchvideo_coachmark_shown" is already true. Share with a non-empty user id opens InviteFriends
 * instead. Two receivers registered in onCreate and unregistered in onDestroy close the screen on
 * the finish and invalid-access broadcasts, and the back key is ignored, so leaving goes through
 * the buttons or those broadcasts.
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
import com.obdavel.perktv.tab.utils.Utils;

public class ReferralGetMorePoints extends Activity {

	Button btn_referral_getmorepoints_overlay_close, btn_referral_getmorepoints_share, btn_referral_getmorepoints_ok;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	ApplicationUtils _perkTvAppGlobals;
	
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.referral_getmorepoints);
		
		// The preferences and the single editor are shared by all three button handlers; commit
		// writes synchronously, so the flag is stored before the screen finishes.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		// The cast throws ClassCastException unless the application object is an ApplicationUtils.
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		
		btn_referral_getmorepoints_overlay_close = (Button) findViewById(R.id.btn_referral_getmorepoints_overlay_close);
		btn_referral_getmorepoints_share = (Button) findViewById(R.id.btn_referral_getmorepoints_share);
		btn_referral_getmorepoints_ok = (Button) findViewById(R.id.btn_referral_getmorepoints_ok);
		
		// The close button reacts to the touch itself rather than a click, so it fires on
		// ACTION_DOWN.
		btn_referral_getmorepoints_overlay_close.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean ret = false;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// Returning true consumes the gesture; every action other than ACTION_DOWN
					// returns false and does nothing.
					ret = true;
					
					editor.putBoolean("referral_shown", true);
					editor.commit();

					// finish() only schedules closing and does not return, so the preference check
					// and the next activity launch below still run.
					finish();
					
					// The default of false means that when the key has never been written the
					// watch-video overlay is opened.
					boolean _watchvideo_coach_mark_shown = sharedPreferences.getBoolean("watchvideo_coachmark_shown", false);
				
					if(_watchvideo_coach_mark_shown == false){
						
						Intent intent = new Intent(ReferralGetMorePoints.this, WatchVideoOverlayActivity.class);
						startActivity(intent);
						// Applies the fade animations to the transition just started by
						// startActivity.
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
					
					
				}
				return ret;
			}
		});
		
		btn_referral_getmorepoints_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				editor.putBoolean("referral_shown", true);
				editor.commit();

				finish();
				
				boolean _watchvideo_coach_mark_shown = sharedPreferences.getBoolean("watchvideo_coachmark_shown", false);
				
				if(_watchvideo_coach_mark_shown == false){
					
					Intent intent = new Intent(ReferralGetMorePoints.this, WatchVideoOverlayActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}

			}
		});

		btn_referral_getmorepoints_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A missing user id reads as "", which has length 0, so a user without an id takes
				// the else branch.
				if(sharedPreferences.getString("prefUserId", "").length() > 0){
					
					editor.putBoolean("referral_shown", true);
					editor.commit();

					Intent i = new Intent(ReferralGetMorePoints.this, InviteFriends.class);
					startActivity(i);
					finish();
					// The transition override follows startActivity so the fade applies to the
					// switch into InviteFriends.
					ReferralGetMorePoints.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}else{
					
					editor.putBoolean("referral_shown", true);
					editor.commit();

					finish();
					
					boolean _watchvideo_coach_mark_shown = sharedPreferences.getBoolean("watchvideo_coachmark_shown", false);
					
					if(_watchvideo_coach_mark_shown == false){
						
						Intent intent = new Intent(ReferralGetMorePoints.this, WatchVideoOverlayActivity.class);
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
	
	    // unregisterReceiver throws if a receiver is not registered; the exception is caught and
	    // printed so onDestroy completes.
	    try{
	
		    unregisterReceiver(finishReceiver);
		    unregisterReceiver(invalidAccessReceiver);
		    
	    }catch(Exception e){
	    	
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Empty body: the back key does not close this overlay.
	 */
	@Override
	public void onBackPressed(){
 
	}

	/**
	 * Registered only for the finish action, so any broadcast that reaches it closes the screen.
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
	 * Registered only for the invalid-access action and closes the screen when it arrives.
	 */
	private final class InvalidAccessReceiver extends BroadcastReceiver{
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	        if(intent.getAction().equals("PERKTV.ACTION_INVALID")){
	            finish();
	        }
	    }
	}
	
	/**
	 * Forwards the event name unchanged to Utils.fireEvent.
	 */
	private void fireEvent(String eventName){
		Utils.fireEvent(eventName);
	}
}
