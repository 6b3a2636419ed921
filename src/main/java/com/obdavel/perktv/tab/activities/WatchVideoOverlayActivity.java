/*
 * Shows the watch-video coach mark overlay and records it as seen, through the shared preferences
 * flag "watchvideo_coachmark_shown", whichever way the user leaves. The play button opens
 * AppVideoPlayerActivity at index 0 when a network is available. Closing, pressing back, having no
 * network, or a failure while launching the player returns to CoachMarkAppsMoviesActivity instead.
 * Two broadcast receivers let other screens close the overlay.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;

public class WatchVideoOverlayActivity extends Activity{
	
	ApplicationUtils _perkTvAppGlobals;
	/**
	 * Static, so the instance methods and onBackPressed share the editor that onCreate assigns.
	 */
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	ImageButton btn_watchVideo_overlay,btn_watchVideo_overlay_close;
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;	
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchvideo_overlay);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		
		btn_watchVideo_overlay = (ImageButton)findViewById(R.id.btn_watchVideo_overlay);
		btn_watchVideo_overlay_close = (ImageButton)findViewById(R.id.btn_watchVideo_overlay_close);
		
		_perkTvAppGlobals = (ApplicationUtils)getApplicationContext();
		
		btn_watchVideo_overlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean("watchvideo_coachmark_shown", true);
				// commit() writes synchronously, so the flag is stored before the next screen
				// starts and can read it.
				editor.commit();
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					try{
						//turning off player looping before the video starts
						_perkTvAppGlobals.setPlayerLoopingFlag(false);		
						Intent trailerIntent = new Intent(WatchVideoOverlayActivity.this, AppVideoPlayerActivity.class);
						// Index 0 selects the first app's video.
						trailerIntent.putExtra("app_index", 0);
						startActivity(trailerIntent);	
						finish();
						WatchVideoOverlayActivity.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);						
					}catch (Exception e) {
						e.printStackTrace();
						finish();
						Intent intent = new Intent(WatchVideoOverlayActivity.this,CoachMarkAppsMoviesActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						WatchVideoOverlayActivity.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
					}
				}else {
					// With no network the video is not attempted at all; the seen flag is still
					// saved, so this overlay is not required again.
					Toast.makeText(getApplicationContext(), "No active internet connection!", Toast.LENGTH_SHORT).show();
					finish();
					Intent intent = new Intent(WatchVideoOverlayActivity.this,CoachMarkAppsMoviesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					WatchVideoOverlayActivity.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
				}
			}
		});
		
		// A touch listener is used rather than a click listener, so the close acts at finger-down
		// without waiting for release.
		btn_watchVideo_overlay_close.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean eventConsumed = false;  
				// Only ACTION_DOWN is handled and consumed; other touch events return false and
				// pass on unhandled.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					editor.putBoolean("watchvideo_coachmark_shown", true);
					editor.commit();
					
					finish();					
					Intent intent = new Intent(WatchVideoOverlayActivity.this,CoachMarkAppsMoviesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					WatchVideoOverlayActivity.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
					eventConsumed = true;
				}
				return eventConsumed;
			}
		});
		
		//for closing the activity from video or any other activity
		finishReceiver = new FinishReceiver();
    	// Both receivers must be unregistered in onDestroy to match these registrations.
    	this.registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
    	
    	invalidAccessReceiver = new InvalidAccessReceiver();
    	this.registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
	}
    
    @Override
    protected void onDestroy() {   	
    	super.onDestroy();
    	try {
    	// Errors from unregistering are logged instead of being thrown out of onDestroy.
    	unregisterReceiver(finishReceiver);   	
    	unregisterReceiver(invalidAccessReceiver);    	
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /*
     * Override backpress event to go to next Coachmark Activity
     */
    @Override
    public void onBackPressed() {
    	// Back behaves like the close button: it marks the coach mark seen and moves on to the
    	// apps-movies coach mark rather than just closing.
    	WatchVideoOverlayActivity.editor.putBoolean("watchvideo_coachmark_shown", true);
		WatchVideoOverlayActivity.editor.commit();
		
		finish();
		Intent intent = new Intent(WatchVideoOverlayActivity.this,CoachMarkAppsMoviesActivity.class);
		// REORDER_TO_FRONT brings an existing CoachMarkAppsMoviesActivity in the task forward
		// instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		WatchVideoOverlayActivity.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
    
    /**
 	 * For closing the activity from video or any other activity
 	 */
 	private final class FinishReceiver extends BroadcastReceiver {
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			String action = intent.getAction();
 			if(action.equals("PERKTV.TAB.ACTION_FINISH"))
 			{
 				finish();
 			}
 		}
 	}
 	
 	/**
 	 * For closing the activity when the invalid access broadcast arrives
 	 */
 	private final class InvalidAccessReceiver extends BroadcastReceiver {
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			String action = intent.getAction();
 			if(action.equals("PERKTV.ACTION_INVALID"))
 			{
 				finish();
 			}
 		}
 	}
}
