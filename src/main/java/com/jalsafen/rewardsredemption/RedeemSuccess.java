/*
 * Shows the confirmation screen after a reward redemption. The title, order number and delivery
 * date come from the launching intent, and the image URL from a shared static field in
 * RewardsUtility. Up to two featured sweepstakes of type "entry" fill a grid, taken from the
 * shared sweepstakes lists. A background task fills those lists first when the full list is empty.
 * Taps copy the order number, open an external wallet app or its store page, or open WinPrizes. A
 * broadcast receiver refreshes the balance in the options menu, and onDestroy clears the shared
 * reward fields and unregisters it.
 */
package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsafen.rewardsredemption.adapters.FeaturedSweepsAdapter;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;
import com.jalsafen.rewardsredemption.utility.WinPrizesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemSuccess extends Activity implements View.OnClickListener {

	TextView							tv_redeemSuccess_order_title, tv_redeemSuccess_order_number, tv_redeemSuccess_order_desc, tv_redeemSuccess_seemore;
	ImageView							iv_redeemSuccess_order;
	ImageButton							ib_redeemSuccess_order_copy, ib_redeemSuccess_seemore;
	LinearLayout						lnr_redeemSuccess_wallet, lnr_redeemSuccess_featuredSweeps;
	RewardsGridView						gv_redeemSuccess_featuredSweeps;
	/**
	 * Holds at most two sweepstakes and backs the grid adapter; it is filled either in onCreate or
	 * in GetAllSweeps.onPostExecute.
	 */
	ArrayList<WinPrizesModel>			featuredSweeps	= new ArrayList<WinPrizesModel>();
	/**
	 * Stays null until at least one qualifying sweepstake is found, which is why onResume checks
	 * it.
	 */
	FeaturedSweepsAdapter				fsa;

	ScrollView							sv_redeem_success;

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private PointsUpdateReceiver		pointsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_success);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(getIntent().getStringExtra("reward_title"));

		tv_redeemSuccess_order_title = (TextView) findViewById(R.id.tv_redeemSuccess_order_title);
		tv_redeemSuccess_order_number = (TextView) findViewById(R.id.tv_redeemSuccess_order_number);
		tv_redeemSuccess_order_desc = (TextView) findViewById(R.id.tv_redeemSuccess_order_desc);
		tv_redeemSuccess_seemore = (TextView) findViewById(R.id.tv_redeemSuccess_seemore);
		iv_redeemSuccess_order = (ImageView) findViewById(R.id.iv_redeemSuccess_order);

		ib_redeemSuccess_order_copy = (ImageButton) findViewById(R.id.ib_redeemSuccess_order_copy);
		ib_redeemSuccess_seemore = (ImageButton) findViewById(R.id.ib_redeemSuccess_seemore);

		lnr_redeemSuccess_wallet = (LinearLayout) findViewById(R.id.lnr_redeemSuccess_wallet);
		lnr_redeemSuccess_featuredSweeps = (LinearLayout) findViewById(R.id.lnr_redeemSuccess_featuredSweeps);

		gv_redeemSuccess_featuredSweeps = (RewardsGridView) findViewById(R.id.gv_redeemSuccess_featuredSweeps);

		sv_redeem_success = (ScrollView) findViewById(R.id.sv_redeem_success);

		// This listener removes itself after the first layout pass, so later passes (the grid
		// filling in, the image loading) leave the user's scroll alone.
		sv_redeem_success.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				sv_redeem_success.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Posting defers the scroll until after the current layout pass, so fullScroll
				// works against measured children.
				sv_redeem_success.post(new Runnable() {
					@Override
					public void run() {
						sv_redeem_success.fullScroll(ScrollView.FOCUS_UP);
					}
				});

			}
		});

		ib_redeemSuccess_order_copy.setOnClickListener(this);
		lnr_redeemSuccess_wallet.setOnClickListener(this);
		ib_redeemSuccess_seemore.setOnClickListener(this);
		tv_redeemSuccess_seemore.setOnClickListener(this);

		// An empty shared list triggers a network fetch; otherwise the cached featured list is
		// reused with no request.
		if (RewardsUtility.sweepsAll.size() == 0) {
			new GetAllSweeps().execute("");
		} else {
			for (int s = 0; s < RewardsUtility.sweepsFeatured.size(); s++) {
				// The cap is checked before the type, so for featured types [time, entry, entry,
				// entry] the second and third are taken and the rest skipped.
				if (featuredSweeps.size() < 2 && RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")) {
					featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
				}
			}
			// The grid and its header are made visible only when at least one entry qualified.
			if (featuredSweeps.size() > 0) {
				fsa = new FeaturedSweepsAdapter(RedeemSuccess.this, featuredSweeps, true, false);
				gv_redeemSuccess_featuredSweeps.setAdapter(fsa);
				gv_redeemSuccess_featuredSweeps.setVisibility(View.VISIBLE);
				lnr_redeemSuccess_featuredSweeps.setVisibility(View.VISIBLE);
			}
		}
		// The image is loaded only for a non-empty URL, cropped to fill the view.
		if (RewardsUtility._rewardImageUrl.length() > 0)
			Glide.with(this).load(RewardsUtility._rewardImageUrl).centerCrop().into(iv_redeemSuccess_order);

		tv_redeemSuccess_order_title.setText(getIntent().getStringExtra("reward_title"));
		tv_redeemSuccess_order_number.setText(getIntent().getStringExtra("redemption_uuid"));
		// The fulfillment date extra is inserted into the message as given, without formatting.
		tv_redeemSuccess_order_desc.setText("Your order is currently under review.\nYour estimated Perk delivery date is\n"
				+ getIntent().getStringExtra("fulfillment_dt") + ". You can check\nthe status in your account section.");

		pointsReceiver = new PointsUpdateReceiver();
		// Only broadcasts with this exact action string reach the receiver.
		registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));
	}

	/**
	 * Fetches the sweepstakes list off the main thread, then parses it and updates the shared
	 * lists and the grid in onPostExecute on the main thread.
	 */
	private class GetAllSweeps extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				// Any failure is printed and a null response is returned.
				response = RewardsWebservices.getResponse(RewardsConstants.GET_POINTS_SWEEPS, "filter=points");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null response makes this constructor throw; the outer catch logs it, and the
				// featured section keeps its current state.
				JSONObject jObject = new JSONObject(result);
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {
					// getString returns the value's text form, so "data" parses whether it arrives
					// as a nested object or as a JSON-encoded string.
					JSONObject jData = new JSONObject(jObject.getString("data"));
					JSONArray jSweepstakesArray = jData.getJSONArray("sweepstakes");
					// The shared lists are cleared only when the response has entries, so an empty
					// response keeps the old cache.
					if (jSweepstakesArray.length() > 0) {
						RewardsUtility.sweepsFeatured.clear();
						RewardsUtility.sweepsAll.clear();
					}
					for (int i = 0; i < jSweepstakesArray.length(); i++) {
						JSONObject objJson = jSweepstakesArray.getJSONObject(i);
						// Only points-currency sweepstakes of type "entry" or "time" are kept.
						// Entry rows pass "0" for the two time fields, and time rows pass "0" for
						// the two entry counts.
						if (objJson.getString("type").equals("entry") && objJson.getString("currency_type").equals("points")) {

							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"), objJson
									.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson.getString("description"), objJson
									.getString("featured"), objJson.getString("currency_type"), objJson.getString("numberofentries"), objJson
									.getString("entriesremaining"), "0", "0"));

						} else if (objJson.getString("type").equals("time") && objJson.getString("currency_type").equals("points")) {

							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"), objJson
									.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson.getString("description"), objJson
									.getString("featured"), objJson.getString("currency_type"), "0", "0", objJson.getString("timeremaining"), objJson
									.getString("end_time")));
						}

					}

					// Rebuilds the featured list from the whole list: "featured" must equal "true"
					// and the currency "points", both compared ignoring case.
					for (int sa = 0; sa < RewardsUtility.sweepsAll.size(); sa++) {
						if (RewardsUtility.sweepsAll.get(sa).getSweepsFeatured().equalsIgnoreCase("true")
								&& RewardsUtility.sweepsAll.get(sa).getSweepsCurrencyType().equalsIgnoreCase("points")) {

							RewardsUtility.sweepsFeatured.add(RewardsUtility.sweepsAll.get(sa));
						}
					}

					// Same selection as in onCreate: at most two featured entries of type "entry".
					for (int s = 0; s < RewardsUtility.sweepsFeatured.size(); s++) {
						if (featuredSweeps.size() < 2 && RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")) {
							featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
						}
					}
					if (featuredSweeps.size() > 0) {
						fsa = new FeaturedSweepsAdapter(RedeemSuccess.this, featuredSweeps, true, false);
						gv_redeemSuccess_featuredSweeps.setAdapter(fsa);
						gv_redeemSuccess_featuredSweeps.setVisibility(View.VISIBLE);
						lnr_redeemSuccess_featuredSweeps.setVisibility(View.VISIBLE);
					}
				} else {
					// On a non-success status, the server's message is shown if present.
					if (jObject.has("message")) {
						Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid rows from the shared models whenever the screen comes back to the
		// front.
		if (fsa != null)
			fsa.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn;
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			bReturn = false;
			break;

		default:
			bReturn = super.onOptionsItemSelected(item);
			break;
		}

		return bReturn;
	}

	@Override
	public void onClick(View v) {
		if (v == ib_redeemSuccess_order_copy) {

			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the text currently shown, which was set from the "redemption_uuid" extra.
			ClipData clip = ClipData.newPlainText("Clip", tv_redeemSuccess_order_number.getText().toString());
			Toast.makeText(getApplicationContext(), "Text Copied to Clipboard", Toast.LENGTH_SHORT).show();
			clipboard.setPrimaryClip(clip);

		} else if (v == lnr_redeemSuccess_wallet) {
			_launchPerkWallet();
		} else if (v == tv_redeemSuccess_seemore || v == ib_redeemSuccess_seemore) {
			Intent newIntent = new Intent(this, WinPrizes.class);
			startActivity(newIntent);
		}
	}

	/**
	 * Starts the wallet package's launcher intent. A null intent, meaning the package has no
	 * launchable activity, is turned into NameNotFoundException so it shares the store fallback.
	 * If no app can open the store link, a toast is shown instead.
	 */
	private void _launchPerkWallet() {
		PackageManager manager = getPackageManager();
		try {
			String packageName = getApplicationContext().getPackageName();
			Intent i = manager.getLaunchIntentForPackage("com.jutera.perkwallet.aphone");
			if (i == null) {
				throw new PackageManager.NameNotFoundException();
			}
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// The extra and data URI are added only when this app itself runs under the wallet's
			// package name.
			if (packageName.equals("com.jutera.perkwallet.aphone")) {
				i.putExtra("wallet_app_home", true);
				i.setData(Uri.parse("perkwallet"));
			}
			startActivity(i);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jutera.perkwallet.aphone")));

			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem item = menu.findItem(R.id.item_text);
		final View menu_hotlist = item.getActionView();
		TextView points = (TextView) menu_hotlist.findViewById(R.id.currency);
		// PERKBALANCE must be a decimal integer string, or parseInt throws. For 1234567 the text
		// size is 12 and the label shows "1234k"; for 50000 the size is 12 and the label shows
		// "50000"; for 800 the size is 17.
		int actual_points = Integer.parseInt(RewardsUtility.PERKBALANCE);
		if (actual_points > 9999) {
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		if (actual_points > 999999) {
			int final_points = actual_points / 1000;
			points.setText(final_points + "k");
		} else {
			points.setText(RewardsUtility.PERKBALANCE);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Clearing first keeps items from doubling if the menu is created again.
		menu1.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.spendpoints_main, menu1);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The column count is re-read from resources for the new configuration because the
		// activity is not recreated here.
		gv_redeemSuccess_featuredSweeps.setNumColumns(getResources().getInteger(R.integer.redeemSuccess_grid_column));

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared reward fields so the next screen does not reuse this reward's id or
		// image.
		RewardsUtility._rewardId = "";
		RewardsUtility._rewardImageUrl = "";
		// Any exception from unregistering is printed instead of propagating out of onDestroy.
		try {
			unregisterReceiver(pointsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Receiver for points update broadcast message.
	private final class PointsUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERK.ACTION_POINTS")) {
				// Triggers onPrepareOptionsMenu again, which re-reads the shared balance.
				invalidateOptionsMenu();
			}
		}
	}
}
