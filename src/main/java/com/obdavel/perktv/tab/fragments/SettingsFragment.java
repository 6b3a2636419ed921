/*
 * Drives the settings screen: it inflates the layout and reads the default shared preferences,
 * where a non-empty "prefUserId" counts as signed in, to label the login row and show the app
 * version. Click handlers open the terms, privacy and feedback pages, the store listing, or a
 * sign-in or sign-out flow. The sign-out flow clears WebView cookies, unassigns the device with
 * the stored access token and hands over to the hosting MainActivity. A debug row starts a
 * background request for the server's time and shows it next to the device's own time. The
 * progress dialog field is shared between the fragment and that background task.
 */
package com.obdavel.perktv.tab.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.FeedbackActivity;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.WebActivity;
import com.obdavel.perktv.tab.async.UnAssignUserDevice;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SettingsFragment extends Fragment {
	
	/**
	 * Root view inflated in onCreateView and returned to the fragment manager.
	 */
	View v;
	TextView tv_login_signup_settings, tv_appVersion_settings, tv_terms_settings, tv_privacy_settings, tv_feedback_settings, tv_rateUs_settings, tv_debugDate_settings;
	
/**
 * Source of "prefUserId", which decides signed-in state, and "prefAccess_token", which is sent
 * when the device is unassigned.
 */
SharedPreferences prefs;
	
	SharedPreferences.Editor edit;
	
	/**
	 * Application object, assumed to be an ApplicationUtils, or the cast below throws
	 * ClassCastException; it carries the logout flag and is passed to WebService as the request
	 * context.
	 */
	ApplicationUtils _perkTvAppGlobals;
	/**
	 * Created in GetRFC2822.onPreExecute and dismissed when the request fails or its result
	 * arrives.
	 */
	ProgressDialog pdia;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getActivity().getActionBar().setTitle("  Settings");
		
		v = inflater.inflate(R.layout.settings, container, false);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		edit = prefs.edit();
		_perkTvAppGlobals = (ApplicationUtils) getActivity().getApplicationContext();
		
		tv_login_signup_settings = (TextView) v.findViewById(R.id.tv_login_signup_settings);
		tv_appVersion_settings = (TextView) v.findViewById(R.id.tv_appVersion_settings);
		tv_terms_settings = (TextView) v.findViewById(R.id.tv_terms_settings);
		tv_privacy_settings = (TextView) v.findViewById(R.id.tv_privacy_settings);
		tv_feedback_settings = (TextView) v.findViewById(R.id.tv_feedback_settings);
		tv_rateUs_settings = (TextView) v.findViewById(R.id.tv_rateUs_settings);
		tv_debugDate_settings = (TextView) v.findViewById(R.id.tv_debugDate_settings);
		
		
		// A signed-in user sees the loggedout string, which offers sign-out; anyone else sees the
		// default login string.
		if (prefs.getString("prefUserId", "").length() > 0)
			tv_login_signup_settings.setText(getResources().getString(R.string.loggedout));
		else
			tv_login_signup_settings.setText(getResources().getString(R.string.logindefault));
		
		
		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package with no extra flags, only to read versionName.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		String version = pInfo.versionName;
		// A versionName of "1.2" is shown as "v1.2".
		tv_appVersion_settings.setText("v" + version);
		
		
		tv_terms_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Pages open in WebActivity, which receives the url and title extras, only when a
				// connection exists; otherwise a toast is shown and nothing starts.
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					Intent in = new Intent(getActivity(), WebActivity.class);
					in.putExtra("url", AppConstants.TERMS_AND_CONDIIONS_URL);
					in.putExtra("title", "Terms and Conditions");
					startActivity(in);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				} else {
					Toast.makeText(getActivity(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tv_privacy_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					Intent in = new Intent(getActivity(), WebActivity.class);
					in.putExtra("url", AppConstants.PRIVACY_POLICY_URL);
					in.putExtra("title", "Privacy Policy");
					startActivity(in);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				} else {
					Toast.makeText(getActivity(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tv_feedback_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					// Signed-in users get the in-app FeedbackActivity; anyone else gets the
					// anonymous request form in WebActivity.
					if (prefs.getString("prefUserId", "").length() > 0) {
						Intent in = new Intent(getActivity(), FeedbackActivity.class);
						startActivity(in);
						getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					} else {
						Intent in = new Intent(getActivity(), WebActivity.class);
						in.putExtra("url", "http://support.example/anonymous_requests/new");
						in.putExtra("title", "Send us Feedback");
						startActivity(in);
						getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
				} else {
					Toast.makeText(getActivity(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tv_rateUs_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
					    startActivity(goToMarket);
					}
					catch (ActivityNotFoundException e) {
					    Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
					}
				} else 
					Toast.makeText(getActivity(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
				
			}
		});

		
		tv_login_signup_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Sign-in state is read again from preferences at click time, so the label's text
				// does not decide the branch.
				if (prefs.getString("prefUserId", "").length() > 0) {
					
					ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light );
					
					// The dialog is not cancelable, so only Yes or No closes it.
					final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
					builder.setTitle("Logout?");
					builder.setMessage("Are you sure you want to logout of Perk?")
					       .setCancelable(false)
					       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, final int id) {
					        	   // Resets the label at once, before the asynchronous unassign
					        	   // call and the activity's logout run.
					        	   tv_login_signup_settings.setText(getResources().getString(R.string.logindefault));
					        	   
					        	   //code to clear cookies
					        		try {
										// createInstance prepares cookie syncing, which older
										// platform versions require before CookieManager is used;
										// any exception is swallowed so that logout still goes
										// ahead.
										CookieSyncManager.createInstance(getActivity());
										CookieManager cookyManager = CookieManager.getInstance();
										cookyManager.removeAllCookie();

									} catch(Exception e) {
									}
					        	   
					        	   // The token is read now and passed as the task's parameter; the
					        	   // task runs asynchronously, so the logout below does not wait
					        	   // for it.
					        	   new UnAssignUserDevice(getActivity()).execute(prefs.getString("prefAccess_token", ""));
					        	   _perkTvAppGlobals.setLogoutFlag(true);
					        	   ((MainActivity) getActivity())._logoutCall();
					           }
					       })
					       .setNegativeButton("No", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, final int id) {
					                dialog.cancel();
					           }
					       });
					final AlertDialog alert = builder.create();
					alert.show();
				} else {
					try {
						CookieSyncManager.createInstance(getActivity());
						CookieManager cookyManager = CookieManager.getInstance();
						cookyManager.removeAllCookie();
					} catch(Exception e) {
					}
					// With no user signed in, cookies are cleared and the same logout path runs,
					// then the activity's sign-in or sign-up prompt is shown.
					_perkTvAppGlobals.setLogoutFlag(true);
					((MainActivity) getActivity())._logoutCall();
					((MainActivity) getActivity()).login_signup_prompt();
				}
			}
		});
		
		tv_debugDate_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// A new task is created on every click, because an AsyncTask instance can only be
				// executed once.
				new GetRFC2822().execute();
			}
		});
		
		
		return v;
	}
	
	/** Back from another screen (a sign-in, a sign-out) the label is refreshed too. */
	@Override
	public void onResume() {
		super.onResume();
		// onHiddenChanged fires only when show or hide state changes, so resume calls it directly
		// to refresh the label when returning while visible.
		onHiddenChanged(isHidden());
	}

	@Override
	public void onHiddenChanged (boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if (!hidden) {
		// refresh the login/logout label
			try {
				// Exceptions here, such as a null prefs or label if this runs before onCreateView,
				// are printed rather than thrown.
				if (prefs.getString("prefUserId", "").length() > 0)
					tv_login_signup_settings.setText(getResources().getString(R.string.loggedout));
				else
					tv_login_signup_settings.setText(getResources().getString(R.string.logindefault));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a progress dialog, fetches AppConstants.GET_RFC off the main thread, then shows the
	 * server's RFC2822 time beside the device's time, or a toast with an error message.
	 */
	private class GetRFC2822 extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light );
			// Stored in the fragment field so that both the background failure path and
			// onPostExecute can dismiss it.
			pdia = new ProgressDialog(ctw);
			pdia.setMessage("Loading...");
			pdia.show();
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Left (the fragment detached with its screen), nothing is shown: there is no activity
			// for a toast or dialog, and the progress dialog went with its window.
			if(getActivity()==null)
				return;
			
			// The dialog may already have been dismissed by the failure path in doInBackground.
			if(pdia!=null)
				pdia.dismiss();
			
			// A null result means the request threw, so nothing more is shown.
			if(result!=null){

				try {
					JSONObject jObject = new JSONObject(result);
					
					// An error reply has the shape {"status":"error","message":...}; any other
					// reply is expected to hold "data", an object that contains "RFC2822".
					if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error")) {
						
						//we'll display the error message as a toast
						if (jObject.has("message")) {
							Toast.makeText(getActivity().getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
						
					} else if (jObject.has("data")) {
						
						// getString returns the nested object's JSON text, which is parsed again;
						// this works whether "data" is an object or a JSON string.
						JSONObject jData = new JSONObject(jObject.getString("data"));
						
						if (jData.has("RFC2822")) {
							
							Calendar cal = Calendar.getInstance();
						    Date currentLocalTime = cal.getTime();
						    
						    // The pattern gives a weekday, day, month, four-digit year, 24-hour
						    // time and numeric zone offset such as +0100; Locale.US keeps English
						    // day and month names on any device locale.
						    DateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
						    
						    String localTime = date.format(currentLocalTime);
						    
						    ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), android.R.style.Theme_Holo_Light );
						    
						    // Let's build an alert
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
							// Set the title of the Dialog window
							alertDialogBuilder.setTitle("Debug Date");
							
							// The two times are shown one above the other so the clock difference
							// between client and server can be read directly.
							alertDialogBuilder.setMessage("Client RFC 2822: " + localTime + "\n\n" + "Server RFC 2822: " + jData.getString("RFC2822"));
							alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Just close the dialog box
									dialog.dismiss();
								}
							});

					
							// Create an alert dialog with the alert builder
							AlertDialog alertDialog = alertDialogBuilder.create();
							// Show the dialog with the message
							
							alertDialog.show();
								
						}
						
					} 
					
					
				} catch (Exception e) {
					// Malformed JSON, or a "data" value that is not an object, raises a
					// JSONException and is reported with a generic toast.
					e.printStackTrace();
					Toast.makeText(getActivity().getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();

				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			

			// Stays null when the request throws, which makes onPostExecute skip all output.
			String apiResponseViaHttpget = null;
			try
			{
				WebService webservice = new WebService();
				 
				StringBuffer geturl = new StringBuffer();
				// The URL is just the constant, with no query added.
				geturl.append(AppConstants.GET_RFC);
				
				// The application object is passed as the context; the reply body is returned as a
				// string for onPostExecute to parse.
				apiResponseViaHttpget = webservice.getAPIResponseViaHttpget(_perkTvAppGlobals, geturl.toString(), "");
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				if(pdia!=null)
					pdia.dismiss();
			}
			
			// Either the raw reply or null is handed to onPostExecute on the main thread.
			return apiResponseViaHttpget;
		}
		

	}
	
}
