/*
 * Shows one sweepstakes prize from one of four shared lists in RewardsUtility, chosen by the
 * tokens flag and the TYPE extra, and lets the user step through neighbouring items and buy
 * entries. onCreate binds the views and reads the intent. onResume then calls _dataSettings, which
 * copies the item at index into static fields and fills the title, price, description, image and
 * entry-count spinner. Arrow touches and horizontal flings move index by one and repaint through
 * _dataSettings. Submitting runs a confirmation dialog, then geoLocation, then an optional
 * question for Canada, then sweepstakesEnter, which posts the entry, updates the shared balance
 * and entries remaining, and finishes the activity on success.
 */
package com.jalsafen.rewardsredemption;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit button and as the touch listener for the close and
 * arrow views.
 */
public class WinPrizesDetails extends Activity implements View.OnClickListener, View.OnTouchListener {

	ImageView sweepsImageView;
	TextView sweepsTitle;
	TextView sweepsPoints;
	TextView sweepsDesc;
	Button sweepsButton;
	/**
	 * Details of the current item, copied from the chosen list by _dataSettings; being static,
	 * they are shared by every instance of this activity.
	 */
	private static String sweepsURLStr = "";
	private static String sweepsTitleStr = "";
	private static String sweepsPointsStr = "0";
	private static String sweepsDescStr = "";
	private static String sweepsID = "";
	private static String type = "";
	private static String currency_type = "";
	/**
	 * Position in the selected list; set from the INDEX extra in onCreate and moved by one by the
	 * arrows and swipes.
	 */
	private static int index = 0;
	String[] mydata1 = null;
	Spinner spinner;
	/**
	 * Entry counts; one spinner position indexes both this array and the labels in mydata1, which
	 * are built in the same order.
	 */
	String[] _values = { "1", "5", "10", "25", "50" };
	ArrayAdapter<String> adapter_entries = null;
	TextView tv_close_sweepsDetails;
	TextView tv_next_sweepsDetails;
	TextView tv_prev_sweepsDetails;
	/**
	 * Set by _dataSettings when a neighbour exists; next() and previous() check them so a fling at
	 * either end of the list does nothing.
	 */
	boolean nextSwipe = false;
	boolean prevSwipe = false;
	private GestureDetector gestureDetector;
	/**
	 * Fling limits in pixels and pixels per second: a horizontal move of more than 120 at more
	 * than 200 px/s counts, unless the finger drifts more than 250 vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Selects the token lists instead of the points lists, and decides which shared balance a
	 * successful entry updates.
	 */
	boolean _isTokens = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winprizes_details);

		sweepsImageView = (ImageView) findViewById(R.id.sweepsImage);
		sweepsTitle = (TextView) findViewById(R.id.sweepsTitle);
		sweepsPoints = (TextView) findViewById(R.id.sweepsPoints);
		sweepsDesc = (TextView) findViewById(R.id.sweepsDesc);
		sweepsButton = (Button) findViewById(R.id.sweepsButton);
		tv_close_sweepsDetails = (TextView) findViewById(R.id.tv_close_sweepsDetails);
		tv_next_sweepsDetails = (TextView) findViewById(R.id.tv_next_sweepsDetails);
		tv_prev_sweepsDetails = (TextView) findViewById(R.id.tv_prev_sweepsDetails);
		// Fed every touch by dispatchTouchEvent, so swipes work anywhere on the screen, even over
		// child views.
		gestureDetector = new GestureDetector(new SwipeDetector());
		spinner = (Spinner) findViewById(R.id.spinner_sd);

		sweepsImageView.setVisibility(View.VISIBLE);
		sweepsButton.setOnClickListener(this);
		tv_prev_sweepsDetails.setOnTouchListener(this);
		tv_next_sweepsDetails.setOnTouchListener(this);
		tv_close_sweepsDetails.setOnTouchListener(this);

		// Only the intent is read here; the item itself is loaded by _dataSettings from onResume,
		// so it is repainted each time the activity returns to the front.
		Intent redeemPerkIntent = getIntent();
		type = redeemPerkIntent.getStringExtra("TYPE");
		index = redeemPerkIntent.getIntExtra("INDEX", 0);
		// Without the extra the flag stays false and the points lists are used.
		if (redeemPerkIntent.hasExtra("tokens")) {
			_isTokens = redeemPerkIntent.getBooleanExtra("tokens", false);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		_dataSettings();
	}

	@Override
	public void onClick(View v) {
		if (v == sweepsButton) {
			_continueDialog();
		}
	}

	Dialog prize_submit;

	/**
	 * Builds the full-screen confirmation for the entry count chosen in the spinner. The header
	 * total is price times count: with price 20 and position 2 selected, the count reads "10" and
	 * the total is 200. The arrow and close views are hidden while it is open and are restored by
	 * _dataSettings when it closes or a submit fails.
	 */
	private void _continueDialog() {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(WinPrizesDetails.this, android.R.style.Theme_Translucent_NoTitleBar);
		prize_submit = new Dialog(wrapper);
		prize_submit.requestWindowFeature(Window.FEATURE_NO_TITLE);
		prize_submit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		prize_submit.setContentView(R.layout.winprizes_enter);
		// Not cancelable, so neither the back key nor an outside touch closes it; only the close
		// button or the submit flow ends it.
		prize_submit.setCancelable(false);
		prize_submit.setCanceledOnTouchOutside(false);

		TextView tv_stakesContinue_header = (TextView) prize_submit.findViewById(R.id.tv_stakesContinue_header);
		TextView tv_stakesContinue_title = (TextView) prize_submit.findViewById(R.id.tv_stakesContinue_title);
		TextView tv_sweepsContinue_text = (TextView) prize_submit.findViewById(R.id.tv_sweepsContinue_text);
		Button btn_prize_submit_close = (Button) prize_submit.findViewById(R.id.sweeps_continue_close);
		btn_prize_submit_close.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on ACTION_DOWN and consumes it; _dataSettings restores the hidden views and
				// resets the spinner to one entry.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_dataSettings();
					prize_submit.dismiss();
					return true;
				}
				return false;
			}
		});
		Button btn_prize_submit_continue = (Button) prize_submit.findViewById(R.id.btn_sweeps_Continue);
		btn_prize_submit_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission starts with the location check; geoLocation starts sweepstakesEnter
				// itself.
				new geoLocation().execute();

			}
		});
		// A single entry uses the singular wording and the unit price; any other count multiplies
		// the unit price by that count.
		if (_values[spinner.getSelectedItemPosition()].equals("1")) {
			if (currency_type.equalsIgnoreCase("points"))
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting " + _values[spinner.getSelectedItemPosition()] + " Entry<br>worth " + sweepsPointsStr + " points for a"));
			else
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting " + _values[spinner.getSelectedItemPosition()] + " Entry<br>worth " + sweepsPointsStr + " tokens for a"));
		} else {
			if (currency_type.equalsIgnoreCase("points"))
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting " + _values[spinner.getSelectedItemPosition()] + " Entries<br>worth " + String.valueOf(Integer.parseInt(sweepsPointsStr) * Integer.parseInt(_values[spinner.getSelectedItemPosition()])) + " points for a"));
			else
				tv_stakesContinue_header.setText(Html.fromHtml("You are submitting " + _values[spinner.getSelectedItemPosition()] + " Entries<br>worth " + String.valueOf(Integer.parseInt(sweepsPointsStr) * Integer.parseInt(_values[spinner.getSelectedItemPosition()])) + " tokens for a"));

		}
		tv_stakesContinue_title.setText(sweepsTitleStr);
		if (currency_type.equalsIgnoreCase("points")) {
			tv_sweepsContinue_text.setText(getResources().getString(R.string.sTakesContinueText_points));
		} else
			tv_sweepsContinue_text.setText(getResources().getString(R.string.sTakesContinueText));

		prize_submit.show();

		// The size is set after show(), over a copy of the window's current attributes, so the
		// dialog fills the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = prize_submit.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		tv_close_sweepsDetails.setVisibility(View.INVISIBLE);
		tv_next_sweepsDetails.setVisibility(View.INVISIBLE);
		tv_prev_sweepsDetails.setVisibility(View.INVISIBLE);

	}

	/**
	 * Reloads the item at index from the list chosen by _isTokens and type, then repaints every
	 * view. It runs on resume, after each move, when the confirmation closes, after a failed
	 * submit and after a configuration change.
	 */
	void _dataSettings() {

		tv_close_sweepsDetails.setVisibility(View.VISIBLE);
		// Resets to one entry, so an earlier choice never carries over to another item or to a
		// rebuilt dialog.
		spinner.setSelection(0);

		if (_isTokens) {

			// The type must equal FEATURED exactly; any other value selects the all list.
			if (type.equals("FEATURED")) {
				try {
					// With 4 items, index 3 hides next and index 0 hides previous. Hiding the
					// arrows is what keeps arrow touches inside the list, because onTouch doesn't
					// check the flags.
					if (index == RewardsUtility.sweepsFeaturedTokens.size() - 1) {
						nextSwipe = false;
						tv_next_sweepsDetails.setVisibility(View.GONE);
					} else {
						nextSwipe = true;
						tv_next_sweepsDetails.setVisibility(View.VISIBLE);
					}
					if (index == 0) {
						prevSwipe = false;
						tv_prev_sweepsDetails.setVisibility(View.GONE);
					} else {
						prevSwipe = true;
						tv_prev_sweepsDetails.setVisibility(View.VISIBLE);
					}

					sweepsURLStr = RewardsUtility.sweepsFeaturedTokens.get(index).getSweepsImage();
					sweepsTitleStr = RewardsUtility.sweepsFeaturedTokens.get(index).getSweepsTitle();
					sweepsPointsStr = RewardsUtility.sweepsFeaturedTokens.get(index).getSweepsPrice();
					sweepsDescStr = RewardsUtility.sweepsFeaturedTokens.get(index).getSweepsDesc();
					sweepsID = RewardsUtility.sweepsFeaturedTokens.get(index).getSweepsId();
					currency_type = RewardsUtility.sweepsFeaturedTokens.get(index).getSweepsCurrencyType();
					// An empty price becomes "0", so the Integer.parseInt calls below and in
					// _continueDialog receive a number.
					if (sweepsPointsStr.length() == 0 || sweepsPointsStr.equalsIgnoreCase(""))
						sweepsPointsStr = "0";
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (index == RewardsUtility.sweepsAll_tokens.size() - 1) {
						nextSwipe = false;
						tv_next_sweepsDetails.setVisibility(View.GONE);
					} else {
						nextSwipe = true;
						tv_next_sweepsDetails.setVisibility(View.VISIBLE);
					}
					if (index == 0) {
						prevSwipe = false;
						tv_prev_sweepsDetails.setVisibility(View.GONE);
					} else {
						prevSwipe = true;
						tv_prev_sweepsDetails.setVisibility(View.VISIBLE);
					}

					sweepsURLStr = RewardsUtility.sweepsAll_tokens.get(index).getSweepsImage();
					sweepsTitleStr = RewardsUtility.sweepsAll_tokens.get(index).getSweepsTitle();
					sweepsPointsStr = RewardsUtility.sweepsAll_tokens.get(index).getSweepsPrice();
					sweepsDescStr = RewardsUtility.sweepsAll_tokens.get(index).getSweepsDesc();
					sweepsID = RewardsUtility.sweepsAll_tokens.get(index).getSweepsId();
					currency_type = RewardsUtility.sweepsAll_tokens.get(index).getSweepsCurrencyType();
					if (sweepsPointsStr.length() == 0 || sweepsPointsStr.equalsIgnoreCase(""))
						sweepsPointsStr = "0";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// The points lists go through the same bounds checks and copy steps as the token
			// branch.
			if (type.equals("FEATURED")) {
				try {
					if (index == RewardsUtility.sweepsFeatured.size() - 1) {
						nextSwipe = false;
						tv_next_sweepsDetails.setVisibility(View.GONE);
					} else {
						nextSwipe = true;
						tv_next_sweepsDetails.setVisibility(View.VISIBLE);
					}
					if (index == 0) {
						prevSwipe = false;
						tv_prev_sweepsDetails.setVisibility(View.GONE);
					} else {
						prevSwipe = true;
						tv_prev_sweepsDetails.setVisibility(View.VISIBLE);
					}

					sweepsURLStr = RewardsUtility.sweepsFeatured.get(index).getSweepsImage();
					sweepsTitleStr = RewardsUtility.sweepsFeatured.get(index).getSweepsTitle();
					sweepsPointsStr = RewardsUtility.sweepsFeatured.get(index).getSweepsPrice();
					sweepsDescStr = RewardsUtility.sweepsFeatured.get(index).getSweepsDesc();
					sweepsID = RewardsUtility.sweepsFeatured.get(index).getSweepsId();
					currency_type = RewardsUtility.sweepsFeatured.get(index).getSweepsCurrencyType();
					if (sweepsPointsStr.length() == 0 || sweepsPointsStr.equalsIgnoreCase(""))
						sweepsPointsStr = "0";

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					if (index == RewardsUtility.sweepsAll.size() - 1) {
						nextSwipe = false;
						tv_next_sweepsDetails.setVisibility(View.GONE);
					} else {
						nextSwipe = true;
						tv_next_sweepsDetails.setVisibility(View.VISIBLE);
					}
					if (index == 0) {
						prevSwipe = false;
						tv_prev_sweepsDetails.setVisibility(View.GONE);
					} else {
						prevSwipe = true;
						tv_prev_sweepsDetails.setVisibility(View.VISIBLE);
					}

					sweepsURLStr = RewardsUtility.sweepsAll.get(index).getSweepsImage();
					sweepsTitleStr = RewardsUtility.sweepsAll.get(index).getSweepsTitle();
					sweepsPointsStr = RewardsUtility.sweepsAll.get(index).getSweepsPrice();
					sweepsDescStr = RewardsUtility.sweepsAll.get(index).getSweepsDesc();
					sweepsID = RewardsUtility.sweepsAll.get(index).getSweepsId();
					currency_type = RewardsUtility.sweepsAll.get(index).getSweepsCurrencyType();
					if (sweepsPointsStr.length() == 0 || sweepsPointsStr.equalsIgnoreCase(""))
						sweepsPointsStr = "0";
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		mydata1 = null;

		// Any currency other than points is labelled as tokens. The labels follow the order of
		// _values; a price of 20 gives "5 Entries - 100 Points" and "50 Entries - 1000 Points".
		if (currency_type.equalsIgnoreCase("points")) {
			sweepsPoints.setCompoundDrawablesWithIntrinsicBounds(R.drawable.perk_star, 0, 0, 0);
			sweepsPoints.setCompoundDrawablePadding(10);
			mydata1 = new String[] { "1 Entry - " + sweepsPointsStr + " Points", "5 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 5) + " Points", "10 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 10) + " Points", "25 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 25) + " Points", "50 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 50) + " Points" };
		} else {
			sweepsPoints.setCompoundDrawablesWithIntrinsicBounds(R.drawable.token_small, 0, 0, 0);
			sweepsPoints.setCompoundDrawablePadding(10);
			mydata1 = new String[] { "1 Entry - " + sweepsPointsStr + " Tokens", "5 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 5) + " Tokens", "10 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 10) + " Tokens", "25 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 25) + " Tokens", "50 Entries - " + String.valueOf(Integer.parseInt(sweepsPointsStr) * 50) + " Tokens" };
		}
		sweepsTitle.setText(sweepsTitleStr);
		sweepsPoints.setText(sweepsPointsStr + " per entry");
		// fromHtml renders the markup and toString drops the styling, leaving plain text.
		sweepsDesc.setText(Html.fromHtml(sweepsDescStr).toString());

		adapter_entries = null;
		// A new adapter is bound for each item because the labels depend on that item's price.
		spinner.setAdapter(null);
		adapter_entries = new ArrayAdapter<String>(this, R.layout.sp_spinner, mydata1);
		adapter_entries.setDropDownViewResource(R.layout.sp_spinner);
		spinner.setAdapter(adapter_entries);
		// With an empty URL the image view is cleared of the previous item's picture.
		if (sweepsURLStr != null && sweepsURLStr.length() > 0)
			Glide.with(this).load(sweepsURLStr).centerCrop().into(sweepsImageView);
		else
			Glide.clear(sweepsImageView);
	}

	/**
	 * A touch on close finishes the activity, and a touch on an arrow steps one item. It returns
	 * false, so the touch is not consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == tv_close_sweepsDetails) {
			finish();
		} else if (v == tv_next_sweepsDetails) {
			index = index + 1;
			_dataSettings();
		} else if (v == tv_prev_sweepsDetails) {
			index = index - 1;
			_dataSettings();
		}
		return false;
	}

	/**
	 * Every touch reaches the gesture detector first. When the detector reports a handled fling,
	 * the views never see the event; otherwise normal dispatch runs.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(ev))
				return true;
			else
				return super.dispatchTouchEvent(ev);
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

			// A vertical drift over 250 px means the gesture is not a horizontal swipe. For
			// example, a start x of 400 and an end x of 250 gives 150 > 120, a leftward swipe, so
			// next() runs if the speed exceeds 200.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				next();
				return true;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				previous();
				return true;
			}

			return false;
		}

	}

	/**
	 * Steps back only when _dataSettings found an earlier item.
	 */
	protected void previous() {
		if (prevSwipe) {
			index = index - 1;
			_dataSettings();
		}
	}

	protected void next() {
		if (nextSwipe) {
			index = index + 1;
			_dataSettings();
		}
	}

	/**
	 * Rebuilds the layout and rebinds every view and listener, because the old references point
	 * into the replaced view tree, then repaints. An open confirmation is dismissed and rebuilt.
	 * Since _dataSettings has already reset the spinner, the rebuilt dialog shows the single-entry
	 * wording.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.winprizes_details);

		sweepsImageView = (ImageView) findViewById(R.id.sweepsImage);
		sweepsTitle = (TextView) findViewById(R.id.sweepsTitle);
		sweepsPoints = (TextView) findViewById(R.id.sweepsPoints);
		sweepsDesc = (TextView) findViewById(R.id.sweepsDesc);
		sweepsButton = (Button) findViewById(R.id.sweepsButton);
		tv_close_sweepsDetails = (TextView) findViewById(R.id.tv_close_sweepsDetails);
		tv_next_sweepsDetails = (TextView) findViewById(R.id.tv_next_sweepsDetails);
		tv_prev_sweepsDetails = (TextView) findViewById(R.id.tv_prev_sweepsDetails);
		gestureDetector = new GestureDetector(new SwipeDetector());
		spinner = (Spinner) findViewById(R.id.spinner_sd);

		sweepsImageView.setVisibility(View.VISIBLE);
		sweepsButton.setOnClickListener(this);
		tv_prev_sweepsDetails.setOnTouchListener(this);
		tv_next_sweepsDetails.setOnTouchListener(this);
		tv_close_sweepsDetails.setOnTouchListener(this);

		_dataSettings();
		if (prize_submit != null) {
			if (prize_submit.isShowing()) {
				prize_submit.dismiss();
				_continueDialog();
			}
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}

	}

	/**
	 * Posts the chosen entry count for the current item and applies the server's reply;
	 * geoLocation starts it with no arguments.
	 */
	private class sweepstakesEnter extends AsyncTask<String, Void, String> {

		ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A non-cancelable progress dialog covers the screen while the request runs.
			ContextThemeWrapper wrapper = new ContextThemeWrapper(WinPrizesDetails.this, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(wrapper);
			pdia.setMessage("Submitting entry...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String response = null;
			try {
				// Form body of the POST: item id, access token, device id, the entry count from
				// the spinner, and the device type.
				StringBuffer getparams = new StringBuffer();
				getparams.append("uuid=").append(sweepsID);
				getparams.append("&access_token=").append(RewardsUtility.ACCESSTOKEN);
				getparams.append("&device_identifier=").append(RewardsUtility.DEVICEID);
				getparams.append("&number_of_entries=").append(_values[spinner.getSelectedItemPosition()]);
				getparams.append("&product_identifier=").append(RewardsUtility.DEVICE_TYPE);
				response = RewardsWebservices.postResponse(RewardsConstants.SWEEPS_POINTS_ENTRY, getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pdia != null)
				pdia.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				// Success requires a status of success, ignoring case; data carries the new
				// balance and the entries remaining.
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {
					JSONObject jData = jObject.getJSONObject("data");
					// users_points wins when both keys are present. The value goes to the token
					// balance or the points balance according to _isTokens, not the key name, and
					// the broadcast lets receivers of that action refresh.
					if (jData.has("users_points")) {
						if (_isTokens)
							RewardsUtility.PERKTOKENS = jData.getString("users_points");
						else
							RewardsUtility.PERKBALANCE = jData.getString("users_points");

						sendBroadcast(new Intent("PERK.ACTION_POINTS"));
					} else if (jData.has("users_tokens")) {
						if (_isTokens)
							RewardsUtility.PERKTOKENS = jData.getString("users_tokens");
						else
							RewardsUtility.PERKBALANCE = jData.getString("users_tokens");
						sendBroadcast(new Intent("PERK.ACTION_POINTS"));
					}
					// Writes the remaining count into the same list element that _dataSettings
					// read, chosen by the same flag and type.
					if (jData.has("entries_remaining")) {
						if (_isTokens) {
							if (type.equalsIgnoreCase("FEATURED")) {
								RewardsUtility.sweepsFeaturedTokens.get(index).setSweepsNoOfEntryRemain(jData.getString("entries_remaining"));
							} else
								RewardsUtility.sweepsAll_tokens.get(index).setSweepsNoOfEntryRemain(jData.getString("entries_remaining"));

						} else {
							if (type.equalsIgnoreCase("FEATURED")) {
								RewardsUtility.sweepsFeatured.get(index).setSweepsNoOfEntryRemain(jData.getString("entries_remaining"));
							} else
								RewardsUtility.sweepsAll.get(index).setSweepsNoOfEntryRemain(jData.getString("entries_remaining"));
						}
					}
					// OK closes the alert and any open confirmation, then finishes the activity.
					ContextThemeWrapper wrapper = new ContextThemeWrapper(WinPrizesDetails.this, android.R.style.Theme_Holo_Light);
					final AlertDialog alertDialog = new AlertDialog.Builder(wrapper).create();
					alertDialog.setMessage("Sweepstakes has been successfully entered");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							if (prize_submit != null) {
								if (prize_submit.isShowing()) {
									prize_submit.dismiss();
								}
							}
							finish();
						}
					});
					alertDialog.show();
				} else {
					// On failure the confirmation closes, _dataSettings restores the arrow and
					// close views, and the server's message is shown if it sent one.
					if (prize_submit != null) {
						if (prize_submit.isShowing()) {
							prize_submit.dismiss();
						}
					}
					_dataSettings();
					if (jObject.has("message")) {
						Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the user's location before entering. A status other than success does nothing beyond
	 * closing the progress dialog, so the confirmation stays open.
	 */
	private class geoLocation extends AsyncTask<String, Void, String> {

		ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ContextThemeWrapper wrapper = new ContextThemeWrapper(WinPrizesDetails.this, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(wrapper);
			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String response = null;
			try {
				response = RewardsWebservices.getResponse(RewardsConstants.GEO_LOCATION, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pdia != null)
				pdia.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {
					// data and geo are read as strings and parsed again, which works whether the
					// server nests them as objects or sends them as JSON text.
					JSONObject jData = new JSONObject(jObject.getString("data"));
					JSONObject jGeo = new JSONObject(jData.getString("geo"));

					// Users in Canada must answer a question before entering; other countries, or
					// a geo without a country, go straight to sweepstakesEnter.
					if (jGeo.has("country") && jGeo.getString("country").equalsIgnoreCase("CA")) {
						LayoutInflater l_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View dialoglayout = l_inflater.inflate(R.layout.sp_sweeps_question, null);
						final RadioButton rb_sweeps_que_5 = ((RadioButton) dialoglayout.findViewById(R.id.rb_sweeps_que_5));

						ContextThemeWrapper wrapper = new ContextThemeWrapper(WinPrizesDetails.this, android.R.style.Theme_Holo_Light);
						final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
						// These handlers do nothing; the buttons get their real listeners after
						// show().
						builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {

							}
						});

						builder.setView(dialoglayout);
						final AlertDialog dialog = builder.create();
						dialog.show();
						// Setting the listener on the shown button replaces the builder's
						// behaviour of dismissing on any press, so a wrong answer keeps the
						// question open.
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The entry goes ahead only when rb_sweeps_que_5 is checked; any
								// other choice shows a toast and leaves the dialog up.
								if (rb_sweeps_que_5.isChecked()) {
									dialog.dismiss();
									new sweepstakesEnter().execute();
								} else {
									Toast.makeText(getApplicationContext(), "Please select a correct answer", Toast.LENGTH_SHORT).show();
								}
							}
						});

						// Cancel closes only the question; the confirmation dialog underneath
						// stays open.
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
							}
						});
					} else
						new sweepstakesEnter().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
