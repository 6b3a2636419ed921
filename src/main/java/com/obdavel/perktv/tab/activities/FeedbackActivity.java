/*
 * Takes a free-text message and posts it, URL-encoded, with the stored access token. It also posts
 * a JSON array built from the application's logger list, using a background task behind a progress
 * dialog. A "success" status, in any letter case, shows a thank-you toast and closes the screen.
 * Any other status shows the server's message. Any failure, including the empty string returned
 * after a request error, shows a generic error toast. A receiver registered in onCreate and
 * unregistered in onDestroy closes the screen on the finish or invalid-access broadcast.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * In-app feedback for signed-in users: sends the message with the log of recent requests that
 * WebService keeps, so support can see what the app asked and got. Closes on the finish and
 * invalid-access broadcasts like the other screens.
 */
public class FeedbackActivity extends Activity {
	EditText et_feedback_message;
	ProgressDialog pdia;
	/**
	 * One receiver serves both actions registered in onCreate. Either of them simply finishes the
	 * screen.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Send us Feedback");
		setContentView(R.layout.feedback);
		et_feedback_message = (EditText) findViewById(R.id.et_feedback_message);
		findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is read at tap time and passed to the task as args[0].
				new SendFeedback().execute(et_feedback_message.getText().toString());
			}
		});
		// The same filters the main screen listens to, so this screen closes together with it.
		IntentFilter filter = new IntentFilter("PERKTV.TAB.ACTION_FINISH");
		filter.addAction("PERKTV.ACTION_INVALID");
		registerReceiver(finishReceiver, filter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registerReceiver call in onCreate. Each instance registers exactly
		// once, so it is unregistered exactly once.
		unregisterReceiver(finishReceiver);
	}

	/** Posts the message (args[0]) and the request log as a JSON array; the reply decides the toast. */
	private class SendFeedback extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			pdia = new ProgressDialog(new ContextThemeWrapper(FeedbackActivity.this, android.R.style.Theme_Holo_Light));
			pdia.setMessage("Sending...");
			pdia.show();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				ApplicationUtils app = (ApplicationUtils) getApplicationContext();
				// Entries are joined with commas inside brackets. For example, {"a":1} and {"b":2}
				// become [{"a":1},{"b":2}]. This is a valid array only if each entry is JSON text.
				String log = "[" + TextUtils.join(",", app.loggerList) + "]";
				return new WebService().getAPIResponse(app, AppConstants.FEEDBACK_URL,
						"access_token=" + PreferenceManager.getDefaultSharedPreferences(app).getString("prefAccess_token", "")
								+ "&message=" + URLEncoder.encode(args[0], "UTF-8") + "&log=" + URLEncoder.encode(log, "UTF-8"), true);
			} catch (Exception e) {
				e.printStackTrace();
				// An empty result makes the JSONObject constructor in onPostExecute throw, which
				// leads to the generic error toast.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the dialog closes on every outcome.
			pdia.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				// A reply without "status", or without "message" in the else branch, throws. That
				// ends in the generic error toast, and the screen stays open.
				if (jObject.getString("status").equalsIgnoreCase("success")) {
					Toast.makeText(getApplicationContext(), "Thanks for your feedback!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
