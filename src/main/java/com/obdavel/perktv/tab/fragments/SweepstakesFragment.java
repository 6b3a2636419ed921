/*
 * Shows sweepstakes in a two-tab screen, "FEATURED" and "ALL", each tab holding a grid. On
 * creation the tabs are built, then onRefreshCall either splits the application-wide cached
 * sweepstakes list into the two static lists or, if that cache is null or empty, runs GetAllSweeps
 * to fetch, parse and fill the cache and both lists. Either path then sets the grid adapters and
 * calls _checkforPNID, which opens the details screen for a pending sweepstakes id. Tapping a grid
 * item starts SweepsDetailsActivity with the tab's TYPE and the item's INDEX in the matching list.
 */
package com.obdavel.perktv.tab.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.SweepsDetailsActivity;
import com.obdavel.perktv.tab.adapters.SweepsAdapter;
import com.obdavel.perktv.tab.models.SweepstakesModel;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.PerkTVGridView;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the tab-change listener in onActivityCreated, so tab selections are logged
 * as events.
 */
public class SweepstakesFragment extends Fragment implements TabHost.OnTabChangeListener {
	
	TabHost mTabHost;
	PerkTVGridView gridView_featuredSweepsGrid, gridView_allSweepsGrid;
	ScrollView sv_featuredSweepsGrid, sv_allSweepsGrid;
	ProgressBar sweepsPb;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	View v;
	/**
	 * These static fields are shared by every instance of this fragment. sweepsFeatured holds the
	 * same model objects as sweepsAll, filtered to the featured ones.
	 */
	static ApplicationUtils appUtils;
	static WebService _webServices;
	/**
	 * Set only inside _checkforPNID and reset to false at its end.
	 */
	static boolean _featuredMatch = false;
	static ArrayList<SweepstakesModel> sweepsFeatured = new ArrayList<SweepstakesModel>(), sweepsAll = new ArrayList<SweepstakesModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		getActivity().getActionBar().setTitle(" Sweepstakes");
		v = inflater.inflate(R.layout.sweepstakes, container, false);
		
		//===== Initialize classes =====//
		_webServices = new WebService();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();
		
		//===== Initialize Application class =====//
		appUtils = (ApplicationUtils) getActivity().getApplicationContext();
		
		//===== Initialize tabhost =====//
		mTabHost =  (TabHost)v.findViewById(android.R.id.tabhost);
		setupTabs();
		
		sweepsPb = (ProgressBar) v.findViewById(R.id.sweepsPb);
		sv_featuredSweepsGrid = (ScrollView) v.findViewById(R.id.sv_featuredSweepsGrid);
		sv_allSweepsGrid = (ScrollView) v.findViewById(R.id.sv_allSweepsGrid);
		gridView_featuredSweepsGrid = (PerkTVGridView) v.findViewById(R.id.gridView_featuredSweepsGrid);
		gridView_allSweepsGrid = (PerkTVGridView) v.findViewById(R.id.gridView_allSweepsGrid);
		
		// Must run after the grid views are found, because the cached path sets their adapters
		// synchronously.
		onRefreshCall();
		
