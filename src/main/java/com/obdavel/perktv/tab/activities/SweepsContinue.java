/*
 * Shows a confirmation screen for a sweepstakes entry and then submits it. The header text shows
 * the entry count and cost, and the title comes from the launching Intent. Tapping Continue first
 * runs geoLocation. If the reply gives the country CA, a question dialog must be answered
 * correctly before sweepstakesEnter posts the entry; otherwise the entry is posted at once.
 * sweepstakesEnter either shows a success dialog that closes the screen or shows the server's fail
 * message. Two broadcast receivers, registered in onCreate and unregistered in onDestroy, close
 * the screen when their actions arrive.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;

public class SweepsContinue extends Activity implements View.OnClickListener{
	Button sweeps_continue_close, btn_sweeps_Continue;
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	SharedPreferences sharedPreferences;
	/**
	 * These are filled from Intent extras in onCreate and read again by sweepstakesEnter's
	 * request. A missing extra replaces the "" default with null, and the equals calls in onCreate
	 * would then throw NullPointerException.
	 */
	String entries = "", title = "", sweepstake_id = "", sweepsPrice = "", currency_type = "";
	TextView tv_stakesContinue_header, tv_stakesContinue_title, tv_sweepsContinue_text;
	ApplicationUtils appUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweepstakes_continue);
		appUtils = (ApplicationUtils) getApplicationContext();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Intent sweepsIntent = getIntent();
		title = sweepsIntent.getStringExtra("title");
		sweepstake_id = sweepsIntent.getStringExtra("sweepstake_id");
		entries = sweepsIntent.getStringExtra("entries");
		sweepsPrice = sweepsIntent.getStringExtra("sweepsPrice");
		currency_type = sweepsIntent.getStringExtra("currency_type");
		sweeps_continue_close = (Button) findViewById(R.id.sweeps_continue_close);
		btn_sweeps_Continue = (Button)findViewById(R.id.btn_sweeps_Continue);
		tv_stakesContinue_header = (TextView)findViewById(R.id.tv_stakesContinue_header);
		tv_stakesContinue_title = (TextView)findViewById(R.id.tv_stakesContinue_title);
		tv_sweepsContinue_text = (TextView)findViewById(R.id.tv_sweepsContinue_text);
		// With one entry, sweepsPrice is shown as given. With more, the shown cost is price times
		// entries: for example, price "50" and entries "3" give "150". Integer.parseInt throws
		// NumberFormatException if either string is not a whole number, and Html.fromHtml turns
		// the br tag into a line break.
		if(entries.equals("1"))
		{
			if(currency_type.equalsIgnoreCase("points"))
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting "+entries+" Entry<br>worth "+sweepsPrice+" points for a"));
			else
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting "+entries+" Entry<br>worth "+sweepsPrice+" tokens for a"));
		}
		else
		{
			if(currency_type.equalsIgnoreCase("points"))
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting "+entries+" Entries<br>worth "+(String.valueOf((Integer.parseInt(sweepsPrice) * (Integer.parseInt(entries))))) +" points for a"));
			else
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting "+entries+" Entries<br>worth "+(String.valueOf((Integer.parseInt(sweepsPrice) * (Integer.parseInt(entries))))) +" tokens for a"));
		}
		tv_stakesContinue_title.setText(title);
		// "points" in any letter case selects the points wording; every other currency value falls
		// back to the tokens wording.
		if(currency_type.equalsIgnoreCase("points"))
		{
			tv_sweepsContinue_text.setText(getResources().getString(R.string.sTakesContinueText_points));
		}
		else
		{
			tv_sweepsContinue_text.setText(getResources().getString(R.string.sTakesContinueText));
		}
		// Each receiver closes this screen when its action is broadcast; both must stay registered
		// until onDestroy unregisters them.
		finishReceiver = new FinishReceiver();
	    registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
	    invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
		btn_sweeps_Continue.setOnClickListener(this);

		// The screen finishes on ACTION_DOWN, not on a completed click. Returning true consumes
		// that touch, and every other action returns false.
		sweeps_continue_close.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					SweepsContinue.this.finish();
					return true;
				}
				return false;
			}
		});		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch keeps onDestroy from crashing, though a throw on the first call
		// skips the second.
		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the Continue button uses this listener. It starts the location check, not the
		// submission itself.
		if(v == btn_sweeps_Continue)
		{
			new geoLocation().execute();
		}
	}
	
	/**
	 * Submits the entries. doInBackground returns null if the request throws; the null then fails
	 * to parse in onPostExecute, which is caught and told to the user in a toast.
	 */
	private class sweepstakesEnter extends AsyncTask<String, Void, String>
	{
		/**
		 * The progress dialog is created and shown in onPreExecute and dismissed in onPostExecute.
		 * It cannot be cancelled, which blocks the screen while the request runs.
		 */
		ProgressDialog pdia;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Wrapping the activity in a Holo Light ContextThemeWrapper gives the dialog that
			// theme whatever the activity's own theme is.
			Context contextThemeWrapper = new ContextThemeWrapper(SweepsContinue.this, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(contextThemeWrapper);
			pdia.setMessage("Submitting entry...");
	        pdia.setCanceledOnTouchOutside(false);
	        pdia.setCancelable(false);
	        pdia.show();
		}
		@Override
		protected String doInBackground(String... args) {
			String response = null;
			try 
			{
				StringBuffer getparams = new StringBuffer();
				// The access token and device id come from the default shared preferences; a
				// missing key sends an empty value.
				getparams.append("uuid=").append(sweepstake_id)
				.append("&access_token=").append(sharedPreferences.getString("prefAccess_token", ""))
				.append("&device_identifier=").append(sharedPreferences.getString("device_id", ""))
				.append("&number_of_entries=").append(entries)
				.append("&product_identifier=").append(AppConstants.DEVICE_TYPE);
				response = new WebService().getAPIResponse(getApplicationContext(), AppConstants.SWEEPS_ENTRY, getparams.toString(), true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			if(pdia != null)
			{
				pdia.dismiss();
			}
			try 
			{
				JSONObject jObject = new JSONObject(result);
				// On success, both analytics calls record the event, and the OK button dismisses
				// the dialog and then finishes the activity.
				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
				{
					Utils.fireEvent("sweepstakes-entry-success");
					appUtils._AppEvents("sweepstakes-entry-success");
					Context contextThemeWrapper = new ContextThemeWrapper(SweepsContinue.this, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(contextThemeWrapper).create();
					alertDialog.setMessage("Sweepstakes has been successfully entered");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							alertDialog.dismiss();
							SweepsContinue.this.finish();
						}
					});
					alertDialog.show();
				}
				else
				{
					// Every non-success reply records the not-enough-tokens event. Only a "fail"
					// status that carries a message shows that message; any other reply shows
					// nothing.
					Utils.fireEvent("sweepstakes-not-enough-tokens");
					appUtils._AppEvents("sweepstakes-not-enough-tokens");
					if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail") && jObject.has("message"))
					{
						Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_LONG).show();
					}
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
	 * Fetches location data for the device with an HTTP GET and no parameters. Its reply decides
	 * whether the entry needs the question dialog first, and a null reply fails to parse and ends
	 * in the error toast.
	 */
	private class geoLocation extends AsyncTask<String, Void, String>
	{
		ProgressDialog pdia;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			Context contextThemeWrapper = new ContextThemeWrapper(SweepsContinue.this, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(contextThemeWrapper);
			pdia.setMessage("Loading...");
	        pdia.setCanceledOnTouchOutside(false);
	        pdia.setCancelable(false);
	        pdia.show();
		}
		@Override
		protected String doInBackground(String... args) {
			String response = null;
			try 
			{
				response = new WebService().getAPIResponseViaHttpget(getApplicationContext(), AppConstants.GEO_LOCATION, "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) 
		{
			if(pdia != null)
			{
				pdia.dismiss();
			}
			try 
			{
				JSONObject jObject = new JSONObject(result);
				// If the lookup's status is not success, nothing is submitted and no message is
				// shown; a failed lookup or unreadable reply is told in a toast below.
				if(jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
				{
					// "data" and "geo" are read as strings and parsed again as objects. If either
					// key is missing, a JSONException goes to the catch below and shows the error
					// toast.
					JSONObject jData = new JSONObject(jObject.getString("data"));
					JSONObject jGeo = new JSONObject(jData.getString("geo"));
					// Entrants located in Canada must answer a question before the entry is submitted
					if(jGeo.has("country") && jGeo.getString("country").equalsIgnoreCase("CA"))
					{
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View dialoglayout = inflater.inflate(R.layout.sweeps_question, null);
						final RadioButton rb_sweeps_que_5 = (RadioButton)dialoglayout.findViewById(R.id.rb_sweeps_que_5);
						Context contextThemeWrapper = new ContextThemeWrapper(SweepsContinue.this, android.R.style.Theme_Holo_Light);
						final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
						// These empty listeners only make the buttons appear. getButton returns
						// null until the dialog is shown, so the real handlers are attached after
						// dialog.show().
						builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
							{
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						builder.setView(dialoglayout);

						final AlertDialog dialog = builder.create();
						dialog.show();

						// Replace the default button handlers so the dialog stays open on a wrong answer
						Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						positiveButton.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) 
						    {
						        // Only rb_sweeps_que_5 counts as the correct answer. Any other
						        // choice, or none, leaves the dialog open with a toast, and no
						        // entry is submitted.
						        if(rb_sweeps_que_5.isChecked())
								{
						        	dialog.dismiss();
									new sweepstakesEnter().execute("");
									Utils.fireEvent("sweepstakes-submit-entry");
									appUtils._AppEvents("sweepstakes-submit-entry");
								}
								else
								{
									Toast.makeText(getApplicationContext(), "Please select a correct answer", Toast.LENGTH_SHORT).show();
								}
						    }
						});  
						
						// The Cancel handler replacement just closes the dialog, so nothing is
						// submitted and the user stays on this screen.
						Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
						negativeButton.setOnClickListener(new View.OnClickListener() {
						    @Override
						    public void onClick(View v) 
						    {
						        dialog.dismiss();
						    }
						});  
					}
					else
					{
						// A country other than CA, or a geo object without a country, submits the
						// entry straight away.
						new sweepstakesEnter().execute("");
						Utils.fireEvent("sweepstakes-submit-entry");
						appUtils._AppEvents("sweepstakes-submit-entry");
					}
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
	 * Closes this screen when the finish action is broadcast, so other screens can close it too.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH")) {
				finish();
			}
		}
	}
	
	/**
	 * Closes this screen when the invalid-access action is broadcast; the action check matches the
	 * filter registered in onCreate.
	 */
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKTV.ACTION_INVALID")) {
				finish();
			}
		}
	}
}
