/*
 * Confirms a one-time code the user types for a phone number passed in through the launching
 * intent, then routes onward based on the account details the server returns. The submit button
 * runs TwilioCodeVerification, which posts the access token, the joined country code and number,
 * and the code; only a 204 status starts getRedeemUserInfo. That task fetches user info and opens
 * RedeemAccountInfo, prefilled when user_info exists, or goes back to GetTwilio when the account
 * is not verified. getRedeemUserInfo keeps its dialog in its own field, so the activity's pdia
 * only ever holds the verification dialog.
 */
package com.jalsafen.rewardsredemption;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;

import java.net.URLEncoder;

import org.json.JSONObject;

public class VerifyTwilio extends Activity {

	/**
	 * _verificationCode is set in the click handler just before the task starts and is read on its
	 * background thread.
	 */
	String _countryCode, _phoneNumber, _verificationCode;
	EditText e_verificationCode;
	Button b_verificationCodeSubmit;
	TextView t_codeScreenText, t_codeScreenText2;
	ProgressDialog pdia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_twilio);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		e_verificationCode = (EditText) findViewById(R.id.twilioCode);
		b_verificationCodeSubmit = (Button) findViewById(R.id.codeVerificationSubmit);
		t_codeScreenText = (TextView) findViewById(R.id.twilio_code_verification_text);
		t_codeScreenText2 = (TextView) findViewById(R.id.twilio_code_verification_text1);

		Intent getIntent = getIntent();
		_phoneNumber = getIntent.getStringExtra("phoneNumber");
		_countryCode = getIntent.getStringExtra("countryCode");

		b_verificationCodeSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				_verificationCode = e_verificationCode.getText().toString();
				// Only empty input is rejected; the code is sent exactly as typed, with no
				// trimming.
				if (_verificationCode.length() == 0) {
					e_verificationCode.setError("One time code cannot be left blank");
				} else {
					new TwilioCodeVerification().execute("");

				}
			}
		});
	}

	public class getRedeemUserInfo extends AsyncTask<String, Void, String> {

		/**
		 * Separate from the activity's pdia; this task shows and dismisses its own dialog.
		 */
		ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			ContextThemeWrapper wrapper = new ContextThemeWrapper(VerifyTwilio.this, android.R.style.Theme_Holo_Light);
			LayoutInflater systemService = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			pdia = new ProgressDialog(wrapper);
			pdia.setMessage("Loading...");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
			super.onPreExecute();
		}

		
		@Override
		protected String doInBackground(String... arg0) {
			String response = null;
			try {
				StringBuilder params = new StringBuilder();
				// The access token is the only parameter sent.
				params.append("access_token=").append(RewardsUtility.ACCESSTOKEN);
				response = RewardsWebservices.getResponse(RewardsConstants.REDEEM_USER_INFO, params.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			pdia.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				if (jObject.getString("status").equalsIgnoreCase("success")) {
					JSONObject jData = new JSONObject(jObject.getString("data"));
					// is_verified must be the exact string "true"; a missing key or any other
					// value sends the user back to GetTwilio.
					if (jData.has("is_verified") && jData.getString("is_verified").equals("true")) {
						if (jData.has("user_info")) {
							JSONObject jUser = new JSONObject(jData.getString("user_info"));
							Intent intent = new Intent(VerifyTwilio.this, RedeemAccountInfo.class);
							// All ten user fields must be present; a missing one throws, and the
							// catch shows the generic error toast instead of opening the screen.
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
							finish();
						} else {
							Intent intent = new Intent(VerifyTwilio.this, RedeemAccountInfo.class);
							startActivity(intent);
							finish();
						}
					} else {
						Toast.makeText(getApplicationContext(), "Verification failed", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(VerifyTwilio.this, GetTwilio.class);
						startActivity(intent);
						finish();
					}
				} else {
					// A non-success status shows the server's message and keeps the user on this
					// screen.
					Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class TwilioCodeVerification extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			ContextThemeWrapper wrapper = new ContextThemeWrapper(VerifyTwilio.this, android.R.style.Theme_Holo_Light);
			LayoutInflater systemService = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			pdia = new ProgressDialog(wrapper);
			pdia.setMessage("Confirming Your Code!");
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
			pdia.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			// Starts at 0 so a thrown exception returns 0, which onPostExecute treats as a
			// failure.
			Integer response = 0;
			try {
				StringBuilder params = new StringBuilder();
				// Country code and number are joined before URL-encoding, e.g. "+1" and
				// "5551234567" become "%2B15551234567".
				params.append("access_token=").append(RewardsUtility.ACCESSTOKEN).append("&number=")
						.append(java.net.URLEncoder.encode(_countryCode + _phoneNumber, "utf-8")).append("&code=")
						.append(URLEncoder.encode(_verificationCode, "utf-8"));

				response = RewardsWebservices.postStatus(RewardsConstants.POST_TWILIO_VERIFY_CODE, params.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pdia.dismiss();
			// 204 No Content means the code was accepted
			if (result == 204) {
				new getRedeemUserInfo().execute("");
			} else {
				Toast.makeText(getApplicationContext(), "Verification failed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog closes with its window; TwilioCodeVerification may still finish later.
		if (pdia != null)
			pdia.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up finishes the screen and returns false; every other item defers to the superclass.
		boolean stutus = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			stutus = false;
			break;

		default:
			stutus = super.onOptionsItemSelected(item);
			break;
		}

		return stutus;
	}

}
