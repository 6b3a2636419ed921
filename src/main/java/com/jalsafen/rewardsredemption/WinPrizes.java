/*
 * Shows sweepstakes prizes in two tabs, featured and all, in either tokens or points mode, chosen
 * by the boolean "tokens" extra of the starting intent. Both lists are static lists on
 * RewardsUtility: when the mode's all-list is empty, GetAllSweeps fetches and parses them from the
 * web service and then binds the grids, and otherwise onCreate binds the cached lists straight
 * away. Tapping a cell opens WinPrizesDetails with the tab type, the mode and the tapped position.
 * The action bar shows the mode's balance and is rebuilt whenever a "PERK.ACTION_POINTS" broadcast
 * arrives. Rows of time sweepstakes with a day or less left run CountDownTimers, which are kept in
 * timers so a row's rebind and onDestroy can cancel them.
 */
package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;
import com.jalsafen.rewardsredemption.utility.WinPrizesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinPrizes extends Activity {
	/**
	 * Adapter of the all grid, with wpa_featured for the featured grid; both stay null until a
	 * non-empty list is bound, which is why onResume checks them.
	 */
	WinPrizesAdapter wpa;
	WinPrizesAdapter wpa_featured;
	TabHost mTabHost;
	ProgressBar sweepsPb;
	ScrollView sv_allSweepsGrid,sv_featuredSweepsGrid;
	RewardsGridView gridView_allSweepsGrid,gridView_featuredSweepsGrid;
	private PointsUpdateReceiver pointsReceiver;
	/**
	 * False unless the intent says otherwise; it picks the static lists, the fetch filter, the
	 * menu resource and the balance string used throughout the screen.
	 */
	boolean _isTokens=false;
	// Countdowns of the rows now showing a time sweepstakes; onDestroy cancels them.
	ArrayList<CountDownTimer> timers=new ArrayList<CountDownTimer>();
	

	/**
	 * Only reacts to the points action; invalidateOptionsMenu makes the framework prepare the menu
	 * again, so onPrepareOptionsMenu rereads the current balance.
	 */
	private final class PointsUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERK.ACTION_POINTS")) {
				invalidateOptionsMenu();
			} 
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_prizes);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle(" Win Prizes!");

		Intent intent = getIntent();
		if (intent.hasExtra("tokens")) {
			_isTokens =intent.getBooleanExtra("tokens",false);
		}

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Tabs are set up before the grids are looked up; the tab contents are the two scroll
		// views from the layout.
		setupTabs();

		sweepsPb=(ProgressBar)findViewById(R.id.sweepsPb);

		sv_featuredSweepsGrid=(ScrollView)findViewById(R.id.sv_featuredSweepsGrid);
		sv_allSweepsGrid=(ScrollView)findViewById(R.id.sv_allSweepsGrid);

		gridView_featuredSweepsGrid=(RewardsGridView)findViewById(R.id.gridView_featuredSweepsGrid);
		gridView_allSweepsGrid=(RewardsGridView)findViewById(R.id.gridView_allSweepsGrid);


		// Whether a fetch happens depends only on the cached all-list being empty; while it holds
		// entries, no request is made and the cached lists are shown as they are.
		if(_isTokens){
			if(RewardsUtility.sweepsAll_tokens.size()==0)
			{
				new GetAllSweeps().execute("tokens");
			}else{
				// A grid gets an adapter only when its list has entries, so an empty featured list
				// leaves the featured grid with no adapter at all.
				if(RewardsUtility.sweepsFeaturedTokens!=null && RewardsUtility.sweepsFeaturedTokens.size()>0)
				{
					wpa_featured=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsFeaturedTokens);
					gridView_featuredSweepsGrid.setAdapter(wpa_featured);
				}
				if(RewardsUtility.sweepsAll_tokens != null && RewardsUtility.sweepsAll_tokens.size()>0)
				{
					wpa=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsAll_tokens);
					gridView_allSweepsGrid.setAdapter(wpa);
				} 
			}

		}else{
			
			if(RewardsUtility.sweepsAll.size()==0)
			{
				new GetAllSweeps().execute("points");
			}else{
				if(RewardsUtility.sweepsFeatured!=null && RewardsUtility.sweepsFeatured.size()>0)
				{
					wpa_featured=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsFeatured);
					gridView_featuredSweepsGrid.setAdapter(wpa_featured);
				}
				if(RewardsUtility.sweepsAll != null && RewardsUtility.sweepsAll.size()>0)
				{
					wpa=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsAll);
					gridView_allSweepsGrid.setAdapter(wpa);
				}
			}
		}
		// The position indexes the featured list of the current mode; it is passed as INDEX
		// together with TYPE "FEATURED" and the mode flag.
		gridView_featuredSweepsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Intent i = new Intent(WinPrizes.this, WinPrizesDetails.class);
				i.putExtra("TYPE", "FEATURED");
				i.putExtra("tokens",_isTokens);
				i.putExtra("INDEX", position);
				startActivity(i);
			}
		});

		// Same as the featured grid, but TYPE is "ALL", so INDEX refers to the mode's all-list.
		gridView_allSweepsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				Intent i = new Intent(WinPrizes.this, WinPrizesDetails.class);
				i.putExtra("TYPE", "ALL");
				i.putExtra("tokens",_isTokens);
				i.putExtra("INDEX", position);
				startActivity(i);
			}
		});
		// Registered last in onCreate and unregistered in onDestroy.
		pointsReceiver = new PointsUpdateReceiver();
		registerReceiver(pointsReceiver, new IntentFilter("PERK.ACTION_POINTS"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifying the adapters rebinds the visible rows, which recomputes day counts and
		// restarts countdowns from the current clock after returning from another screen.
		if(wpa!=null)
		{
			wpa.notifyDataSetChanged();
		}
		if(wpa_featured!=null)
		{
			wpa_featured.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops every live countdown so none keeps writing to rows of a destroyed screen; getView
		// removes timers it cancels, so this list holds only running ones.
		for(CountDownTimer timer : timers){
			timer.cancel();
		}
		// unregisterReceiver throws when the receiver isn't registered; the catch lets destroy
		// finish anyway.
		try {
            unregisterReceiver(pointsReceiver);
        } catch (Exception e) {e.printStackTrace();}
	}


	private void setupTabs() {

		// setup() is required before addTab when the TabHost is found with findViewById rather
		// than hosted by a TabActivity.
		mTabHost.setup();

		mTabHost.setCurrentTab(0);

		TabHost.TabSpec tspec1 = mTabHost.newTabSpec("Tab1");
		tspec1.setIndicator("FEATURED");
		tspec1.setContent(R.id.sv_featuredSweepsGrid);
		mTabHost.addTab(tspec1);


		TabHost.TabSpec tspec2 = mTabHost.newTabSpec("Tab2");
		tspec2.setIndicator("ALL");

		tspec2.setContent(R.id.sv_allSweepsGrid);
		mTabHost.addTab(tspec2);

		mTabHost.getTabWidget().setStripEnabled(true);
		mTabHost.getTabWidget().setLeftStripDrawable(R.drawable.my_strip_tab);
		mTabHost.getTabWidget().setRightStripDrawable(R.drawable.my_strip_tab);

		// Each tab indicator holds a title TextView, which is colored white here.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);

		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button closes the screen instead of navigating to a parent.
			finish();
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}



	/**
	 * The balance string is parsed as an int: above 9999 the text shrinks from 17sp to 12sp, and
	 * above 999999 it is shown in thousands by integer division, so 1234567 shows "1234k" while
	 * 50000 shows "50000" at 12sp.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {


		View v;
		if(_isTokens){
			MenuItem item = menu.findItem(R.id.token_item_text); 
			 v = item.getActionView();  
			TextView tokens = (TextView) v.findViewById(R.id.token_currency);  
			int actual_points=Integer.parseInt(RewardsUtility.PERKTOKENS);
			if(actual_points>9999){
				tokens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}else{
				tokens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			if(actual_points>999999){
				int final_points=actual_points/1000;
				tokens.setText(final_points+"k");
			}else{
				tokens.setText(RewardsUtility.PERKTOKENS); 
			}

		}else{
			MenuItem item = menu.findItem(R.id.item_text); 
			  v = item.getActionView();  
			TextView points = (TextView) v.findViewById(R.id.currency);  
			int actual_points=Integer.parseInt(RewardsUtility.PERKBALANCE);
			if(actual_points>9999){
				points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}else{
				points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			if(actual_points>999999){
				int final_points=actual_points/1000;
				points.setText(final_points+"k");
			}else{
				points.setText(RewardsUtility.PERKBALANCE); 
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first removes any earlier items before the mode's menu is inflated; its action
		// view is what onPrepareOptionsMenu fills.
		menu.clear();
		if(_isTokens){
			getMenuInflater().inflate(R.menu.spendtokens_main, menu);
		}else{
			getMenuInflater().inflate(R.menu.spendpoints_main, menu);
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// The column count comes from a resource integer that can differ by configuration, so both
		// grids reread it whenever the configuration changes.
		gridView_featuredSweepsGrid.setNumColumns(getResources().getInteger(
				R.integer.tokens_grid_column));
		gridView_allSweepsGrid.setNumColumns(getResources().getInteger(
				R.integer.tokens_grid_column));

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}


	/**
	 * Takes the filter value ("tokens" or "points") as its only argument, sends it as "filter=" to
	 * the sweeps endpoint and shows the progress bar while the request runs.
	 */
	private class GetAllSweeps extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			sweepsPb.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {

			// Stays null if the request throws; the parse in onPostExecute then throws too and
			// ends in its catch, which shows the error toast.
			String response=null;
			try {
				response=RewardsWebservices.getResponse(RewardsConstants.GET_POINTS_SWEEPS, "filter="+args[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			sweepsPb.setVisibility(View.GONE);
			try{

				// getString on "data" returns the text of a nested object as well as a string, so
				// the re-parse below works for both shapes.
				JSONObject jObject=new JSONObject(result);

				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
				{
					if(_isTokens){
					JSONObject jData=new JSONObject(jObject.getString("data"));
					JSONArray jSweepstakesArray=jData.getJSONArray("sweepstakes");

					// The cached lists are cleared only when the response has entries, and the
					// featured list is cleared together with the all-list, so rebuilding it below
					// adds no duplicates.
					if(jSweepstakesArray.length()>0)
					{	
						RewardsUtility.sweepsFeaturedTokens.clear();
						RewardsUtility.sweepsAll_tokens.clear();
					}
					for(int i=0;i<jSweepstakesArray.length();i++)
					{
						JSONObject objJson=jSweepstakesArray.getJSONObject(i);


						// Only "entry" and "time" sweepstakes in the mode's currency are kept:
						// entry rows get "0" for the two time fields, time rows get "0" for the
						// two entry counts, and any other type is skipped.
						if(objJson.getString("type").equals("entry") && objJson.getString("currency_type").equals("tokens"))
						{
							RewardsUtility.sweepsAll_tokens.add(new WinPrizesModel(objJson.getString("uuid"),objJson.getString("type"),objJson.getString("title"),objJson.getString("image"),objJson.getString("price"),objJson.getString("description"),objJson.getString("featured"),objJson.getString("currency_type"),objJson.getString("numberofentries"),objJson.getString("entriesremaining"),"0","0"));
							
						}
						else if(objJson.getString("type").equals("time") && objJson.getString("currency_type").equals("tokens"))
						{
							RewardsUtility.sweepsAll_tokens.add(new WinPrizesModel(objJson.getString("uuid"),objJson.getString("type"),objJson.getString("title"),objJson.getString("image"),objJson.getString("price"),objJson.getString("description"),objJson.getString("featured"),objJson.getString("currency_type"),"0","0",objJson.getString("timeremaining"),objJson.getString("end_time")));

						}
					}

					// The featured list is derived from the all-list: an item qualifies when its
					// featured text equals "true" ignoring case and its currency matches, and both
					// lists share the same model objects.
					for(int sa=0;sa<RewardsUtility.sweepsAll_tokens.size();sa++)
					{
						if(RewardsUtility.sweepsAll_tokens.get(sa).getSweepsFeatured().equalsIgnoreCase("true") && RewardsUtility.sweepsAll_tokens.get(sa).getSweepsCurrencyType().equalsIgnoreCase("tokens")){
							RewardsUtility.sweepsFeaturedTokens.add(RewardsUtility.sweepsAll_tokens.get(sa));
						}
					}
					if(RewardsUtility.sweepsFeaturedTokens!=null && RewardsUtility.sweepsFeaturedTokens.size()>0)
					{
						wpa_featured=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsFeaturedTokens);
						gridView_featuredSweepsGrid.setAdapter(wpa_featured);
					}

					if(RewardsUtility.sweepsAll_tokens != null && RewardsUtility.sweepsAll_tokens.size()>0)
					{
						wpa=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsAll_tokens);
						gridView_allSweepsGrid.setAdapter(wpa);
					}

				}else{
					// Points mode mirrors the tokens branch, using sweepsAll and sweepsFeatured
					// and keeping only "points" currency items.
					JSONObject jData=new JSONObject(jObject.getString("data"));
					JSONArray jSweepstakesArray=jData.getJSONArray("sweepstakes");

					if(jSweepstakesArray.length()>0)
					{	
						RewardsUtility.sweepsFeatured.clear();
						RewardsUtility.sweepsAll.clear();
					}
					for(int i=0;i<jSweepstakesArray.length();i++)
					{
						JSONObject objJson=jSweepstakesArray.getJSONObject(i);


						if(objJson.getString("type").equals("entry") && objJson.getString("currency_type").equals("points"))
						{
							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"),objJson.getString("type"),objJson.getString("title"),objJson.getString("image"),objJson.getString("price"),objJson.getString("description"),objJson.getString("featured"),objJson.getString("currency_type"),objJson.getString("numberofentries"),objJson.getString("entriesremaining"),"0","0"));
							
						}
						else if(objJson.getString("type").equals("time") && objJson.getString("currency_type").equals("points"))
						{
							RewardsUtility.sweepsAll.add(new WinPrizesModel(objJson.getString("uuid"),objJson.getString("type"),objJson.getString("title"),objJson.getString("image"),objJson.getString("price"),objJson.getString("description"),objJson.getString("featured"),objJson.getString("currency_type"),"0","0",objJson.getString("timeremaining"),objJson.getString("end_time")));

						}
					}

					for(int sa=0;sa<RewardsUtility.sweepsAll.size();sa++)
					{
						if(RewardsUtility.sweepsAll.get(sa).getSweepsFeatured().equalsIgnoreCase("true") && RewardsUtility.sweepsAll.get(sa).getSweepsCurrencyType().equalsIgnoreCase("points")){
							RewardsUtility.sweepsFeatured.add(RewardsUtility.sweepsAll.get(sa));
						}
					}
					if(RewardsUtility.sweepsFeatured!=null && RewardsUtility.sweepsFeatured.size()>0)
					{
						wpa_featured=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsFeatured);
						gridView_featuredSweepsGrid.setAdapter(wpa_featured);
					}

					if(RewardsUtility.sweepsAll != null && RewardsUtility.sweepsAll.size()>0)
					{
						wpa=new WinPrizesAdapter(getApplicationContext(),RewardsUtility.sweepsAll);
						gridView_allSweepsGrid.setAdapter(wpa);
					}
				}
			}
			else if (jObject.has("message")) 
			{
				Toast toast = Toast.makeText(getApplicationContext(), jObject
						.getString("message"),Toast.LENGTH_SHORT);
				toast.show();
			}
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Renders one grid cell per model in the list it is given; it keeps that list itself, not a
	 * copy, so changes to the static list show up after notifyDataSetChanged.
	 */
	private class WinPrizesAdapter extends BaseAdapter {
		ArrayList<WinPrizesModel> sweeps=new ArrayList<WinPrizesModel>();
		Context context;
		LayoutInflater inflater;

		private WinPrizesAdapter(Context context,ArrayList<WinPrizesModel> sweeps )
		{
			this.context=context;
			this.sweeps=sweeps;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;

			// Recycled cells reuse their ViewHolder from the tag; a new or untagged cell is
			// inflated and its views are looked up once.
			if ((convertView == null) || (convertView.getTag() == null)) {
				viewHolder = new ViewHolder();

				inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sp_rewards_item, null);

				viewHolder.thumbnail=(ImageView)convertView.findViewById(R.id.grid_sweeps_image);
				viewHolder.priceText=(TextView)convertView.findViewById(R.id.grid_item_rewardprice);
				viewHolder.title=(TextView)convertView.findViewById(R.id.grid_item_rewardTitle);
				viewHolder.iv_rewardsRow_token=(ImageView)convertView.findViewById(R.id.iv_rewardsRow_token);
				viewHolder.iv_rewardsRow_point=(ImageView)convertView.findViewById(R.id.iv_rewardsRow_point);

				viewHolder.grid_item_sweepsTimer=(TextView)convertView.findViewById(R.id.grid_item_sweepsTimer);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A row bound again stops the countdown of the sweepstakes it showed before.
			if(viewHolder.timer!=null){
				viewHolder.timer.cancel();
				timers.remove(viewHolder.timer);
			}

			// Shows the points icon for "points" currency and the token icon for anything else.
			if(sweeps.get(position).getSweepsCurrencyType().equalsIgnoreCase("points")){
				viewHolder.iv_rewardsRow_token.setVisibility(View.GONE);
				viewHolder.iv_rewardsRow_point.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_rewardsRow_token.setVisibility(View.VISIBLE);
				viewHolder.iv_rewardsRow_point.setVisibility(View.GONE);
			}
			
			
			// Resets the timer text, its icon and the thumbnail, so a cell recycled from another
			// sweepstakes doesn't keep the previous row's content.
			viewHolder.grid_item_sweepsTimer.setVisibility(View.VISIBLE);
			viewHolder.grid_item_sweepsTimer.setText("");
			viewHolder.grid_item_sweepsTimer.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			viewHolder.thumbnail.setVisibility(View.VISIBLE);

			// For example, a price of "50" reads "50 per entry".
			viewHolder.priceText.setText(sweeps.get(position).getSweepsPrice()+" per entry");
			viewHolder.title.setText(sweeps.get(position).getSweepsTitle());

			// Entry sweepstakes show the remaining count in black followed by " entries left" in
			// gray, e.g. "12 entries left".
			if(sweeps.get(position).getSweepsType().equalsIgnoreCase("entry")){

				Spannable word = new SpannableString(sweeps.get(position).getSweepsNoOfEntryRemain());
				word.setSpan(new ForegroundColorSpan(Color.BLACK), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.grid_item_sweepsTimer.setText(word);


				Spannable wordTwo = new SpannableString(" entries left");
				wordTwo.setSpan(new ForegroundColorSpan(Color.GRAY), 0, wordTwo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.grid_item_sweepsTimer.append(wordTwo);


			}else if(sweeps.get(position).getSweepsEndtime() !=null && !sweeps.get(position).getSweepsEndtime().equals("0") && sweeps.get(position).getSweepsEndtime().length()>0)
			{
				try{
					// The end time is in epoch seconds and is compared with the current time in
					// seconds: more than 86400 seconds left shows whole days by integer division,
					// so 200000 seconds gives 2 and a green "2 Days", while 86401 to 172799
					// seconds gives 1 and a red "1 Day".
					if(Integer.parseInt(sweeps.get(position).getSweepsEndtime()) - (System.currentTimeMillis()/1000) > 86400)
					{

						int days=(int)((Integer.parseInt(sweeps.get(position).getSweepsEndtime()) - (System.currentTimeMillis()/1000)) / 86400);
						if(days==1){
							viewHolder.grid_item_sweepsTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sweeps_clock_red,0,0, 0);
							viewHolder.grid_item_sweepsTimer.setCompoundDrawablePadding(10);
							viewHolder.grid_item_sweepsTimer.setText("1 Day");
							viewHolder.grid_item_sweepsTimer.setTextColor(Color.parseColor("#ee3953"));
						}else{
							viewHolder.grid_item_sweepsTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sweeps_clock_green,0,0, 0);
							viewHolder.grid_item_sweepsTimer.setCompoundDrawablePadding(10);
							viewHolder.grid_item_sweepsTimer.setText(String.valueOf(days)+" Days");
							viewHolder.grid_item_sweepsTimer.setTextColor(Color.parseColor("#69d06e"));
						}

					}else{

						// Less than a day left: show a live h:m:s countdown
						viewHolder.grid_item_sweepsTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sweeps_clock_red,0,0, 0);
						viewHolder.grid_item_sweepsTimer.setCompoundDrawablePadding(10);
						viewHolder.grid_item_sweepsTimer.setTextColor(Color.parseColor("#ee3953"));
						final ViewHolder holder =viewHolder;
						// The duration is the remaining seconds times 1000 in milliseconds, with
						// one tick per second. The callback writes through the holder captured for
						// this row, which keeps the timer so the row's next bind cancels it.
						CountDownTimer main=new CountDownTimer(((Integer.parseInt(sweeps.get(position).getSweepsEndtime())-(System.currentTimeMillis()/1000))*1000), 1000) {

							@Override
							public void onTick(long millisUntilFinished) {

								// Splits the remaining milliseconds without zero padding:
								// 3,725,000 ms is 3725 seconds, giving 1 hour, 2 minutes and 5
								// seconds and the text "1:2:5"; hours wrap at 24.
								int seconds = (int) (millisUntilFinished / 1000) % 60 ;
								int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
								int hours   = (int) ((millisUntilFinished / (1000*60*60)) % 24);

								holder.grid_item_sweepsTimer.setText(String.format("%d:%d:%d",hours,minutes,seconds));
							}

							@Override
							public void onFinish() {
							}
						};
						main.start();
						viewHolder.timer=main;
						timers.add(main);

					}
				}catch(Exception e){e.printStackTrace();}
			}
			// With no image URL, Glide clears the thumbnail so a recycled cell drops the previous
			// row's picture.
			if(sweeps.get(position).getSweepsImage()!=null && sweeps.get(position).getSweepsImage().length()>0)
			{
				Glide.with(context).load(sweeps.get(position).getSweepsImage())
				.centerCrop()
				.into(viewHolder.thumbnail);
			}else{
				Glide.clear(viewHolder.thumbnail);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return sweeps.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click listeners work from the
			// position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds a cell's views and its running countdown, if any, so the cell's next bind can
		 * cancel it.
		 */
		private class ViewHolder {
			protected TextView priceText, title,grid_item_sweepsTimer;
			protected ImageView thumbnail,iv_rewardsRow_token,iv_rewardsRow_point;
			protected CountDownTimer timer;
		}

	}

}
