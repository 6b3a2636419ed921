/*
 * Shows a grid of prize rewards loaded from a web service, one featured sweepstake, and a menu
 * item with the user's point balance. onCreate loads prizes straight away when the shared
 * reward-type cache in RewardsUtility is filled, or runs GetInitRewards first, which fills that
 * cache and then starts GetAllPrizes; sweepstakes come from the RewardsUtility caches or from
 * GetAllSweeps. Tapping a prize opens a redeem dialog, and its redeem button compares the price
 * with RewardsUtility.PERKPOINTS: it shows a "whoops" dialog with up to two entry sweepstakes, or
 * runs getRedeemUserInfo, which opens RedeemAccountInfo or GetTwilio. The prizes list is shared by
 * the grid adapter and the click handler through the grid position, and a broadcast receiver
 * redraws the balance when points change.
 */
package com.jalsafen.rewardsredemption;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsafen.rewardsredemption.adapters.FeaturedSweepsAdapter;
import com.jalsafen.rewardsredemption.utility.OtherRewardTypesModel;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;
import com.jalsafen.rewardsredemption.utility.WinPrizesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerkCatalog extends Activity implements View.OnClickListener 
{
	ProgressBar pb_perkCatalog;
	RewardsGridView gv_perkCatalog,gv_perkCatalog_featuredSweeps,gv_whoops_featuredSweeps;
	LinearLayout lnr_perkCatalog_featuredSweeps,lnr_whoops_sweeps,lnr_whoops_main;
	ImageButton ib_perkCatalog_seemore;
	TextView tv_perkCatalog_seemore,tv_whoops_sweeps_feelin;
	FeaturedSweepsAdapter fsa;
	Dialog whoops_dialog;
	/**
	 * Holds at most one featured sweepstake of type "entry" for the main page; each fill loop adds
	 * only while it is empty.
	 */
	ArrayList<WinPrizesModel> featuredSweeps = new ArrayList<WinPrizesModel>();
	/**
	 * Sweepstakes for the whoops dialog. The fill loops add only while it holds fewer than two
	 * items, so items already here are kept for later dialogs and later sweepstake loads.
	 */
	ArrayList<WinPrizesModel> featuredSweeps_whoops = new ArrayList<WinPrizesModel>();
	/**
	 * Filled by GetAllPrizes; the adapter and the item click handler both index it by grid
	 * position, so its order is the grid's order.
	 */
	ArrayList<OtherRewardTypesModel> prizes = new ArrayList<OtherRewardTypesModel>();
	ScrollView sv_main_whoops;
	/**
	 * Read once in onCreate; every price display and the redeem check compare it with one package
	 * name to choose the wallet price over the reward price.
	 */
	String packageName = "";
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private PointsUpdateReceiver pointsReceiver;
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		setContentView(R.layout.perk_catalog);
		// The Up button is handled in onOptionsItemSelected, which simply finishes this activity.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);		
		getActionBar().setTitle(" The Perk Catalog");
		
		pb_perkCatalog = (ProgressBar)findViewById(R.id.pb_perkCatalog);
		gv_perkCatalog = (RewardsGridView)findViewById(R.id.gv_perkCatalog);	
		ib_perkCatalog_seemore = (ImageButton)findViewById(R.id.ib_perkCatalog_seemore);
		tv_perkCatalog_seemore = (TextView)findViewById(R.id.tv_perkCatalog_seemore);
		lnr_perkCatalog_featuredSweeps = (LinearLayout)findViewById(R.id.lnr_perkCatalog_featuredSweeps);
		gv_perkCatalog_featuredSweeps = (RewardsGridView)findViewById(R.id.gv_perkCatalog_featuredSweeps);		
		
		ib_perkCatalog_seemore.setOnClickListener(this);
		tv_perkCatalog_seemore.setOnClickListener(this);
		
		// The spinner stays up until GetAllPrizes (or GetInitRewards, which chains it) reaches
		// onPostExecute and hides it.
		pb_perkCatalog.setVisibility(View.VISIBLE);
		
		// Kept in a field because the adapter and both click paths compare against it on every
		// use.
		packageName = getApplicationContext().getPackageName();
		
		// Load the prizes, fetching the reward types first if they are not cached
		if(RewardsUtility.rewardTypes.size() > 0)
			new GetAllPrizes().execute();
		else
			new GetInitRewards().execute();
		
		// Load the featured sweepstakes, from the cache when available
		if(RewardsUtility.sweepsAll.size() == 0)
			new GetAllSweeps().execute("");
		else
		{
			// Takes the first featured sweepstake whose type is "entry". For example,
			// sweepsFeatured = [time T, entry A, entry B] gives featuredSweeps = [A]; B is skipped
			// because the size check already fails.
			for(int s = 0; s < RewardsUtility.sweepsFeatured.size(); s++){
				if(featuredSweeps.size() < 1){
					if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")){
						featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
					}
				}
			}
			// With no entry-type featured sweepstake, the section keeps the visibility set in the
			// layout and fsa stays null.
			if(featuredSweeps.size() > 0){
				fsa = new FeaturedSweepsAdapter(PerkCatalog.this, featuredSweeps, true, false);
		        gv_perkCatalog_featuredSweeps.setAdapter(fsa);
		        gv_perkCatalog_featuredSweeps.setVisibility(View.VISIBLE);
		        lnr_perkCatalog_featuredSweeps.setVisibility(View.VISIBLE);
			}
		}
		
		// Each tap builds a new redeem dialog for prizes.get(position); position is captured final
		// so the redeem button's listener can use it later.
		gv_perkCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) 
			{
				// The translucent theme and the transparent background let the layout draw its own
				// frame; the window is pinned to the top at full width and only as tall as its
				// content.
				final ContextThemeWrapper wrapper = new ContextThemeWrapper(PerkCatalog.this, android.R.style.Theme_Translucent_NoTitleBar);
				final Dialog redeem_detail = new Dialog(wrapper);
				redeem_detail.requestWindowFeature(Window.FEATURE_NO_TITLE);
				redeem_detail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				redeem_detail.setContentView(R.layout.redeem_now);
				// Because back presses and outside touches are ignored, the close and redeem
				// buttons are the only ways to dismiss this dialog.
				redeem_detail.setCancelable(false);
				redeem_detail.setCanceledOnTouchOutside(false);		 
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				Window window = redeem_detail.getWindow();
				lp.copyFrom(window.getAttributes());
				lp.gravity=Gravity.TOP; 
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
				
				final ScrollView sv_redeemNow_main = (ScrollView)redeem_detail.findViewById(R.id.sv_redeemNow_main);
				ViewTreeObserver vto = sv_redeemNow_main.getViewTreeObserver(); 
				// This listener removes itself after the first layout pass, so later passes (the
				// thumbnail loading) leave the user's scroll alone. The posted scroll runs after
				// that pass.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				    @Override
				    public void onGlobalLayout() 
				    {
				        sv_redeemNow_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				        sv_redeemNow_main.post(new Runnable() 
				        {
				            public void run() 
				            {
				            	sv_redeemNow_main.fullScroll(ScrollView.FOCUS_UP);
				            }
				        });

				    }
				});
				
				TextView tv_redeemNow_title = (TextView)redeem_detail.findViewById(R.id.tv_redeemNow_title);
				TextView tv_redeemNow_points = (TextView)redeem_detail.findViewById(R.id.tv_redeemNow_points);
				ImageView iv_redeemNow_thumb = (ImageView)redeem_detail.findViewById(R.id.iv_redeemNow_thumb);
				ImageButton ib_redeemNow_close = (ImageButton) redeem_detail.findViewById(R.id.ib_redeemNow_close);
				// Acts on ACTION_DOWN, so the dialog closes on press rather than release;
				// returning true for the down event keeps the rest of the gesture with this
				// listener.
				ib_redeemNow_close.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean flag=false;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							redeem_detail.dismiss();
							flag=true;
							
						}
						return flag;
					}
				});
				
				// Redeem dismisses the detail dialog first, then either shows the whoops dialog or
				// starts the user-info lookup.
				ImageButton ib_redeemNow = (ImageButton) redeem_detail.findViewById(R.id.ib_redeemNow);
				ib_redeemNow.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean flag=false;
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							redeem_detail.dismiss();
							// The price is parsed from the model's string, choosing the wallet
							// price or the reward price by package name, just as the grid shows
							// it.
							int points = 0;
							
							if(packageName.equals("com.jutera.perkwallet.aphone"))
								points = Integer.parseInt(prizes.get(position).getWALLETPRICE().toString());
							else
								points = Integer.parseInt(prizes.get(position).getREWARDPRICE().toString());
								
							int totalPoints = Integer.parseInt(RewardsUtility.PERKPOINTS);
							
							// Only a price strictly above the balance is refused. With points 500
							// and totalPoints 320 the whoops dialog says "You need 180 more"; with
							// 320 against 320 redemption goes ahead.
							if(points > (totalPoints))	
							{
								final ContextThemeWrapper wrapper = new ContextThemeWrapper(PerkCatalog.this, android.R.style.Theme_Translucent_NoTitleBar);
								// Stored in a field so onConfigurationChanged and GetAllSweeps can
								// update this dialog while it is showing.
								whoops_dialog = new Dialog(wrapper);
								whoops_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								whoops_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
								whoops_dialog.setContentView(R.layout.whoops);
								whoops_dialog.setCancelable(false);
								whoops_dialog.setCanceledOnTouchOutside(false);		 
								WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
								Window window = whoops_dialog.getWindow();
								lp.copyFrom(window.getAttributes());
								lp.gravity=Gravity.TOP; 						
								lp.width = WindowManager.LayoutParams.MATCH_PARENT;
								lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
								window.setAttributes(lp);								
								
								// These views are also kept in fields so the rotation handler and
								// GetAllSweeps can refill the sweepstakes row later.
								gv_whoops_featuredSweeps = (RewardsGridView)whoops_dialog.findViewById(R.id.gv_whoops_featuredSweeps);
								lnr_whoops_sweeps = (LinearLayout)whoops_dialog.findViewById(R.id.lnr_whoops_sweeps);
								lnr_whoops_main = (LinearLayout)whoops_dialog.findViewById(R.id.lnr_whoops_main);
								tv_whoops_sweeps_feelin = (TextView)whoops_dialog.findViewById(R.id.tv_whoops_sweeps_feelin);
								
								sv_main_whoops = (ScrollView)whoops_dialog.findViewById(R.id.sv_main_whoops);
								ViewTreeObserver vto = sv_main_whoops.getViewTreeObserver(); 
								// Same one-time scroll to the top as in the redeem dialog, so the
								// dialog opens at its start after the first layout.
								vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								    @Override
								    public void onGlobalLayout() 
								    {
								    	sv_main_whoops.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								    	sv_main_whoops.post(new Runnable() 
								        {
								            public void run() 
								            {
								            	sv_main_whoops.fullScroll(ScrollView.FOCUS_UP);
								            }
								        });
								    }
								});
								
								ImageButton ib_whoops_close = (ImageButton) whoops_dialog.findViewById(R.id.ib_whoops_close);
								ib_whoops_close.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										boolean flag=false;
										if (event.getAction() == MotionEvent.ACTION_DOWN) {
											whoops_dialog.dismiss();
											flag=true;	
										}
										return flag;
									}
								});
								
								TextView tv_whoops_morePoints = (TextView)whoops_dialog.findViewById(R.id.tv_whoops_morePoints);
								// The shortfall is price minus balance; it is always positive here
								// because this branch runs only when points > totalPoints.
								tv_whoops_morePoints.setText("You need "+ String.valueOf(points - totalPoints) +" more Perk Points to redeem this item.");
								
								// Tops the list up to two featured "entry" sweepstakes from the
								// cache. If the cache is still empty, GetAllSweeps fills the row
								// later while this dialog is open.
								for(int s = 0; s < RewardsUtility.sweepsFeatured.size(); s++)
				    			{
				    				if(featuredSweeps_whoops.size() < 2){
				    					if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")){
				    						featuredSweeps_whoops.add(RewardsUtility.sweepsFeatured.get(s));
				    					}
				    				}
				    			}
				    			if(featuredSweeps_whoops.size() > 0){
				    				// The boolean resource is passed to the adapter as its layout
				    				// flag, so each screen configuration can choose its own value.
				    				gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(PerkCatalog.this, featuredSweeps_whoops, 
				    						getResources().getBoolean(R.bool.whoops_sweeps_row), false)); 
				    				
				    				tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
				    				lnr_whoops_sweeps.setVisibility(View.VISIBLE);
				    			}
								
								// The dialog is shown after the row is filled, so the first layout
								// pass, which scrolls to the top, already includes the
								// sweepstakes.
								whoops_dialog.show();
							}
							else
							{
								// An empty access token means no signed-in user, so only a toast
								// is shown and no request is made.
								if(RewardsUtility.ACCESSTOKEN.length() > 0)
								{
									// The chosen reward's id and image URL go into shared static
									// fields of RewardsUtility; the request started below passes
									// them in no intent extra.
									RewardsUtility._rewardId = prizes.get(position).getUUID();
											
									RewardsUtility._rewardImageUrl = prizes.get(position).getIMAGE();
									new getRedeemUserInfo().execute("");
								}
								else
									Toast.makeText(getApplicationContext(),"Please login and try again.", Toast.LENGTH_SHORT).show();
							}
							
							// Any down event on this button is consumed, whichever branch ran.
							flag=true;
						}
						return flag;
					}
				});
				
				// Content is filled after the listeners are attached, and the dialog is shown only
				// at the end of this handler.
				tv_redeemNow_title.setText(prizes.get(position).getTITLE());
				
				if(packageName.equals("com.jutera.perkwallet.aphone"))
					tv_redeemNow_points.setText(prizes.get(position).getWALLETPRICE());
				else
					tv_redeemNow_points.setText(prizes.get(position).getREWARDPRICE());
				
				// The thumbnail loads only for a non-empty URL; otherwise the image view keeps
				// whatever the layout gives it.
				if(prizes.get(position).getIMAGE()!=null && prizes.get(position).getIMAGE().length()>0 )
					Glide.with(PerkCatalog.this).load(prizes.get(position).getIMAGE()).centerCrop().into(iv_redeemNow_thumb);
				
				redeem_detail.show();
			}
		});
		
		pointsReceiver = new PointsUpdateReceiver();
		// Broadcasts with this action make the receiver redraw the menu, and so the balance shown
		// in it.
		registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        
        // fsa is null until a featured sweepstake is shown; notifying redraws its cards each time
        // the activity comes back to the front.
        if(fsa != null)
        	fsa.notifyDataSetChanged();
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the exception is only
		// logged so the teardown still completes.
		try 
		{
			unregisterReceiver(pointsReceiver);
		} 
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	        {
	            finish();
	            // The activity is finished before the return value is read, so returning false
	            // here ends the handling of Up.
	            return false;
	        }
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{		
		// The menu's action view holds the currency text; the balance is read from
		// RewardsUtility.PERKBALANCE every time the menu is prepared.
		MenuItem item = menu.findItem(R.id.item_text);
	    TextView points = (TextView) item.getActionView().findViewById(R.id.currency);
	    
	    int actual_points = Integer.parseInt(RewardsUtility.PERKBALANCE);
	    // Balances of five digits or more get the smaller text size, e.g. 10000 gives 12dip and
	    // 9999 gives 17dip.
	    if(actual_points>9999)
	    	points.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	    else
	    	points.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
	    
	    // Balances above 999999 are shown in thousands by integer division: 1234567 / 1000 = 1234,
	    // shown as "1234k". Exactly 999999 is shown in full.
	    if(actual_points>999999)
	    {
	    	int final_points = actual_points/1000;
	    	points.setText(final_points+"k");
	    }
	    else
	    {
	    	points.setText(RewardsUtility.PERKBALANCE);
	    }

	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Clearing first keeps the items from doubling when the menu is created again.
		menu.clear();
	    getMenuInflater().inflate(R.menu.spendpoints_main, menu);
	    return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{   
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles the change itself, so the grid is kept
        // and its column count is re-read from the resources for the new configuration.
        gv_perkCatalog.setNumColumns(getResources().getInteger(R.integer.tokens_grid_column));
        
        // In landscape the whoops body is set to 80dp, converted to pixels with the screen density
        // (about 160px at density 2.0); the adapter is rebuilt so the row flag and column count
        // come from the new configuration's resources.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
        	if (whoops_dialog != null && whoops_dialog.isShowing()) 
        	{
        		if(lnr_whoops_main != null)
        		{
        			ViewGroup.LayoutParams params = lnr_whoops_main.getLayoutParams();
                 	int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                 	params.height = height;
                     
         			if(featuredSweeps_whoops.size() > 0)
         			{
         				gv_whoops_featuredSweeps.setNumColumns(getResources().getInteger(R.integer.whoops_grid_column));
                        gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(PerkCatalog.this, 
                        		featuredSweeps_whoops, getResources().getBoolean(R.bool.whoops_sweeps_row), false)); 
         				
         				tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
         				lnr_whoops_sweeps.setVisibility(View.VISIBLE);
         			}
                }
        	}
        } 
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	// Portrait follows the same steps with a 100dp body height.
        	if(whoops_dialog != null && whoops_dialog.isShowing())
        	{
        		if(lnr_whoops_main != null)
        		{
        			ViewGroup.LayoutParams params = lnr_whoops_main.getLayoutParams();
                	int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                	params.height = height;
                	
                	if(featuredSweeps_whoops.size() > 0)
         			{
                		gv_whoops_featuredSweeps.setNumColumns(getResources().getInteger(R.integer.whoops_grid_column));
                        gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(PerkCatalog.this, 
                        		featuredSweeps_whoops, getResources().getBoolean(R.bool.whoops_sweeps_row), false)); 
         				
         				tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
         				lnr_whoops_sweeps.setVisibility(View.VISIBLE);
         			}
        		}
        	}
        }
	}
	
	@Override
	public void onClick(View v) 
	{
		// The text and the image button both open the full WinPrizes list.
		if(v == tv_perkCatalog_seemore || v == ib_perkCatalog_seemore)
		{
			Intent newIntent = new Intent(this, WinPrizes.class);
            startActivity(newIntent);
		}
	}
	
	/**
	 * Fetches points sweepstakes and rebuilds both shared caches, then fills the page's and an
	 * open whoops dialog's sweepstake rows.
	 */
	private class GetAllSweeps extends AsyncTask<String, Void, String>
    {
    	@Override
        protected String doInBackground(String... a) 
        {	        	
    		String response;
            try 
            {
    			StringBuffer getparams = new StringBuffer();
    			getparams.append("filter=points");
    			response = RewardsWebservices.getResponse(RewardsConstants.GET_POINTS_SWEEPS, getparams.toString());
            } 
            catch (Exception e) 
            {
                // A failed request returns null; onPostExecute parses inside a try, so a null or
                // malformed body ends in its catch and leaves the views unchanged.
                response = null;
                e.printStackTrace();
            }
            return response;
        }
    	
    	@Override
        protected void onPostExecute(String result) 
        {	        	
    		try 
    		{	    			
    			JSONObject jObject = new JSONObject(result);  
	    		
	    	    if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
	    	    {	    	    	
	    	    	// The data field is read back as a string and parsed again into an object.
	    	    	JSONObject jData = new JSONObject(jObject.getString("data"));	    	    	
	    	    	JSONArray jSweepstakesArray = jData.getJSONArray("sweepstakes");
	    	    	
	    	    	// The caches are cleared only when the server returns at least one sweepstake,
	    	    	// so an empty array keeps the previously cached lists.
	    	    	if(jSweepstakesArray.length() > 0){
	    	    		RewardsUtility.sweepsFeatured.clear();
	    	    		RewardsUtility.sweepsAll.clear();
	    	    	}
	    	    	
	    	    	for(int i = 0 ; i < jSweepstakesArray.length(); i++)
	    	    	{	    	    		
	    	    		final JSONObject objJson = jSweepstakesArray.getJSONObject(i);
	    	    		
	    	    		// Only points-currency sweepstakes are kept. Entry ones carry entry counts
	    	    		// with "0" for the time fields, time ones carry remaining and end time
	    	    		// with "0" for the counts, and any other type is dropped.
	    	    		if(objJson.getString("type").equals("entry") && objJson.getString("currency_type").equals("points"))
	    	    		{
		    	    		RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"),
		    	    				objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), 
		    	    				objJson.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"),
		    	    				objJson.getString("numberofentries"), objJson.getString("entriesremaining"), "0", "0"));
	    	    		}
	    	    		else if(objJson.getString("type").equals("time") && objJson.getString("currency_type").equals("points"))
	    	    		{
		    	    		RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"), objJson.getString("type"),
		    	    				objJson.getString("title"), objJson.getString("image"), objJson.getString("price"), 
		    	    				objJson.getString("description"), objJson.getString("featured"), objJson.getString("currency_type"),
		    	    				"0", "0", objJson.getString("timeremaining"), objJson.getString("end_time")));
	    	    		}	
	    	    	}
	    	    	
	    	    	// The featured cache is derived from sweepsAll: an item qualifies when its
	    	    	// featured string is "true", ignoring case, and its currency is points.
	    	    	for(int sa = 0; sa < RewardsUtility.sweepsAll.size(); sa++)
	    	    	{
	    	    		if(RewardsUtility.sweepsAll.get(sa).getSweepsFeatured().equalsIgnoreCase("true") && 
	    	    				RewardsUtility.sweepsAll.get(sa).getSweepsCurrencyType().equalsIgnoreCase("points")){
	    	    			RewardsUtility.sweepsFeatured.add(RewardsUtility.sweepsAll.get(sa));
	    	    		}
	    	    	}
	    	    	
	    	    	// Same single-item selection as in onCreate, now run on the fresh cache.
	    	    	for(int s = 0; s < RewardsUtility.sweepsFeatured.size(); s++)
	    			{
	    				if(featuredSweeps.size() < 1){
	    					if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")){
	    						featuredSweeps.add(RewardsUtility.sweepsFeatured.get(s));
	    					}
	    				}
	    			}
	    			if(featuredSweeps.size() > 0){
	    				fsa = new FeaturedSweepsAdapter(PerkCatalog.this, featuredSweeps, true, false);
	    		        gv_perkCatalog_featuredSweeps.setAdapter(fsa);
	    		        gv_perkCatalog_featuredSweeps.setVisibility(View.VISIBLE);
	    		        lnr_perkCatalog_featuredSweeps.setVisibility(View.VISIBLE);
	    			}	    	    	
	    			
	    			// for Whoops dialog
					if(whoops_dialog != null && whoops_dialog.isShowing())
            		{
            			// If the whoops dialog opened before this data arrived, its sweepstakes
            			// row is filled now, with the same two-item limit.
            			for(int s = 0; s < RewardsUtility.sweepsFeatured.size(); s++)
            			{
            				if(featuredSweeps_whoops.size() < 2){
            					if(RewardsUtility.sweepsFeatured.get(s).getSweepsType().equals("entry")){
            						featuredSweeps_whoops.add(RewardsUtility.sweepsFeatured.get(s));
            					}
            				}
            			}
            			if(featuredSweeps_whoops.size() > 0){
            				gv_whoops_featuredSweeps.setAdapter(new FeaturedSweepsAdapter(PerkCatalog.this, featuredSweeps_whoops, getResources().getBoolean(R.bool.whoops_sweeps_row), false));
            				tv_whoops_sweeps_feelin.setText(Html.fromHtml("<font color=#3db0e6><i>Feelin' Lucky?</i></font> <font color=#000000><br/>Enter to</font><font color=#69d06e><i> WIN BIG</i></font>"));
            				lnr_whoops_sweeps.setVisibility(View.VISIBLE);
            			}
	    			}
	    	    }
	    	    else
	    	    {
	    	    	// A non-success status shows the server's message when there is one; otherwise
	    	    	// nothing changes.
	    	    	if(jObject.has("message"))
	    	    		Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
	    	    }
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}   
        }
    }
	
	/**
	 * Loads the prize list. The request uses the id stored under "Prizes" in
	 * RewardsUtility.rewardTypes, so that cache has to be filled before this task runs.
	 */
	private class GetAllPrizes extends AsyncTask<String, Void, String>
    {
    	@Override
        protected String doInBackground(String... a) 
        {	        	
    		String response;
            try 
            {
            	StringBuffer getparams = new StringBuffer();
    			getparams.append("reward_type="+RewardsUtility.rewardTypes.get("Prizes"));
    			response = RewardsWebservices.getResponse(RewardsConstants.GET_ALL_GIFTCARDS, getparams.toString());
            } 
            catch (Exception e) 
            {
                response = null;
                e.printStackTrace();
            }
            return response;
        }
    	
    	@Override
        protected void onPostExecute(String result) 
        {	
    		// Writes the raw response to standard output.
    		System.out.println("inside PerkCatalog result = "+result);
    		// The spinner is hidden before parsing, so it disappears whether the load succeeds or
    		// fails.
    		pb_perkCatalog.setVisibility(View.GONE);
    		
    		try 
    		{
    			JSONObject jObject = new JSONObject(result);	
	    		
	    	    if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
	    	    {
	    	    	// Only the first entry of the rewards array is read; its children are the
	    	    	// prizes shown in the grid.
	    	    	JSONArray jRewards = jObject.getJSONObject("data").getJSONArray("rewards");
	    	    	JSONObject objJson = jRewards.getJSONObject(0);
	    	    	JSONArray jChildren = objJson.getJSONArray("children");
	    	    	
	    	    	for(int i = 0 ; i < jChildren.length(); i++)
	    	    	{
	    	    		final JSONObject objChild = jChildren.getJSONObject(i);
	    	    		// Any missing field makes getString or getBoolean throw, which stops the
	    	    		// loop before the adapter is set; items already added stay in prizes and
	    	    		// the catch shows an error toast.
	    	    		prizes.add(new OtherRewardTypesModel(objChild.getString("uuid"), objChild.getString("title"),
		    	    			   objChild.getString("featured_image"), objChild.getString("reward_price"),objChild.getString("reward_value"),
		    	    			   objChild.getString("wallet_price"),objChild.getString("bitcoin_amount"),
		    	    			   objChild.getString("bitcoin_points"),objChild.getBoolean("discount_flag")));	    	    		
	    	    	}
	    	    	
	    	    	// Set adapter
	    	    	if(prizes.size() > 0)
		        	{
		        		// The adapter reads prizes directly instead of copying it, and it is set
		        		// only when at least one prize was parsed.
		        		gv_perkCatalog.setAdapter(new PerkCatalogAdapter(getApplicationContext()));
		        	} 
	    	    }
	    	    else
	    	    {
	    	    	if(jObject.has("message"))
	    	    		Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
	    	    }
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    			Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
    		}   
        }
    }
	
	/**
	 * Fills the reward type and brand caches, then chains GetAllPrizes.
	 */
	private class GetInitRewards extends AsyncTask<String, Void, String>
    {
    	@Override
        protected String doInBackground(String... arg0) 
        {
    		String response;
            try 
            {
            	// The init request is sent with no parameters.
            	response = RewardsWebservices.getResponse(RewardsConstants.GET_INIT_REWARDS, "");
            } 
            catch (Exception e) 
            {
                response = null;
                e.printStackTrace();
            }
            return response;
        }
    	
    	@Override
        protected void onPostExecute(String result) 
        {
    		// The spinner is hidden first and shown again only on success, just before
    		// GetAllPrizes runs.
    		pb_perkCatalog.setVisibility(View.GONE);
    		
    		try 
    		{
    			JSONObject jObject = new JSONObject(result);  
	    		
	    	    if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
	    	    {
	    	    	JSONObject jData = jObject.getJSONObject("data");
	    	    	JSONArray jTypes = jData.getJSONArray("types");	    
	    	    	
	    	    	// Both caches are cleared and rebuilt: reward types map title to uuid, brands
	    	    	// map brand name to terms. A non-success status skips all of this and leaves
	    	    	// the grid empty with no message.
	    	    	RewardsUtility.rewardTypes.clear();
	    	    	RewardsUtility.rewardBrands.clear();
	    	    	
	    	    	for(int i = 0; i < jTypes.length(); i++) 
	    	        {
	    	        	final JSONObject objJson = jTypes.getJSONObject(i);
	    	        	RewardsUtility.rewardTypes.put(objJson.getString("title"), objJson.getString("uuid"));
	    	        } 
	    	    	
	    	    	JSONArray jBrands = jData.getJSONArray("brands");
	    	    	for(int b = 0; b < jBrands.length(); b++) 
	    	        {
	    	        	final JSONObject objJson = jBrands.getJSONObject(b);
	    	        	RewardsUtility.rewardBrands.put(objJson.getString("brand_name"), objJson.getString("terms"));
	    	        }
	    	    	
        			// prizes is cleared before the chained load so that results are not appended
        			// twice. The spinner is shown again because GetAllPrizes hides it.
        			prizes.clear();
        			pb_perkCatalog.setVisibility(View.VISIBLE);
        			new GetAllPrizes().execute();
	    	    }
    		}
    		catch (Exception e) 
    		{
    			e.printStackTrace();
    		}   
        }
    }
	
	/**
	 * Backs the prize grid directly from the outer prizes list, so getCount and getView always
	 * reflect its current contents.
	 */
	private class PerkCatalogAdapter extends BaseAdapter
    {    	
    	Context context;
        LayoutInflater inflater;
        
        private PerkCatalogAdapter(Context context) 
        {
        	this.context = context;
        }
        
        @SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder viewHolder;

            // A recycled view without a holder tag is treated as new and inflated again.
            if(convertView == null || convertView.getTag() == null) 
            {
                viewHolder = new ViewHolder();
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the grid applies its own layout params to the
                // cell.
                convertView = inflater.inflate(R.layout.perkcatalog_item, null);

                viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.grid_item_image);
                viewHolder.priceText = (TextView)convertView.findViewById(R.id.grid_item_rewardprice);
                viewHolder.description = (TextView)convertView.findViewById(R.id.grid_item_rewardTitle);

                convertView.setTag(viewHolder);
            } 
            else 
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            if(packageName.equals("com.jutera.perkwallet.aphone"))
				viewHolder.priceText.setText(prizes.get(position).getWALLETPRICE());
			else
				viewHolder.priceText.setText(prizes.get(position).getREWARDPRICE());
			
            viewHolder.description.setText(prizes.get(position).getTITLE());
            
            // With no image URL, the pending Glide load is cleared and the drawable removed, so a
            // recycled cell shows neither the previous prize's picture nor a late load.
            if(prizes.get(position).getIMAGE()!=null && prizes.get(position).getIMAGE().length()>0 )
           	{
            	Glide.with(context).load(prizes.get(position).getIMAGE()).centerCrop().into(viewHolder.thumbnail);
           	}
            else
            {
            	Glide.clear(viewHolder.thumbnail);
            	viewHolder.thumbnail.setImageDrawable(null);
            }
            
            return convertView;
        }
        
        private class ViewHolder 
        {
        	protected ImageView thumbnail;
            protected TextView priceText;
            protected TextView description;
        }

		@Override
		public int getCount() 
		{
			return prizes.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return prizes.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			// Ids come from the model's hashCode; hasStableIds is not overridden, so the grid does
			// not rely on them staying the same.
			return prizes.get(position).hashCode();
		}
		
    }
	
	/**
	 * Asks the server whether the signed-in user is verified and opens the next redemption screen;
	 * a non-cancelable progress dialog blocks the screen for the whole request.
	 */
	public class getRedeemUserInfo extends AsyncTask<String, Void, String> 
	{		
		ProgressDialog pdia;
 
	    @Override
	    protected void onPreExecute() 
	    {	    	
	    	final ContextThemeWrapper wrapper = new ContextThemeWrapper(PerkCatalog.this, android.R.style.Theme_Holo_Light);
	    	LayoutInflater inflater = (LayoutInflater) wrapper.getSystemService(LAYOUT_INFLATER_SERVICE);
	    	
	    	pdia=new ProgressDialog(wrapper);
	    	pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
	 
	        super.onPreExecute();
	    }
	    
	    @Override
		protected String doInBackground(String... arg0) 
		{
			String response;
	        try 
	        {	        	
	        	StringBuilder params = new StringBuilder();
	            // The only parameter is the stored access token, which the redeem handler checked
	            // is non-empty before starting this task.
	            params.append("access_token=").append(RewardsUtility.ACCESSTOKEN);
	            response = RewardsWebservices.getResponse(RewardsConstants.REDEEM_USER_INFO, params.toString());
	        } 
	        catch (Exception e) 
	        {
	            response = null;
	            e.printStackTrace();
	        }
	        return response;
		}
	    
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	// The progress dialog is dismissed before parsing, so it closes on every path, errors
	    	// included.
	    	pdia.dismiss();
	    	
	    	try 
			{
				JSONObject jObject = new JSONObject(result);
				
				// A missing status field throws and lands in the catch, which shows the generic
				// error toast.
				if(jObject.getString("status").equalsIgnoreCase("success"))
	            {
	            	JSONObject jData = new JSONObject(jObject.getString("data"));
	            	
	            	// Verified users go to RedeemAccountInfo, with ten user fields when user_info
	            	// is present (any missing one throws into the catch) or with no extras
	            	// otherwise; unverified users go to GetTwilio.
	            	if(jData.has("is_verified") && jData.getString("is_verified").equals("true"))
	            	{
	            		if(jData.has("user_info"))
	            		{
	            			JSONObject jUser = new JSONObject(jData.getString("user_info"));
	            			
	            			Intent intent = new Intent(PerkCatalog.this, RedeemAccountInfo.class);
	            			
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
	            		else
	            		{
	            			Intent intent = new Intent(PerkCatalog.this, RedeemAccountInfo.class);
		            		startActivity(intent);
	            		}
	            	}
	            	else
	            	{
	            		Intent intent = new Intent(PerkCatalog.this, GetTwilio.class);
	            		startActivity(intent);
	            	}
	            	
	            }
	            else
	            {
	            	Toast.makeText(getApplicationContext(),jObject.getString("message"), Toast.LENGTH_SHORT).show();
	            }
	        } 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        	Toast.makeText(getApplicationContext(),"Error, Please try again", Toast.LENGTH_SHORT).show();
	        } 
	    }
	}
	
	/**
	 * invalidateOptionsMenu makes Android call onPrepareOptionsMenu again, which re-reads
	 * PERKBALANCE and redraws the balance text.
	 */
	private final class PointsUpdateReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			if(action.equals("PERK.ACTION_POINTS"))
			{			
				invalidateOptionsMenu();
			}
		}
	}
}
