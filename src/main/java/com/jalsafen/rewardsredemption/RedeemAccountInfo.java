/*
 * Collects a shipping address and contact details, pre-filled from intent extras, and checks them
 * on Submit. It then posts them with the access token and the reward id held in shared static
 * state. An unknown or absent country or state code falls back to the first entry of its list. A
 * success reply may update the shared points balance, which is then broadcast, and opens the
 * success screen with the order details before closing this one. Any other reply that carries a
 * message shows it as a toast. The progress dialog is a field, created and dismissed by the task's
 * callbacks.
 */
package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The shipping and contact form that completes a checkout. It is pre-filled from the optional
 * extras (the user_info keys of the info call), checks the required fields, posts the reward in
 * RewardsUtility._rewardId with the address to the redemptions endpoint, and opens RedeemSuccess
 * with the order.
 */
public class RedeemAccountInfo extends Activity implements View.OnClickListener {

	EditText redeemFirstName, redeemLastName, redeemEmailID, redeemPhoneNumber, redeemStreetAddress, redeemStreetAddress2, redeemCity, redeemZipcode;
	Spinner spinnerCountry, spinnerUsStates;
	Button redeemCancel, redeemSubmit;
	/**
	 * Created in CheckoutReward.onPreExecute and dismissed in its onPostExecute. It cannot be
	 * cancelled, so the form is blocked until the post returns.
	 */
	ProgressDialog pdia;

