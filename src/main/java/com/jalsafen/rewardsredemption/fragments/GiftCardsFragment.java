/*
 * Fetches gift cards from the web service in pages of limit items and appends them to the shared
 * RewardsUtility.allGiftCards list, which the grid then shows. When the view is created, one of
 * three paths is taken. If reward types and cards are already cached, the cards are bound at once
 * and the data broadcast is sent. If types are cached but there are no cards, the first page is
 * fetched. Otherwise GetInitRewards loads types and brands and then starts GetAllGiftCards. Every
 * successful page fetch broadcasts "PERK.RR.ACTION_DATA" so the A-Z fragment rebuilds its sorted
 * copy. Scrolling to the end requests the next page.
 */
package com.jalsafen.rewardsredemption.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalsafen.rewardsredemption.GiftCardDetails;
import com.jalsafen.rewardsredemption.R;
import com.jalsafen.rewardsredemption.adapters.GiftCardsAdapter;
import com.jalsafen.rewardsredemption.utility.GiftCardModel;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsScrollView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardsFragment extends Fragment implements RewardsScrollView.ScrollViewListener{

	private ProgressBar pb_giftcards;
	private LinearLayout lnr_gridLoader_giftcards;
	private RewardsGridView gv_giftcards;
	private RewardsScrollView sv_giftcards;
	private Context context;
	private GiftCardsAdapter gcAdapter;
	
	/**
	 * Page size sent as the limit parameter of each card request.
	 */
	private int limit = 20;
	/**
	 * Set once the server answers "no rewards to display". After that, onScrollEnded stops
	 * requesting further pages.
	 */
	private boolean _noMoreRewards = false;
	 
	 public static GiftCardsFragment newInstance(int page, String title) {
	 	GiftCardsFragment fragmentFirst = new GiftCardsFragment();

	 	return fragmentFirst;
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	 }
	 
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState) {
	      View view = inflater.inflate(R.layout.giftcards_fragment, container, false);
	      
	      pb_giftcards   		= (ProgressBar) view.findViewById(R.id.pb_giftcards);
	      gv_giftcards  		= (RewardsGridView) view.findViewById(R.id.gv_giftcards);
	      sv_giftcards  		= (RewardsScrollView) view.findViewById(R.id.sv_giftcards);
	      sv_giftcards.setScrollViewListener(this);
	      lnr_gridLoader_giftcards  = (LinearLayout) view.findViewById(R.id.lnr_gridLoader_giftcards);
	      
	      if(RewardsUtility.rewardTypes.size() > 0){
	    	  if(RewardsUtility.allGiftCards.size() > 0){
	    		  
	    		  // Lets the A-Z fragment rebuild its sorted copy from the cached cards without a
	    		  // new fetch.
	    		  context.sendBroadcast(new Intent("PERK.RR.ACTION_DATA"));
	    		  
	    		  pb_giftcards.setVisibility(View.GONE);
	    		  gcAdapter = new GiftCardsAdapter(getActivity(), R.layout.giftcard_row, RewardsUtility.allGiftCards);
	    		  
	    		  getActivity().runOnUiThread(new Runnable() {
	    			     public void run() {
	    			    	 gv_giftcards.setAdapter(gcAdapter);
	    			    	 gcAdapter.notifyDataSetChanged();				    	 
	    			     }
	    		  });
	    	  }else{
	    		  pb_giftcards.setVisibility(View.VISIBLE);
	    		  new GetAllGiftCards().execute();
	    	  }
	      }else{
	    	  pb_giftcards.setVisibility(View.VISIBLE);
	    	  new GetInitRewards().execute();
	      }
		    
	      gv_giftcards.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), GiftCardDetails.class);
					intent.putExtra("index", position);
					// The "all" tag tells the details screen that the index refers to
					// RewardsUtility.allGiftCards.
					intent.putExtra("_which", "all");
					
					startActivity(intent);
				}
			});
	      
	      return view;
	 }
	 
	 @Override
	 public void onAttach(Activity activity) {
	 	super.onAttach(activity);
	 	context = activity.getApplicationContext();
	 }
	 
	 private class GetInitRewards extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			
			// If the request throws, null is returned, and the parse in onPostExecute happens
			// inside its own try block.
			String _response = null;
			try {

				_response = RewardsWebservices.getResponse(RewardsConstants.GET_INIT_REWARDS, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return _response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// The spinner is hidden before parsing, so it is gone even when the response is not a
			// success.
			pb_giftcards.setVisibility(View.GONE);
			
			try {
				
				JSONObject jObject = new JSONObject(result);
				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")){
					
					JSONObject jData 		= jObject.getJSONObject("data");
					JSONArray jTypes 		= jData.getJSONArray("types");
					
					// Both maps are cleared so that a fresh init replaces the earlier entries
					// instead of merging with them.
					RewardsUtility.rewardTypes.clear();
					RewardsUtility.rewardBrands.clear();
					
					for (int index = 0; index < jTypes.length(); index++) {
						JSONObject objJson 		= jTypes.getJSONObject(index);
						
						// Maps type title to uuid. GetAllGiftCards looks up the uuid stored under
						// the "Giftcards" key.
						RewardsUtility.rewardTypes.put(
								objJson.getString("title"),
								objJson.getString("uuid")
								);
					}
					
					JSONArray jBrands 		= jData.getJSONArray("brands");
					for (int index = 0; index < jBrands.length(); index++) {
						JSONObject objJson 		= jBrands.getJSONObject(index);
						
						RewardsUtility.rewardBrands.put(
								objJson.getString("brand_name"),
								objJson.getString("terms")
								);
					}
					
					// Emptying the card list makes the next fetch use offset 0, so paging restarts
					// after a fresh init.
					RewardsUtility.allGiftCards.clear();
					
					pb_giftcards.setVisibility(View.VISIBLE);
					new GetAllGiftCards().execute();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 }

	 private class GetAllGiftCards extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... args) {
			
			String _response = null;
			try {
				StringBuffer getparams = new StringBuffer();
				
				getparams.append("reward_type=").append(RewardsUtility.rewardTypes.get("Giftcards"));
				getparams.append("&limit=").append(limit);
				// The offset is the number of cards already held. For example, after two pages of
				// 20, the offset is 40 and the next request continues from there.
				getparams.append("&offset=").append(RewardsUtility.allGiftCards.size());
				getparams.append("&filter=price");
				
				_response = RewardsWebservices.getResponse(RewardsConstants.GET_ALL_GIFTCARDS, getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return _response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Both indicators are hidden on every result, because onScrollEnded only starts a new
			// page when both are GONE.
			pb_giftcards.setVisibility(View.GONE);
			lnr_gridLoader_giftcards.setVisibility(View.GONE);
			
			try {
				
				JSONObject jObject = new JSONObject(result);
				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")){
					
					JSONObject jData = jObject.getJSONObject("data");
					JSONArray jRewards = jData.getJSONArray("rewards");
					
					for (int index = 0; index < jRewards.length(); index++) {
						JSONObject objJson 		= jRewards.getJSONObject(index);
						GiftCardModel cardData 	= new GiftCardModel(
															objJson.getString("uuid"), 
															objJson.getString("type"), 
															objJson.getString("title"), 
															objJson.getString("image_filename"), 
															objJson.getString("description"),
															objJson.getJSONArray("children"));
						
						RewardsUtility.allGiftCards.add(cardData);
					}
					
					// Clearing here lets the A-Z receiver's addAll rebuild its copy from the full
					// list without duplicates.
					RewardsUtility.a_zGiftCards.clear();

					context.sendBroadcast(new Intent("PERK.RR.ACTION_DATA"));
					
					// A new adapter is built over the whole accumulated list, so the grid shows
					// every page loaded so far.
					gcAdapter = new GiftCardsAdapter(getActivity(), R.layout.giftcard_row, RewardsUtility.allGiftCards);
					
					getActivity().runOnUiThread(new Runnable() {

					     public void run() {
					    	 gv_giftcards.setAdapter(gcAdapter);
					    	 gcAdapter.notifyDataSetChanged();				    	 
					     }

					});
					
				}else{
					
					// This message marks the end of the data. Any other failure message is shown
					// to the user as a toast.
					if(jObject.getString("message").equalsIgnoreCase("no rewards to display")){
						_noMoreRewards = true;
					}else{
						
						Toast.makeText(getActivity().getApplicationContext(), 
								jObject.getString("message"), 
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 
	 }

	@Override
	public void onScrollEnded(RewardsScrollView scrollView, int x, int y, int oldx, int oldy) {

		// No page is requested while the initial load or a previous page is running, or once the
		// server has reported no more rewards. This prevents two requests with the same offset.
		if(pb_giftcards.getVisibility() == View.GONE && lnr_gridLoader_giftcards.getVisibility() == View.GONE && !_noMoreRewards){

			// Showing the loader first blocks further scroll events until onPostExecute hides it
			// again.
			lnr_gridLoader_giftcards.setVisibility(View.VISIBLE);
			new GetAllGiftCards().execute();
		}
	}
}
