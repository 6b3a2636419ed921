/*
 * Shows a gift-card screen with two tabbed pages, sorted by price and A-Z, plus one featured
 * sweepstake above the tabs. onCreate empties the shared gift-card lists in RewardsUtility. It
 * then either picks the featured sweep from sweeps already cached there or starts GetAllSweeps to
 * fetch them. GetAllSweeps fills RewardsUtility.sweepsAll and sweepsFeatured from the JSON reply,
 * then applies the same pick on the UI thread. A receiver registered in onCreate and removed in
 * onDestroy invalidates the options menu on points broadcasts, so onPrepareOptionsMenu redraws the
 * balance from RewardsUtility.PERKBALANCE.
 */
package com.jalsafen.rewardsredemption;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.rewardsredemption.adapters.FeaturedSweepsAdapter;
import com.jalsafen.rewardsredemption.fragments.GiftCardsAZFragment;
import com.jalsafen.rewardsredemption.fragments.GiftCardsFragment;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;
import com.jalsafen.rewardsredemption.utility.SlidingTabLayout;
import com.jalsafen.rewardsredemption.utility.WinPrizesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyGiftCards extends FragmentActivity implements View.OnClickListener {

	FragmentPagerAdapter adapterViewPager;
	RewardsGridView gv_buyGiftcards_featuredSweeps;
	/**
	 * Holds at most one sweep, because both fill loops add only while the list is empty.
	 */
	ArrayList<WinPrizesModel> featuredSweeps = new ArrayList<WinPrizesModel>();
	ImageButton ib_buyGiftcards_seemore;
	TextView tv_buyGiftcards_seemore;
	LinearLayout lnr_buyGiftcards_featuredSweeps;
	/**
	 * Stays null until a featured entry sweep is found; onResume checks for this.
	 */
	FeaturedSweepsAdapter fsa;
	/**
	 * Created and registered at the end of onCreate and unregistered in onDestroy.
	 */
	private PointsUpdateReceiver pointsReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_giftcards);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(" Gift Cards");
		
		ib_buyGiftcards_seemore = (ImageButton) findViewById(R.id.ib_buyGiftcards_seemore);
		tv_buyGiftcards_seemore = (TextView) findViewById(R.id.tv_buyGiftcards_seemore);
		lnr_buyGiftcards_featuredSweeps = (LinearLayout) findViewById(R.id.lnr_buyGiftcards_featuredSweeps);
		gv_buyGiftcards_featuredSweeps = (RewardsGridView) findViewById(R.id.gv_buyGiftcards_featuredSweeps);

		ib_buyGiftcards_seemore.setOnClickListener(this);
		tv_buyGiftcards_seemore.setOnClickListener(this);

		// These static lists outlive the activity, so they are emptied on every creation and the
		// gift-card pages start from empty lists.
		RewardsUtility.allGiftCards.clear();
		RewardsUtility.a_zGiftCards.clear();
		
		// An empty cache triggers a network fetch, and the grid is then filled in onPostExecute.
		// Otherwise the cached featured sweeps are reused without any request.
		if (RewardsUtility.sweepsAll.size() == 0)
			new GetAllSweeps().execute("");
		else {

			// The first featured sweep whose type is "entry" wins. For example, types [time,
			// entry, entry] add only index 1, and the size check skips every later match.
			for (int s = 0; s < RewardsUtility.sweepsFeatured
					.size(); s++) {
				if (featuredSweeps.size() < 1) {
					if (RewardsUtility.sweepsFeatured.get(
							s).getSweepsType().equals("entry")) {
						featuredSweeps
								.add(RewardsUtility.sweepsFeatured
										.get(s));
					}
				}
			}

			// If no entry sweep was found, the grid and its container keep the visibility set in
			// the layout.
			if (featuredSweeps.size() > 0) {
				fsa = new FeaturedSweepsAdapter(
						BuyGiftCards.this, featuredSweeps,
						true,false);
				gv_buyGiftcards_featuredSweeps
						.setAdapter(fsa);
				gv_buyGiftcards_featuredSweeps
						.setVisibility(View.VISIBLE);
				lnr_buyGiftcards_featuredSweeps
						.setVisibility(View.VISIBLE);
			}
		}
		
		// ViewPager and its adapters use support library
				// fragments, so use getSupportFragmentManager.
				ViewPager vpPager = (ViewPager) findViewById(R.id.viewpager);
				adapterViewPager = new MyPagerAdapter(
						getSupportFragmentManager());
				vpPager.setAdapter(adapterViewPager);

				// Customize the SlidingTabLayout to use a different layout and use
				// our customized
				// tab colorizer.

				SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
				// Each tab is built from the custom layout given here, so tab text styling comes
				// from that layout.
				slidingTabLayout.setCustomTabView(R.layout.sp_custom_slidingview,
						0);
				slidingTabLayout.setDistributeEvenly(true);
				slidingTabLayout.setViewPager(vpPager);

				slidingTabLayout
						.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
							@Override
							public int getIndicatorColor(int position) {
								return BuyGiftCards.this.getResources()
										.getColor(
												R.color.reward_pagestrip_holo);
							}

						});
				
				pointsReceiver = new PointsUpdateReceiver();
				// The action string must match the one checked in onReceive, or menu refreshes
				// will not happen.
				registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the featured grid when returning from another screen, in case the shared sweep
		// data changed there.
		if(fsa != null){
			fsa.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, so the exception is logged
		// instead of crashing teardown.
		try {
			unregisterReceiver(pointsReceiver);// Un-Register the receiver on Activity Destroyed 
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private final class PointsUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERK.ACTION_POINTS")) {
				// Makes the system call onPrepareOptionsMenu again, which rereads the balance.
				invalidateOptionsMenu();
			}
		}
	}
	@Override
	public void onClick(View v) {

		// The "see more" text and the image button both open the same WinPrizes screen.
		if (v == tv_buyGiftcards_seemore
				|| v == ib_buyGiftcards_seemore) {
			Intent newIntent = new Intent(BuyGiftCards.this,
					WinPrizes.class);
			startActivity(newIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {

		// Up in the action bar closes this screen and returns to the activity beneath it.
		case android.R.id.home:
			finish();
			flag = false;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;

		}

		return flag;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.item_text);
		// The balance is shown in a TextView inside the action view of the item_text menu entry.
		TextView points = (TextView) menuItem.getActionView().findViewById(R.id.currency);
		// PERKBALANCE is stored as a string and must parse as an int, or parseInt throws and the
		// menu is not prepared.
		final int actual_points = Integer.parseInt(RewardsUtility.PERKBALANCE);
		// Balances of five or more digits use 12sp so they fit; smaller ones use 17sp.
		if(actual_points >9999){
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		}else{
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		}
		if(actual_points > 999999){
			// Integer division truncates, so 1234567 is shown as "1234k". Values from 10000 to
			// 999999 are shown in full at the smaller size.
			int final_points = actual_points/1000;
			points.setText(final_points+"k");
		}else{
			points.setText(RewardsUtility.PERKBALANCE);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Clearing first keeps items from being duplicated if the menu is created again.
		menu.clear();
		getMenuInflater().inflate(R.menu.spendpoints_main, menu);
		return true;
	}

	/*
	 * Get Sweeps
	 */

	private class GetAllSweeps extends
	AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {

			// Sent as the POST body, asking the server for points sweepstakes only.
			String postDataParams = "filter=points";
			String sweepsResponse = null;
			try {
				sweepsResponse = RewardsWebservices
						.getResponse(
								RewardsConstants.GET_POINTS_SWEEPS,
								postDataParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sweepsResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// onPostExecute runs on the UI thread, so the views below can be updated directly.
				JSONObject jObject = new JSONObject(result);

				if (jObject.has("status") && jObject.getString("status")
							.equalsIgnoreCase("success")) {

						// The "data" field is read as a string and parsed again as its own object.
						JSONObject jData = new JSONObject(
								jObject.getString("data"));
						JSONArray jSweepstakesArray = jData
								.getJSONArray("sweepstakes");
						// The caches are cleared only when the reply has at least one sweepstake,
						// so an empty array leaves the previous lists in place.
						if (jSweepstakesArray.length() > 0) {
							RewardsUtility.sweepsFeatured
							.clear();
							RewardsUtility.sweepsAll
							.clear();
						}
						for (int i = 0; i < jSweepstakesArray
								.length(); i++) {
							JSONObject objJson = jSweepstakesArray
									.getJSONObject(i);
							// Only points sweeps of type "entry" or "time" are kept. Entry sweeps
							// pass "0" for the two time fields, and time sweeps pass "0" for the
							// two entry counts. getString throws on a missing key, which ends the
							// loop but keeps sweeps already added.
							if (objJson.getString("type")
									.equals("entry") && objJson.getString("currency_type").equals("points")) {
								RewardsUtility.sweepsAll
								.add(new WinPrizesModel(
										objJson.getString("uuid"),
										objJson.getString(
												"type"),
												objJson.getString(
														"title"),
														objJson.getString(
																"image"),
																objJson.getString(
																		"price"),
																		objJson.getString(
																				"description"),
																				objJson.getString(
																						"featured"),
																						objJson.getString("currency_type"),
																						objJson.getString("numberofentries"),
																						objJson.getString("entriesremaining"),
																						"0",
																						"0"));
							} else if (objJson
									.getString("type")
									.equals("time") && objJson.getString("currency_type").equals("points")) {
								RewardsUtility.sweepsAll
								.add(new WinPrizesModel(
										objJson.getString("uuid"),
										objJson.getString(
												"type"),
												objJson.getString(
														"title"),
														objJson.getString(
																"image"),
																objJson.getString(
																		"price"),
																		objJson.getString(
																				"description"),
																				objJson.getString(
																						"featured"),
																						objJson.getString("currency_type"),
																						"0",
																						"0",
																						objJson.getString("timeremaining"),
																						objJson.getString("end_time")));
							}
						}
						// Rebuilds the featured list from sweepsAll, using a case-insensitive
						// "true" in featured plus points currency.
						for (int sa = 0; sa < RewardsUtility.sweepsAll
								.size(); sa++) {
							if (RewardsUtility.sweepsAll
									.get(sa)
									.getSweepsFeatured()
									.equalsIgnoreCase(
											"true") && RewardsUtility.sweepsAll
									.get(sa)
									.getSweepsCurrencyType()
									.equalsIgnoreCase(
											"points")) {
								RewardsUtility.sweepsFeatured
								.add(RewardsUtility.sweepsAll
										.get(sa));
							}
						}

						// Applies the same single-entry pick as onCreate, now using the freshly
						// fetched data.
						for (int s = 0; s < RewardsUtility.sweepsFeatured
								.size(); s++) {
							if (featuredSweeps.size() < 1) {
								if (RewardsUtility.sweepsFeatured.get(
										s).getSweepsType().equals("entry")) {
									featuredSweeps
									.add(RewardsUtility.sweepsFeatured
											.get(s));
								}
							}
						}

						if (featuredSweeps.size() > 0) {
							fsa = new FeaturedSweepsAdapter(
									BuyGiftCards.this, featuredSweeps,
									true,false);
							gv_buyGiftcards_featuredSweeps
							.setAdapter(fsa);
							gv_buyGiftcards_featuredSweeps
							.setVisibility(View.VISIBLE);
							lnr_buyGiftcards_featuredSweeps
							.setVisibility(View.VISIBLE);
						}
				} else if (jObject.has("message")) {
						Toast.makeText(getApplicationContext(),
								jObject.getString("message"),
								Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Declared static so the adapter holds no reference to the activity.
	 */
	public static class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Must match the number of cases handled in getItem and getPageTitle.
		 */
		private static int NUM_ITEMS = 2;

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		// Returns total number of pages
		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		// Returns the fragment to display for that page
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0: // Fragment # 0 - gift cards sorted by price
				// The position and title are passed with the page, matching the tab text returned
				// by getPageTitle.
				return GiftCardsFragment.newInstance(0, "PRICE");
			case 1: // Fragment # 1 - gift cards sorted A-Z
				return GiftCardsAZFragment.newInstance(1, "A-Z");
			default:
				return null;
			}
		}

		// Returns the page title for the top indicator
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {

			case 0:
				return "PRICE";

			case 1:
				return "A-Z";

			default:
				return null;
			}
		}

	}
	}
