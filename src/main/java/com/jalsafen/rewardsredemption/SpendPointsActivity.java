/*
 * Presents the screen for spending points: six tiles open other screens or the wallet app, and a
 * grid shows up to two featured entry sweepstakes. onCreate fetches the user's balance through
 * GetUserInfo every time. It reuses the static sweepstakes lists in RewardsUtility, or fills them
 * through GetAllSweeps when they are empty. Both tasks write into those shared statics on the UI
 * thread. Balance changes reach the action bar through invalidateOptionsMenu, either from
 * GetUserInfo or from a "PERK.ACTION_POINTS" broadcast. That call makes onPrepareOptionsMenu
 * redraw the balance.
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
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class SpendPointsActivity extends Activity implements View.OnClickListener {
	

	LinearLayout lnr_spendPoints_giftCards, lnr_spendPoints_getCash, lnr_spendPoints_winPrizes, lnr_spendPoints_bid, lnr_spendPoints_buyToken, lnr_spendPoints_shopPerkCatalog;
	RewardsGridView gv_spendPoints_featuredSweeps;
	TextView tv_spendPoints_featuredSweeps;
	ScrollView sv_main;
	ProgressDialog pdia;
	/**
	 * Holds what the featured grid shows: at most two sweepstakes of type "entry", taken in the
	 * order of RewardsUtility.sweepsFeatured.
	 */
	ArrayList<WinPrizesModel> featuredSweeps = new ArrayList<WinPrizesModel>();
	FeaturedSweepsAdapter fsa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spendpoints_activity_main);
		getActionBar().setTitle(" Spend Points");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		lnr_spendPoints_giftCards=(LinearLayout)findViewById(R.id.lnr_spendPoints_giftCards);
		lnr_spendPoints_getCash=(LinearLayout)findViewById(R.id.lnr_spendPoints_getCash);
		lnr_spendPoints_winPrizes=(LinearLayout)findViewById(R.id.lnr_spendPoints_winPrizes);
		lnr_spendPoints_bid=(LinearLayout)findViewById(R.id.lnr_spendPoints_bid);
		lnr_spendPoints_buyToken=(LinearLayout)findViewById(R.id.lnr_spendPoints_buyToken);
		lnr_spendPoints_shopPerkCatalog=(LinearLayout)findViewById(R.id.lnr_spendPoints_shopPerkCatalog);

		tv_spendPoints_featuredSweeps=(TextView)findViewById(R.id.tv_spendPoints_featuredSweeps);
		
		gv_spendPoints_featuredSweeps=(RewardsGridView)findViewById(R.id.gv_spendPoints_featuredSweeps);
		sv_main=(ScrollView)findViewById(R.id.sv_main);
		
		lnr_spendPoints_giftCards.setOnClickListener(this);
		lnr_spendPoints_getCash.setOnClickListener(this);
		lnr_spendPoints_winPrizes.setOnClickListener(this);
		lnr_spendPoints_bid.setOnClickListener(this);
		lnr_spendPoints_buyToken.setOnClickListener(this);
		lnr_spendPoints_shopPerkCatalog.setOnClickListener(this);
        
		// Put the scroll view at the top after the first layout pass
		sv_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
            	sv_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            	sv_main.post(new Runnable() {
                    public void run() {
                    	sv_main.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
		
		// The blocking dialog appears only while the stored points string is exactly "0"; any
		// other value lets the balance refresh quietly in the background.
		if(RewardsUtility.PERKPOINTS.equals("0"))
		{
			ContextThemeWrapper newContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light );
			pdia = new ProgressDialog(newContext);
			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
	       	pdia.show();
		}
		new GetUserInfo().execute(RewardsUtility.ACCESSTOKEN);
		

		// The sweepstakes lists are static and outlive this screen, so the network fetch runs only
		// when sweepsAll is empty; otherwise the grid is built at once from the cached featured
		// list.
		if(RewardsUtility.sweepsAll.size()==0)
		{
			new GetAllSweeps().execute("");
		}
		else
		{
			// The size check comes before the type check, so once two entry sweeps are collected,
			// later ones are skipped even if they qualify; time sweeps never count toward the two.
			for(int s=0;s< RewardsUtility.sweepsFeatured.size();s++)
			{
				if(featuredSweeps.size()<2)
				{
					if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry"))
					{
						featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
					}
				}
			}
			// The grid and its heading are set visible only here, so with no qualifying sweep
			// neither is shown.
			if(featuredSweeps.size()>0)
			{
				fsa = new FeaturedSweepsAdapter(SpendPointsActivity.this,featuredSweeps,false,false);
				gv_spendPoints_featuredSweeps.setAdapter(fsa);
				gv_spendPoints_featuredSweeps.setVisibility(View.VISIBLE);
				tv_spendPoints_featuredSweeps.setVisibility(View.VISIBLE);
			}
		}
		
		// Registered for the whole life of the screen and paired with the unregister in onDestroy,
		// so broadcasts refresh the menu even while the screen is paused.
		pointsReceiver = new PointsUpdateReceiver();
		registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));
	}
	
	
	/**
	 * Redraws the featured grid when returning from another screen; fsa stays null until some
	 * featured sweep has been found.
	 */
	protected void onResume() {
		super.onResume();
		if(fsa!=null)
		{
			fsa.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog closes with its window; GetUserInfo may still finish later.
		if(pdia!=null)
		{
			pdia.dismiss();
		}
		// Any exception from unregistering is printed and swallowed, so teardown always completes.
		try{
			unregisterReceiver(pointsReceiver);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Opens the wallet app through its launch intent, or its store page when it is not installed,
	 * or shows a toast when no store can handle the link.
	 */
	private void _launchPerkWallet()
	{
		PackageManager manager = getPackageManager();
		Intent i;

		try {
	
			String packageName = getApplicationContext().getPackageName();

			i = manager.getLaunchIntentForPackage("com.jutera.perkwallet.aphone");
			if (i == null) {
				// A missing launch intent is treated like an unknown package, so both cases reach
				// the same store fallback.
				throw new PackageManager.NameNotFoundException();
			}
			i.addCategory(Intent.CATEGORY_LAUNCHER);

			// The extras are added only when this app's own package name is the wallet's package.
			if(packageName.equals("com.jutera.perkwallet.aphone"))
			{
				i.putExtra("wallet_app", true);
				i.setData(Uri.parse("perkwallet"));
			}
			
			startActivity(i);

		} catch (PackageManager.NameNotFoundException e) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.jutera.perkwallet.aphone")));
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(getApplicationContext(),
						"Couldn't launch the market", Toast.LENGTH_SHORT).show();
			}

		}

	}
	@Override
	public void onClick(View v) {
		// Tiles are matched by view identity against the fields bound in onCreate; a click on any
		// other view does nothing.
		if(v==lnr_spendPoints_giftCards)
		{
			Intent newIntent = new Intent(SpendPointsActivity.this,BuyGiftCards.class);
			startActivity(newIntent);
		}
		else if(v==lnr_spendPoints_getCash)
		{
			_launchPerkWallet();
		}
		else if(v==lnr_spendPoints_winPrizes)
		{
			Intent newIntent = new Intent(SpendPointsActivity.this,WinPrizes.class);
			newIntent.putExtra("tokens", false);
			startActivity(newIntent);
		}
		else if(v==lnr_spendPoints_bid)
		{
			// Bidding needs a non-empty access token; without one, the user only gets a toast.
			if(RewardsUtility.ACCESSTOKEN.length()>0)
			{
			Intent newIntent = new Intent(SpendPointsActivity.this,Bid2Win.class);
				newIntent.putExtra("tokens", false);
				startActivity(newIntent);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please login and try again.",Toast.LENGTH_SHORT).show();
			}
		}
		else if(v==lnr_spendPoints_buyToken)
		{
			Intent newIntent = new Intent(SpendPointsActivity.this,BuyTokens.class);
			startActivity(newIntent);
		}
		else if(v==lnr_spendPoints_shopPerkCatalog)
		{
			Intent newIntent = new Intent(SpendPointsActivity.this,PerkCatalog.class);
			startActivity(newIntent);
		}
	}
	private class GetUserInfo extends AsyncTask<String, Void, String> 
     {

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String response=null;

				try {
					StringBuffer geturl = new StringBuffer();
					// Builds GET_USER_URL + access token + ".json?"; the device type is sent
					// separately as the product_identifier parameter.
					geturl.append(RewardsConstants.GET_USER_URL).append(params[0]).append(".json?");
					// Any exception leaves the response null, which onPostExecute skips.
					response = RewardsWebservices.getResponse(geturl.toString(),"product_identifier="+RewardsUtility.DEVICE_TYPE);

				} catch (Exception e) {
					e.printStackTrace();

				}
			return response;
		}
		 
         @Override
         protected void onPostExecute(String result) 
         {
        	 	// The dialog is dismissed before parsing, so it closes even when the request or
        	 	// the parse fails.
        	 	if(pdia!=null)
        	 	{
        	 		pdia.dismiss();
        	 	}
        	 	
        	 	if(result!=null)
        	    {
        	    	try
					{
						JSONObject jObject = new JSONObject(result);
						// A "fail" status closes the screen; any other status is read as a user
						// record.
						if(jObject.getString("status").equalsIgnoreCase("fail"))
						{
							Toast.makeText(getApplicationContext(), "Authorization failure",Toast.LENGTH_SHORT).show();
							finish();
						} 
						else
						{
							JSONObject jData = new JSONObject(jObject.getString("data"));
							JSONObject jUser = new JSONObject(jData.getString("user"));
							
							// The shown balance adds available and pending, e.g. 120 + 30 gives
							// "150", while PERKPOINTS keeps only the available 120.
							int i = Integer.parseInt(jUser.getString("available_perks"));
							int j= Integer.parseInt(jUser.getString("pending_perks"));
							int r= i + j;
							
							RewardsUtility.PERKBALANCE = String.valueOf(r);
							RewardsUtility.PERKPOINTS = jUser.getString("available_perks");
							RewardsUtility.PERKTOKENS = jUser.getString("available_tokens");
							// Asks for the menu to be prepared again, so onPrepareOptionsMenu
							// shows the new balance.
							invalidateOptionsMenu();
							
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					} 
        	 	}
         }
     }
	
	private class GetAllSweeps extends AsyncTask<String, Void, String>  
	{
		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... args) 
		{
			String sResponse=null;
			try
			{
				sResponse = RewardsWebservices.getResponse(RewardsConstants.GET_POINTS_SWEEPS, "filter=points");

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return sResponse;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			
			try
			{
				// A null or malformed response makes this throw into the catch below, leaving the
				// lists and grid unchanged.
				JSONObject jObject = new JSONObject(result );
				if(jObject.has("status")&&
						jObject.getString("status").equalsIgnoreCase("success"))
				{
					JSONObject jData = new JSONObject(jObject.getString("data"));
					JSONArray jSweepstakesArray = jData.getJSONArray("sweepstakes");
					// The caches are cleared only when the new array has items, so an empty reply
					// keeps the previous sweepstakes.
					if(jSweepstakesArray.length()>0)
					{
						RewardsUtility.sweepsFeatured.clear();
						RewardsUtility.sweepsAll.clear();
					}

					for (int i=0;i<jSweepstakesArray.length();i++)
					{
						JSONObject objJson = jSweepstakesArray.getJSONObject(i);
						
						// Only points sweepstakes of type "entry" or "time" are kept. Entry ones
						// pass "0","0" for the time fields, and time ones pass "0","0" for the
						// entry counts.
						if(objJson.getString("type").equals("entry") && objJson.getString("currency_type").equals("points"))
						{
							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"),
									objJson.getString("type"),
									objJson.getString("title"),
									objJson.getString("image"),
									objJson.getString("price"),
									objJson.getString("description"),
									objJson.getString("featured"),
									objJson.getString("currency_type"),
									objJson.getString("numberofentries"),
									objJson.getString("entriesremaining"),"0","0"));
						}
						else if(objJson.getString("type").equals("time") && objJson.getString("currency_type").equals("points"))
						{
							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"),
									objJson.getString("type"),
									objJson.getString("title"),
									objJson.getString("image"),
									objJson.getString("price"),
									objJson.getString("description"),
									objJson.getString("featured"),
									objJson.getString("currency_type"),
									"0","0",
									objJson.getString("timeremaining"), objJson.getString("end_time")));
						}

					}
			
					//Get Featured Sweeps
					for(int sa=0;sa< RewardsUtility.sweepsAll.size();sa++)
					{
						if(RewardsUtility.sweepsAll.get(sa).getSweepsFeatured().equalsIgnoreCase("true"))
						{
							if(RewardsUtility.sweepsAll.get(sa).getSweepsCurrencyType().equalsIgnoreCase("points"))
							{
							RewardsUtility.sweepsFeatured.add(RewardsUtility.sweepsAll.get(sa));
							}
						}
					}
					
					// Same selection as in onCreate: up to two entry sweeps. featuredSweeps is not
					// cleared first, so it adds to whatever this screen already holds.
					for(int s=0;s< RewardsUtility.sweepsFeatured.size();s++)
					{
						if(featuredSweeps.size()<2)
						{
							if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry"))
							{
								featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
							}
						}
					}
					
					if(featuredSweeps.size()>0)
					{
						fsa = new FeaturedSweepsAdapter(SpendPointsActivity.this,featuredSweeps,false,false);
						gv_spendPoints_featuredSweeps.setAdapter(fsa);
						gv_spendPoints_featuredSweeps.setVisibility(View.VISIBLE);
						tv_spendPoints_featuredSweeps.setVisibility(View.VISIBLE);
					}
	
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	private PointsUpdateReceiver pointsReceiver;
	private final class PointsUpdateReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			// Any other action is ignored.
			if (intent.getAction().equals("PERK.ACTION_POINTS")) {
				invalidateOptionsMenu();
			}
		}
	}
	/**
	 * Sets the balance text and its size from PERKBALANCE each time the menu is prepared, so the
	 * string must parse as an int.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.item_text);
		TextView points = (TextView) item.getActionView().findViewById(R.id.currency);

		int actual_points = Integer.parseInt(RewardsUtility.PERKBALANCE);
		// Above 9999 the text shrinks to 12sp: 5000 stays at 17sp, while 50000 is drawn at 12sp in
		// full.
		if (actual_points > 9999) {
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		} else {
			points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		}

		// Above 999999 the value is shown in thousands with integer division, e.g. 1234567 becomes
		// "1234k".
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
		// Clearing first keeps items from being inflated twice when the menu is rebuilt.
		menu1.clear();
		getMenuInflater().inflate(R.menu.spendpoints_main, menu1);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The up arrow closes the screen; every other item goes to the default handling.
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

}