		gridView_featuredSweepsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// INDEX is the position in sweepsFeatured, which is the list this grid's adapter
				// shows.
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					
					Intent intent = new Intent(getActivity(), SweepsDetailsActivity.class);
					intent.putExtra("TYPE", "FEATURED");
					intent.putExtra("INDEX", position);
					startActivity(intent);
						
				}else {
					Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		gridView_allSweepsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// INDEX here is the position in sweepsAll.
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					
					Intent intent = new Intent(getActivity(), SweepsDetailsActivity.class);
					intent.putExtra("TYPE", "ALL");
					intent.putExtra("INDEX", position);
					startActivity(intent);
						
				}else {
					Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});

		return v;
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
			
			try {
				
				// Only an empty shared list triggers a reload; a non-empty one leaves the grids as
				// they are.
				if (appUtils.getSweepstakesList().size() == 0) {
					
					onRefreshCall();
					
				}
			
			} catch (Exception e) {
	
				e.printStackTrace();
			}
			
			try {
				
				if (appUtils == null) {
					
					appUtils = (ApplicationUtils) getActivity().getApplicationContext();
				}
			
			} catch (Exception e) {
	
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Rebuilds both lists from the cache on each call. For example, cached A (featured "true") and
	 * B (featured "false") give featured [A] and all [A, B]. An adapter is set only for a
	 * non-empty list, so an empty featured list keeps any earlier adapter. Without a network the
	 * lists are still rebuilt, but the grids are not updated and a toast is shown. Exceptions are
	 * only printed.
	 */
	public void onRefreshCall(){
		
		try {
			
			if ((appUtils.getSweepstakesList() != null && appUtils.getSweepstakesList().size() > 0)) {
				
				sweepsFeatured.clear();
				sweepsAll.clear();
				
				for (int i = 0; i < appUtils.getSweepstakesList().size(); i++) {
					
					// The featured flag is a string compared with "true". A null flag throws, and
					// the catch below ends the rebuild partway.
					if (appUtils.getSweepstakesList().get(i).getSweepsFeatured().equals("true")) {
						
						sweepsFeatured.add(appUtils.getSweepstakesList().get(i)); 
					}
					
					sweepsAll.add(appUtils.getSweepstakesList().get(i));
				}
				
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					
					if (sweepsFeatured != null && sweepsFeatured.size() > 0) {
						
						gridView_featuredSweepsGrid.setAdapter(new SweepsAdapter(getActivity(), sweepsFeatured));
					}
					
					if (sweepsAll != null && sweepsAll.size() > 0) {
						
						gridView_allSweepsGrid.setAdapter(new SweepsAdapter(getActivity(), sweepsAll));
					}
					
					_checkforPNID();
				
				}else {
					
					Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				
				// Runs when the cache is null or empty; the lists are refilled when the task
				// finishes.
				new GetAllSweeps().execute();
			}	
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		// Retain this fragment instance across configuration changes
		setRetainInstance(true);
		// mTabHost is assigned in onCreateView, which runs before onActivityCreated, so it is set
		// by this point.
		mTabHost.setOnTabChangedListener(this);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		
		// "Tab1" is the tag of the first TabSpec in setupTabs; every other tag is treated as the
		// ALL tab.
		if (tabId.equals("Tab1")) {
			              
			Utils.fireEvent("sweepstakes-featured-select");
			appUtils._AppEvents("sweepstakes-featured-select");
			
		}else {
			
			Utils.fireEvent("sweepstakes-all-select");
			appUtils._AppEvents("sweepstakes-all-select");
		}
	}
	
	private void setupTabs() {
		
		// setup() must be called before addTab on a TabHost found by id.
		mTabHost.setup();
		mTabHost.setCurrentTab(0);

		TabHost.TabSpec tspec11 = mTabHost.newTabSpec("Tab1");
		tspec11.setIndicator("FEATURED");
		tspec11.setContent(R.id.sv_featuredSweepsGrid);
		mTabHost.addTab(tspec11);

		TabHost.TabSpec tspec2 = mTabHost.newTabSpec("Tab2");
		tspec2.setIndicator("ALL");
		tspec2.setContent(R.id.sv_allSweepsGrid);
		mTabHost.addTab(tspec2);
		
		mTabHost.getTabWidget().setStripEnabled(true);
		mTabHost.getTabWidget().setLeftStripDrawable(R.drawable.my_strip_tab);
		mTabHost.getTabWidget().setRightStripDrawable(R.drawable.my_strip_tab);

		// Colours each indicator's title white. This assumes each tab view contains a TextView
		// with android.R.id.title.
		for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++)
	    {
	       TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
	       tv.setTextColor(Color.WHITE); 
	    }
	}
	
	/**
	 * Handles a pending id stored in AppConstants._pnSweepsID, where an empty string means none is
	 * pending. The featured list is searched first, and the all list only if no featured item
	 * matched. For example, an id found only at index 3 of sweepsAll opens details with TYPE "ALL"
	 * and INDEX 3. The id and flag are cleared afterwards, whether or not a match was found or a
	 * network was available, so each id is acted on once.
	 */
	private void _checkforPNID() {
		
		if (!AppConstants._pnSweepsID.equals("")) {
			
			for (int i = 0; i < sweepsFeatured.size(); i++) {
				
				if (AppConstants._pnSweepsID.equals(sweepsFeatured.get(i).getSweepsId())) {
					
					_featuredMatch = true;
					
					if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					
						Intent intent = new Intent(getActivity(), SweepsDetailsActivity.class);
						intent.putExtra("TYPE", "FEATURED");
						intent.putExtra("INDEX", i);
						startActivity(intent);
							
					}else {
						Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
					}
					
					break;
				}
			}
			
			if (!_featuredMatch) {
				
				for (int i = 0; i < sweepsAll.size(); i++) {
					
					if (AppConstants._pnSweepsID.equals(sweepsAll.get(i).getSweepsId())) {
						
						if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
							
							Intent intent = new Intent(getActivity(), SweepsDetailsActivity.class);
							intent.putExtra("TYPE", "ALL");
							intent.putExtra("INDEX", i);
							startActivity(intent);
								
						} else {
							Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
						}
						
						break;
					}
				}
			}
			
			_featuredMatch = false;
			AppConstants._pnSweepsID = "";
		}
	}
	
	/**
	 * onPreExecute shows the progress bar. doInBackground fetches the raw response off the UI
	 * thread, and onPostExecute parses it and fills the cache and both lists on the UI thread.
	 */
	private class GetAllSweeps extends AsyncTask<String, Void, String> {
		
		@Override
        protected void onPreExecute() {
			sweepsPb.setVisibility(View.VISIBLE);
		}
		
		@Override
        protected String doInBackground(String... args) {
			
			String apiResponse = null;
			
	        try {
				// On any exception the result stays null. Parsing it below then throws inside the
				// try, so the progress bar is hidden and the error toasted.
				apiResponse = _webServices.getAPIResponseViaHttpget(getActivity().getApplicationContext(), AppConstants.GET_SWEEPS, "");
			} catch (Exception e) {
				e.printStackTrace();
			}

	        return apiResponse;
        }
		
		@Override
		protected void onPostExecute(String result) {
			
			sweepsPb.setVisibility(View.GONE);
			
			try {
				
				JSONObject jObject = new JSONObject(result);
				
				// A "fail" status is matched case-insensitively. Its message is toasted if
				// present, and the cached lists are left untouched.
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail")) {
					
					if (jObject.has("message")) {
						
						Toast.makeText(getActivity().getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
					
				} else {
					
					// The "data" value is read as a string and parsed again into an object. It
					// must contain a "sweepstakes" array, or the catch below shows the error
					// toast.
					JSONObject jData = new JSONObject(jObject.getString("data"));
					
					
					JSONArray jSweepstakesArray = jData.getJSONArray("sweepstakes");
					
					// The lists are cleared only when the array is non-empty, so an empty response
					// keeps the earlier items on screen.
					if (jSweepstakesArray.length() > 0) {
						
						appUtils.getSweepstakesList().clear();
						sweepsFeatured.clear();
						sweepsAll.clear();
					}
					
					for (int i = 0; i < jSweepstakesArray.length(); i++) {
						
						JSONObject objJson = jSweepstakesArray.getJSONObject(i);
						
						// "entry" items keep their entry counts and use "0" for the two time
						// fields. "time" items keep timeremaining and end_time and use "0" for the
						// counts. Any other type is skipped by continue before the featured check.
						if (objJson.getString("type").equals("entry")) {
							
							appUtils.getSweepstakesList().add(new SweepstakesModel(objJson.getString("uuid"), 
									objJson.getString("type"), 
									objJson.getString("title"), 
									objJson.getString("image"), 
									objJson.getString("price"), 
									objJson.getString("description"), 
									objJson.getString("featured"),
									objJson.getString("currency_type"),
									objJson.getString("numberofentries"),
									objJson.getString("entriesremaining"),
									"0",
									"0"));
							
						} else if (objJson.getString("type").equals("time")) {
							
							appUtils.getSweepstakesList().add(new SweepstakesModel(objJson.getString("uuid"), 
									objJson.getString("type"), 
									objJson.getString("title"), 
									objJson.getString("image"), 
									objJson.getString("price"), 
									objJson.getString("description"), 
									objJson.getString("featured"), 
									objJson.getString("currency_type"),
									"0",
									"0",
									objJson.getString("timeremaining"),
									objJson.getString("end_time")));
						} else {
							continue;
						}
						
						// Featured is compared as the string "true", the same as in the cached
						// path. The item just stored is the list's last.
						if (objJson.getString("featured").equals("true")) {
							
							sweepsFeatured.add(appUtils.getSweepstakesList().get(appUtils.getSweepstakesList().size() - 1)); 
						}
						
						sweepsAll.add(appUtils.getSweepstakesList().get(appUtils.getSweepstakesList().size() - 1));
					}
					
					// Same adapter and pending-id steps as the cached path in onRefreshCall.
					if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
						
						if (sweepsFeatured != null && sweepsFeatured.size() > 0) {
							
							gridView_featuredSweepsGrid.setAdapter(new SweepsAdapter(getActivity(), sweepsFeatured));
						}
						
						if (sweepsAll != null && sweepsAll.size() > 0) {
							
							gridView_allSweepsGrid.setAdapter(new SweepsAdapter(getActivity(), sweepsAll));
						}
						
						_checkforPNID();
					
					}else {
						
						Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// Uses the application object as the toast context.
				Toast.makeText(appUtils, "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
