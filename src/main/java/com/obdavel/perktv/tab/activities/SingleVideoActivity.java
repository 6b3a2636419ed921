/*
 * Plays one video full-screen after a single pre-roll ad, then hands over to the list player that
 * matches the video's type. onCreate reads the video from the intent, starts background fetches
 * that fill the app-wide playlists, and calls newFallback, which walks the app-wide waterfall list
 * and moves one entry further on each ad failure; each entry names an ad SDK and its unit id. Each
 * SDK path ends either in adFinish, which builds the video view and starts the video, or in a
 * failure that checks for ad blocking and then tries the next entry or closes the flow and opens
 * the ad-blocker screen. post_ad_sdk and post_ad_filled record the ad outcome and travel with the
 * hand-over when the video completes or errors. Lifecycle callbacks pause and resume whichever of
 * ad or video is current.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdDelegate;
import com.brightroll.androidsdk.RTB;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.googleima.GoogleInteractivemedia;
import com.obdavel.perktv.tab.models.MovieTrailersModel;
import com.obdavel.perktv.tab.models.PopularVideosModel;
import com.obdavel.perktv.tab.models.PopularVideosSubModel;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.PerkMediaController;
import com.obdavel.perktv.tab.utils.PerkVideoView;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;
import com.obdavel.perktv.tab.yume.YuMeAdView;
import com.obdavel.perktv.tab.yume.YuMeInterface;
import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;
import com.jalsafen.perksecurity.PerkSecurity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleVideoActivity extends Activity implements Animation.AnimationListener, AdDelegate {

	private static final String TAG = "Perk TV Video ";
	
	/**
	 * Created in onCreate, attached to the video view in initPerkMediaPlayer, and detached or
	 * re-attached on each touch.
	 */
	PerkMediaController perkMediaController;
	/**
	 * Null until the first adFinish, so onPause and onResume leave video handling alone while an
	 * ad runs.
	 */
	private PerkVideoView perkVideoView;
	private RelativeLayout layout;
	/**
	 * This screen's ad outcome, none until an ad callback sets it. Both values are passed to the
	 * next player when the video ends or fails.
	 */
	private String post_ad_sdk = "none";
	private int post_ad_filled = 0;
	/**
	 * Non-null only while the VPAID ad is loading or showing; onPause and onResume do nothing
	 * while it is set.
	 */
	private AdView adView;
	/**
	 * Filled from intent extras in onCreate; tag stays empty when the extra is absent, and it is
	 * appended to the ad tags only when non-empty.
	 */
	String video_url = "", video_type = "", app_download_link = "", thumbnail = "", tag = "", video_id = "", odin = "", mac = "", device_id = "";
	WebService webservice;
	TextView tv_adOverlay_singleVidePlayer;
	/**
	 * Video length in milliseconds, set in onPrepared. While it is 0 the touch rule never hides
	 * the controller, because position / 1000 < 0 is never true.
	 */
	long video_duration = 0;
	
	private ProgressBar progressBar;
	/**
	 * VPAID ad parameters; initLiverailAd overwrites the same keys on each call.
	 */
	Map<String, String> parameters;
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	ArrayList<String> keywords;
	
	YuMeInterface yumeInterface;
	Ad brightrollAd;
	
	private RelativeLayout nointernet_layout;
	
	private InvalidAccessReceiver invalidAccessReceiver;
	
	/**
	 * Direction of the last seek (true fires the "backward" event), so onSeekTo can report a
	 * change of direction.
	 */
	private boolean _viceVersaSeeking = false;
	
	/**
	 * Set by stoppedYume so that the next onResume starts a fresh YuMe ad instead of resuming the
	 * video.
	 */
	private boolean _yumePaused = false;
	
	/**
	 * Index of the current waterfall entry. Each ad failure adds one, and startPlayer sets it back
	 * to 0.
	 */
	private int _fallbackCount = 0;
	
	private Animation animFadeOut;
	
	/**
	 * Application object shared with the other screens; it holds the playlists, the waterfall, the
	 * resume position and the controller-visibility flag.
	 */
	ApplicationUtils _perkTvAppGlobals;
	
	private FinishReceiver finishReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
	    // The title feature must be requested before setContentView, or the window call fails.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(
	            WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.push_video_player_layout);
		
		tv_adOverlay_singleVidePlayer = (TextView) findViewById(R.id.tv_adOverlay_singleVidePlayer);
		layout = (RelativeLayout) findViewById(R.id.videoplayer_relativelayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The spinner stays on top until an ad or the video reports it is ready.
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		
		nointernet_layout=(RelativeLayout)findViewById(R.id.nointernetlayout_singleVplayer);		
		 
        parameters = new HashMap<String, String>();
		webservice = new WebService();
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out); 
		animFadeOut.setAnimationListener(this);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		editor = preferences.edit();
		perkMediaController = new PerkMediaController(this);	
		
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		
			Intent intent = getIntent();
				video_url = intent.getStringExtra("video_url");
				video_type = intent.getStringExtra("video_type");
				app_download_link = intent.getStringExtra("app_download_link");
				thumbnail = intent.getStringExtra("thumbnail");
				video_id = intent.getStringExtra("video_id");
				// The notification id is reported only when both extras are present, and the
				// stored user id is prefixed only when it is non-empty.
				if (intent.hasExtra("notification_id") && intent.hasExtra("device_id")) {
					if( preferences.getString("prefUserId", "").length() > 0 )
						new SendNotificationID().execute("uid=" + preferences.getString("prefUserId", "")+"&notification_id=" + intent.getStringExtra("notification_id") + "&device_id=" + intent.getStringExtra("device_id"));
					else
						new SendNotificationID().execute("notification_id=" + intent.getStringExtra("notification_id") + "&device_id=" + intent.getStringExtra("device_id"));
				}
				if (intent.hasExtra("tag") )
					tag = intent.getStringExtra("tag");
				
				// Without a URL there is nothing to play. The screen returns to the main activity
				// and finishes; the early return also skips registering the receivers.
				if (video_url == null) {
					Toast.makeText(getApplicationContext(), "No video found",
							Toast.LENGTH_SHORT).show();
					Intent i = new Intent(this,MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					finish();
					return;
				}

				// A null type skips the playlist fetch. Any value other than the two named ones
				// fetches movie trailers. Each list is fetched only while it is empty; the first popular
				// playlist's videos are always fetched for the hand-over to the popular player.
				if (video_type != null)
				{	
					if( video_type.equals("app_trailer") ){
						device_id = preferences.getString("device_id", "");
						odin = preferences.getString("odin", "");
						mac = preferences.getString("mac_address", "");						
						
						if (_perkTvAppGlobals.getAppList().size() == 0)
							new GetAppTrailersData().execute();
					}else if( video_type.equals("popular_trailer") ){
						if (_perkTvAppGlobals.getPopularVideoPlayList().size() == 0)
							new GetPopularVideosData().execute();
						else
							new GetPopularVideosSubData().execute();
					}else if (_perkTvAppGlobals.getVideoList().size() == 0) {
							new GetMovieTrailersData().execute();
					}
				}
				
				// Records an ad opportunity before the first waterfall entry is tried.
				Utils.perkalyticsInventoryEvent("between_videos");
				// Starts the ad waterfall at index 0; the video itself starts only once it ends in
				// adFinish.
				newFallback();
				
				finishReceiver = new FinishReceiver();
				// Lets any screen close this one by broadcasting the finish action, which the
				// ad-blocker paths below also send.
				registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
				
				//Network Receiver 
				registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				
				invalidAccessReceiver = new InvalidAccessReceiver();
				// Closes this screen when the invalid-access action is broadcast.
				registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
	}

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // When onCreate returned early no receiver was registered; the exceptions raised here are
	  // then swallowed or only printed.
	  if(internetReceiver != null)
	  	  try {
	  		unregisterReceiver(internetReceiver);
	  	} 
	  catch (Exception e) { }
	  try
	  {
	  	unregisterReceiver(finishReceiver);
	  	unregisterReceiver(invalidAccessReceiver);
	  }
	  catch(Exception e)
	  {
	  	e.printStackTrace();
	  }

	}
	
	/**
	 * Back is ignored, so the user cannot leave while the ad or the video plays.
	 */
	@Override
	public void onBackPressed() {		
	}
	
	
	private void initLiverailAd(String unit_id){
		// Guard: a second call while a VPAID view exists does nothing.
		if( adView == null ){
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		
	    adView = new AdView(this);
		
		adView.setDebug(false);
		
		// Create a layout for displaying the adView on top of our player
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT); 
    	// Full-size view stacked over the layout, so the ad covers the area the video will later
    	// use.
    	layout.addView(adView, adViewLayoutParams);
    	// Event chain: loaded starts the ad, impression shows the overlay, stopped plays the
    	// video, and error runs the ad-block check.
    	adView.addEventListener("AdLoaded", onAdLoaded);	
	     adView.addEventListener("AdImpression", onAdImpression);
	     adView.addEventListener("AdStopped", onAdStopped);
	     adView.addEventListener("AdError", onAdError);
    	parameters.put("LR_PUBLISHER_ID", unit_id); 
	    parameters.put("LR_LAYOUT_SKIN_MESSAGE", "Perk TV Ads | {COUNTDOWN} seconds.");
	    parameters.put("LR_VERTICALS", "");
	    
	    // Tags are comma-joined. For example, u21 set, another maker, no su binary and tag "x"
	    // gives "u21,livetv,x".
	    StringBuilder lrTags = new StringBuilder("");
		if (preferences.getBoolean("u21", false))
				lrTags.append("u21");
		
		if (Build.MANUFACTURER.equalsIgnoreCase("Kyocera")) {
			if (lrTags.length() == 0) { lrTags.append("8675309"); }
			else { lrTags.append(",8675309"); }
		}
		if (Utils.findBinary("su")) {
			if (lrTags.length() == 0) { lrTags.append("8675307"); }
			else { lrTags.append(",8675307"); }
		}
		// "livetv" is always added here, so the string is non-empty from this point on.
		if (lrTags.length() == 0) { lrTags.append("livetv"); }
		else { lrTags.append(",livetv"); }
		if ((lrTags.length() == 0) && (tag.length() > 0)) { lrTags.append(tag); }
		else if (tag.length() > 0) { lrTags.append("," + tag); }
		
		parameters.put("LR_TAGS", lrTags.toString());
		
		parameters.put("LR_DURATION",  AppConstants.lr_duration);
	    
	    // Loading is asynchronous; the ad starts only in the AdLoaded listener.
	    adView.initAd(parameters);	    
		}
	}
	
	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			Log.d(TAG, "VPAID Event AdLoaded");
			// The ad view goes over the layout and the spinner over the ad until the impression
			// arrives.
			adView.bringToFront();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			adView.startAd();
		}
	};
	
	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			Log.d(TAG, "VPAID Event AdImpression");
			// The impression means the ad is visible, so the spinner goes and the overlay text
			// appears on top.
			progressBar.setVisibility(View.INVISIBLE);
			tv_adOverlay_singleVidePlayer.setVisibility(View.VISIBLE);
			tv_adOverlay_singleVidePlayer.bringToFront();
			// Fade the ad overlay out after five seconds
			new CountDownTimer(5000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// animFadeOut's listener is this activity, so onAnimationEnd sets the overlay
					// to GONE when the fade ends.
					tv_adOverlay_singleVidePlayer.startAnimation(animFadeOut);
				}
			}.start();
		}
	};
	
	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			// A stopped ad counts as filled. Clearing adView lets onPause and onResume manage the
			// video.
			post_ad_sdk = "liverail";
			post_ad_filled = 1;
			Log.d(TAG, "VPAID Event AdStopped");
			layout.removeView(adView);
			adView = null;
			adFinish();
		}
	};
	
	private final VPAIDEventListener onAdError = new VPAIDEventListener() {

		@Override
		public void onEvent(VPAIDEvent event) {
			Log.d(TAG, "VPAID Event AdError");
			// The failed view is removed and cleared before the check, so a later LiveRail entry
			// can build a new one.
			layout.removeView(adView);
			adView = null;
			Utils.fireEvent("LiveRail Ad Error");
			// Not blocked moves to the next waterfall entry. Blocked finishes this screen,
			// broadcasts finish to the other listeners, and opens the ad-blocker screen with the
			// host.
			PerkSecurity.detectAdBlock(SingleVideoActivity.this, "ad4.liverail.com", new PerkSecurity.PerkSecurityCallback() {
				
				@Override
				public void completionHandler(boolean isAdBlocked) {
						if (!isAdBlocked) {
							_fallbackCount++;
							post_ad_filled = 0;
							post_ad_sdk = "none";
							newFallback();
						}
						else {
							finish();
							sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
							startActivity(new Intent(SingleVideoActivity.this,AdBlockerActivity.class).putExtra("url", "ad4.liverail.com"));
						}
				}
			});
		}
	};
	
	/**
	 * Builds the same tag string as the VPAID path but without "livetv", so it can be empty. For
	 * example, no flags and no tag gives a list holding one empty string.
	 */
	private void initAerservAd(String plc){
		
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		keywords = new ArrayList<String>();
		StringBuilder lrTags = new StringBuilder("");
		if (preferences.getBoolean("u21", false))
				lrTags.append("u21");
		
		if (Build.MANUFACTURER.equalsIgnoreCase("Kyocera")) {
			if (lrTags.length() == 0) { lrTags.append("8675309"); }
			else { lrTags.append(",8675309"); }
		}
		if (Utils.findBinary("su")) {
			if (lrTags.length() == 0) { lrTags.append("8675307"); }
			else { lrTags.append(",8675307"); }
		}
		if ((lrTags.length() == 0) && (tag.length() > 0)) { lrTags.append(tag); }
		else if (tag.length() > 0) { lrTags.append("," + tag); }
		// The whole comma-joined string is passed as a single keyword.
		keywords.add(lrTags.toString());
		
		AerServConfig config = new AerServConfig(this, plc)
		  .setKeywords(keywords)
		  .setEventListener(listener)		
		  .setDebug(false)
		  .setVerbose(true);
		// Stored in the field so that onPause and onResume can pause or play it until adFinish
		// clears it.
		asInterstitial = new AerServInterstitial(config);					   
		asInterstitial.show();
	}
	
	private void initBrightroll(String unit_id){
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		
		// The RTB layer is initialised before the ad is built on each call.
		RTB.init(this);
		
		brightrollAd = new Ad();
		brightrollAd.setDelegate(this);
		// The waterfall value must be numeric; a non-numeric unit id throws NumberFormatException
		// here.
		brightrollAd.setSitePlacementId(Integer.parseInt(unit_id));
		brightrollAd.setHost("mobile.btrll.com");
		brightrollAd.getRTB().setAppUrl("https://play.google.com/store/apps/details?id=com.obdavel.perktv");
		// The result arrives through the AdDelegate callbacks below: adFetched, adFetchFailed or
		// adDismissed.
		brightrollAd.fetch();
		
	}

	private AerServInterstitial asInterstitial;
	private AerServEventListener listener = new AerServEventListener()
	{
	  @Override
	  public void onAerServEvent(final AerServEvent event, final List<Object> args)
	  {
	     // SDK events are moved to the UI thread because the handlers touch views and start the
	     // video.
	     runOnUiThread(new Runnable()
	     {
	        @Override
	        public void run()
	        {
	           String msg; 

	           switch (event)
	           {
	              case AD_LOADED:
	                 msg = "Ad Loaded";
	                 progressBar.setVisibility(View.INVISIBLE);
	                 break;
	              // Only completion counts as filled.
	              case AD_COMPLETED:
	                 msg = "Ad Completed";
	                 post_ad_filled = 1;
	                 post_ad_sdk = "aerserv";
	                 adFinish();
	                 break;
	              case AD_IMPRESSION:
	                 msg = "Ad Impression";
	                 break;
	              case AD_CLICKED:
	                 msg = "Ad Clicked";
	                 break;
	              // A dismissed ad still plays the video; it is recorded as not filled and does
	              // not move to the next entry.
	              case AD_DISMISSED:
	                 msg = "Ad Dismissed";
	                 post_ad_filled = 0;
	                 post_ad_sdk = "none";
	                 adFinish();
	                 break;
	              case AD_FAILED:
	                 // The first argument carries the failure message.
	                 msg = "Ad Failed with message: " + args.get(0).toString();
	                 
	              	PerkSecurity.detectAdBlock(SingleVideoActivity.this, "ads.aerserv.com", new PerkSecurity.PerkSecurityCallback() {
	          			
	          			@Override
	          			public void completionHandler(boolean isAdBlocked) {
	          					if (!isAdBlocked) {
	          							_fallbackCount++;
										post_ad_filled = 0;
										post_ad_sdk = "none";
	          							newFallback();
	          					}
	          					else {
	          						finish();
	          						sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
	          						startActivity(new Intent(SingleVideoActivity.this,AdBlockerActivity.class).putExtra("url", "ads.aerserv.com"));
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
	                 // Virtual-currency events are only logged.
	                 AerServVirtualCurrency vcObject = (AerServVirtualCurrency) args.get(0);
	                 msg = "Virtual Currency PLC has loaded: " + vcObject.getName() + ", " + vcObject.getAmount().toString();
	                 break;
	              case VC_REWARDED:
	                 AerServVirtualCurrency vcObject2 = (AerServVirtualCurrency) args.get(0);
	                 msg = "Virtual Currency PLC has rewarded: " + vcObject2.getName() + ", " + vcObject2.getAmount().toString();
	                 break;
	              default:
	                 msg = event.toString() + " event fired with args: " + args.toString();
	           }
	           Log.d(TAG, msg);
	        }
	     });
	  }
	};
	
	@Override
	public void adFetched(Ad fetchedAd) {	
		// Only the spinner change is posted to the UI thread.
		runOnUiThread(new Runnable() {
			  public void run() {
				  progressBar.setVisibility(View.INVISIBLE);
			  }});
				  brightrollAd.show();
	}

	@Override
	public void adFetchFailed(Ad ad) {
		// A failed fetch takes the same ad-block path as the other SDKs.
		brightrollFailed();
	}
	
	@Override
	public void adDismissed(Ad ad) {
		// Closing the ad counts as filled, and the video is started on the UI thread.
		brightrollAd = null;
		post_ad_filled = 1;
		post_ad_sdk = "brightroll";
		runOnUiThread(new Runnable() {
			  public void run() {
				  adFinish();
			  }});		
	}

	@Override
	public Activity getAdActivity() {	
		// The activity the SDK uses to present the ad.
		return  SingleVideoActivity.this;
	}

	/**
	 * Progress and click callbacks are ignored; only fetch, failure and dismissal drive the flow.
	 */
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
	public void adDidClick() {
		
	}

	@Override
	public void adDidCompletion() {	
	}
	
	private void brightrollFailed() {
		// The ad is dropped before the check, and the check runs on the UI thread because the
		// callback may arrive on another thread.
		brightrollAd = null;  
		runOnUiThread(new Runnable() {
			  public void run() {
				  PerkSecurity.detectAdBlock(SingleVideoActivity.this, "mobile.btrll.com", new PerkSecurity.PerkSecurityCallback() {
			 			
			 			@Override
			 			public void completionHandler(boolean isAdBlocked) {
			 					if (!isAdBlocked) {
			 						_fallbackCount++;
			 						post_ad_filled = 0;
									post_ad_sdk = "none";
			 						newFallback();
			 					}
			 					else {
			 						finish();
			 						sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
			 						startActivity(new Intent(SingleVideoActivity.this,AdBlockerActivity.class).putExtra("url", "mobile.btrll.com"));
			 					}
			 			}
			 		});
			  }});
	}
	
	private void initPerkMediaPlayer(){
		// Builds the view only once; later calls reuse the existing view and its listeners.
		if (perkVideoView == null ) {
		perkVideoView = new PerkVideoView(this);
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
		// The rules pin the view to all four edges of the parent.
		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    	
    	layout.addView(perkVideoView, adViewLayoutParams);
    	perkVideoView.bringToFront();
		
		// The controller is anchored to and drives this view; prepare, error and completion feed
		// the listeners below.
		perkMediaController.setAnchorView(perkVideoView);
		perkMediaController.setMediaPlayer(perkVideoView);
		perkVideoView.setOnErrorListener(videoViewOnErrorListener);
		perkVideoView.setOnCompletionListener(videoViewOnCompletionListener);
		perkVideoView.setOnPreparedListener(videoviewOnPreparedListener);
		perkVideoView.setMediaController(perkMediaController);	
		
		perkVideoView.setPlayPauseListener(new PerkVideoView.PlayPauseListener() {
	           @Override
	           public void onPlay() {
	           }

	           @Override
	           public void onPause() {
	                Utils.fireEvent("Movie Player - Pause");
	           }
	           
	           @Override
	           public void onSeekTo(boolean ffwdrwd) {
	        	   
	        	   // The first seek after the controller was shown fires an event and clears the
	        	   // flag. Later seeks fire only when the direction differs from
	        	   // _viceVersaSeeking. For example, back then back fires once, and back then
	        	   // forward fires twice.
	        	   if( ffwdrwd && _perkTvAppGlobals.getMCVisibility() ){
	        		   _perkTvAppGlobals.setMCVisibility(false);
	        		   Utils.fireEvent("Movie Player - Seeking backward");
	        	   }
	        	   else
	        	   if( ffwdrwd==false && _perkTvAppGlobals.getMCVisibility() ){
	        		   _perkTvAppGlobals.setMCVisibility(false);
	        		   Utils.fireEvent("Movie Player - Seeking forward");
	        	   }
	        	   else
	        	   if( _viceVersaSeeking != ffwdrwd ){
	        		   if( ffwdrwd ){
	        			   Utils.fireEvent("Movie Player - Seeking backward");
	        		   }
	        		   else{
	        			   Utils.fireEvent("Movie Player - Seeking forward");
	        		   }
	        	   }
	        	   _viceVersaSeeking = ffwdrwd;
	        	   
	           }
	           
	       });
		
		// Returning false lets the view go on handling the touch; the listener only decides
		// whether the controller is attached.
		perkVideoView.setOnTouchListener(new View.OnTouchListener() {
	        
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	// Example: for a 120000 ms video the threshold is 12, so touches before second 12
	        	// leave no controller. Afterwards the controller is detached and re-attached so it
	        	// shows again.
	        	try {
	        		// No media controller during the first tenth of the video
	        		if (((perkVideoView.getCurrentPosition() / 1000) < (video_duration / 10000)))
	        			perkVideoView.setMediaController(null);
	        			
	        		else {
	        			perkVideoView.setMediaController(null);
	            		perkVideoView.setMediaController(perkMediaController);
	        		}
	        		return false;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	        	// If reading the position throws, the controller is re-attached as it is in the
	        	// later part of the video.
	        	perkVideoView.setMediaController(null);
        		perkVideoView.setMediaController(perkMediaController);
	        	return false;
	        
	        }
	    });
		}
	}
	
	private final MediaPlayer.OnPreparedListener videoviewOnPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			progressBar.setVisibility(View.INVISIBLE);
			// Duration in milliseconds, used by the touch rule.
			video_duration = perkVideoView.getDuration();
		}
		
	};
	
//Video Player
	
	private final MediaPlayer.OnErrorListener videoViewOnErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			Log.d(TAG,"MediaPlayer.onError()");
			// Routes by type exactly as onCompletion does: the matching player gets the same video
			// at index 0, fromPN "yes" and the ad outcome, and this screen finishes.
			if (video_type != null){
				if( video_type.equals("app_trailer") ){
					// Looping is turned off before handing over.
					_perkTvAppGlobals.setPlayerLoopingFlag(false);
					final Intent intent = new Intent(SingleVideoActivity.this, AppVideoPlayerActivity.class);
					intent.putExtra("app_index", 0);
					intent.putExtra("fromPN", "yes");
					intent.putExtra("video_url", video_url);
					intent.putExtra("app_download_link", app_download_link);
					intent.putExtra("video_type", "app_trailer");
					intent.putExtra("thumbnail", thumbnail);
					intent.putExtra("video_id", video_id);					
					// The next player receives this screen's ad result.
					intent.putExtra("ad_filled", post_ad_filled);
					intent.putExtra("ad_sdk", post_ad_sdk);
					startActivity(intent);
					finish();
				}
				else
				if( video_type.equals("popular_trailer") ){
					_perkTvAppGlobals.setPlayerLoopingFlag(false);
					final Intent intent = new Intent(SingleVideoActivity.this, PopularVideoPlayer.class);
					intent.putExtra("video_index", 0);
					intent.putExtra("fromPN", "yes");
					intent.putExtra("video_url", video_url);
					intent.putExtra("video_type", "popular_trailer");
					intent.putExtra("thumbnail", thumbnail);
					intent.putExtra("video_id", video_id);					
					intent.putExtra("ad_filled", post_ad_filled);
					intent.putExtra("ad_sdk", post_ad_sdk);
					startActivity(intent);
					finish();
				}
				else{
					_perkTvAppGlobals.setPlayerLoopingFlag(false);
					final Intent intent = new Intent(SingleVideoActivity.this, VideoPlayerActivity.class);
					intent.putExtra("video_index", 0);
					intent.putExtra("fromPN", "yes");
					intent.putExtra("video_url", video_url);
					// Every type other than the two named ones is sent as "video_trailer".
					intent.putExtra("video_type", "video_trailer");
					intent.putExtra("thumbnail", thumbnail);
					intent.putExtra("video_id", video_id);					
					intent.putExtra("ad_filled", post_ad_filled);
					intent.putExtra("ad_sdk", post_ad_sdk);
					startActivity(intent);
					finish();
				}
			}
			else {
				// A null type has no list player, so the screen goes back to the main activity.
				Intent i = new Intent(SingleVideoActivity.this,MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
			}
			return false;
		
		}
	};
	
	private final MediaPlayer.OnCompletionListener videoViewOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG,"MediaPlayer.onCompletion()");
			
			// Playback is stopped before the hand-over to the next player.
			perkVideoView.stopPlayback();

			// Same routing and extras as onError.
			if (video_type != null){
				if( video_type.equals("app_trailer") ){		
					_perkTvAppGlobals.setPlayerLoopingFlag(false);
					Intent intent = new Intent(SingleVideoActivity.this, AppVideoPlayerActivity.class);
					intent.putExtra("app_index", 0);
					intent.putExtra("fromPN", "yes");
					intent.putExtra("video_url", video_url);
					intent.putExtra("app_download_link", app_download_link);
					intent.putExtra("video_type", "app_trailer");
					intent.putExtra("thumbnail", thumbnail);
					intent.putExtra("video_id", video_id);
					intent.putExtra("ad_filled", post_ad_filled);
					intent.putExtra("ad_sdk", post_ad_sdk);
					startActivity(intent);
					finish();
				}
				else
				if( video_type.equals("popular_trailer") ){		
					_perkTvAppGlobals.setPlayerLoopingFlag(false);
					Intent intent = new Intent(SingleVideoActivity.this, PopularVideoPlayer.class);
					intent.putExtra("video_index", 0);
					intent.putExtra("fromPN", "yes");
					intent.putExtra("video_url", video_url);
					intent.putExtra("video_type", "popular_trailer");
					intent.putExtra("thumbnail", thumbnail);
					intent.putExtra("video_id", video_id);
					intent.putExtra("ad_filled", post_ad_filled);
					intent.putExtra("ad_sdk", post_ad_sdk);
					startActivity(intent);
					finish();
				}
				else{		
					_perkTvAppGlobals.setPlayerLoopingFlag(false);
					Intent intent = new Intent(SingleVideoActivity.this, VideoPlayerActivity.class);
					intent.putExtra("video_index", 0);
					intent.putExtra("fromPN", "yes");
					intent.putExtra("video_url", video_url);
					intent.putExtra("video_type", "video_trailer");
					intent.putExtra("thumbnail", thumbnail);
					intent.putExtra("video_id", video_id);
					intent.putExtra("ad_filled", post_ad_filled);
					intent.putExtra("ad_sdk", post_ad_sdk);
					startActivity(intent);
					finish();
				}
			}
			else {
				Intent i = new Intent(SingleVideoActivity.this,MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				finish();
			}
		}
	};
	
	private void startPlayer(String url) {
		// A video that actually starts ends the waterfall, so the counter goes back to the first
		// entry. It plays from its beginning: positions saved for an earlier video are dropped.
		_fallbackCount = 0;
		AppConstants.videoResumePos = 0;
		_perkTvAppGlobals.setResumePos(0);
		
		//Start the VideoView
		perkVideoView.setVideoURI(Uri.parse(url));
        perkVideoView.requestFocus();
        perkVideoView.start();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// While the VPAID ad runs nothing is paused here.
		if( adView==null ){
			if (asInterstitial != null){
				asInterstitial.pause();
			 
			}else if (perkVideoView != null){
			// The position is saved in a static field so that onResume can seek back to it.
			AppConstants.videoResumePos = perkVideoView.getCurrentPosition();
			perkVideoView.pause();
			perkMediaController.hide();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The order matches onPause: the interstitial, then a paused YuMe ad, then the video.
		if( adView==null ){
		if (asInterstitial != null)
				asInterstitial.play();
		else if (_yumePaused) {
				_yumePaused = false;
				// A stopped YuMe ad is restarted from a fresh SDK initialisation.
				initYuMe();
			}else if( perkVideoView!=null ){
	    	// A resume position stored in the app globals takes precedence and is cleared after
	    	// use; otherwise the position saved in onPause is used.
	    	if( _perkTvAppGlobals.getResumePos()>0 ){
	    		perkVideoView.seekTo(_perkTvAppGlobals.getResumePos());
	    		_perkTvAppGlobals.setResumePos(0);
	    	}
	    	else{
	    		perkVideoView.seekTo(AppConstants.videoResumePos);
			}
			perkVideoView.start();
	    	}
		}
	}
		
	

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the ad overlay once the fade started in onAdImpression ends.
		tv_adOverlay_singleVidePlayer.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	private void adFinish(){
		// Reports the SDK and whether the ad filled. Failures already set the SDK to "none" and
		// filled to 0.
		if(post_ad_filled == 1){ Utils.perkalyticsEvent(post_ad_sdk,true,"between_videos"); }
		else { Utils.perkalyticsEvent(post_ad_sdk,false,"between_videos"); }
			
		// Cleared so that onPause and onResume reach the video branch instead of the finished
		// interstitial.
		asInterstitial = null;
		
		// Builds the view on the first call; the spinner then stays up until the video is
		// prepared.
		initPerkMediaPlayer();
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		
		startPlayer(video_url);
		// Logs the app event as soon as playback is requested.
		_perkTvAppGlobals._AppEvents("android-perk-tv-tab-video-play-started");
	}
	
	public Context getAppContext() {
		return this.getApplicationContext();
	}

	public Context getActivityContext() {
		return this;
	}

	
	public void startYuMeAdsActivity()
	{
		// The spinner is hidden because the ad runs in its own activity on top of this one.
		progressBar.setVisibility(View.INVISIBLE);
		Intent intent = new Intent (SingleVideoActivity.this, YuMeAdView.class);
		startActivity(intent);
	}
	
	private void initYuMe()
	{
		progressBar.setVisibility(View.VISIBLE);
		
		// This activity becomes the home view of the shared YuMe instance.
		yumeInterface = YuMeInterface.getYuMeInterface();
			yumeInterface.setHomeView(this);
		boolean bInitSuccess = yumeInterface.initYuMeSDK();	
		// An initialisation failure takes the same path as a failed ad.
		if(bInitSuccess==false)
		{
			Log.e(TAG, "Error Initializing YuMe SDK.");
				failedYume();
		}
	}
	
	public void completedYume()
	{
		// The SDK is torn down before the video starts; the null check allows repeated calls.
		if (yumeInterface != null){
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null; 
		}
		post_ad_filled = 1;
		post_ad_sdk = "yume";
		
		adFinish();
	}
	
	public void failedYume()
	{
		if (yumeInterface != null){
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;  
		}
		// Same rule as the other SDKs: not blocked moves to the next waterfall entry, blocked
		// closes the flow and opens the ad-blocker screen.
		PerkSecurity.detectAdBlock(this, "yumenetworks.com", new PerkSecurity.PerkSecurityCallback() {
			
			@Override
			public void completionHandler(boolean isAdBlocked) {
					if (!isAdBlocked) {
						_fallbackCount++;
						post_ad_filled = 0;
						post_ad_sdk = "none";
						newFallback();
					}
					else {
						finish();
						sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
						startActivity(new Intent(SingleVideoActivity.this,AdBlockerActivity.class).putExtra("url", "yumenetworks.com"));
					}
			}
		});
	}
	
	public void stoppedYume()
	{
		// A stopped ad does not move to the next entry; setting _yumePaused makes onResume retry
		// YuMe.
		if (yumeInterface != null){
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		post_ad_filled = 0;
		post_ad_sdk = "none";
		_yumePaused = true;
	}
	
	public void notReadyYume()
	{
		// Not being ready counts as a failure.
		failedYume();
	}
	
	private void initIMA(String unit_id) {
		Intent intent = new Intent(SingleVideoActivity.this, GoogleInteractivemedia.class);
		intent.putExtra("unit_id", unit_id);
		// Request code 101 is matched in onActivityResult.
		startActivityForResult(intent, 101);
	}
	
	private void initTremor(String unit_id) {
		Intent intent = new Intent(SingleVideoActivity.this, TremorAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		// Request code 103 is matched in onActivityResult.
		startActivityForResult(intent, 103);
	}
	
	private void initRhythm(String unit_id) {
		Intent intent = new Intent(SingleVideoActivity.this, RhythmAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		// Request code 104 is matched in onActivityResult.
		startActivityForResult(intent, 104);
	}
	
	private void newFallback() {
		// Example: waterfall [{aerserv: p1}, {yume: y}]. Count 0 tries aerserv; a failure makes it
		// 1 and tries YuMe; another makes it 2, which is not below size 2, so the video plays
		// without an ad.
		if( _perkTvAppGlobals.getWaterfallList().size()>_fallbackCount ){
			Set<String> newkeySet = _perkTvAppGlobals.getWaterfallList().get(_fallbackCount).keySet();
			Iterator<String> keyIterator = newkeySet.iterator();
			String key;
			// Only the first key of the entry's map is read; its value is the unit id.
			if(keyIterator.hasNext()){
			    key = keyIterator.next();
			    if( key.equalsIgnoreCase("liverail")){
			    	initLiverailAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				}else if( key.equalsIgnoreCase("aerserv")){
				    initAerservAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));	
				}else if( key.equalsIgnoreCase("yume")){
					// The YuMe entry's value is not used.
					initYuMe();
				}else if( key.equalsIgnoreCase("brightroll")){
					initBrightroll(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				}else if( key.equalsIgnoreCase("ima")){
					initIMA(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				}else if( key.equalsIgnoreCase("tremor")){
					initTremor(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				}else if( key.equalsIgnoreCase("rhythms")){
					initRhythm(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				}else{
					initLiverailAd(_perkTvAppGlobals.getWaterfallList().get(_fallbackCount).get(key));
				}
			}
			else {
				adFinish();
			}
		}
		else {
			adFinish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code pairs with its launcher above. RESULT_OK counts as filled; any other
		// result, including a cancel, moves to the next entry.
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
        if (requestCode == 101) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
            	post_ad_filled = 1;
                post_ad_sdk = "ima";
                adFinish();
            }
            else {
            	_fallbackCount++;
            	post_ad_filled = 0;
            	post_ad_sdk = "none";
            	newFallback();
            }
        } else if (requestCode == 103){
        	if (resultCode == RESULT_OK) {
        		post_ad_filled = 1;
                post_ad_sdk = "tremor";
                adFinish();
        	}
        	else {
        		_fallbackCount++;
        		post_ad_filled = 0;
        		post_ad_sdk = "none";
        		newFallback();
        	}
           
        } else if (requestCode == 104){
        	if (resultCode == RESULT_OK) {
        		post_ad_filled = 1;
                post_ad_sdk = "rhythms";
                adFinish();
        	}
        	else {
        		_fallbackCount++;
        		post_ad_filled = 0;
        		post_ad_sdk = "none";
        		newFallback();
        	}
            
        }
	}

	 private BroadcastReceiver internetReceiver = new BroadcastReceiver() {
		 
	        @Override
	        public void onReceive(Context arg0, Intent arg1) {
	            // The overlay is shown whenever the network is down and hidden when it returns;
	            // playback itself is not touched.
	            if (Utils.isNetworkAvailable( getApplicationContext() )) {
	        	
	            	if(nointernet_layout.getVisibility()==View.VISIBLE){
	            		nointernet_layout.setVisibility(View.GONE);
	            	}
	            } else {
	            	
	                nointernet_layout.setVisibility(View.VISIBLE);
	            }
	        }
	    };
	    
	    class GetPopularVideosSubData extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String apiResponseViaHttpget = null;
				try {
					WebService webservice = new WebService();
					// Fetches the playlist of the first popular entry by its id; it runs only
					// after that list has at least one item.
					apiResponseViaHttpget = webservice
							.getAPIResponseViaHttpget(
									getApplicationContext(),
									AppConstants.POPULAR_SUB_PLAYLIST_URL
											+ _perkTvAppGlobals.getPopularVideoPlayList().get(0).getId() + ".json"
											, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponseViaHttpget;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					
					// A null response makes this throw; the exception is only printed and the
					// lists stay unchanged.
					JSONObject jObject = new JSONObject(result);
					
					if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail")){
						return;
					} else{
						JSONObject jObjData = new JSONObject(jObject.getString("data"));
						
						JSONArray jPlaylists = jObjData.getJSONArray("playlist");
						
						JSONObject objJson;
						// Cleared before filling, so each fetch replaces the sub-list instead of
						// appending to it.
						_perkTvAppGlobals.getPopularVideoSubPlayList().clear();
						for(int i = 0;i < jPlaylists.length(); i++)
						{
							 objJson = jPlaylists.getJSONObject(i);
							 
							_perkTvAppGlobals.getPopularVideoSubPlayList().add(new PopularVideosSubModel(objJson.getString("id"),objJson.getString("title"),objJson.getString("url"),objJson.getString("url_low"),objJson.getString("thumbnail"),objJson.getString("tags")));
						}
						
						// The temp list is replaced only when the fetch returned items, so an
						// empty result keeps its old contents.
						if( _perkTvAppGlobals.getPopularVideoSubPlayList().size()>0 ){
						_perkTvAppGlobals.getPopularVideoTempSubPlayList().clear();	
						for( int v=0;v<_perkTvAppGlobals.getPopularVideoSubPlayList().size();v++){
							_perkTvAppGlobals.getPopularVideoTempSubPlayList().add(_perkTvAppGlobals.getPopularVideoSubPlayList().get(v));
						}
					}
					
			}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}
	    
	    class GetPopularVideosData extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String apiResponseViaHttpget = null;
				StringBuilder getparams = null;
				try {
					WebService webservice = new WebService();
					getparams = new StringBuilder();
					// Requests the first page of 30 playlists for Android.
					getparams.append("platform="
							+ "android"
							).append("&offset=" + 0).append("&limit=" + 30);
					apiResponseViaHttpget = webservice
							.getAPIResponseViaHttpget(
									getApplicationContext(),
									AppConstants.POPULAR_PLAYLIST_URL
											, getparams.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponseViaHttpget;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					
					JSONObject jObject = new JSONObject(result);
					
					// A response without data leaves the list unchanged and fetches no sub-list.
					if(jObject.has("data")){
					JSONObject jObjData = new JSONObject(jObject.getString("data"));
					
					JSONArray jPlaylists = jObjData.getJSONArray("playlists");
					
					JSONObject objJson;
					for(int i = 0;i < jPlaylists.length(); i++)
					{
						 objJson = jPlaylists.getJSONObject(i);
						 
						// Appended, not replaced; onCreate runs this fetch only while the list is
						// empty.
						_perkTvAppGlobals.getPopularVideoPlayList().add(new PopularVideosModel(objJson.getString("id"),
								objJson.getString("playlist_name"),
								objJson.getString("partner_name"),
								objJson.getString("video_count"),
								objJson.getString("thumbnail")));
					}
					
					// Chains the sub-list fetch once at least one playlist exists.
					if( _perkTvAppGlobals.getPopularVideoPlayList().size()>0 ){
							new GetPopularVideosSubData().execute();
						return;
					}
					}
						
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}
	    
//PN Class
	    
	    public class SendNotificationID extends AsyncTask<String, Void, String> {

	    	@Override
	    	protected String doInBackground(String... params) {
	    		String apiResponse = null;
	    		try {
	    			// params[0] is the query string built in onCreate, appended directly to the
	    			// endpoint; failures are swallowed.
	    			apiResponse = webservice.getAPIResponseViaHttpget(getApplicationContext(), AppConstants.PN_NOTIFICATIONID_SEND + params[0], "");
	    		} catch (Exception e) {}     
	    		return apiResponse;
	    	}

	    	@Override
	    	protected void onPostExecute(String result) {
	    		// The response is not used.
	    		super.onPostExecute(result);

	    	}
	    }
	    
//App Trailers
	    
	    class GetAppTrailersData extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String apiResponseViaHttpget = null;
				StringBuilder getparams = null;
				try {
					WebService webservice = new WebService();
					getparams = new StringBuilder();
						// Same first page of 30 as the other playlist fetches.
						getparams.append("platform="
								+ "android"
								).append("&offset="+0).append("&limit="+30);
					apiResponseViaHttpget = webservice
							.getAPIResponseViaHttpget(
									getApplicationContext(),
									AppConstants.APP_TRAILERS_PLAYLIST,  getparams.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponseViaHttpget;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jObject = new JSONObject(result);
					
					// A "fail" status leaves the list unchanged.
					if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail")){
						return;
					} else{
					JSONObject jObjData = new JSONObject(jObject.getString("data"));
					
					JSONArray jPlaylists = jObjData.getJSONArray("playlist");
					// The flag is set when the page holds fewer than the 30 requested items, an
					// empty page included.
					if( jPlaylists.length()<30 || jPlaylists.length()==0 )
						_perkTvAppGlobals.setAppTrailerFlag(true);
					
					JSONObject objJson;
					for(int i = 0;i < jPlaylists.length(); i++)
					{
						 objJson = jPlaylists.getJSONObject(i);
						 
						// Fills the app-wide list, which is fetched only while it is empty.
						_perkTvAppGlobals.getAppList().add(new MovieTrailersModel(objJson.getString("id"),
								objJson.getString("url"),								
								objJson.getString("thumbnail"),
								objJson.getString("title"),
								objJson.getString("description"),
								objJson.getString("tags"),
								objJson.getString("url_low")));
						
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}
	    
	    class GetMovieTrailersData extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String apiResponseViaHttpget = null;
				StringBuilder getparams = null;
				try {
					// Same request shape as the app-trailer fetch, against the video-trailer
					// endpoint; it sets no flag.
					WebService webservice = new WebService();
					getparams = new StringBuilder();
						getparams.append("platform="
								+ "android"
								).append("&offset="+0).append("&limit="+30);
					apiResponseViaHttpget = webservice
							.getAPIResponseViaHttpget(
									getApplicationContext(),
									AppConstants.VIDEO_TRAILERS_PLAYLIST,  getparams.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return apiResponseViaHttpget;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject jObject = new JSONObject(result);
					
					// A "fail" status leaves the list unchanged.
					if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail")){
						return;
					} else{
					JSONObject jObjData = new JSONObject(jObject.getString("data"));
					
					JSONArray jPlaylists = jObjData.getJSONArray("playlist");
					
					JSONObject objJson;
					for(int i = 0;i < jPlaylists.length(); i++)
					{
						 objJson = jPlaylists.getJSONObject(i);
						 
						// Fills the app-wide list, which is fetched only while it is empty.
						_perkTvAppGlobals.getVideoList().add(new MovieTrailersModel(objJson.getString("id"),
								objJson.getString("url"),								
								objJson.getString("thumbnail"),
								objJson.getString("title"),
								objJson.getString("description"),
								objJson.getString("tags"),
								objJson.getString("url_low")));
					}
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}

		}
	    
	    private final class FinishReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any sender of the finish action closes this screen, including this screen's own
				// ad-block paths.
				if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH")) {
					finish();
				}
			}
		}
	    
	    private final class InvalidAccessReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Closes the screen when invalid access is broadcast; registered in onCreate and
				// unregistered in onDestroy.
				if (intent.getAction().equals("PERKTV.ACTION_INVALID")) {
					finish();
					
				}
			}
		}
}
