/*
 * Shows the shared gift card list as a separate copy sorted by title, ignoring case, and rebuilds
 * that copy each time the "PERK.RR.ACTION_DATA" broadcast arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the fragment reacts to data only between those two
 * calls. Taps open the details screen with the tapped position and the "a_z" tag, so the details
 * screen reads from the sorted list.
 */
package com.jalsafen.rewardsredemption.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalsafen.rewardsredemption.GiftCardDetails;
import com.jalsafen.rewardsredemption.R;
import com.jalsafen.rewardsredemption.adapters.GiftCardsAdapter;
import com.jalsafen.rewardsredemption.utility.GiftCardModel;
import com.jalsafen.rewardsredemption.utility.RewardsGridView;
import com.jalsafen.rewardsredemption.utility.RewardsScrollView;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;

import java.util.Collections;
import java.util.Comparator;

public class GiftCardsAZFragment extends Fragment implements RewardsScrollView.ScrollViewListener{

	private ProgressBar pb_giftcards;
	private LinearLayout lnr_gridLoader_giftcards;
	private RewardsGridView gv_giftcards;
	private RewardsScrollView sv_giftcards;
	private int page, limit = 20;
	private Context context;
	private GiftCardsAdapter gcAdapter;
	
	private String title;
	 
	 public static GiftCardsAZFragment newInstance(int page, String title) {
	 	GiftCardsAZFragment fragmentFirst = new GiftCardsAZFragment();

	 	return fragmentFirst;
	 }
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 dataReceiver 	= new DataReceiver();
		// The context field is set in onAttach, which runs before onCreate, so it is ready here.
		// The same application context must be used for unregisterReceiver in onDestroy.
		context.registerReceiver(dataReceiver,  new IntentFilter("PERK.RR.ACTION_DATA"));  
		
		// The receiver appends to this shared list, so it must start empty; otherwise cards left
		// from an earlier instance would appear twice.
		RewardsUtility.a_zGiftCards.clear();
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

			gv_giftcards.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					Intent intent = new Intent(getActivity(), GiftCardDetails.class);
					// The position is an index into RewardsUtility.a_zGiftCards, not into the
					// unsorted list.
					intent.putExtra("index", position);
					intent.putExtra("_which", "a_z");
					
					startActivity(intent);
				}
			});
		    
	      return view;
	 }
	 
	 @Override
	 public void onAttach(Activity activity) {
	 	super.onAttach(activity);
	 	// The application context outlives the activity and is used for both registering and
	 	// unregistering the receiver.
	 	context = activity.getApplicationContext();
	 }
	 
	 private final class DataReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context context, Intent intent) { 

			// Broadcasts that arrive before any cards are loaded are ignored, and the progress bar
			// stays visible.
			if(intent.getAction().equals("PERK.RR.ACTION_DATA") && RewardsUtility.allGiftCards.size() > 0){
				
				pb_giftcards.setVisibility(View.GONE);
				
				// addAll appends to the list, so it relies on a_zGiftCards having been cleared
				// first. The list fragment clears it before it broadcasts after each page fetch.
				RewardsUtility.a_zGiftCards.addAll(RewardsUtility.allGiftCards);
				Collections.sort(RewardsUtility.a_zGiftCards, new Comparator<GiftCardModel>(){
					@Override
					public int compare(GiftCardModel gfcrd1, GiftCardModel gfcrd2) {
						// For example, "amazon" sorts before "Best" because case is ignored.
						return gfcrd1.getParentTITLE().compareToIgnoreCase(gfcrd2.getParentTITLE());
					}
				});
				 
				gcAdapter 		= new GiftCardsAdapter(getActivity(), R.layout.giftcard_row, RewardsUtility.a_zGiftCards);
				
				// Binding the adapter is posted to the UI thread, where the grid must be updated.
				getActivity().runOnUiThread(new Runnable() {

				     public void run() {
				    	 gv_giftcards.setAdapter(gcAdapter);
				    	 gcAdapter.notifyDataSetChanged();				    	 
				     }

				});
			}
		}		
	}
	 
		@Override
		public void onScrollEnded(RewardsScrollView scrollView, int x, int y, int oldx, int oldy) {
	
		}
		

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pairs with the registration in onCreate, using the same application context.
			context.unregisterReceiver(dataReceiver);
		}

	private DataReceiver dataReceiver;
}
