/*
 * Plays one bonus video ad by walking a server-supplied waterfall of ad networks until one fills
 * or the list runs out, then reports the outcome and closes. onCreate registers the receivers and
 * starts the Waterfall task, which loads the "bonus_ad" network list into the application's shared
 * idle waterfall list and then calls newFallback. newFallback starts the network at index
 * _fallbackCount, in this view, through an SDK callback or as a child activity for result. On
 * failure, each network's handler runs an ad-block check and, if none is found, increments
 * _fallbackCount and calls newFallback again. On success or dismissal, a handler sets the static
 * AppConstants.bonusAdFilled/bonusAdSDK pair and calls adFinish, which logs that pair to analytics
 * and finishes with result code 111.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;
import com.obdavel.perktv.tab.yume.YuMeAdView;
import com.obdavel.perktv.tab.yume.YuMeInterface;
import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;
import com.jalsafen.perksecurity.PerkSecurity;
import com.jalsafen.perksecurity.PerkSecurity.PerkSecurityCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the animation listener so the overlay text can be hidden when its fade ends, and the
 * BrightRoll delegate so that SDK's fetch and dismiss callbacks arrive on this activity.
 */
public class BonusAdPlayer extends Activity implements Animation.AnimationListener, AdDelegate {
	private static final String TAG = "Perk TV Bonus";
	private AdView adView;
	private RelativeLayout layout;
	/**
	 * Empty unless the launching intent carries a "tag" extra; a non-empty value is appended to
	 * the LiveRail and AerServ targeting tags.
	 */
	String tag = "";
	TextView tv_adOverlay_singleVidePlayer;
	private Animation animFadeOut;
	private ProgressBar progressBar;
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	private RelativeLayout nointernet_layout;
	/**
	 * Index into the idle waterfall list of the network being tried; starts at 0, and every
	 * failure path increments it before calling newFallback.
	 */
	private int _fallbackCount = 0;
	ApplicationUtils _perkTvAppGlobals;
	YuMeInterface yumeInterface;
	Ad brightrollAd;
	/**
	 * Set when YuMe reports a stop, so the next onResume restarts YuMe instead of moving down the
	 * waterfall.
	 */
	private boolean _yumePaused = false;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.push_video_player_layout);
		_perkTvAppGlobals = (ApplicationUtils)getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		tv_adOverlay_singleVidePlayer = (TextView) findViewById(R.id.tv_adOverlay_singleVidePlayer);
		layout = (RelativeLayout) findViewById(R.id.videoplayer_relativelayout);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		nointernet_layout = (RelativeLayout)findViewById(R.id.nointernetlayout_singleVplayer);

		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		animFadeOut.setAnimationListener(this);	

		finishReceiver = new FinishReceiver();
		// The finish, connectivity and invalid-access receivers registered here are all
		// unregistered in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
		
		registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));

		// Resets the static outcome pair so a previous run's result cannot reach adFinish if this
		// run ends before any network answers.
		AppConstants.bonusAdFilled = 0;
		AppConstants.bonusAdSDK = "none";

		Intent intent = getIntent();
		if(intent.hasExtra("tag")) tag = intent.getStringExtra("tag");

		// The network list is fetched off the UI thread; the first ad is started only from
		// onPostExecute.
		new Waterfall().execute();
	}

	@Override
	public void onBackPressed() {
		return;
	}

	/**
	 * Adds a full-screen LiveRail view to the layout and registers its four VPAID listeners;
	 * playback starts only when onAdLoaded fires, and the result arrives through onAdStopped or
	 * onAdError.
	 */
	private void initLiverailAd(String unit_id) {

		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);

		adView = new AdView(this);
		adView.setDebug(false);

		Map<String, String> parameters = new HashMap<String, String>();
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		layout.addView(adView, adViewLayoutParams);
		adView.addEventListener("AdLoaded", onAdLoaded);
		adView.addEventListener("AdImpression", onAdImpression);
		adView.addEventListener("AdStopped", onAdStopped);
		adView.addEventListener("AdError", onAdError);

		parameters.put("LR_PUBLISHER_ID", unit_id);
		parameters.put("LR_LAYOUT_SKIN_MESSAGE", "Perk TV Ads | {COUNTDOWN} seconds.");
		parameters.put("LR_VERTICALS", "");
		
		// Builds a comma-separated tag list, adding a comma only when the builder is already
		// non-empty. For example, with the "u21" preference true, no device match and tag
		// "sports", the result is "u21,livetv,sports".
		StringBuilder lrTags = new StringBuilder("");
		if(preferences.getBoolean("u21", false)) lrTags.append("u21");
		// A device of one manufacturer, and a device where Utils.findBinary("su") returns true,
		// each add a fixed tag value.
		if(Build.MANUFACTURER.equalsIgnoreCase("Kyocera")) {
			if(lrTags.length() == 0) lrTags.append("8675309");
			else lrTags.append(",8675309");
		}
		if(Utils.findBinary("su")) {
			if(lrTags.length() == 0) lrTags.append("8675307");
			else lrTags.append(",8675307");
		}
		if(lrTags.length() == 0) lrTags.append("livetv");
		else lrTags.append(",livetv");
		// Because "livetv" is always appended just above, a non-empty tag always goes after a
		// comma here.
		if(lrTags.length() == 0 && tag.length() > 0) lrTags.append(tag);
		else if(tag.length() > 0) lrTags.append("," + tag);
		parameters.put("LR_TAGS", lrTags.toString());
		
		parameters.put("LR_DURATION", AppConstants.lr_duration);

		adView.initAd(parameters);
	}

	/**
	 * Uses the same tag rules as LiveRail without "livetv", and passes the whole joined string as
	 * a single keyword; for example, tag "news" alone yields the keyword list ["news"].
	 */
	private void initAerservAd(String plc) {

		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);

		ArrayList<String> keywords = new ArrayList<String>();
		StringBuilder lrTags = new StringBuilder("");
		if(preferences.getBoolean("u21", false)) lrTags.append("u21");
		if(Build.MANUFACTURER.equalsIgnoreCase("Kyocera")) {
			if(lrTags.length() == 0) lrTags.append("8675309");
			else lrTags.append(",8675309");
		}
		if(Utils.findBinary("su")) {
			if(lrTags.length() == 0) lrTags.append("8675307");
			else lrTags.append(",8675307");
		}
		if(lrTags.length() == 0 && tag.length() > 0) lrTags.append(tag);
		else if(tag.length() > 0) lrTags.append("," + tag);
		keywords.add(lrTags.toString());
		AerServConfig config = new AerServConfig(this, plc)
		.setKeywords(keywords)
		.setEventListener(listener)
		.setDebug(false)
		.setVerbose(true);
		// Kept in a field so onPause/onResume can pause and resume it, and AD_FAILED clears it.
		asInterstitial = new AerServInterstitial(config);
		asInterstitial.show();
	}

	private void initBrightroll(String unit_id){

		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);

		RTB.init(this);
		brightrollAd = new Ad();
		brightrollAd.setDelegate(this);
		// The unit id must be numeric, because Integer.parseInt throws NumberFormatException
		// otherwise.
		brightrollAd.setSitePlacementId(Integer.parseInt(unit_id));
		brightrollAd.setHost("mobile.btrll.com");
		brightrollAd.getRTB().setAppUrl("https://play.google.com/store/apps/details?id=com.obdavel.perktv");
		brightrollAd.fetch();
	}

	// BrightRoll Delegate Methods
	public void adFetched(Ad ad){
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});

		brightrollAd.show();
	}

	public void adFetchFailed(Ad ad){
		brightrollFailed();
	}

	/**
	 * BrightRoll dismissal counts as a filled ad, unlike AerServ dismissal.
	 */
	public void adDismissed(Ad ad){
		brightrollAd = null;
		AppConstants.bonusAdFilled = 1;
		AppConstants.bonusAdSDK = "brightroll";
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adFinish();
			}
		});
	}

	public Activity getAdActivity(){
		return this;
	}

	/**
	 * These progress callbacks are left empty; only fetch, fetch failure and dismissal drive the
	 * waterfall.
	 */
	public void adDidImpression(){}
	public void adDidFirstQuartile(){}
	public void adDidMidpoint(){}
	public void adDidThirdQuartile(){}
	public void adDidClick(){}
	public void adDidCompletion(){}

	/**
	 * Follows the same failure pattern as failedYume, onAdError and AerServ AD_FAILED. If the
	 * ad-block check reports blocking, it finishes, broadcasts the finish action and opens
	 * AdBlockerActivity with the network host. Otherwise it advances to the next network.
	 */
	private void brightrollFailed(){
		brightrollAd = null;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PerkSecurity.detectAdBlock(BonusAdPlayer.this, "mobile.btrll.com", new PerkSecurityCallback() {
					@Override
					public void completionHandler(boolean isAdblockerEnabled) {
						if(isAdblockerEnabled) {
							BonusAdPlayer.this.finish();
							BonusAdPlayer.this.sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
							startActivity(new Intent(BonusAdPlayer.this, AdBlockerActivity.class).putExtra("url", "mobile.btrll.com"));
						} else {
							_fallbackCount++;
							AppConstants.bonusAdFilled = 0;
							AppConstants.bonusAdSDK = "none";
							newFallback();
						}
					}
				});
			}
		});
	}

	public Context getAppContext() {
		return this.getApplicationContext();
	}

	public Context getActivityContext() {
		return BonusAdPlayer.this;
	}

	/**
	 * Not called in this class; hides the spinner and opens the YuMe ad screen.
	 */
	public void startYuMeAdsActivity()
	{
		progressBar.setVisibility(View.INVISIBLE);

		Intent intent = new Intent(this, YuMeAdView.class);
		startActivity(intent);
	}

	/**
	 * Registers this activity with the YuMe interface and initializes the SDK. An init failure
	 * goes straight to failedYume; otherwise the outcome comes back through completedYume,
	 * failedYume, stoppedYume or notReadyYume.
	 */
	private void initYuMe() {

		progressBar.setVisibility(View.VISIBLE);

		// Initialize YuMe Interface Object
		yumeInterface = YuMeInterface.getYuMeInterface();
		// Set YuMe Parent activity for plug in access
		yumeInterface.setHomeView(this);

		// Initialize YuMe SDK
		boolean bInitSuccess = yumeInterface.initYuMeSDK();
		if(!bInitSuccess)
		{
			Log.e(TAG, "Error Initializing YuMe SDK.");
			failedYume();
		}
	}

	/**
	 * Releases the SDK and nulls the field before recording a YuMe fill, so a later onResume
	 * cannot reuse it.
	 */
	public void completedYume() {
		if(yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}

		AppConstants.bonusAdFilled = 1;
		AppConstants.bonusAdSDK = "yume";
		adFinish();
	}

	public void failedYume() {

		if(yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}

		PerkSecurity.detectAdBlock(BonusAdPlayer.this, "yumenetworks.com", new PerkSecurityCallback() {
			@Override
			public void completionHandler(boolean isAdblockerEnabled) {
				if(isAdblockerEnabled) {
					BonusAdPlayer.this.finish();
					BonusAdPlayer.this.sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
					startActivity(new Intent(BonusAdPlayer.this, AdBlockerActivity.class).putExtra("url", "yumenetworks.com"));
				} else {
					_fallbackCount++;
					AppConstants.bonusAdFilled = 0;
					AppConstants.bonusAdSDK = "none";
					newFallback();
				}
			}
		});
	}

	/**
	 * Unlike failure, a stop does not advance the waterfall; it records no fill and sets the flag
	 * that makes onResume call initYuMe again.
	 */
	public void stoppedYume() {
		if(yumeInterface != null) {
			yumeInterface.deInitYuMeSDK();
			yumeInterface.cleanUp();
			yumeInterface = null;
		}
		
		AppConstants.bonusAdFilled = 0;
		AppConstants.bonusAdSDK = "none";
		_yumePaused = true;
	}

	public void notReadyYume() {
		failedYume();
	}

	private void initIMA(String unit_id) {
		Intent intent = new Intent(this, GoogleInteractivemedia.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 101);
	}

	private void initTremor(String unit_id) {
		Intent intent = new Intent(this, TremorAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 103);
	}

	private void initRhythm(String unit_id) {
		Intent intent = new Intent(this, RhythmAdActivity.class);
		intent.putExtra("unit_id", unit_id);
		startActivityForResult(intent, 104);
	}

	/**
	 * Raises the ad view and keeps the spinner above it until the impression event hides the
	 * spinner.
	 */
	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent pEvent) {
			Log.d(TAG, "VPAID Event AdLoaded");

			adView.bringToFront();
			progressBar.bringToFront();
			progressBar.setVisibility(View.VISIBLE);
			adView.startAd();
		}
	};

	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent pEvent) {
			Log.d(TAG, "VPAID Event AdImpression");

			progressBar.setVisibility(View.INVISIBLE);
			tv_adOverlay_singleVidePlayer.setVisibility(View.VISIBLE);
			tv_adOverlay_singleVidePlayer.bringToFront();
			
			// fade out the ad overlay after five seconds
			new CountDownTimer(5000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				@Override
				public void onFinish() {
					tv_adOverlay_singleVidePlayer.startAnimation(animFadeOut);
				}
			}.start();
		}
	};

	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent pEvent) {
			// A LiveRail stop counts as a fill. The view is removed and the field nulled so
			// onPause/onResume no longer treat a LiveRail ad as showing.
			AppConstants.bonusAdSDK = "liverail";
			AppConstants.bonusAdFilled = 1;
			Log.d(TAG, "VPAID Event AdStopped");
			BonusAdPlayer.this.layout.removeView(BonusAdPlayer.this.adView);
			BonusAdPlayer.this.adView = null;
			adFinish();
		}
	};

	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent pEvent) {
			Log.d(TAG, "VPAID Event AdError");
			// Removes the failed view before the check, so the next network starts on a clean
			// layout.
			BonusAdPlayer.this.layout.removeView(BonusAdPlayer.this.adView);
			BonusAdPlayer.this.adView = null;

			Utils.fireEvent("LiveRail Ad Error");

			PerkSecurity.detectAdBlock(BonusAdPlayer.this, "ad4.liverail.com", new PerkSecurityCallback() {
				@Override
				public void completionHandler(boolean isAdblockerEnabled) {
					if(isAdblockerEnabled) {
						BonusAdPlayer.this.finish();
						BonusAdPlayer.this.sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
						startActivity(new Intent(BonusAdPlayer.this, AdBlockerActivity.class).putExtra("url", "ad4.liverail.com"));
					} else {
						_fallbackCount++;
						AppConstants.bonusAdFilled = 0;
						AppConstants.bonusAdSDK = "none";
						newFallback();
					}
				}
			});
		}
	};

	/**
	 * Every event is handled on the UI thread because some cases touch views. Only AD_LOADED,
	 * AD_FAILED, AD_COMPLETED and AD_DISMISSED change state; the others only build a log message.
	 */
	private AerServEventListener listener = new AerServEventListener() {
		@Override
		public void onAerServEvent(final AerServEvent event, final List<Object> arg1) {
			BonusAdPlayer.this.runOnUiThread(new Runnable() {
				public void run() {
					String msg = "";

					switch(event) {
					case AD_LOADED:
						msg = "Ad Loaded";
						progressBar.setVisibility(View.INVISIBLE);
						break;
					case AD_FAILED:
						// Expects the failure message as the first event argument.
						msg = "Ad Failed with message: " + arg1.get(0).toString();
						// Clearing the interstitial stops onPause/onResume from pausing or playing
						// the failed ad.
						asInterstitial = null;

						PerkSecurity.detectAdBlock(BonusAdPlayer.this, "ads.aerserv.com", new PerkSecurityCallback() {
							@Override
							public void completionHandler(boolean isAdblockerEnabled) {
								if(isAdblockerEnabled) {
									BonusAdPlayer.this.finish();
									BonusAdPlayer.this.sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
									startActivity(new Intent(BonusAdPlayer.this, AdBlockerActivity.class).putExtra("url", "ads.aerserv.com"));
								} else {
									_fallbackCount++;
									AppConstants.bonusAdFilled = 0;
									AppConstants.bonusAdSDK = "none";
									newFallback();
								}
							}
						});
						break;
					case AD_COMPLETED:
						msg = "Ad Completed";
						AppConstants.bonusAdFilled = 1;
						AppConstants.bonusAdSDK = "aerserv";
						adFinish();
						break;
					case AD_IMPRESSION:
						msg = "Ad Impression";
						break;
					case AD_CLICKED:
						msg = "Ad Clicked";
						break;
					// Dismissal is recorded as no fill but still ends the activity, without trying
					// the next network.
					case AD_DISMISSED:
						msg = "Ad Dismissed";
						AppConstants.bonusAdFilled = 0;
						AppConstants.bonusAdSDK = "none";
						adFinish();
						break;
					case PRELOAD_READY:
						msg = "Preload ready";
						break;
					case VC_READY:
						// Virtual-currency events carry an AerServVirtualCurrency as the first
						// argument; they are only logged.
						AerServVirtualCurrency vcObject = (AerServVirtualCurrency) arg1.get(0);
						msg = "Virtual Currency PLC has loaded: " + vcObject.getName() + ", " + vcObject.getAmount().toString(); 
						break;
					case VC_REWARDED:
						vcObject = (AerServVirtualCurrency) arg1.get(0);
						msg = "Virtual Currency PLC has rewarded: " + vcObject.getName() + ", " + vcObject.getAmount().toString();
						break;
					case VIDEO_START:
						msg = "Video Started";
						break;
					default:
						msg = event.toString() + " event fired with args: " + arg1.toString();
					}

					Log.d(TAG, msg);
				}
			});
		}
	};

	/**
	 * Only shows or hides the no-internet overlay; playback and the waterfall are not affected.
	 */
	private BroadcastReceiver internetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				if(nointernet_layout.getVisibility() == View.VISIBLE)
					nointernet_layout.setVisibility(View.GONE);
			} else {
				nointernet_layout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Only an AerServ interstitial is paused, and only when no LiveRail view is present.
		if(this.adView == null && asInterstitial != null) {
			asInterstitial.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A live AerServ interstitial takes precedence over a pending YuMe restart.
		if(this.adView == null) {
			if(asInterstitial != null) {
				asInterstitial.play();
			} else if(_yumePaused) {
				_yumePaused = false;
				initYuMe();
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		tv_adOverlay_singleVidePlayer.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connectivity receiver has its own try block and its failure is silenced; the other
		// two receivers share one try block.
		if(internetReceiver != null) {
			try {
				unregisterReceiver(internetReceiver);
			}
			catch (Exception e) {}
		}
		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Finish broadcast receiver
	private final class FinishReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context ctx, Intent intent) { 
			// This activity broadcasts this same action when an ad blocker is found, which closes
			// it and any other registered listener.
			if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH")) {
				BonusAdPlayer.this.finish();
			}
		} 
	}

	private final class InvalidAccessReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context ctx, Intent intent) { 
			if (intent.getAction().equals("PERKTV.ACTION_INVALID")) {
				BonusAdPlayer.this.finish();
			}
		} 
	}

	/**
	 * Each list entry is a one-key map from network name to unit id, built by Waterfall. Names
	 * match case-insensitively, unknown names fall back to LiveRail with that unit id, and YuMe
	 * ignores its unit id. For example, with [{aerserv:A},{ima:B}], an AerServ failure sets the
	 * count to 1 and starts IMA with B. An IMA failure then sets it to 2, which is not below size
	 * 2, so adFinish runs with no fill.
	 */
	private void newFallback() {
		if(_perkTvAppGlobals.getIdleWaterfallList().size() > _fallbackCount) {
			//handles waterfall object
			Iterator<String> keyIterator = (_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).keySet().iterator();
			if(keyIterator.hasNext()) {
				String key = keyIterator.next();
				if(key.equalsIgnoreCase("liverail")) {
					//initialize liverail
					initLiverailAd((_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).get(key));
				}
				else if(key.equalsIgnoreCase("aerserv")) {
					//initialize aerserv
					initAerservAd((_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).get(key));
				}
				else if(key.equalsIgnoreCase("yume")) {
					//initialize yume
					initYuMe();
				}
				else if(key.equalsIgnoreCase("brightroll")) {
					//initialize brightroll
					initBrightroll((_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).get(key));
				}
				else if(key.equalsIgnoreCase("ima")) {
					//initialize ima
					initIMA((_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).get(key));
				}
				else if(key.equalsIgnoreCase("tremor")) {
					//initialize tremor
					initTremor((_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).get(key));
				}
				else if(key.equalsIgnoreCase("rhythms")) {
					//initialize rhythms
					initRhythm((_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).get(key));
				}
				else {
					//default to liverail
					initLiverailAd((_perkTvAppGlobals.getIdleWaterfallList().get(_fallbackCount)).get(key));
				}
			}
			else {
				// An entry with no key ends the run instead of skipping to the next entry.
				adFinish();
			}
		}
		else {
			adFinish();
		}
	}
	
	/**
	 * The result code is 111 whether or not an ad filled; the outcome stays in the AppConstants
	 * pair.
	 */
	private void adFinish() {
		if(AppConstants.bonusAdFilled == 1) {
			Utils.perkalyticsEvent(AppConstants.bonusAdSDK, true, "bonus_ad");
		}
		else {
			Utils.perkalyticsEvent(AppConstants.bonusAdSDK, false, "bonus_ad");
		}
		
		setResult(111);
		finish();
	}
	
	/**
	 * Recieves the result of previous activity and based on the resultCode and requestCode,
	 * performs corresponding operation. 
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 101, 103 and 104 match the ones used by initIMA, initTremor and
		// initRhythm. RESULT_OK means filled, and any other result, cancel included, advances the
		// waterfall; other request codes are ignored.
		if(requestCode == 101) {
			if(resultCode == Activity.RESULT_OK) {
				AppConstants.bonusAdFilled = 1;
				AppConstants.bonusAdSDK = "ima";
				adFinish();
			}
			else {
				_fallbackCount++;
				AppConstants.bonusAdFilled = 0;
				AppConstants.bonusAdSDK = "none";
				newFallback();
			}
		}
		else if(requestCode == 103) {
			if(resultCode == Activity.RESULT_OK) {
				AppConstants.bonusAdFilled = 1;
				AppConstants.bonusAdSDK = "tremor";
				adFinish();
			}
			else {
				_fallbackCount++;
				AppConstants.bonusAdFilled = 0;
				AppConstants.bonusAdSDK = "none";
				newFallback();
			}
		}
		else if(requestCode == 104) {
			if(resultCode == Activity.RESULT_OK) {
				AppConstants.bonusAdFilled = 1;
				AppConstants.bonusAdSDK = "rhythms";
				adFinish();
			}
			else {
				_fallbackCount++;
				AppConstants.bonusAdFilled = 0;
				AppConstants.bonusAdSDK = "none";
				newFallback();
			}
		}
	}
	
	private class Waterfall extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String apiResponse = null;
			try {
				WebService webservice = new WebService();
				// Any exception leaves the response null.
				apiResponse = webservice.getAPIResponseViaHttpget(getApplicationContext(), AppConstants.WATERFALLv3_URL, "placement=bonus_ad");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// A null or malformed response makes the JSONObject constructor throw. The catch
				// below then leaves the list as it was, so entries from an earlier load are used.
				JSONObject jObject = new JSONObject(response);	
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {
					// "data" and "waterfall" are read as strings and parsed again as objects.
					JSONObject jData = new JSONObject(jObject.getString("data"));
					JSONObject jWaterfall = new JSONObject(jData.getString("waterfall"));	
					if (jWaterfall.has("sdks")) {
						JSONArray jSdks = jWaterfall.getJSONArray("sdks");
						// The list is cleared only when at least one network is returned, so an
						// empty "sdks" array keeps the previous list.
						if(jSdks.length() > 0) _perkTvAppGlobals.getIdleWaterfallList().clear();
						JSONObject objJson;
						HashMap<String, String> tempMap;
						for(int i = 0; i < jSdks.length(); i++) {
							objJson = jSdks.getJSONObject(i);
							tempMap = new HashMap<String, String>();
							// An entry missing "name" or "unit_id" throws, which stops the loop
							// with only the earlier entries added.
							tempMap.put(objJson.getString("name"), objJson.getString("unit_id"));
							_perkTvAppGlobals.getIdleWaterfallList().add(tempMap);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The inventory event is logged once per run, before the first network is started.
			if(_perkTvAppGlobals.getIdleWaterfallList().size() > 0) {
				Utils.perkalyticsInventoryEvent("bonus_ad");
				newFallback();
			}
			else adFinish();
		}
	}

	/**
	 * Shared by initAerservAd, the listener and the lifecycle methods; null means no AerServ ad is
	 * active.
	 */
	private AerServInterstitial asInterstitial;
}
