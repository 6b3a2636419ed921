/*
 * Plays one full-screen video ad with the RhythmOne SDK and reports the outcome through the
 * activity result. onCreate reads the "unit_id" extra, shows a progress bar, creates the ad with
 * its listeners and then requests it. The AdLoaded event hides the bar and starts playback. A
 * completed video returns RESULT_OK, while skip and user close return RESULT_CANCELED. An ad error
 * runs an ad-blocker check that either opens AdBlockerActivity after broadcasting the finish
 * action or cancels. The lifecycle callbacks pause, resume, stop and release the ad, and the back
 * key is ignored.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdavel.perktv.tab.R;
import com.jalsafen.perksecurity.PerkSecurity;
import com.rhythmone.ad.sdk.RhythmEvent;
import com.rhythmone.ad.sdk.RhythmEventListener;
import com.rhythmone.ad.sdk.RhythmOneAd;

import java.util.HashMap;

public class RhythmAdActivity extends Activity {
	
	/**
	 * Null before initializeRhythmOneAd and again after destroyRhythmAd, which is why pause,
	 * resume and stop check it first.
	 */
	private RhythmOneAd rhythmVideoAd = null;
	private View progressBar;
	private HashMap<String, String> rhythmAdParameters = null;
	
	/**
	 * Stays "" when the intent has no "unit_id" extra, and that empty value is then sent as the
	 * appId.
	 */
	String plc = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen and keep-screen-on flags, so the screen does not sleep during video
        // playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.push_video_player_layout);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			
			if(intent.hasExtra("unit_id")){
			
				plc = intent.getStringExtra("unit_id");
			}
		}
		
		// The progress bar stays visible until the AdLoaded listener hides it.
		progressBar=findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
        // Listeners are attached before requestAd calls initAd, so load and error events have
        // handlers from the moment the request starts.
        initializeRhythmOneAd();
        requestAd();
	}
	
	private void initializeRhythmOneAd()
    {
        rhythmVideoAd = new RhythmOneAd(RhythmAdActivity.this);
        setRhythmEventListeners();
    }
	
	/*
     * RhythmEventListener added for RhythmOne Ad
     * 
     * @See RhythmEvent
     * @See RhythmEventListener
     */
    private void setRhythmEventListeners()
    {
		
        RhythmEventListener onAdLoaded = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            	// The view and playback calls are posted to the UI thread because views may only
            	// be changed there.
            	RhythmAdActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
	                	rhythmVideoAd.startAd();
					}
				});
            	
            	
            }
        };
        
        RhythmEventListener onAdStarted = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            }
        };
        
        RhythmEventListener onAdStopped = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            }
        };
        
        RhythmEventListener onAdError = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
                         
                // Asks PerkSecurity whether the ad host is blocked, and the callback decides how
                // the activity closes.
                PerkSecurity.detectAdBlock(RhythmAdActivity.this, "ads.aerserv.com", new PerkSecurity.PerkSecurityCallback(){
					@Override
					public void completionHandler(boolean status) {
						if (status){
							
							finish();
							// Broadcasts the finish action so other screens registered for it,
							// such as the referral overlays, also close before AdBlockerActivity
							// opens; no result is set here, so the caller gets the default
							// RESULT_CANCELED.
							sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
						
							Intent adBlocker = new Intent(RhythmAdActivity.this, AdBlockerActivity.class);
							adBlocker.putExtra("url", "mobilesdk.rhythmone.com");
							startActivity(adBlocker);
						
						}else{
					
							// No blocker reported: the caller gets RESULT_CANCELED.
							setResult(RESULT_CANCELED);
					    	finish();
						}
					}
				});
                	
            }
        };
        
        RhythmEventListener onAdImpression = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            }
        };
        
        RhythmEventListener onAdVideoComplete = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            	
                // Only a fully played video yields RESULT_OK; every other exit cancels.
                setResult(RESULT_OK);
                finish();
            }
        };
        
        RhythmEventListener onAdSkipped = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            	
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        
        RhythmEventListener onAdUserClose = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            	
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        
        RhythmEventListener onVideoStarted = new RhythmEventListener() {

            @Override
            public void onEvent(RhythmEvent adEvent, HashMap<String, String> adData) {
            }
        };
        
        
        // Connects each SDK event to its listener; the started, stopped, impression and
        // video-start listeners have empty bodies.
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdLoaded, onAdLoaded);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdStarted, onAdStarted);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdStopped, onAdStopped);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdError, onAdError);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdImpression, onAdImpression);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdVideoStart, onVideoStarted);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdVideoComplete, onAdVideoComplete);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdSkipped, onAdSkipped);
        rhythmVideoAd.addRhythmEventListener(RhythmEvent.AdUserClose, onAdUserClose);
        
    }
    
    
    private void setRhythmAdRequestParameters()
    {
        // appId comes from the "unit_id" extra
    	rhythmAdParameters = new HashMap<String, String>();
        // The placement from the "unit_id" extra is sent under the appId key.
        rhythmAdParameters.put("appId", plc);

        rhythmAdParameters.put("placement", "screenchange");

        // video ad is requested fullscreen
        rhythmAdParameters.put("fullscreen", "true");

        rhythmAdParameters.put("mediaType", "video");

        // no skip button
        rhythmAdParameters.put("skipButtonVisible", "false");

    }
    
    /*
     * Method to request Ad from RhythmOneAd and display
     * 
     * @See initAd(HashMap<String, String>)
     */
    private void requestAd()
    {
        setRhythmAdRequestParameters();
        rhythmVideoAd.initAd(rhythmAdParameters);
    }
    
    /*
     * Method to destroy RhythmOneAd and removes all the listeners initialized
     * 
     * @See removeRhythmEventListeners()
     */
    private void destroyRhythmAd()
    {
        if (rhythmVideoAd != null)
        {
            // Removing the listeners and clearing the reference means later lifecycle calls skip
            // the ad.
            rhythmVideoAd.removeRhythmEventListeners();
            rhythmVideoAd = null;
        }
    }

    /*
     * Method to stop playing RhythmOneAd
     * 
     * @See stopAd()
     */
    private void stopRhythmOneAd()
    {
        if (rhythmVideoAd != null)
        {
            rhythmVideoAd.stopAd();
        }
    }
    
    @Override
    protected void onPause()
    {
        // Pauses playback before the activity pauses, and onResume resumes it.
        if (rhythmVideoAd != null)
        {
            rhythmVideoAd.pauseAd();
        }
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        if (rhythmVideoAd != null)
        {
            rhythmVideoAd.resumeAd();

        }
        super.onResume();
    }
    
    /**
     * Empty body: back cannot dismiss the ad; the activity closes through the SDK events.
     */
    @Override
    public void onBackPressed(){
    	
    }
    
    @Override
    protected void onDestroy() {

    	// Stop must run before destroyRhythmAd, which nulls the reference and would make
    	// stopRhythmOneAd skip the stop.
    	stopRhythmOneAd();
        destroyRhythmAd();
        super.onDestroy();
    }
    
}
