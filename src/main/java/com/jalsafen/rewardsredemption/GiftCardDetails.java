/*
 * Shows one gift card, picked from one of two shared lists in RewardsUtility by the "_which" and
 * "index" intent extras, with its description, image, denominations and up to two featured entry
 * sweepstakes. Sweepstakes come from RewardsUtility's cached lists, or from a web request when the
 * all-sweeps list is empty; that request refills those shared caches. A denomination's buy button
 * compares its price with the points balance: a shortfall opens a top-anchored dialog stating the
 * missing points, otherwise, given an access token, it stores the reward id and image in
 * RewardsUtility and fetches redemption user info to pick the next screen. A receiver registered
 * in onCreate and unregistered in onDestroy refreshes the action-bar balance.
 */
package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardDetails extends Activity implements View.OnClickListener{
	TextView tv_gcdetails_learn, tv_gcdetails_desc, tv_gcdetails_tc, tv_gcdetails_tc_details, tv_gcdetails_seemore;
	RewardsGridView gv_gcdetails, gv_gcdetails_featuredSweeps;
	LinearLayout lnr_gcdetails_featuredSweeps, lnr_whoops_main, lnr_whoops_sweeps;
	ImageButton ib_gcdetails_seemore;
	Dialog whoops_dialog;
	/**
	 * Position in a_zGiftCards or allGiftCards, whichever _which selects; 0 when the extra is
	 * absent.
	 */
	private int index = 0;
	FeaturedSweepsAdapter fsa;
	/**
	 * Holds at most two featured sweeps of type "entry". Both the page grid and the dialog grid
	 * read it, and it is never cleared, so the cap of two is what keeps repeated _initUI calls
	 * from growing it.
	 */
	ArrayList<WinPrizesModel> featuredSweeps = new ArrayList<WinPrizesModel>();
	/**
	 * "a_z" selects RewardsUtility.a_zGiftCards; any other value selects allGiftCards.
	 */
	private String _which = "";
	/**
	 * Dialog views, bound when the dialog is built. GetAllSweeps and onConfigurationChanged reuse
	 * them only while the dialog is showing.
	 */
	RewardsGridView gv_whoops_featuredSweeps; TextView tv_whoops_sweeps_feelin;
	private PointsUpdateReceiver pointsReceiver;
	ScrollView sv_gcDetails;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true); 
		
		// Both extras decide which card every later lookup reads, so they must be set before
		// _initUI runs.
		index = getIntent().getIntExtra("index", 0);
		_which = getIntent().getStringExtra("_which");
		
		_initUI();
		
		pointsReceiver = new PointsUpdateReceiver();
		// Pairs with the unregister in onDestroy; the action string must match the one checked in
		// PointsUpdateReceiver.
		registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// fsa stays null until featured entry sweeps are found. Notifying on resume redraws their
		// rows after returning from another screen.
		if(fsa != null)
			fsa.notifyDataSetChanged();
	}



	/**
	 * Unregister the points receiver
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it keeps onDestroy from crashing.
		try {
			unregisterReceiver(pointsReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}






	/**
	 * Inflates the layout and rebinds every view field to the new views. It runs from onCreate and
	 * again from onConfigurationChanged, so each call also resets the description to its collapsed
	 * form.
	 */
	private void _initUI(){

		setContentView(R.layout.giftcard_details);
		tv_gcdetails_learn = (TextView) findViewById(R.id.tv_gcdetails_learn);
		tv_gcdetails_desc = (TextView) findViewById(R.id.tv_gcdetails_desc);
		tv_gcdetails_tc = (TextView) findViewById(R.id.tv_gcdetails_tc);
		tv_gcdetails_tc_details = (TextView) findViewById(R.id.tv_gcdetails_tc_details);
		
		sv_gcDetails = (ScrollView) findViewById(R.id.sv_gcDetails);
		
		// This listener removes itself after the first layout pass, so later passes leave the
		// user's scroll alone. Posting defers the scroll until layout has finished.
		sv_gcDetails.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {			
				sv_gcDetails.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sv_gcDetails.post(new Runnable() {
					
					@Override
					public void run() {
						sv_gcDetails.fullScroll(ScrollView.FOCUS_UP);
						
					}
				});
				
			}
		});
		

		// Both branches do the same work; only the source list differs.
		if(_which.equals("a_z")){
			getActionBar().setTitle(RewardsUtility.a_zGiftCards.get(index).getParentTITLE());
			((TextView)findViewById(R.id.tv_gcdetails_title)).setText(RewardsUtility.a_zGiftCards.get(index).getParentTITLE());
			// Descriptions over 140 characters are cut and the learn link is shown. A
			// 200-character description shows its first 140 characters plus "..."; tapping the
			// link shows all 200.
			if(RewardsUtility.a_zGiftCards.get(index).getParentDESC().length() > 140){
				tv_gcdetails_learn.setVisibility(View.VISIBLE);
				tv_gcdetails_desc.setText(RewardsUtility.a_zGiftCards.get(index).getParentDESC().substring(0,140)+"...");

			}else{
				tv_gcdetails_learn.setVisibility(View.GONE);
				tv_gcdetails_desc.setText(RewardsUtility.a_zGiftCards.get(index).getParentDESC());
				
			}
			
			// A card whose title has terms in rewardBrands keeps the learn link even with a short
			// description, because the terms are revealed only through that link.
			if(RewardsUtility.rewardBrands.containsKey(RewardsUtility.a_zGiftCards.get(index).getParentTITLE())){
				tv_gcdetails_learn.setVisibility(View.VISIBLE);
			}
			
			// An empty image URL skips Glide and leaves the layout's default image.
			if(RewardsUtility.a_zGiftCards.get(index).getParentIMAGE().length() > 0)
    			Glide.with(this).load(RewardsUtility.a_zGiftCards.get(index).getParentIMAGE()).centerCrop().into(((ImageView) findViewById(R.id.iv_gcdetails)));
		} else {

			getActionBar().setTitle(RewardsUtility.allGiftCards.get(index).getParentTITLE());
			((TextView)findViewById(R.id.tv_gcdetails_title)).setText(RewardsUtility.allGiftCards.get(index).getParentTITLE());
			if(RewardsUtility.allGiftCards.get(index).getParentDESC().length() > 140){
				tv_gcdetails_learn.setVisibility(View.VISIBLE);
				tv_gcdetails_desc.setText(RewardsUtility.allGiftCards.get(index).getParentDESC().substring(0,140)+"...");

			}else{
				tv_gcdetails_learn.setVisibility(View.GONE);
				tv_gcdetails_desc.setText(RewardsUtility.allGiftCards.get(index).getParentDESC());
				
			}
			
			if(RewardsUtility.rewardBrands.containsKey(RewardsUtility.allGiftCards.get(index).getParentTITLE())){
				tv_gcdetails_learn.setVisibility(View.VISIBLE);
			}
			
			if(RewardsUtility.allGiftCards.get(index).getParentIMAGE().length() > 0)
    			Glide.with(this).load(RewardsUtility.allGiftCards.get(index).getParentIMAGE()).centerCrop().into(((ImageView) findViewById(R.id.iv_gcdetails)));
		}
		

		ib_gcdetails_seemore  = (ImageButton) findViewById(R.id.ib_gcdetails_seemore);
		tv_gcdetails_seemore  = (TextView) findViewById(R.id.tv_gcdetails_seemore);
		lnr_gcdetails_featuredSweeps   = (LinearLayout) findViewById(R.id.lnr_gcdetails_featuredSweeps);
		gv_gcdetails_featuredSweeps    = (RewardsGridView) findViewById(R.id.gv_gcdetails_featuredSweeps);
		gv_gcdetails                    = (RewardsGridView) findViewById(R.id.gv_gcdetails);
		
		ib_gcdetails_seemore.setOnClickListener(this);
		tv_gcdetails_seemore.setOnClickListener(this);
		tv_gcdetails_learn.setOnClickListener(this);
		//webservice call for all the sweepstakes
		
		if(RewardsUtility.sweepsAll.size() == 0)
			new GetAllSweeps().execute("");
		else{
			//categorize featured sweeps
			for(int s=0; s<RewardsUtility.sweepsFeatured.size(); s++){
				// Takes the first two "entry" items in order. For featured types [time, entry,
				// entry, entry], items 1 and 2 are added and the rest are skipped.
				if(featuredSweeps.size() < 2)
					if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")) 
						featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
			}

			//show featured sweeps
			if(featuredSweeps.size()>0){
				fsa = new FeaturedSweepsAdapter(GiftCardDetails.this, featuredSweeps, true, false);
				gv_gcdetails_featuredSweeps.setAdapter(fsa);
				gv_gcdetails_featuredSweeps.setVisibility(View.VISIBLE);
				lnr_gcdetails_featuredSweeps.setVisibility(View.VISIBLE);
			}		
		}
		
		// Each child in the card's JSONArray becomes one denomination row.
		if(_which.equals("a_z"))
			gv_gcdetails.setAdapter(new GiftCardsDenominationAdapter(this, RewardsUtility.a_zGiftCards.get(index).getParentCHILD()));
		else
			gv_gcdetails.setAdapter(new GiftCardsDenominationAdapter(this, RewardsUtility.allGiftCards.get(index).getParentCHILD()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes this screen; any other item goes to the framework, and its result is
		// returned.
		boolean retValue = false;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
	
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
			}
		
		return retValue;
	}
	
	


	

	/**
	 * Loads points sweepstakes, rebuilds RewardsUtility.sweepsAll and sweepsFeatured, then shows
	 * up to two featured entry sweeps on the page and in an open dialog.
	 */
	private class GetAllSweeps extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			String response = null;
			try {
				
				// The response stays null if the request throws; onPostExecute then fails to parse
				// it, and its catch absorbs that.
				response = RewardsWebservices.getResponse(RewardsConstants.GET_POINTS_SWEEPS, "filter=points");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jData;
				JSONArray jSweepstakesArray;
				JSONObject jObject = new JSONObject(result);
				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")){
					JSONObject objJson;
					jData = new JSONObject(jObject.getString("data"));
					jSweepstakesArray = jData.getJSONArray("sweepstakes");
					
					// The caches are cleared only when the server returns at least one sweep, so
					// an empty array keeps the old data.
					if(jSweepstakesArray.length() > 0){
						RewardsUtility.sweepsFeatured.clear();
						RewardsUtility.sweepsAll.clear();
					}

					for (int i = 0; i < jSweepstakesArray.length(); i++) {

						objJson = jSweepstakesArray.getJSONObject(i);
						// Only points-currency sweeps of type "entry" or "time" are kept. Entry
						// sweeps get "0" for the two time fields, and time sweeps get "0" for the
						// two entry-count fields.
						if(objJson.getString("type").equals("entry") && objJson.getString("currency_type").equals("points"))
							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"), 
																			objJson.getString("title"), objJson.getString("image"), 
																			objJson.getString("price"), objJson.getString("description"),
																			objJson.getString("featured"), objJson.getString("currency_type"),
																			objJson.getString("numberofentries"), objJson.getString("entriesremaining"), 
																			"0", "0"));
						else if(objJson.getString("type").equals("time") && objJson.getString("currency_type").equals("points"))
							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"), 
																			objJson.getString("title"), objJson.getString("image"), 
																			objJson.getString("price"), objJson.getString("description"),
																			objJson.getString("featured"), objJson.getString("currency_type"),
																			"0", "0", objJson.getString("timeremaining"), 
																			objJson.getString("end_time")));
					}
					
					// Featured status is the string "true", compared without case, and re-checked
					// together with the points currency.
					for(int sa=0; sa<RewardsUtility.sweepsAll.size(); sa++){
						if(RewardsUtility.sweepsAll.get(sa).getSweepsFeatured().equalsIgnoreCase("true") && RewardsUtility.sweepsAll.get(sa).getSweepsCurrencyType().equalsIgnoreCase("points"))
							RewardsUtility.sweepsFeatured.add(RewardsUtility.sweepsAll.get(sa));
					}
					
					// Same two-entry cap as in _initUI, applied to the freshly loaded list.
					for(int s=0; s<RewardsUtility.sweepsFeatured.size(); s++){
						if(featuredSweeps.size() < 2)
							if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")) 
								featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
					}

					//show featured sweeps
					if(featuredSweeps.size()>0){
						fsa = new FeaturedSweepsAdapter(GiftCardDetails.this, featuredSweeps, true, false);
						gv_gcdetails_featuredSweeps.setAdapter(fsa);
						gv_gcdetails_featuredSweeps.setVisibility(View.VISIBLE);
						lnr_gcdetails_featuredSweeps.setVisibility(View.VISIBLE);

						// Fills a dialog that was opened before this request returned, so it gains
						// the sweeps section without being reopened.
						if(whoops_dialog != null && whoops_dialog.isShowing()){
							gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(GiftCardDetails.this, featuredSweeps, getResources().getBoolean(R.bool.whoops_sweeps_row), false));
							tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
							lnr_whoops_sweeps.setVisibility(View.VISIBLE);
						}
					}
					
				}else{
					// A non-success status shows the server message only when one is present.
					if(jObject.has("message"))
						Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Binds one row per denomination in a JSONArray and wires each row's buy button to the balance
	 * check and redemption flow.
	 */
	private class GiftCardsDenominationAdapter extends BaseAdapter{

		Context con;
		JSONArray arrItems;

		LayoutInflater inflater;
		public GiftCardsDenominationAdapter(Context context, JSONArray arrItems) {
			con = context;
			this.arrItems = arrItems;

		}
		@Override
		public int getCount() {
			// A null array throws here, the exception is swallowed, and the count stays 0, so the
			// grid shows no rows.
			int count = 0;
			try{
				count = arrItems.length();
			}catch(Exception e){}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object obj;
			try {
				// An out-of-range position yields an empty JSONObject instead of an exception.
				obj = arrItems.get(position);
			} catch (JSONException e) {
				obj = new JSONObject();
			}

			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder{
			protected TextView tv_giftcard_deno_cost, tv_giftcard_deno_price;
			protected ImageView iv_giftcard_type;
			protected ImageButton ib_giftcard_deno_buyNow;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are inflated once and their views cached in the tag; recycled rows only have
			// their texts and listener reset below.
			if(convertView == null){
				viewHolder = new ViewHolder();
				inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.giftcard_denomination_row, null);

				viewHolder.tv_giftcard_deno_cost = (TextView) convertView.findViewById(R.id.tv_giftcard_deno_cost);
				viewHolder.tv_giftcard_deno_price = (TextView) convertView.findViewById(R.id.tv_giftcard_deno_price);
				viewHolder.iv_giftcard_type = (ImageView) convertView.findViewById(R.id.iv_giftcard_type);
				viewHolder.ib_giftcard_deno_buyNow = (ImageButton) convertView.findViewById(R.id.ib_giftcard_deno_buyNow);

				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The package name decides which price field is shown and which one is charged, so
			// both uses must stay consistent.
			final String packageName = con.getPackageName();
			System.out.println("inside GiftCardDetails packageName = "+packageName);
			
			try{
				JSONObject objJson = arrItems.getJSONObject(position);
				// A missing key throws and is caught, which can leave a recycled row showing the
				// previous row's texts.
				viewHolder.tv_giftcard_deno_cost.setText(objJson.getString("reward_value"));
				
				// the wallet app shows its own price
				if(packageName.equals("com.jutera.perkwallet.aphone"))
					viewHolder.tv_giftcard_deno_price.setText(objJson.getString("wallet_price"));
				else
					viewHolder.tv_giftcard_deno_price.setText(objJson.getString("reward_price"));	

			}catch(Exception e){e.printStackTrace();}

			// The listener is replaced on every bind, so it always captures the position of the
			// row currently shown.
			viewHolder.ib_giftcard_deno_buyNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						JSONObject objJson = arrItems.getJSONObject(position);
						
						// A non-numeric price or balance throws NumberFormatException, which the
						// outer catch absorbs; the tap then does nothing.
						int price = 0;
						if(packageName.equals("com.jutera.perkwallet.aphone"))
							price = Integer.parseInt(objJson.getString("wallet_price"));	
						else
							price = Integer.parseInt(objJson.getString("reward_price"));
							
						int balance = Integer.parseInt(RewardsUtility.PERKPOINTS);
						
						// The check is strict, so a price equal to the balance counts as
						// affordable. With price 2500 and balance 1800, the dialog reports that
						// 700 more points are needed.
						if(price > balance){
							// The translucent theme plus the transparent background let only the
							// dialog layout's own content appear, anchored to the top at full
							// width.
							ContextThemeWrapper cw = new ContextThemeWrapper( GiftCardDetails.this, android.R.style.Theme_Translucent_NoTitleBar);
					         
							whoops_dialog = new Dialog(cw);
							whoops_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							whoops_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							whoops_dialog.setContentView(R.layout.whoops);
							// Back presses and outside taps are ignored, so the close button is
							// the only way out.
							whoops_dialog.setCancelable(false);
							whoops_dialog.setCanceledOnTouchOutside(false);
							
							WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
							Window window = whoops_dialog.getWindow();
							
							lp.copyFrom(window.getAttributes());						
							lp.gravity = Gravity.TOP;
							lp.width = WindowManager.LayoutParams.MATCH_PARENT;
							lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

							window.setAttributes(lp);
						
							gv_whoops_featuredSweeps = (RewardsGridView) whoops_dialog.findViewById(R.id.gv_whoops_featuredSweeps);
							lnr_whoops_sweeps = (LinearLayout) whoops_dialog.findViewById(R.id.lnr_whoops_sweeps);
							lnr_whoops_main = (LinearLayout) whoops_dialog.findViewById(R.id.lnr_whoops_main);
							tv_whoops_sweeps_feelin = (TextView) whoops_dialog.findViewById(R.id.tv_whoops_sweeps_feelin);
							
							((ImageButton)whoops_dialog.findViewById(R.id.ib_whoops_close)).setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									boolean flag = false;

									// Closes on the first touch-down and consumes it; other
									// actions return false.
									switch (event.getAction()) {

									case MotionEvent.ACTION_DOWN:
										
											
											whoops_dialog.dismiss();
											flag = true;
										
										break;

									}
									return flag;
								}
							});
							
							((TextView)whoops_dialog.findViewById(R.id.tv_whoops_morePoints)).setText("You need "+String.valueOf((price-balance))+" more Perk Points to redeem this item.");
							
							// With no featured sweeps, the sweeps section keeps its layout
							// visibility.
							if(featuredSweeps.size() > 0){
								gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(GiftCardDetails.this, featuredSweeps, getResources().getBoolean(R.bool.whoops_sweeps_row), false));
								tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
								lnr_whoops_sweeps.setVisibility(View.VISIBLE);
							}
							
							whoops_dialog.show();
						}
						else if(RewardsUtility.ACCESSTOKEN.length() > 0){
							// The reward id and image are handed on through shared static fields,
							// not intent extras.
							RewardsUtility._rewardId = objJson.getString("uuid");
							
							if(_which.equals("a_z"))
								RewardsUtility._rewardImageUrl = RewardsUtility.a_zGiftCards.get(index).getParentIMAGE();
							else
								RewardsUtility._rewardImageUrl = RewardsUtility.allGiftCards.get(index).getParentIMAGE();
							
							new getRedeemUserInfo().execute("");
						
						}else{
							Toast.makeText(getApplicationContext(), "Login to continue", Toast.LENGTH_SHORT).show();
						}
							
					}catch(Exception e){e.printStackTrace();}

				}
			});

			return convertView;
		}
	}
	
	//Onclickevents
		@Override
		public void onClick(View v) {
			// Both "see more" controls open the same prizes screen.
			if(v==tv_gcdetails_seemore || v==ib_gcdetails_seemore){
				Intent newIntent = new Intent(GiftCardDetails.this, WinPrizes.class);
				startActivity(newIntent);	
			}
			else if(v==tv_gcdetails_learn){
				// Expands the description once: the link hides and the full text, plus any brand
				// terms, are shown until _initUI resets it.
				tv_gcdetails_learn.setVisibility(View.GONE);
				
				if(_which.equals("a_z")){
					tv_gcdetails_desc.setText(RewardsUtility.a_zGiftCards.get(index).getParentDESC());
					if(RewardsUtility.rewardBrands.containsKey(RewardsUtility.a_zGiftCards.get(index).getParentTITLE())){
						tv_gcdetails_tc.setVisibility(View.VISIBLE);
						tv_gcdetails_tc_details.setVisibility(View.VISIBLE);
						tv_gcdetails_tc_details.setText(RewardsUtility.rewardBrands.get(RewardsUtility.a_zGiftCards.get(index).getParentTITLE()));
					}
				} else{
					tv_gcdetails_desc.setText(RewardsUtility.allGiftCards.get(index).getParentDESC());
					if(RewardsUtility.rewardBrands.containsKey(RewardsUtility.allGiftCards.get(index).getParentTITLE())){
						tv_gcdetails_tc.setVisibility(View.VISIBLE);
						tv_gcdetails_tc_details.setVisibility(View.VISIBLE);
						tv_gcdetails_tc_details.setText(RewardsUtility.rewardBrands.get(RewardsUtility.allGiftCards.get(index).getParentTITLE()));
					}
				}
			}
		}
		
		//ActionBar onPrepareOptionsMenu
		@Override
			public boolean onPrepareOptionsMenu(Menu menu) {
		
			// Reruns after invalidateOptionsMenu, which PointsUpdateReceiver calls, so the shown
			// balance follows RewardsUtility.PERKBALANCE.
			View view = menu.findItem(R.id.item_text).getActionView();
			
			TextView tv_actionbar_pts = (TextView) view.findViewById(R.id.currency);
			int actual_points =Integer.parseInt(RewardsUtility.PERKBALANCE);
			// Five or more digits use the smaller 12sp text. 12345 gets 12sp and 9999 gets 17sp.
			if(actual_points>9999)
				tv_actionbar_pts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			else
				tv_actionbar_pts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			
			// Above 999999, integer division truncates to thousands. 1234567 becomes 1234, shown
			// as "1234k".
			if(actual_points>999999){
				int final_points = actual_points/1000;
				tv_actionbar_pts.setText(final_points+"k");
			}
			else
				tv_actionbar_pts.setText(RewardsUtility.PERKBALANCE);
			
			return super.onPrepareOptionsMenu(menu);
		}
		
		//ActionBar onCreateOptionsMenu
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			// Clearing first keeps repeated calls from adding duplicate items.
			menu.clear();	
			getMenuInflater().inflate(R.menu.spendpoints_main, menu);

			return true;
		}
		
		@Override
		  public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		    
		    // This callback runs only for changes the activity handles itself, so the instance and
		    // any open dialog survive. Rebuilding the UI reloads the card and, if the cache is
		    // still empty, starts another sweeps request.
		    _initUI();
		    
		    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
		    	// Sets the dialog's main area to 80dp in landscape and 100dp in portrait; at
		    	// density 2.0, 80dp is 160 pixels.
		    	if(whoops_dialog != null && whoops_dialog.isShowing() && lnr_whoops_main != null){
		    		ViewGroup.LayoutParams params = lnr_whoops_main.getLayoutParams();
		    		int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
		    		params.height = value;
		    		
		    		if(featuredSweeps.size() > 0){
		    			// Column count and row style come from resources, which can differ per
		    			// orientation, so the adapter is rebuilt for the new values.
		    			gv_whoops_featuredSweeps.setNumColumns(getResources().getInteger(R.integer.whoops_grid_column));
						gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(GiftCardDetails.this, featuredSweeps, getResources().getBoolean(R.bool.whoops_sweeps_row), false));
						tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
						lnr_whoops_sweeps.setVisibility(View.VISIBLE);
					}
		    	}
		    }
		    else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
		    	if(whoops_dialog != null && whoops_dialog.isShowing() && lnr_whoops_main != null){
		    		ViewGroup.LayoutParams params = lnr_whoops_main.getLayoutParams();
		    		int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		    		params.height = value;
		    		
		    		if(featuredSweeps.size() > 0){
		    			gv_whoops_featuredSweeps.setNumColumns(getResources().getInteger(R.integer.whoops_grid_column));
						gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(GiftCardDetails.this, featuredSweeps, getResources().getBoolean(R.bool.whoops_sweeps_row), false));
						tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
						lnr_whoops_sweeps.setVisibility(View.VISIBLE);
					}
		    	}
		    }
		    
		}
	
	/**
	 * Fetches the user's redemption profile with the access token while a blocking progress dialog
	 * shows, then routes by verification status.
	 */
	public class getRedeemUserInfo extends AsyncTask<String, Void, String> {

		ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			// The progress dialog cannot be cancelled; only onPostExecute dismisses it, on every
			// outcome.
			ContextThemeWrapper cw = new ContextThemeWrapper(GiftCardDetails.this, android.R.style.Theme_Holo_Light);
			LayoutInflater inflater = (LayoutInflater) cw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pdia = new ProgressDialog(cw);
			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);      
			pdia.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			String response = null;

			try {
				StringBuilder params = new StringBuilder();
				params.append("access_token=");
				params.append(RewardsUtility.ACCESSTOKEN);
				
				response = RewardsWebservices.getResponse(RewardsConstants.REDEEM_USER_INFO, params.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			pdia.dismiss();
				
			try {
				
				JSONObject jData;
				JSONObject jObject = new JSONObject(result);
				// A missing "status" key throws into the catch and shows the generic error toast.
				if(jObject.getString("status").equalsIgnoreCase("success")){
					
					jData = new JSONObject(jObject.getString("data"));
					
					// Verification is the string "true". A verified user goes to
					// RedeemAccountInfo, prefilled when user_info exists; anyone else goes to
					// GetTwilio.
					if(jData.has("is_verified") && jData.getString("is_verified").equals("true")){
						if(jData.has("user_info")){
							JSONObject jUser = new JSONObject(jData.getString("user_info"));
							
							Intent intent = new Intent(GiftCardDetails.this, RedeemAccountInfo.class);
							intent.putExtra("firstName", jUser.getString("first_name"));
							intent.putExtra("lastName", jUser.getString("last_name"));
							intent.putExtra("address", jUser.getString("address"));
							intent.putExtra("address2", jUser.getString("address2"));
							intent.putExtra("city", jUser.getString("city"));
							intent.putExtra("state", jUser.getString("state"));
							intent.putExtra("zip", jUser.getString("zip"));
							intent.putExtra("country", jUser.getString("country"));
							intent.putExtra("phone", jUser.getString("phone"));
							intent.putExtra("email", jUser.getString("email"));
							startActivity(intent);
						}
						else{
							Intent intent = new Intent(GiftCardDetails.this, RedeemAccountInfo.class);
							startActivity(intent);
						}
						
					}else{
						Intent intent = new Intent(GiftCardDetails.this, GetTwilio.class);
						startActivity(intent);
					}
				}
				else{
					// Any failure status shows the server message; a missing message key falls
					// into the catch.
					Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}

		}

	}
	
	/**
	 * Refreshes the action-bar points whenever the points broadcast arrives while this activity is
	 * alive.
	 */
	private final class PointsUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERK.ACTION_POINTS")) {
				// Invalidating makes the framework call onPrepareOptionsMenu again, which re-reads
				// the balance.
				invalidateOptionsMenu();
			}
		}
	}
}
