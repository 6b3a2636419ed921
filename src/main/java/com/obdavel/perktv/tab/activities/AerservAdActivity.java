/*
 * Shows one Aerserv interstitial for the placement in the "unit_id" extra and hands the outcome
 * back as the activity result. onCreate builds one comma-joined keyword string from a stored "u21"
 * preference, a manufacturer check, a check for an "su" binary and the caller's "tags" extra. It
 * passes that string and the listener into AerServConfig, then calls show while the progress bar
 * is up. The listener moves each SDK event onto the UI thread, where loading hides the progress
 * bar and completion, dismissal or failure finish the screen. onDestroy pauses and kills the
 * interstitial.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.Utils;
import com.jalsafen.perksecurity.PerkSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen Aerserv interstitial. It returns RESULT_OK only on AD_COMPLETED, and RESULT_CANCELED
 * when loading failed with no ad blocker found or the ad was dismissed before it completed.
 */
public class AerservAdActivity extends Activity {
	
	private final static String TAG = "TAG";
	private ViewGroup layout;
	private View progressBar;
	SharedPreferences preferences;	
	
	
	/**
	 * Defaults to empty, so the length checks in keyword building treat a missing extra as having
	 * no tags.
	 */
	String tags = "";
	String plc = "";
	
    private AerServInterstitial asInterstitial;

    /**
     * Aerserv ad listener
     */
	private AerServEventListener listener = new AerServEventListener() {

        @Override
        public void onAerServEvent(final AerServEvent event, final List<Object> args) {
            // Each event is posted to the UI thread because the handlers change views and finish
            // the activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Generate message to output
                    String msg = null;
                    switch (event) {
                        case AD_LOADED:
                            msg = "Ad Loaded";
                            progressBar.setVisibility(View.INVISIBLE);
                            break;
                        case AD_COMPLETED:
                            msg = "Ad Completed";
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case AD_IMPRESSION:
                            msg = "Ad Impression";
                            break;
                        case AD_CLICKED:
                            msg = "Ad Clicked";
                            break;
                        case AD_DISMISSED:
                            msg = "Ad Dismissed";
                            // Closed before AD_COMPLETED, the default RESULT_CANCELED goes back;
                            // after it, the screen is already finishing with RESULT_OK.
                            finish();
                            break;
                        case AD_FAILED:
                            msg = "Failed" ;
                            // On failure the same host is checked for blocking. If it is blocked,
                            // this screen finishes, the finish broadcast closes listening screens
                            // and the blocker screen opens with that host. Otherwise the caller
                            // gets RESULT_CANCELED.
                            PerkSecurity.detectAdBlock(AerservAdActivity.this, "ads.aerserv.com", new PerkSecurity.PerkSecurityCallback() {
								
								@Override
								public void completionHandler(boolean isAdblockerEnabled) {
									if(isAdblockerEnabled)
									{
										finish();
										sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
										startActivity(new Intent(AerservAdActivity.this, AdBlockerActivity.class).putExtra("url", "ads.aerserv.com"));
									}
									else
									{
										setResult(RESULT_CANCELED);
										finish();
									}
								}
							});
                            break;
                        case VIDEO_START:
                            msg = "Video Started";
                            break;
                        case PRELOAD_READY:
                            msg = "Preload ready";
                            break;
                        case VC_READY:
                            // Virtual currency events carry the currency object as their first
                            // argument, and only its name and amount are logged.
                            AerServVirtualCurrency vcObject = (AerServVirtualCurrency) args.get(0);
                            msg = "Virtual Currency PLC has loaded: " + vcObject.getName() + ", " + vcObject.getAmount().toString();
                            break;
                        case VC_REWARDED:
                            AerServVirtualCurrency vcObject2 = (AerServVirtualCurrency) args.get(0);
                            msg = "Virtual Currency PLC has rewarded: " + vcObject2.getName() + ", " + vcObject2.getAmount().toString();
                            break;
                        default:
                            msg = event.toString() + " event fired with args: " + args.toString();
                            break;
                    }

                    // Output message
                    if (msg != null) 
                    	Log.d(TAG, msg);
                }
            });
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.push_video_player_layout);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		Intent getIntent = getIntent();
		if(getIntent != null)
		{
			if(getIntent.hasExtra("unit_id"))
			{
				plc = getIntent.getStringExtra("unit_id");
			}
		}
		
		layout = (ViewGroup) findViewById(R.id.videoplayer_relativelayout);
		progressBar = findViewById(R.id.progressBar);
		
		Intent data = getIntent();
		if(data != null)
		{
			if(data.hasExtra("tags"))
			{
				tags = data.getStringExtra("tags");
			}
		}
		
		ArrayList<String> keywords;
		
		keywords = new ArrayList<String>();
		// A tag gets a leading comma only when the builder already holds text. Example: with u21
		// set, another manufacturer, no su binary and tags "a,b", the result is "u21,a,b".
		StringBuilder lrTags = new StringBuilder("");
		
		if(preferences.getBoolean("u21", false))
		{
			lrTags.append("u21");
		}
		
		if(Build.MANUFACTURER.equalsIgnoreCase("Kyocera"))
		{
			if(lrTags.length() == 0)
			{
				lrTags.append("8675309");
			}
			else
			{
				lrTags.append(",8675309");
			}
		}
		
		if(Utils.findBinary("su"))
		{
			if(lrTags.length() == 0)
			{
				lrTags.append("8675307");
			}
			else
			{
				lrTags.append(",8675307");
			}
		}
		
		// The caller's tags go last, and the first branch avoids a leading comma when nothing was
		// added before them.
		if(lrTags.length() == 0 && tags.length() > 0)
		{
			lrTags.append(tags);
		}
		else if(tags.length() > 0)
		{
			lrTags.append(","+tags);
		}
		
		// Every tag goes in as one comma-joined list element, not one element per tag.
		keywords.add(lrTags.toString());
		
		AerServConfig config = new AerServConfig(this, plc)
				.setKeywords(keywords)
			    .setEventListener(listener)
			    .setDebug(false)
			    .setVerbose(true);
						
		
		asInterstitial = new AerServInterstitial(config);
		
		// The progress bar is raised above the other children and stays shown until AD_LOADED
		// hides it.
		layout.bringChildToFront(progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		// show is called right after construction, and nothing here waits for PRELOAD_READY first.
		asInterstitial.show();
		
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored. This screen closes only through the AD_COMPLETED, AD_DISMISSED or
		// AD_FAILED handling.
		return;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an onCreate that stopped before the interstitial was built.
        if(asInterstitial != null) {
            asInterstitial.pause();
            asInterstitial.kill();
            asInterstitial = null;
        }
    }
	
}
