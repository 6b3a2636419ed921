/*
 * Shows a full-screen activity that either waits for network access or asks the viewer whether
 * they are still watching. onCreate picks the mode from the static AppConstants._noInternetDialog
 * flag and clears it. In the no-network mode it registers internetReceiver and finishes as soon as
 * Utils.isNetworkAvailable reports a connection. In prompt mode the "randomize_aysw_position"
 * preference chooses between a layout placed at a random offset with a banner ad and a plain
 * AlertDialog. Either Yes path logs the tap, clears the player looping flag, stores
 * "loopingSessionTime" and finishes, while onDestroy unregisters the receiver and destroys any ad
 * view.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;

import java.util.Random;

public class InactivityDialog extends Activity {

	/**
	 * Editor on the default preferences, shared by every Yes handler to write loopingSessionTime.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	ApplicationUtils _perkTvAppGlobals;

	/**
	 * Stays null unless the randomized layout reaches its ad setup, which is why onDestroy checks
	 * it before calling destroy.
	 */
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must run before setContentView, which every branch calls later; requesting a window
		// feature after content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The cast assumes the application object is an ApplicationUtils; any other Application
		// class makes this throw ClassCastException.
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		// Consumes the one-shot flag, so the next launch shows the still-watching prompt unless
		// something sets the flag again first.
		if (AppConstants._noInternetDialog) {
			AppConstants._noInternetDialog = false;
			setContentView(R.layout.trans_layout);

			// If the network came back before this activity started, it closes at once instead of
			// waiting for a broadcast.
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				finish();
			} else {
				// Registered only in this branch, so on every other path the receiver is never
				// registered; onDestroy wraps its unregister in a try for that reason.
				registerReceiver(internetReceiver, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
		else {
			// The preference defaults to false, so without it the plain dialog in the final branch
			// is used.
			if(preferences.getBoolean("randomize_aysw_position", false)) {
				Utils.fireEvent("areYouWatching_Launch");
				_perkTvAppGlobals._AppEvents("areYouWatching_Launch");
				try {
					setContentView(R.layout.aysw_prompt);
					RelativeLayout rlv_aysw = (RelativeLayout) findViewById(R.id.rlv_aysw);
					RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
					Button btn_aysw_yes = (Button) findViewById(R.id.btn_aysw_yes);
					// The cast requires rlv_aysw's parent to be a RelativeLayout; a mismatch
					// throws and lands in the fallback catch.
					RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)rlv_aysw.getLayoutParams();

					DisplayMetrics displaymetrics = new DisplayMetrics();
				    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int w = displaymetrics.widthPixels;
		            int h = displaymetrics.heightPixels;
		            float scaleFactor = displaymetrics.density;
		            float widthDp = w/scaleFactor;
		            float heightDp = h/scaleFactor;
		            // The smallest side in dp selects the small or large table. For example,
		            // 1920x1080 px at density 2.0 gives 960x540 dp, so the smallest side is 540
		            // and the small-screen table applies.
		            float smallestWidth = Math.min(widthDp, heightDp);
		            int density = getResources().getDisplayMetrics().densityDpi;
		            int marX=0, marY=0;

					// Each density branch subtracts a fixed pixel size from the screen, leaving
					// the range for the random margins. Continuing the example at DENSITY_XHIGH,
					// marX = 1920 - 960 = 960 and marY = 1080 - 400 = 680.
					if (smallestWidth < 720)
		            {
						if (density == DisplayMetrics.DENSITY_XXXHIGH){
							marX = displaymetrics.widthPixels - 1920;
							marY = displaymetrics.heightPixels - 800;
						}
						else if (density == DisplayMetrics.DENSITY_XXHIGH){
							marX = displaymetrics.widthPixels - 1440;
							marY = displaymetrics.heightPixels - 600;
						}
						else if (density == DisplayMetrics.DENSITY_XHIGH){
							marX = displaymetrics.widthPixels - 960;
							marY = displaymetrics.heightPixels - 400;
						}
						else if (density == DisplayMetrics.DENSITY_HIGH){
							marX = displaymetrics.widthPixels - 720;
							marY = displaymetrics.heightPixels - 300;
						}
						else if (density == DisplayMetrics.DENSITY_MEDIUM){
							marX = displaymetrics.widthPixels - 480;
							marY = displaymetrics.heightPixels - 200;
						}
						else if (density == DisplayMetrics.DENSITY_LOW){
							marX = displaymetrics.widthPixels - 360;
							marY = displaymetrics.heightPixels - 150;
						}
						else {
							marX = displaymetrics.widthPixels - 480;
							marY = displaymetrics.heightPixels - 200;
						}

						// Small screens get the 50 dp banner, and larger screens get the 90 dp
						// banner in the other branch.
						adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		            }
					else {
						if (density == DisplayMetrics.DENSITY_XXXHIGH){
							marX = displaymetrics.widthPixels - 2560;
							marY = displaymetrics.heightPixels - 1160;
						}
						else if (density == DisplayMetrics.DENSITY_XXHIGH){
							marX = displaymetrics.widthPixels - 1920;
							marY = displaymetrics.heightPixels - 870;
						}
						else if (density == DisplayMetrics.DENSITY_XHIGH){
							marX = displaymetrics.widthPixels - 1280;
							marY = displaymetrics.heightPixels - 580;
						}
						else if (density == DisplayMetrics.DENSITY_HIGH){
							marX = displaymetrics.widthPixels - 960;
							marY = displaymetrics.heightPixels - 435;
						}
						else if (density == DisplayMetrics.DENSITY_MEDIUM){
							marX = displaymetrics.widthPixels - 640;
							marY = displaymetrics.heightPixels - 290;
						}
						else if (density == DisplayMetrics.DENSITY_LOW){
							marX = displaymetrics.widthPixels - 480;
							marY = displaymetrics.heightPixels - 217;
						}
						else {
							marX = displaymetrics.widthPixels - 640;
							marY = displaymetrics.heightPixels - 290;
						}

						adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
					}

					// nextInt needs a positive bound. A screen no larger than the subtracted size
					// makes marX or marY zero or negative, so nextInt throws
					// IllegalArgumentException and the catch shows the plain dialog instead. With
					// the example values, leftMargin falls in 0..959 and topMargin in 0..679.
					Random r = new Random();
					relativeParams.leftMargin = r.nextInt(marX);
					relativeParams.topMargin = r.nextInt(marY);
					rlv_aysw.setLayoutParams(relativeParams);

					// Add the ad view to your RelativeLayout
					adViewContainer.addView(adView);

					// Request an ad
					adView.loadAd();

					// commit writes loopingSessionTime synchronously, so the timestamp is stored
					// before finish closes the activity.
					btn_aysw_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.fireEvent("areYouWatching_YesTap");
							_perkTvAppGlobals._AppEvents("areYouWatching_YesTap");
							_perkTvAppGlobals.setPlayerLoopingFlag(false);
							editor.putLong("loopingSessionTime", System.currentTimeMillis());
							editor.commit();
							finish();
						}
					});
				}
				catch(Exception e) {
					// Any exception while building the randomized layout falls back to the same
					// plain dialog as the non-randomized branch. The launch event was already
					// logged above, so it is not logged again here.
					setContentView(R.layout.trans_layout);

					ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

					TextView msg = new TextView(this);
					msg.setText("Are you still watching?");
					msg.setPadding(0, 75, 0, 75);
					msg.setGravity(Gravity.CENTER);
					msg.setTextSize(27);
					msg.setTextColor(Color.parseColor("#33b5e5"));
					alertDialogBuilder.setView(msg)
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									dialog.dismiss();

									Utils.fireEvent("areYouWatching_YesTap");
									_perkTvAppGlobals._AppEvents("areYouWatching_YesTap");
									_perkTvAppGlobals.setPlayerLoopingFlag(false);
									editor.putLong("loopingSessionTime", System.currentTimeMillis());
									editor.commit();
									finish();
								}
							});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			}
			else {
				// The launch event is logged here because this branch does not pass through the
				// one in the randomized branch.
				setContentView(R.layout.trans_layout);
				Utils.fireEvent("areYouWatching_Launch");
				_perkTvAppGlobals._AppEvents("areYouWatching_Launch");
				ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);

				TextView msg = new TextView(this);
				msg.setText("Are you still watching?");
				msg.setPadding(0, 75, 0, 75);
				msg.setGravity(Gravity.CENTER);
				msg.setTextSize(27);
				msg.setTextColor(Color.parseColor("#33b5e5"));
				// The dialog is not cancelable and onBackPressed is empty, so Yes is the only way
				// out of it.
				alertDialogBuilder.setView(msg)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();

								Utils.fireEvent("areYouWatching_YesTap");
								_perkTvAppGlobals._AppEvents("areYouWatching_YesTap");
								_perkTvAppGlobals.setPlayerLoopingFlag(false);
								editor.putLong("loopingSessionTime", System.currentTimeMillis());
								editor.commit();
								finish();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}

	/**
	 * It only does anything in the no-network mode; broadcasts that still report no connection are
	 * ignored, and the activity keeps waiting.
	 */
	private BroadcastReceiver internetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				finish();
			}

		}
	};

	/**
	 * Swallows Back, so the waiting screen or the prompt can only be left by a restored connection
	 * or a Yes tap.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is set when the instance is constructed, so this check always passes. The try
		// absorbs the exception raised when the receiver was never registered.
		if (internetReceiver != null) {
			try {
				unregisterReceiver(internetReceiver);
			} catch (Exception e) {

			}
		}
		// An ad exists only if the randomized layout reached its ad setup, and only then is it
		// released.
		if(adView != null)
			adView.destroy();
	}

}
