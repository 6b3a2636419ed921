/*
 * Shows the spend-tokens screen: three tappable rows open other screens or an outside app, a grid
 * lists up to two featured entry sweepstakes, and the action bar shows the token balance. onCreate
 * starts GetUserInfo, which refreshes the shared balance fields in RewardsUtility and invalidates
 * the options menu so onPrepareOptionsMenu redraws the count. When sweepsAll_tokens already holds
 * data, the featured list in RewardsUtility is reused; otherwise GetAllSweeps fetches sweepstakes,
 * rebuilds both shared lists and builds the grid adapter the same way. A receiver registered in
 * onCreate and unregistered in onDestroy also invalidates the menu whenever a points broadcast
 * arrives.
 */
package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.rewardsredemption.adapters.FeaturedSweepsAdapter;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;
import com.jalsafen.rewardsredemption.utility.WinPrizesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpendTokensActivity extends Activity implements View.OnClickListener {

	LinearLayout lnr_spendTokens_snw, lnr_spendTokens_winPrizes, lnr_spendTokens_bid;
	ProgressDialog pdia;
	RewardsGridView gv_spendTokens_featuredSweeps;
	TextView tv_spendTokens_featuredSweeps;
	/**
	 * Holds only the items shown in the grid; both fill paths stop adding once it has two, and
	 * nothing here ever clears it.
	 */
	ArrayList<WinPrizesModel> featuredSweeps = new ArrayList<WinPrizesModel>();
	FeaturedSweepsAdapter fsa;
	private PointsUpdateReceiver pointsReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spendtokens_activity_main);
		getActionBar().setTitle(" Spend Tokens");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		lnr_spendTokens_snw = (LinearLayout) findViewById(R.id.lnr_spendTokens_snw);
		lnr_spendTokens_winPrizes = (LinearLayout) findViewById(R.id.lnr_spendTokens_winPrizes);
		lnr_spendTokens_bid = (LinearLayout) findViewById(R.id.lnr_spendTokens_bid);
		tv_spendTokens_featuredSweeps = (TextView) findViewById(R.id.tv_spendTokens_featuredSweeps);
		gv_spendTokens_featuredSweeps = (RewardsGridView) findViewById(R.id.gv_spendTokens_featuredSweeps);

		lnr_spendTokens_snw.setOnClickListener(this);
		lnr_spendTokens_winPrizes.setOnClickListener(this);
		lnr_spendTokens_bid.setOnClickListener(this);
		// A token balance of "0" shows a blocking loading dialog that GetUserInfo's onPostExecute
		// dismisses; any other balance lets the screen show at once while the refresh runs.
		if (RewardsUtility.PERKTOKENS.equals("0")) {
			ContextThemeWrapper wrapper = new ContextThemeWrapper(SpendTokensActivity.this, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(wrapper);

			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
		}
		// The access token becomes part of the user URL path built in GetUserInfo.
		new GetUserInfo().execute(RewardsUtility.ACCESSTOKEN);

		// An empty sweepsAll_tokens triggers a network fetch; otherwise the featured list already
		// in RewardsUtility is used with no request.
		if (RewardsUtility.sweepsAll_tokens.size() == 0) {
			new GetAllSweeps().execute("");
		} else {
			// Show at most two featured entry sweepstakes
			for (int s = 0; s < RewardsUtility.sweepsFeaturedTokens.size(); s++) {
				// For featured types [time, entry, entry, entry], indexes 1 and 2 are added and
				// index 3 is skipped because the list already holds two; time sweepstakes are
				// never shown here.
				if (featuredSweeps.size() < 2 && RewardsUtility.sweepsFeaturedTokens.get(s).getSweepsType().equals("entry")) {
					featuredSweeps.add(RewardsUtility.sweepsFeaturedTokens.get(s));
				}
			}
			// When nothing qualifies, no adapter is set and the grid and its heading keep the
			// visibility the layout gave them.
			if (featuredSweeps.size() > 0) {
				fsa = new FeaturedSweepsAdapter(SpendTokensActivity.this, featuredSweeps, false, true);
				gv_spendTokens_featuredSweeps.setAdapter(fsa);
				gv_spendTokens_featuredSweeps.setVisibility(View.VISIBLE);
				tv_spendTokens_featuredSweeps.setVisibility(View.VISIBLE);
			}
		}
		pointsReceiver = new PointsUpdateReceiver();
		// Paired with the unregister in onDestroy, so broadcasts refresh the menu only while this
		// activity exists.
		registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// fsa exists only once featured items were found; notifying it redraws the grid when the
		// user comes back from another screen.
		if (fsa != null)
			fsa.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog closes with its window; GetUserInfo may still finish later.
		if (pdia != null)
			pdia.dismiss();
		// unregisterReceiver throws if the receiver is not registered; the catch lets teardown
		// finish.
		try {
			unregisterReceiver(pointsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetUserInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			try {
				StringBuffer geturl = new StringBuffer();
				// URL is GET_USER_URL, then the token, then ".json?", with product_identifier
				// passed as the separate parameter string.
				geturl.append(RewardsConstants.GET_USER_URL).append(arg0[0]).append(".json?");
				String param = "product_identifier="+RewardsUtility.DEVICE_TYPE;
				response = RewardsWebservices.getResponse(geturl.toString(), param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pdia != null) {
				pdia.dismiss();
			}
			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					// A "fail" status shows a toast and closes the screen; any other status is
					// read as user data.
					if (jObject.getString("status").equalsIgnoreCase("fail")) {
						Toast.makeText(getApplicationContext(), "Authorization failure", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						JSONObject jData = new JSONObject(jObject.getString("data"));
						JSONObject jUser = new JSONObject(jData.getString("user"));
						// PERKBALANCE is available plus pending perks, e.g. 120 available and 30
						// pending give "150"; a non-numeric perk count throws before any shared
						// field is assigned.
						int i = Integer.parseInt(jUser.getString("available_perks"));
						int j = Integer.parseInt(jUser.getString("pending_perks"));
						int r = i + j;
						RewardsUtility.PERKBALANCE = String.valueOf(r);
						RewardsUtility.PERKPOINTS = jUser.getString("available_perks");
						RewardsUtility.PERKTOKENS = jUser.getString("available_tokens");
						// Makes onPrepareOptionsMenu run again so the action bar shows the new
						// PERKTOKENS.
						invalidateOptionsMenu();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private class GetAllSweeps extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			try {
				String params = "filter=tokens";
				response = RewardsWebservices.getResponse(RewardsConstants.GET_POINTS_SWEEPS, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(String result) {
			try {
				JSONObject jObject = new JSONObject(result);
				// Only a "success" status is processed; any other response leaves the lists and
				// grid untouched.
				if (jObject.has("status")) {
					if (jObject.getString("status").equalsIgnoreCase("success")) {
						JSONObject jData = new JSONObject(jObject.getString("data"));
						JSONArray jSweepstakesArray = jData.getJSONArray("sweepstakes");
						// The shared lists are cleared only when the response has items, so an
						// empty array keeps the sweepstakes already stored.
						if (jSweepstakesArray.length() > 0) {
							RewardsUtility.sweepsFeaturedTokens.clear();
							RewardsUtility.sweepsAll_tokens.clear();
						}
						for (int i = 0; i < jSweepstakesArray.length(); i++) {
							JSONObject objJson = jSweepstakesArray.getJSONObject(i);
							// Only token-priced sweepstakes of type entry or time are kept; entry
							// ones carry entry counts and "0" for both time fields, time ones the
							// reverse.
							if (objJson.getString("type").equals("entry") && objJson.getString("currency_type").equals("tokens")) {
								RewardsUtility.sweepsAll_tokens.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"),
										objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
												.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"),
										objJson.getString("numberofentries"), objJson.getString("entriesremaining"), "0", "0"));
							} else if (objJson.getString("type").equals("time") && objJson.getString("currency_type").equals("tokens")) {
								RewardsUtility.sweepsAll_tokens.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"),
										objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), objJson
												.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"), "0",
										"0", objJson.getString("timeremaining"), objJson.getString("end_time")));
							}
						}

						// Derives the featured list from the freshly built full list using the
						// featured flag, compared case-insensitively.
						for (int sa = 0; sa < RewardsUtility.sweepsAll_tokens.size(); sa++) {
							if (RewardsUtility.sweepsAll_tokens.get(sa).getSweepsFeatured().equalsIgnoreCase("true")
									&& RewardsUtility.sweepsAll_tokens.get(sa).getSweepsCurrencyType().equalsIgnoreCase("tokens")) {

								RewardsUtility.sweepsFeaturedTokens.add(RewardsUtility.sweepsAll_tokens.get(sa));
							}
						}

						// Same two-entry selection as the cached path in onCreate.
						for (int s = 0; s < RewardsUtility.sweepsFeaturedTokens.size(); s++) {
							if (featuredSweeps.size() < 2 && RewardsUtility.sweepsFeaturedTokens.get(s).getSweepsType().equals("entry")) {
								featuredSweeps.add(RewardsUtility.sweepsFeaturedTokens.get(s));
							}
						}

						if (featuredSweeps.size() > 0) {
							fsa = new FeaturedSweepsAdapter(SpendTokensActivity.this, featuredSweeps, false, true);
							gv_spendTokens_featuredSweeps.setAdapter(fsa);
							gv_spendTokens_featuredSweeps.setVisibility(View.VISIBLE);
							tv_spendTokens_featuredSweeps.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Opens the Scratch & Win app, or its store page when it isn't installed
	private void _launchPerkSNW() {

		PackageManager packageManager = getPackageManager();
		Intent i;
		try {
			i = packageManager.getLaunchIntentForPackage("com.jalsafen.scratchandwin.aphone");

			// A null launch intent is turned into NameNotFoundException so the not-installed case
			// falls through to the store fallback in one catch.
			if (i == null)
				throw new PackageManager.NameNotFoundException();
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(i);

		} catch (PackageManager.NameNotFoundException e) {

			try {
				Intent market = new Intent(Intent.ACTION_VIEW);
				market.setData(Uri.parse("market://details?id=com.jalsafen.scratchandwin.aphone"));
				// Throws ActivityNotFoundException when no app handles the market URI, which ends
				// in the toast below.
				startActivity(market);
			} catch (ActivityNotFoundException e1) {
				Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onClick(View v) {

		// Clicked views are matched by identity against the three rows.
		if (v == lnr_spendTokens_snw) {
			_launchPerkSNW();
		} else if (v == lnr_spendTokens_winPrizes) {
			Intent newIntent = new Intent(SpendTokensActivity.this, WinPrizes.class);
			newIntent.putExtra("tokens", true);
			startActivity(newIntent);
		} else if (v == lnr_spendTokens_bid) {
			// Only the bid screen requires a non-empty access token; both screens receive
			// tokens=true.
			if (RewardsUtility.ACCESSTOKEN.length() > 0) {
				Intent newIntent = new Intent(SpendTokensActivity.this, Bid2Win.class);
				newIntent.putExtra("tokens", true);
				startActivity(newIntent);
			} else {
				Toast.makeText(getApplicationContext(), "Please login and try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private final class PointsUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Checked again because onReceive may be called for any action the receiver is
			// registered with.
			if (intent.getAction().equals("PERK.ACTION_POINTS"))
				invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.token_item_text);
		TextView tokens = (TextView) item.getActionView().findViewById(R.id.token_currency);

		// PERKTOKENS must parse as an int. Example: 12345 gets 12sp and is shown in full; 2500000
		// gets 12sp and "2500k"; integer division drops the remainder, so 1999999 shows "1999k".
		int actual_points = Integer.parseInt(RewardsUtility.PERKTOKENS);
		if (actual_points > 9999) {
			tokens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			tokens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		if (actual_points > 999999) {
			int final_points = actual_points / 1000;
			tokens.setText(final_points + "k");
		} else {
			tokens.setText(RewardsUtility.PERKTOKENS);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Clearing first keeps a repeated inflate from adding duplicate items.
		menu.clear();
		getMenuInflater().inflate(R.menu.spendtokens_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up finishes the screen and returns false; every other item defers to the superclass.
		boolean stutus = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			stutus = false;
			break;

		default:
			stutus = super.onOptionsItemSelected(item);
			break;
		}

		return stutus;
	}
}
