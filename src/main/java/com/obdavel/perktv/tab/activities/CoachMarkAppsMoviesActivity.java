/*
 * Two-step coach-mark overlay. A tap on the watch-rewards panel fades it out, and when that
 * animation ends the sweeps panel fades in. A tap on the sweeps panel stores the
 * "appsmovies_coachmark_shown" flag, sets AppConstants._NoCurrencyCall and closes with a fade. Two
 * receivers, registered in onCreate and unregistered in onDestroy, close the screen on the
 * PERKTV.TAB.ACTION_FINISH and PERKTV.ACTION_INVALID broadcasts, and Back is ignored.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

public class CoachMarkAppsMoviesActivity extends Activity implements View.OnClickListener{
	
	RelativeLayout rlv_watchRewards_coachmark;
	RelativeLayout rlv_sweeps_coachmark;

	ApplicationUtils _perkTvAppGlobals;
	
	private Animation animFadeIn;
	private Animation animFadeOut;
	
	/**
	 * These are static, so they outlive this instance and are reassigned on each onCreate.
	 */
	static SharedPreferences.Editor editor;
	static SharedPreferences sharedPreferences;
	
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.coachmark_videowatch_layout);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		
		_perkTvAppGlobals = (ApplicationUtils)getApplicationContext();
		rlv_watchRewards_coachmark = (RelativeLayout)findViewById(R.id.rlv_watchRewards_coachmark);
		rlv_sweeps_coachmark = (RelativeLayout)findViewById(R.id.rlv_sweeps_coachmark);
		
		animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		
		rlv_watchRewards_coachmark.setOnClickListener(this);
		rlv_sweeps_coachmark.setOnClickListener(this);
		
		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));

		invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
		
		// The two listeners chain the panels. The end of the fade-out hides the first panel and
		// starts the fade-in, and the start of the fade-in makes the sweeps panel visible before
		// it animates.
		animFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rlv_watchRewards_coachmark.setVisibility(View.GONE);
				rlv_sweeps_coachmark.startAnimation(animFadeIn);
			}
		});
		
		animFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				rlv_sweeps_coachmark.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	}
	
	private final class FinishReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("PERKTV.TAB.ACTION_FINISH"))
			{
				finish();
			}

		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Exceptions from unregistering are printed rather than thrown, so destruction still
		// completes.
		try{
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		return;
	}
	
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("PERKTV.ACTION_INVALID"))
			{
				finish();
			}

		}
	}

	@Override
	public void onClick(View v) {
		if(v == rlv_sweeps_coachmark)
		{
			AppConstants._NoCurrencyCall = true;
			// commit writes synchronously before finish runs, so the next read of this preference
			// already sees it set.
			editor.putBoolean("appsmovies_coachmark_shown", true);
			editor.commit();			
			finish();			
			// Called right after finish so the close uses the fade animations instead of the
			// default transition.
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}
		else if(v == rlv_watchRewards_coachmark)
		{
			// This only starts the fade, and the panel switch happens in the animation listeners
			// set up in onCreate.
			rlv_watchRewards_coachmark.startAnimation(animFadeOut);
		}
	}
}
