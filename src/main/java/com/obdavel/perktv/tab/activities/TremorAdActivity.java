/*
 * Plays one video ad through the Tremor Video SDK and reports the outcome as the activity result.
 * onCreate initializes the SDK with a placement id, registers this activity as listener and loads
 * an ad. The SDK then calls adReady, where showAd is tried, and later adComplete. The result is
 * RESULT_OK only for a fully viewed ad; any load, availability or show failure gives
 * RESULT_CANCELED. onDestroy releases the SDK.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdavel.perktv.tab.R;
import com.tremorvideo.sdk.android.videoad.TremorAdStateListener;
import com.tremorvideo.sdk.android.videoad.TremorVideo;

public class TremorAdActivity extends Activity implements TremorAdStateListener {
	private View progressBar;
	/**
	 * Request code passed to showAd.
	 */
	static final int TREMORVIDEO_REQUEST_CODE = 0xBEEF;
	/**
	 * Placement id from the "unit_id" extra; stays empty when the extra is missing.
	 */
	String plc="";
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen from sleeping during playback.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.push_video_player_layout);
        progressBar=findViewById(R.id.progressBar);
        Intent getIntent=getIntent();
		if(getIntent!=null && getIntent.hasExtra("unit_id")){
			plc=getIntent.getStringExtra("unit_id");
		}
        TremorVideo.initialize(TremorAdActivity.this, plc);
		// The listener is set before loadAd so that the SDK callbacks reach this activity.
		TremorVideo.setAdStateListener(this);
		try {
			TremorVideo.loadAd();
		} catch (Exception e) {
			Log.e("Tremor Example", "Error loading ad.");
			setResult(RESULT_CANCELED);
			finish();
		}
		// The spinner stays visible until adReady hides it.
		progressBar.setVisibility(View.VISIBLE);
	}

	public void adReady(boolean adAvailable) {
		progressBar.setVisibility(View.INVISIBLE);

			if (adAvailable) {
				try {
					// A false return means the ad couldn't be shown, which is handled the same as
					// an exception.
					if (!TremorVideo.showAd(this, TREMORVIDEO_REQUEST_CODE))
					{
						setResult(RESULT_CANCELED);
						finish();
						Log.e("Tremor Example", "Error no ad.");
					}
				} catch (Exception e) {
					setResult(RESULT_CANCELED);
					finish();
					Log.e("Tremor Example", "Error showing ad.");
				}
			} else {
				setResult(RESULT_CANCELED);
				finish();
				Log.e("Tremor Example", "Error");
			}
	}

	public void adStart() {
	}

	public void leftApp() {
	}


	/**
	 * code is not used; only the completed flag decides the result.
	 */
	public void adComplete(boolean completed,int code) {
		if (completed) {
			// ad viewed completely
			setResult(RESULT_OK);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TremorVideo.destroy();
	}
}
