/*
 * Fetches and shows one Brightroll ad for the numeric placement in the "unit_id" extra, with this
 * activity as the SDK delegate. adFetched hides the progress bar and shows the ad. adDidCompletion
 * sets _filled, and adDismissed reads it to return RESULT_OK or RESULT_CANCELED. A failed fetch
 * checks the host for blocking and then either opens the blocker screen or returns
 * RESULT_CANCELED.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdDelegate;
import com.brightroll.androidsdk.RTB;
import com.obdavel.perktv.tab.R;
import com.jalsafen.perksecurity.PerkSecurity;

public class BrightrollAdActivity extends Activity implements AdDelegate{
	private View progressBar;
	String plc = "";
	
	private Ad brightrollAd;
	
	/**
	 * Only adDidCompletion sets this, so a dismissal before completion reports RESULT_CANCELED.
	 */
	boolean _filled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.push_video_player_layout);

		Intent getIntent = getIntent();
		if(getIntent != null)
		{
			if(getIntent.hasExtra("unit_id"))
			{
				plc = getIntent.getStringExtra("unit_id");
			}
		}
		progressBar = findViewById(R.id.progressBar);
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);

		RTB.init(this);
		
		brightrollAd = new Ad();
		brightrollAd.setDelegate(this);
		// The caller must pass a numeric unit_id, because Integer.parseInt throws
		// NumberFormatException on non-numeric text.
		brightrollAd.setSitePlacementId(Integer.parseInt(plc));
		brightrollAd.setHost("mobile.btrll.com");
		brightrollAd.getRTB().setAppUrl("https://play.google.com/store/apps/details?id=com.obdavel.perktv");
		brightrollAd.fetch();
	}
	
	@Override
	public void adFetched(Ad fetchedAd) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		
		// show runs on the callback's own thread, and only the progress bar change is posted to
		// the UI thread.
		brightrollAd.show();
	}
	
	@Override
    public void adFetchFailed(Ad ad) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PerkSecurity.detectAdBlock(BrightrollAdActivity.this, "mobile.btrll.com", new PerkSecurity.PerkSecurityCallback() {
					
					@Override
					public void completionHandler(boolean isAdblockerEnabled) {
						if(isAdblockerEnabled)
						{
							finish();
							sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
							startActivity(new Intent(BrightrollAdActivity.this, AdBlockerActivity.class).putExtra("url", "mobile.btrll.com"));
						}
						else
						{
							setResult(RESULT_CANCELED);
							finish();
						}
					}
				});
				
			}
		});
        
    }
	
	@Override
    public void adDidImpression() {
    	
    }

    @Override
    public void adDidFirstQuartile() {
    }

    @Override
    public void adDidMidpoint() {

    }

    @Override
    public void adDidThirdQuartile() {

    }

    @Override
    public void adDidCompletion() {
    	_filled = true;
    }

	@Override
	public Activity getAdActivity() {
		return this;
	}
		
	@Override
	public void adDidClick() {
	}

	@Override
	public void adDismissed(Ad ad) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (_filled) {
					setResult(RESULT_OK);
					finish();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored, so only adDismissed or the failure path closes this screen.
		return;
	}
	
}