	/** The countries of the phone verification screen; the states list applies to the first. */
	String[] countries = { "US", "AU", "CA", "GB", "IN" };
	/**
	 * Two-letter codes. The selected one is sent as "state" only while the states spinner is
	 * visible.
	 */
	String[] usStates = { "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY",
			"LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA",
			"RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_redeem_account_info);
		getActionBar().setTitle(" " + getString(R.string.account_information));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		redeemFirstName = (EditText) findViewById(R.id.redeemFirstName);
		redeemLastName = (EditText) findViewById(R.id.redeemLastName);
		redeemEmailID = (EditText) findViewById(R.id.redeemEmailID);
		redeemPhoneNumber = (EditText) findViewById(R.id.redeemPhoneNumber);
		redeemStreetAddress = (EditText) findViewById(R.id.redeemStreetAddress);
		redeemStreetAddress2 = (EditText) findViewById(R.id.redeemStreetAddress2);
		redeemCity = (EditText) findViewById(R.id.redeemCity);
		redeemZipcode = (EditText) findViewById(R.id.redeemZipcode);
		spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
		spinnerUsStates = (Spinner) findViewById(R.id.spinnerUsStates);
		redeemCancel = (Button) findViewById(R.id.redeemCancel);
		redeemSubmit = (Button) findViewById(R.id.redeemSubmit);

		spinnerCountry.setAdapter(new ArrayAdapter<String>(this, R.layout.sp_simple_spinner_item, countries));
		spinnerUsStates.setAdapter(new ArrayAdapter<String>(this, R.layout.sp_simple_spinner_item, usStates));
		// The state applies to US addresses only.
		spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The string resource is compared with the selected code. The states list appears
				// only when the two are equal, so that resource must hold a code from countries.
				spinnerUsStates.setVisibility(countries[position].equals(getString(R.string.us_country_code)) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Intent intent = getIntent();
		// getStringExtra returns null for an absent extra, and setText treats null as empty, so
		// each missing extra leaves its field blank.
		redeemFirstName.setText(intent.getStringExtra("firstName"));
		redeemLastName.setText(intent.getStringExtra("lastName"));
		redeemStreetAddress.setText(intent.getStringExtra("address"));
		redeemStreetAddress2.setText(intent.getStringExtra("address2"));
		redeemCity.setText(intent.getStringExtra("city"));
		redeemZipcode.setText(intent.getStringExtra("zip"));
		redeemPhoneNumber.setText(intent.getStringExtra("phone"));
		redeemEmailID.setText(intent.getStringExtra("email"));
		// indexOf returns -1 for an absent or unlisted code, and Math.max turns that into 0. So
		// "IN" selects index 4, while no extra at all selects "US". Setting the selection later
		// fires the listener above, which shows or hides the states list.
		spinnerCountry.setSelection(Math.max(0, Arrays.asList(countries).indexOf(intent.getStringExtra("country"))));
		spinnerUsStates.setSelection(Math.max(0, Arrays.asList(usStates).indexOf(intent.getStringExtra("state"))));

		redeemCancel.setOnClickListener(this);
		redeemSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel closes the form without validating or posting anything.
		if (v == redeemCancel) {
			finish();
			return;
		}
		// Every field but the second address line is required, and the email must be well formed.
		EditText[] required = { redeemFirstName, redeemLastName, redeemEmailID, redeemPhoneNumber, redeemStreetAddress, redeemCity, redeemZipcode };
		// Fields are checked in screen order. Only the first blank one gets the error and the
		// focus. Because of the trim, a field of spaces counts as blank.
		for (EditText field : required) {
			if (field.getText().toString().trim().length() == 0) {
				field.setError("This field cannot be left blank");
				field.requestFocus();
				return;
			}
		}
		// This runs only after every required field is filled, so a blank email gets the
		// blank-field error rather than this one.
		if (!Patterns.EMAIL_ADDRESS.matcher(redeemEmailID.getText().toString().trim()).matches()) {
			redeemEmailID.setError("Please enter a valid email address");
			redeemEmailID.requestFocus();
			return;
		}
		// The arguments alternate key and value, and doInBackground reads them in pairs, so each
		// key must be followed by its value. The state is empty whenever the country is not the
		// one that shows the states list.
		new CheckoutReward().execute(
				"first_name", redeemFirstName.getText().toString().trim(),
				"last_name", redeemLastName.getText().toString().trim(),
				"address", redeemStreetAddress.getText().toString().trim(),
				"address2", redeemStreetAddress2.getText().toString().trim(),
				"city", redeemCity.getText().toString().trim(),
				"state", spinnerUsStates.getVisibility() == View.VISIBLE ? (String) spinnerUsStates.getSelectedItem() : "",
				"zip", redeemZipcode.getText().toString().trim(),
				"country", (String) spinnerCountry.getSelectedItem(),
				"phone", redeemPhoneNumber.getText().toString().trim(),
				"email", redeemEmailID.getText().toString().trim());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Posts the checkout with the address given as name, value pairs. */
	private class CheckoutReward extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// The Holo Light wrapper only themes the dialog. The form's own theme is unchanged.
			pdia = new ProgressDialog(new ContextThemeWrapper(RedeemAccountInfo.this, android.R.style.Theme_Holo_Light));
			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
		}

		@Override
		protected String doInBackground(String... fields) {
			try {
				StringBuilder params = new StringBuilder();
				// The access token and reward id come from static fields set before this screen
				// opened. The posted values of the pairs go through URLEncoder.
				params.append("access_token=").append(RewardsUtility.ACCESSTOKEN).append("&reward_uuid=").append(RewardsUtility._rewardId);
				// Steps two at a time, for example "city", "New York" is appended as
				// "&city=New+York".
				for (int f = 0; f < fields.length; f += 2) {
					params.append('&').append(fields[f]).append('=').append(URLEncoder.encode(fields[f + 1], "utf-8"));
				}
				return RewardsWebservices.postResponse(RewardsConstants.REWARD_CHECKOUT, params.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog also closes when the reply cannot be read.
			pdia.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				// Only the exact lowercase "success" counts. Any other status moves on to the
				// message branch, and no toast appears when there is no message.
				if (jObject.has("status") && jObject.getString("status").equals("success")) {
					JSONObject jData = jObject.getJSONObject("data");
					// updated_points is optional. When present, it replaces the shared badge
					// balance, and the "PERK.ACTION_POINTS" broadcast lets listening screens
					// refresh.
					if (jData.has("updated_points")) {
						RewardsUtility.PERKBALANCE = jData.getString("updated_points");
						sendBroadcast(new Intent("PERK.ACTION_POINTS"));
					}
					Intent intent = new Intent(RedeemAccountInfo.this, RedeemSuccess.class);
					// getString throws if any of these three keys is missing. The catch below then
					// leaves the form open, even though the balance may already be updated.
					intent.putExtra("reward_title", jData.getString("reward_title"));
					intent.putExtra("redemption_uuid", jData.getString("redemption_uuid"));
					intent.putExtra("fulfillment_dt", jData.getString("fulfillment_dt"));
					startActivity(intent);
					// Finishing means Back from the success screen does not return to the filled
					// form.
					finish();
				} else if (jObject.has("message")) {
					Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// A reply that is not JSON, or a null result, ends here. The failure is only
				// logged, and the form stays on screen for another try.
				e.printStackTrace();
			}
		}
	}
}
