/*
 * Renders sweepstakes items as rows or grid cells and lets the user submit one entry per tap. A
 * tap on the points area asks for confirmation, then geoLocation fetches a geo lookup. When the
 * reported country is "CA", a question dialog must be answered with rb_sweeps_que_5 before
 * sweepstakesEnter posts the entry; any other country posts it directly. On success, the returned
 * balance goes into a RewardsUtility field chosen by _tokens, a points broadcast is sent, and the
 * item's remaining-entries count is replaced before the list is refreshed.
 */
package com.jalsafen.rewardsredemption.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsafen.rewardsredemption.R;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;
import com.jalsafen.rewardsredemption.utility.WinPrizesModel;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class FeaturedSweepsAdapter extends BaseAdapter {

	// Declare Variables
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list, so entry-count updates
	 * change the caller's model objects.
	 */
	ArrayList<WinPrizesModel> sweeps= new ArrayList<WinPrizesModel>();
	
	LayoutInflater inflater;
	/**
	 * Holds the holder of the row that getView bound most recently; each call overwrites it, and
	 * sweepstakesEnter writes the new entry count through it before notifyDataSetChanged rebinds
	 * the rows.
	 */
	ViewHolder viewHolder;
	/**
	 * Chooses between the featured_sweeps_row and featured_sweeps_item layouts when a view is
	 * inflated.
	 */
	boolean _row = false;
	/**
	 * Enables the token background and icon on every row, and makes a successful entry update the
	 * token field instead of the balance field.
	 */
	boolean _tokens = false;
	
	public FeaturedSweepsAdapter(Context con, ArrayList<WinPrizesModel> se,boolean row, boolean tokens){
		this.context = con;
		this.sweeps = se;
		this._row = row;
		this._tokens = tokens;
	}

	@Override
	public int getCount() {
		return sweeps.size();
	}

	@Override
	public Object getItem(int position) {
		// No model is exposed here, so the adapter's own list is the only way to reach an item's
		// data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh layout is
		// inflated and its holder attached.
		if(convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		else {
			viewHolder = new ViewHolder();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(_row){
				convertView = inflater.inflate(R.layout.featured_sweeps_row, null);
			}
			else{
				convertView = inflater.inflate(R.layout.featured_sweeps_item, null);
			}

		viewHolder.iv_featuredSweeps = ((ImageView) convertView.findViewById(R.id.iv_featuredSweeps));
		viewHolder.tv_featuredSweeps_entry = ((TextView) convertView.findViewById(R.id.tv_featuredSweeps_entry));
		viewHolder.tv_featuredSweeps_points = (TextView) convertView.findViewById(R.id.tv_featuredSweeps_points);
		viewHolder.tv_featuredSweeps_title = (TextView) convertView.findViewById(R.id.tv_featuredSweeps_title);
		viewHolder.lnr_featuredSweeps_points = (LinearLayout) convertView.findViewById(R.id.lnr_featuredSweeps_points);
		convertView.setTag(viewHolder);
		}
		// Nothing undoes this styling, but _tokens is fixed for the adapter's lifetime, so each
		// view gets the same look.
		if(_tokens){
			viewHolder.lnr_featuredSweeps_points.setBackgroundResource(R.drawable.sweeps_tokens_btn_bg);
			viewHolder.tv_featuredSweeps_points.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sweeps_tokens, 0, 0, 0);
			viewHolder.tv_featuredSweeps_points.setCompoundDrawablePadding(3);
		}
		viewHolder.tv_featuredSweeps_points.setText(sweeps.get(position).getSweepsPrice());
		viewHolder.tv_featuredSweeps_title.setText(sweeps.get(position).getSweepsTitle());
		// The entry count is shown as returned by the model, e.g. "5" becomes "5 Entries left!".
		viewHolder.tv_featuredSweeps_entry.setText(sweeps.get(position).getSweepsNoOfEntryRemain()+" Entries left!");
		
		// Loading is skipped for a null or empty URL, and the image view is cleared instead.
		if(sweeps.get(position).getSweepsImage() != null && sweeps.get(position).getSweepsImage().length() > 0) {
			// Glide loads asynchronously and, for a recycled view, replaces any request the view
			// was still running.
			Glide.with(context) //Passing Context
			.load(sweeps.get(position).getSweepsImage()) //Loading Image
			.centerCrop() //Scale Type of Image
			.into(viewHolder.iv_featuredSweeps); //ImageView to set
		}
		else {
			Glide.clear(viewHolder.iv_featuredSweeps);
		}
		
		// The listener is set again on every bind, so the captured position always matches the
		// item now shown in this view.
		viewHolder.lnr_featuredSweeps_points.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ContextThemeWrapper ctw = new ContextThemeWrapper(FeaturedSweepsAdapter.this.context, android.R.style.Theme_Holo_Light);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
	    		builder.setMessage("Submit one instant entry?")
	    		        .setCancelable(false)
	    		        .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
	    		            public void onClick(final DialogInterface dialog, int id) {
	                	       		
	    		            	dialog.dismiss();
	    		            	
	    		            	// Both the id and the position are passed as Strings because the
	    		            	// task takes only String parameters; the position comes back out
	    		            	// in sweepstakesEnter.
	    		            	new geoLocation().execute(sweeps.get(position).getSweepsId(),String.valueOf(position));
	                       }   
	    		        })
	    		        .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    		            public void onClick(final DialogInterface dialog, final int id) {
	                	       		
	    		            	dialog.dismiss();
	                       }   
	    		        });
	    		final AlertDialog alert = builder.show();
	    		// The message view exists only after show(), which is why it is looked up here to
	    		// centre the text.
	    		final TextView messageText = (TextView)alert.findViewById(android.R.id.message);
	    		messageText.setGravity(Gravity.CENTER);
			}
		});
		
		// Gives the points text the same confirm-then-enter flow as its container, so a tap on
		// either starts an entry.
		viewHolder.tv_featuredSweeps_points.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ContextThemeWrapper ctw = new ContextThemeWrapper(FeaturedSweepsAdapter.this.context, android.R.style.Theme_Holo_Light);
				AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
	    		builder.setMessage("Submit one instant entry?")
	    		        .setCancelable(false)
	    		        .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
	    		            public void onClick(final DialogInterface dialog, int id) {
	                	       		
	    		            	dialog.dismiss();
	    		            	
	    		            	new geoLocation().execute(sweeps.get(position).getSweepsId(),String.valueOf(position));
	                       }   
	    		        })
	    		        .setNegativeButton("No", new DialogInterface.OnClickListener() {
	    		            public void onClick(final DialogInterface dialog, final int id) {
	                	       		
	    		            	dialog.dismiss();
	                       }   
	    		        });
	    		final AlertDialog alert = builder.show();
	    		final TextView messageText = (TextView)alert.findViewById(android.R.id.message);
	    		messageText.setGravity(Gravity.CENTER);
			}
		});


		return convertView;
	}
	
	private static class ViewHolder {

		protected ImageView iv_featuredSweeps;
        protected TextView tv_featuredSweeps_entry;
        protected TextView tv_featuredSweeps_points;
        protected TextView tv_featuredSweeps_title;
        protected LinearLayout lnr_featuredSweeps_points;
   }
	
	/**
	 * Runs the first step of an entry: a blocking progress dialog, a background geo request, then
	 * a choice between the question dialog and a direct entry.
	 */
	private class geoLocation extends AsyncTask<String, Void, String> {
		ProgressDialog pdia;
		String sweeps_id = "";
		String pos = "";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			ContextThemeWrapper ctw = new ContextThemeWrapper(FeaturedSweepsAdapter.this.context, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(ctw);
			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute
			// dismisses it.
			pdia.setCancelable(false);
			pdia.show();
		}
		
		@Override
		protected String doInBackground(final String... args) {
			
			String response = null;
			try {
				// Kept in fields because onPostExecute needs them to start sweepstakesEnter.
				sweeps_id = args[0];
				pos = args[1];
				
				String url = RewardsConstants.GEO_LOCATION;
				response = RewardsWebservices.getResponse(url,"");

			} catch (final Exception e) {
				e.printStackTrace();
			}
			// On failure this returns null; the JSONObject constructor then throws, and
			// onPostExecute's catch shows the error toast.
			return response;
		}
		
		@SuppressLint("NewApi") @Override
		protected void onPostExecute(String result) {
			
			if(pdia != null){
				pdia.dismiss();
			}
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				
				// With any other status, the method ends after dismissing the progress dialog and
				// shows nothing.
				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")){
					
					// Both nested objects are read through getString and re-parsed, which works
					// because getString returns a nested object's JSON text.
					JSONObject jData =  new JSONObject(jObject.getString("data"));
					JSONObject jGeo =  new JSONObject(jData.getString("geo"));
					
					if(jGeo.has("country") && jGeo.getString("country").equalsIgnoreCase("CA")){
						
						LayoutInflater l_inflater = (LayoutInflater) FeaturedSweepsAdapter.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				        View dialoglayout = l_inflater.inflate(R.layout.sp_sweeps_question, null); 
				        
				        final RadioButton rb_sweeps_que_5 = (RadioButton)dialoglayout.findViewById(R.id.rb_sweeps_que_5);
				        ContextThemeWrapper ctw = new ContextThemeWrapper(FeaturedSweepsAdapter.this.context, android.R.style.Theme_Holo_Light);
				        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		    		    // Placeholder handlers make both buttons exist; their real listeners are
		    		    // set after show(), because getButton returns null until then.
		    		    builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
		    		      public void onClick(final DialogInterface dialog, int id) { }
		    		    });
		    		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		      public void onClick(final DialogInterface dialog, int id) { }
		    		    });
		    		    builder.setView(dialoglayout); 
		    		    final AlertDialog dialog = builder.create();
		    		    dialog.show();

		    		    // Replace the default button handlers so the dialog stays open on a wrong answer
		    		    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() { 
							@Override 
		    		    	public void onClick(View v) { 
		    		    		// Only rb_sweeps_que_5 counts as correct; any other choice leaves
		    		    		// the dialog open and shows a toast.
		    		    		if(rb_sweeps_que_5.isChecked()){
		    		    			dialog.dismiss();
		    		    			
		    		    			new sweepstakesEnter().execute(sweeps_id,pos);
		    		    		}
		    		    		else{
		    		    			Toast.makeText(FeaturedSweepsAdapter.this.context.getApplicationContext(), "Please select a correct answer", Toast.LENGTH_SHORT).show();
		    		    		}
		    		    	} 
		    		    });
		    		    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() { 
							@Override 
		    		    	public void onClick(View v) { 
		    		    		dialog.dismiss();
		    		    	} 
		    		    });
					}
					else{
						// Outside "CA", the entry is submitted without the question dialog.
						new sweepstakesEnter().execute(sweeps_id,pos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FeaturedSweepsAdapter.this.context.getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Posts a single entry for one sweepstakes item and applies the server's returned balance and
	 * remaining count to the shared state and the list.
	 */
	private class sweepstakesEnter extends AsyncTask<String, Void, String> {
		ProgressDialog pdia;
		int pos =0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			ContextThemeWrapper ctw = new ContextThemeWrapper(FeaturedSweepsAdapter.this.context, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(ctw);
			pdia.setMessage("Submitting entry...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
		}
		
		@Override
		protected String doInBackground(final String... args) {
			
			String resultString = null;
			try {
				final StringBuffer getparams = new StringBuffer();
				// Turns the position back into an int so onPostExecute can index the list.
				pos = Integer.parseInt(args[1]);
				
				// Builds the form body, e.g.
				// "uuid=<id>&access_token=<token>&device_identifier=<device>&number_of_entries=1&product_identifier=<type>",
				// always asking for one entry.
				getparams.append("uuid=")
						.append(args[0])
						.append("&access_token=")
						.append(RewardsUtility.ACCESSTOKEN)
						.append("&device_identifier=")
						.append(RewardsUtility.DEVICEID)
						.append("&number_of_entries=")
						.append(1)
						.append("&product_identifier=")
						.append(RewardsUtility.DEVICE_TYPE);
				
				resultString = RewardsWebservices.postResponse(RewardsConstants.SWEEPS_POINTS_ENTRY,getparams.toString());

			} catch (final Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}
		
		@SuppressLint("NewApi") @Override
		protected void onPostExecute(String result) {
			
			if(pdia != null){
				pdia.dismiss();
			}
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				
				// A non-success reply that has a message shows it as a long toast; with neither,
				// nothing is shown after the progress dialog closes.
				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")){
					
					JSONObject jData =  jObject.getJSONObject("data");
					// users_points is checked first, so when both keys are present, users_tokens
					// is ignored.
					if(jData.has("users_points")){
						
						if(_tokens){
							RewardsUtility.PERKTOKENS = jData.getString("users_points"); 
						}
						else{
							RewardsUtility.PERKBALANCE = jData.getString("users_points"); 
						}
						
						// The broadcast lets other components pick up the updated balance field.
						Intent i = new Intent("PERK.ACTION_POINTS");
						context.sendBroadcast(i);
					}
					else if(jData.has("users_tokens")){
						
						if(_tokens){
							RewardsUtility.PERKTOKENS = jData.getString("users_tokens"); 
						}
						else{
							RewardsUtility.PERKBALANCE = jData.getString("users_tokens"); 
						}
						
						Intent i = new Intent("PERK.ACTION_POINTS");
						context.sendBroadcast(i);
					}
					
					// The model is updated before notifyDataSetChanged, so the rebind shows the
					// server's new count for that item.
					if(jData.has("entries_remaining")){
						sweeps.get(pos).setSweepsNoOfEntryRemain(jData.getString("entries_remaining")); 
						viewHolder.tv_featuredSweeps_entry.setText(sweeps.get(pos).getSweepsNoOfEntryRemain()+" Entries left!");
						notifyDataSetChanged();
					}
					
					ContextThemeWrapper ctw = new ContextThemeWrapper(FeaturedSweepsAdapter.this.context, android.R.style.Theme_Holo_Light);
	    			final AlertDialog alertDialog = new AlertDialog.Builder(ctw).create();
	    			alertDialog.setMessage("Sweepstakes has been successfully entered");
	    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

	    			public void onClick(final DialogInterface dialog, final int which) {
	    				alertDialog.dismiss();
	    			}
	    			});

	    			alertDialog.show();
	    			// As with the confirmation dialog, the message view is available only after
	    			// show().
	    			final TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
	    			messageView.setGravity(Gravity.CENTER);
	    			
	    			
				}
				else if(jObject.has("message")){
					Toast.makeText(FeaturedSweepsAdapter.this.context.getApplicationContext(), jObject.getString("message"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FeaturedSweepsAdapter.this.context.getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
