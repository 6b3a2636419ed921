/*
 * Shows one sweepstake at a time from the application-wide list. The user pages through either the
 * featured items or all items, using buttons or horizontal swipes, and picks an entry count before
 * going on to SweepsContinue. onCreate reads the list type and start index from the intent, splits
 * the global list into two static lists, and registers two broadcasts that close the screen.
 * onResume, button clicks and flings all go through _dataSettings, which loads the item at index
 * into the static fields, sets arrow visibility and swipe flags, and rebuilds the spinner. Spinner
 * positions index _values, so the labels and _values must stay in the same order.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.models.SweepstakesModel;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SweepsDetailsActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ApplicationUtils _perkTvAppGlobals;
	WebService _webServices;
	ImageView sweepsImageView;
	/**
	 * Holds the shown item's image URL; it and the static strings below are written by
	 * _dataSettings and read by onClick when starting SweepsContinue.
	 */
	private static String sweepsURLStr="";
	TextView sweepsTitle,sweepsPoints,sweepsText;
	private static String sweepsTitleStr="",sweepsPointsStr="",sweepsDescStr="",sweepsID="";
	Button sweepsButton;
	ImageButton btn_rewards_overlay_close;
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	private GestureDetector gestureDetector;
	/**
	 * A fling counts as a page turn only if vertical drift is at most 250, horizontal travel
	 * exceeds 120, and horizontal speed exceeds 200.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * type picks the list (FEATURED or anything else for all); currency_type decides the Points or
	 * Tokens labels.
	 */
	private static String type="",currency_type="";
	/**
	 * Position of the shown item within the list chosen by type.
	 */
	private static int index=0;
	Button btn_next_rewardsDetails,btn_prev_rewardsDetails;
	/**
	 * Refilled in onCreate from the application's sweepstakes list.
	 */
	static ArrayList<SweepstakesModel> sweepsFeatured=new ArrayList<SweepstakesModel>();
	static ArrayList<SweepstakesModel> sweepsAll=new ArrayList<SweepstakesModel>();
	String mydata1[]=null;
	Spinner spinner;
	/**
	 * Entry counts sent as "entries"; position 2 in the spinner sends "10", matching the third
	 * label built in _dataSettings.
	 */
	String[] _values={"1","5","10","25","50"};
    ArrayAdapter<String> adapter_entries=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweeps_details);
		preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor=preferences.edit();
		_perkTvAppGlobals=(ApplicationUtils) getApplicationContext();
		fireEvent("Sweepstakes Page - Individual");
		sweepsImageView=(ImageView) findViewById(R.id.sweepsImage);
		sweepsTitle=(TextView) findViewById(R.id.sweepsTitle);
		sweepsPoints=(TextView) findViewById(R.id.sweepsPoints);
		sweepsText=(TextView) findViewById(R.id.sweepsText);
		sweepsButton=(Button) findViewById(R.id.sweepsButton);
		btn_rewards_overlay_close=(ImageButton) findViewById(R.id.btn_sweeps_overlay_close);
		btn_next_rewardsDetails=(Button) findViewById(R.id.btn_next_sweepsDetails);
		btn_prev_rewardsDetails=(Button) findViewById(R.id.btn_prev_sweepsDetails);
		// Fed from dispatchTouchEvent, so swipes anywhere on the screen can page items.
		gestureDetector = new GestureDetector(new SwipeDetector());
		btn_prev_rewardsDetails.setOnClickListener(this);
		btn_next_rewardsDetails.setOnClickListener(this);
		// A touch listener rather than a click listener, so the screen finishes as soon as the
		// button is touched.
		btn_rewards_overlay_close.setOnTouchListener(this);
		spinner=(Spinner) findViewById(R.id.spinner_sd);
		sweepsButton.setOnClickListener(this);
		Intent redeemPerkIntent=getIntent();
		type=redeemPerkIntent.getStringExtra("TYPE");
		// Falls back to the first item when no INDEX extra is given.
		index=redeemPerkIntent.getIntExtra("INDEX", 0);
		// The lists are static and outlive an instance, so they are cleared before refilling to
		// avoid duplicates.
		sweepsFeatured.clear();
		sweepsAll.clear();
		for(int i=0;i<_perkTvAppGlobals.getSweepstakesList().size();i++){
				// Featured is a string compared with "true"; sweepsAll keeps every item, so the
				// same INDEX picks different items depending on TYPE.
				if(_perkTvAppGlobals.getSweepstakesList().get(i).getSweepsFeatured().equals("true")){
				sweepsFeatured.add(_perkTvAppGlobals.getSweepstakesList().get(i));
				}
				sweepsAll.add(_perkTvAppGlobals.getSweepstakesList().get(i));
		}
		finishReceiver=new FinishReceiver();
		// Both receivers are unregistered in onDestroy.
		registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
		invalidAccessReceiver=new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns, e.g. after SweepsContinue, which also restores the
		// arrows hidden in onClick according to index.
		_dataSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
		unregisterReceiver(finishReceiver);
		unregisterReceiver(invalidAccessReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==sweepsButton){
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				Intent intent = new Intent(SweepsDetailsActivity.this, SweepsContinue.class);
				intent.putExtra("title", sweepsTitleStr);
				intent.putExtra("sweepstake_id", sweepsID);
				// Maps the chosen spinner position to a count, e.g. position 3 sends "25".
				intent.putExtra("entries", _values[spinner.getSelectedItemPosition()]);
				intent.putExtra("sweepsPrice", sweepsPointsStr);
				intent.putExtra("currency_type", currency_type);
				startActivity(intent);
				// The arrows are hidden while the continue screen is open; the next onResume shows
				// them again as index allows.
				btn_prev_rewardsDetails.setVisibility(View.INVISIBLE);
				btn_next_rewardsDetails.setVisibility(View.INVISIBLE);
			} else {
				Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
			}
		}else if(v==btn_next_rewardsDetails){
			// The next button is only visible when a later item exists, as set by _dataSettings.
			index++;
			_dataSettings();
		}else if(v==btn_prev_rewardsDetails){
			index--;
			_dataSettings();
		}
	}

	private void fireEvent(String event) {
		Utils.fireEvent(event);
	}

	
	void _dataSettings(){
		// Every item change resets the choice to 1 entry.
		spinner.setSelection(0);
		if(type.equals("FEATURED")){
			try{
				// At the last position both the next arrow and next swipes are disabled, and at 0
				// the previous ones are. For a list of 3, index 2 shows only the previous arrow.
				if(index==(sweepsFeatured.size()-1)){
					nextSwipe=false;
					btn_next_rewardsDetails.setVisibility(View.INVISIBLE);
				}else{
					nextSwipe=true;
					btn_next_rewardsDetails.setVisibility(View.VISIBLE);
				}
				if(index==0){
					prevSwipe=false;
					btn_prev_rewardsDetails.setVisibility(View.INVISIBLE);
				}else{
					prevSwipe=true;
					btn_prev_rewardsDetails.setVisibility(View.VISIBLE);
				}
				sweepsURLStr=sweepsFeatured.get(index).getSweepsImage();
				sweepsTitleStr=sweepsFeatured.get(index).getSweepsTitle();
				sweepsPointsStr=sweepsFeatured.get(index).getSweepsPrice();
				sweepsDescStr=sweepsFeatured.get(index).getSweepsDesc();
				sweepsID=sweepsFeatured.get(index).getSweepsId();
				currency_type=sweepsFeatured.get(index).getSweepsCurrencyType();
				// An empty price becomes "0", so all entry totals show 0.
				if((sweepsPointsStr.length()==0)||(sweepsPointsStr.equalsIgnoreCase(""))){
					sweepsPointsStr="0";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			try{
				if(index==(sweepsAll.size()-1)){
					nextSwipe=false;
					btn_next_rewardsDetails.setVisibility(View.INVISIBLE);
				}else{
					nextSwipe=true;
					btn_next_rewardsDetails.setVisibility(View.VISIBLE);
				}
				if(index==0){
					prevSwipe=false;
					btn_prev_rewardsDetails.setVisibility(View.INVISIBLE);
				}else{
					prevSwipe=true;
					btn_prev_rewardsDetails.setVisibility(View.VISIBLE);
				}
				sweepsURLStr=sweepsAll.get(index).getSweepsImage();
				sweepsTitleStr=sweepsAll.get(index).getSweepsTitle();
				sweepsPointsStr=sweepsAll.get(index).getSweepsPrice();
				sweepsDescStr=sweepsAll.get(index).getSweepsDesc();
				sweepsID=sweepsAll.get(index).getSweepsId();
				currency_type=sweepsAll.get(index).getSweepsCurrencyType();
				if((sweepsPointsStr.length()==0)||(sweepsPointsStr.equalsIgnoreCase(""))){
					sweepsPointsStr="0";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		mydata1=null;
		
		// "points" in any case gets the points icon and labels; any other currency is labeled as
		// tokens.
		if(currency_type.equalsIgnoreCase("points")){
			sweepsPoints.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_rewards_icon, 0, 0, 0);
			// Each label multiplies the per-entry price by the matching _values count; price "20"
			// gives "5 Entries - 100 Points".
			mydata1 =new String[] {
					"1 Entry - "+sweepsPointsStr+" Points","5 Entries - "+(Integer.parseInt(sweepsPointsStr)*5)+" Points",
					"10 Entries - "+(Integer.parseInt(sweepsPointsStr)*10)+" Points","25 Entries - "+(Integer.parseInt(sweepsPointsStr)*25)+" Points",
					"50 Entries - "+(Integer.parseInt(sweepsPointsStr)*50)+" Points"
					};
		}else{
			sweepsPoints.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tokens_row, 0, 0, 0);
			mydata1 =new String[] {
					"1 Entry - "+sweepsPointsStr+" Tokens","5 Entries - "+(Integer.parseInt(sweepsPointsStr)*5)+" Tokens",
					"10 Entries - "+(Integer.parseInt(sweepsPointsStr)*10)+" Tokens","25 Entries - "+(Integer.parseInt(sweepsPointsStr)*25)+" Tokens",
					"50 Entries - "+(Integer.parseInt(sweepsPointsStr)*50)+" Tokens"
					};
		}
		
		
		sweepsTitle.setText(sweepsTitleStr);
		sweepsPoints.setText(sweepsPointsStr+" per entry");
		// The description is parsed as HTML and shown as plain text without markup.
		sweepsText.setText(Html.fromHtml(sweepsDescStr).toString());
		adapter_entries=null;
		// The adapter is replaced, not updated, because every label depends on the new price.
		spinner.setAdapter(null);
		adapter_entries=new ArrayAdapter<String>(this, R.layout.myspinner,mydata1);
		adapter_entries.setDropDownViewResource(R.layout.myspinner);
		spinner.setAdapter(adapter_entries);
		// Only a non-empty URL is loaded; otherwise the previous image stays in the view.
		if(sweepsURLStr!=null && sweepsURLStr.length() > 0){
			Picasso.with(SweepsDetailsActivity.this).load(sweepsURLStr).into(sweepsImageView);
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v==btn_rewards_overlay_close){
			finish();
		}
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports an event as handled, such as a recognized fling, that event is
		// not passed on to the views.
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(ev))
				return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Rejects mostly vertical flings, those with more than 250 vertical drift.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				next();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				previous();
				return true;
			}

			return false;
		}
	}
	
	protected void previous() {
		// Without this guard, a swipe at the first item would move index below 0.
		if(prevSwipe){
			index--;
			_dataSettings();
		}
	}

	
	/**
	 * Set by _dataSettings so that swipes follow the same limits as the arrow buttons.
	 */
	boolean nextSwipe=false,prevSwipe=false;
	protected void next() {
		if(nextSwipe){
			index++;
			_dataSettings();
		}		
	}
	
	
	// broadcast receivers that close this screen
	private final class FinishReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Each receiver is registered for its own action only, and either one closes the
			// screen.
			if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH")) 
				finish();
			}
		}
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKTV.ACTION_INVALID")) 
				finish();
			}
		}

}
