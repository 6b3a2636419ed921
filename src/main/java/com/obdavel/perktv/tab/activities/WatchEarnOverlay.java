/*
 * Presents an overlay menu of destinations and reports the user's choice back to the activity that
 * launched it, as a result code set before finish(). The apps button, the background, the watch
 * button and back all go through the same coach-mark gate first: while a coach mark is still due,
 * they open that coach-mark screen instead of returning a result. The other buttons skip the gate,
 * check the network, and return their own code. At creation an AsyncTask fetches the app_launch ad
 * waterfall and, when its first network is "fan", loads a native ad whose load callback opens
 * FANActivity. Three broadcast receivers registered in onCreate and removed in onDestroy let other
 * screens close the overlay.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;
import com.jalsafen.perkalytics.Perkalytics;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WatchEarnOverlay extends Activity{
	
	ApplicationUtils _perkTvAppGlobals;
	/**
	 * Static, so every instance shares one preferences handle and editor; each onCreate reassigns
	 * both before any listener can read them.
	 */
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	LinearLayout watch_button;
	LinearLayout invite_friends_button;
	LinearLayout ez_points_button;
	LinearLayout sweeps_button;
	LinearLayout rewards_button;
	Button btn_app_watch_earn,btn_movie_watch_earn,btn_pop_watch_earn;
	TextView tv_watch_and_earn,tv_watch_and_earn_app,tv_watch_and_earn_movie,tv_watch_and_earn_pop;
	ImageView iv_appblur_watchandearn,iv_movieblur_watchandearn;
	RelativeLayout rlv_main_watchearn;
	/**
	 * The receiver instances are kept in fields so onDestroy can unregister the same objects that
	 * onCreate registered.
	 */
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;	
	private FinishOverlayReceiver finishOverlayReceiver;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_earn);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		
		_perkTvAppGlobals = (ApplicationUtils)getApplicationContext();
		
		rlv_main_watchearn = (RelativeLayout)findViewById(R.id.rlv_main_watchearn);
		watch_button = (LinearLayout) findViewById(R.id.watch_button);
		invite_friends_button = (LinearLayout) findViewById(R.id.invite_friends_button);
		ez_points_button = (LinearLayout) findViewById(R.id.ez_points_button);
		rewards_button = (LinearLayout) findViewById(R.id.rewards_button);
		sweeps_button = (LinearLayout) findViewById(R.id.sweeps_button);
		
		iv_appblur_watchandearn = (ImageView)findViewById(R.id.iv_appblur_watchandearn);
		iv_movieblur_watchandearn = (ImageView)findViewById(R.id.iv_movieblur_watchandearn);
		
		btn_app_watch_earn = (Button)findViewById(R.id.btn_app_watch_earn);
		btn_movie_watch_earn = (Button)findViewById(R.id.btn_movie_watch_earn);   
		btn_pop_watch_earn = (Button)findViewById(R.id.btn_pop_watch_earn);
		
		tv_watch_and_earn = (TextView)findViewById(R.id.tv_watch_and_earn);
		tv_watch_and_earn_app = (TextView)findViewById(R.id.tv_watch_and_earn_app);
		tv_watch_and_earn_movie = (TextView)findViewById(R.id.tv_watch_and_earn_movie);
		tv_watch_and_earn_pop = (TextView)findViewById(R.id.tv_watch_and_earn_pop);
        
		// Light face for the heading and Medium face for the three button labels, both loaded from
		// the app's assets.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		tv_watch_and_earn.setTypeface(tf);
		
		Typeface tf_m = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		tv_watch_and_earn_app.setTypeface(tf_m);
		tv_watch_and_earn_movie.setTypeface(tf_m);
		tv_watch_and_earn_pop.setTypeface(tf_m);
		
		// Only the exact value "app" shows the app blur image; any other value shows the movie
		// blur. The same value later picks the close behaviour in _defaultClickEvent.
		if(AppConstants._currentSelected.equals("app")){
			iv_appblur_watchandearn.setVisibility(View.VISIBLE);
			iv_movieblur_watchandearn.setVisibility(View.GONE);
		}else{
			iv_movieblur_watchandearn.setVisibility(View.VISIBLE);
			iv_appblur_watchandearn.setVisibility(View.GONE);
		}
		
		// Tapping the watch button or the background behaves exactly like pressing back.
		watch_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_defaultClickEvent();
			}
		});
		
		rlv_main_watchearn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_defaultClickEvent();
			}
		});
		
		btn_app_watch_earn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The apps-movies coach mark takes precedence, so the menu coach mark is
				// considered only after it has been shown.
				if(sharedPreferences.getBoolean("appsmovies_coachmark_shown", false) == false) {
					AppConstants._NoCurrencyCall = true;
					
					Intent intent = new Intent(WatchEarnOverlay.this,CoachMarkAppsMoviesActivity.class);
					startActivity(intent);
					WatchEarnOverlay.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
					finish();
				}else if(sharedPreferences.getBoolean("menu_coachmark_shown", false) == false && sharedPreferences.getInt("_appLaunchCount", 1) > 2){
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(WatchEarnOverlay.this,CoachMarkMenuActivity.class);
					startActivity(intent);
					WatchEarnOverlay.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
					finish();
				}else{
					Utils.fireEvent("Footer Tap - Apps");
					if (!Utils.isNetworkAvailable(getApplicationContext())) {
					    Toast.makeText(getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
					}else{
						AppConstants._NoCurrencyCall = true;
						// The intent is only a carrier for the result; it holds no extras, so the
						// launching activity must act on the code alone, 501 here for apps.
						Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
						setResult(501, intent);
						finish();
					}
				}
			}
		});
		
		// Unlike the apps button, this one skips the coach-mark gate and fires no analytics event,
		// and it returns 502.
		btn_movie_watch_earn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
				    Toast.makeText(getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
				}else{
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
					setResult(502, intent);
					finish();
				}
			}
		});
		
		btn_pop_watch_earn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
				    Toast.makeText(getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
				}else{
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
					// 499 is the code for this button.
					setResult(499, intent);
					finish();
				}
			}
		});
		
		invite_friends_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.fireEvent("Footer Tap - Invite Friends");
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
				    Toast.makeText(getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
				}else{
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
					// 503 for invite friends, sent only when a data connection is available.
					setResult(503, intent);
					finish();
				}
			}
		});
		
		ez_points_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.fireEvent("Footer Tap - EZ Points");
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
				    Toast.makeText(getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
				}else{
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
					// 504 for EZ points.
					setResult(504, intent);
					finish();
				}
			}
		});
		
		rewards_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.fireEvent("Footer Tap - Rewards");
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
				    Toast.makeText(getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
				}else{
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
					// 500 for rewards.
					setResult(500, intent);
					finish();
				}
			}
		});
		
		sweeps_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.fireEvent("Footer Tap - Sweepstakes");
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
				    Toast.makeText(getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
				}else{
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
					// 505 for sweepstakes.
					setResult(505, intent);
					finish();
				}
			}
		});
		
		/*Fetches the ad waterfall for the app launch placement*/
		Waterfall waterfall = new Waterfall();
		// The task runs in the background and returns no value to onCreate, so the ad may finish
		// loading after the user has already left this screen.
		waterfall.execute("");
		
		//for closing the activity from video or any other activity
		finishReceiver = new FinishReceiver();
		// Each registration here must match an unregisterReceiver call in onDestroy.
		this.registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
    	
    	invalidAccessReceiver = new InvalidAccessReceiver();
    	this.registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
    	
    	finishOverlayReceiver = new FinishOverlayReceiver();
    	this.registerReceiver(finishOverlayReceiver, new IntentFilter("PERKTV.ACTION_FINISH_OVERLAY"));
	}
    
    @Override
    public void onBackPressed() {
    	// Back does not simply close the screen; it follows the same coach-mark gate and result
    	// logic as a tap on the background.
    	_defaultClickEvent();
    }
    
    /**
     * Runs the coach-mark gate: it opens the apps-movies coach mark if that was never shown, else
     * the menu coach mark if it was never shown and the launch count is above 2. Otherwise it
     * closes the overlay with a downward slide, returning 501 when the current selection is "app".
     */
    private void _defaultClickEvent(){
    	if(sharedPreferences.getBoolean("appsmovies_coachmark_shown", false) == false){
    		
    		AppConstants._NoCurrencyCall = true;
			Intent intent = new Intent(WatchEarnOverlay.this,CoachMarkAppsMoviesActivity.class);
			startActivity(intent);
			WatchEarnOverlay.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
			finish();
		}else if(sharedPreferences.getBoolean("menu_coachmark_shown", false) == false && sharedPreferences.getInt("_appLaunchCount", 1) > 2){
			AppConstants._NoCurrencyCall = true;
			Intent intent = new Intent(WatchEarnOverlay.this,CoachMarkMenuActivity.class);
			startActivity(intent);
			WatchEarnOverlay.this.overridePendingTransition(R.anim.fadein,R.anim.fadeout);
			finish();
		}else{
			// In the non-app case no result is set, so the launching activity receives the default
			// cancelled result.
			if(AppConstants._currentSelected.equals("app")){
				AppConstants._NoCurrencyCall = true;
				Intent intent = new Intent(WatchEarnOverlay.this,MainActivity.class);
				setResult(501, intent);
				finish();
				// Called right after finish() so that this slide-down pair replaces the default
				// close transition.
				WatchEarnOverlay.this.overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_down);
			}else{
				AppConstants._NoCurrencyCall = true;
				finish();
				WatchEarnOverlay.this.overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_down);
			}
		}
    }
    
    @Override
    protected void onDestroy() {   	
    	super.onDestroy();
    	// Any exception while unregistering is logged rather than allowed to propagate out of
    	// onDestroy.
    	try {
    	unregisterReceiver(finishReceiver);       	
    	unregisterReceiver(invalidAccessReceiver);    	
    	unregisterReceiver(finishOverlayReceiver);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /*
     * AsyncTask Class that fetches the ad waterfall and, if FAN is
     * the first network, loads a native ad and shows it
     */
    private class Waterfall extends AsyncTask<String, Void, String> {
    	
    	@Override
    	protected String doInBackground(String... args) {
    		// Stays null if the request throws, and onPostExecute then receives null.
    		String response = null;
    		try {
        		WebService webservice = new WebService();
        		// An HTTP GET to the waterfall URL with placement=app_launch as the query.
        		response = webservice.getAPIResponseViaHttpget( getApplicationContext(), AppConstants.WATERFALLv3_URL,"placement=app_launch");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    		return response;
    	}
    	
    	@Override
    	protected void onPostExecute(String jsonresponse) {
    		HashMap<String, Object> segment = null;
    		try {
    			// A null or malformed response makes this parse throw; the catch at the end logs
    			// it and no ad is requested.
    			JSONObject jObject = new JSONObject(jsonresponse);
    			if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {
    				// Both nested values are read with getString and parsed again, which works
    				// whether the server sends them as objects or as JSON-encoded strings.
    				JSONObject jData = new JSONObject(jObject.getString("data"));
    				JSONObject obj_waterfall = new JSONObject(jData.getString("waterfall"));
    				JSONArray sdks = obj_waterfall.getJSONArray("sdks");
    				// Only the first entry of sdks decides the outcome; an empty array throws and
    				// is caught, and any name other than "fan" does nothing.
    				JSONObject sdk = sdks.getJSONObject(0);    				
    				String network_name = sdk.getString("name");    				
    				if(network_name.equalsIgnoreCase("fan")) {    					
    					segment = new HashMap<>();
    					segment.put("is_primary", false);
    					segment.put("placement_ID", "app_launch");
    					// Records an inventory event before the load starts, so the later fill
    					// events can be compared against it.
    					Perkalytics.event("inventory", segment);    					
    					
    					AppConstants._registeredUser = false;
    					// The ad lives in the shared static AppConstants.nativeAd, and onAdLoaded
    					// compares against it to ignore ads that have since been replaced.
    					AppConstants.nativeAd = new NativeAd(WatchEarnOverlay.this, "YOUR_FAN_PLACEMENT_ID");    					
    					AppConstants.nativeAd.setAdListener(new AdListener() {									
							@Override
							public void onError(Ad ad, AdError error) {
								// A failed load only records an unfilled event; the overlay stays
								// as it is and nothing else is opened.
								HashMap<String, Object> segment = new HashMap<>();
								segment.put("is_primary", false);
		    					segment.put("filled", false);
		    					segment.put("placement_ID", "app_launch");
		    					Perkalytics.event("fill", segment);
							}		
							@Override
							public void onAdLoaded(Ad ad) {
								// Ignores the callback when the static field was cleared or now
								// refers to a different ad, such as one created by a later run of
								// this task.
								if (AppConstants.nativeAd == null || AppConstants.nativeAd != ad) {
									return;
								}		
								AppConstants._NoCurrencyCall = true;
								// Detaches the ad from any view it was registered with before
								// FANActivity takes it over.
								AppConstants.nativeAd.unregisterView();
								HashMap<String, Object> segment = new HashMap<>();
			    				segment.put("is_primary", false);
			    				segment.put("filled", true);
			    				segment.put("network", "fan");
			    				segment.put("placement_ID", "app_launch");
			    				Perkalytics.event("fill", segment);
								// The broadcast goes out before FANActivity starts. This overlay
								// itself is not finished here.
								sendBroadcast(new Intent("PERKTVLIVE.ACTION_FANADCLOSE"));
					    		Intent intent = new Intent(WatchEarnOverlay.this,FANActivity.class);
					    		startActivity(intent);							
							}			
							@Override
							public void onAdClicked(Ad arg0) {
								
							}
						});
    					// Loading is asynchronous; the result arrives only through onError or
    					// onAdLoaded above.
    					AppConstants.nativeAd.loadAd();
    			}					
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    }
    
    /*
	 * For closing the overlay when the overlay finish broadcast arrives
	 */
	private final class FinishOverlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			// The filter already restricts delivery to this action; when it matches, finish()
			// closes the overlay without setting any result.
			if(action.equals("PERKTV.ACTION_FINISH_OVERLAY"))
			{
				finish();
			}
		}
	}
    
 	/**
 	 * For closing the activity from video or any other activity
 	 */
 	private final class FinishReceiver extends BroadcastReceiver {
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			String action = intent.getAction();
 			// Lets a video screen or any other activity close this overlay by broadcasting this
 			// action.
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
 			// On an invalid-access broadcast the overlay closes without setting a result.
 			if(action.equals("PERKTV.ACTION_INVALID"))
 			{
 				finish();
 			}
 		}
 	}
}
