/*
 * Runs the sign-in screen: a four-page walkthrough pager with a dot indicator, plus panels for
 * email login, email signup and Facebook login. Each path checks the input and network first, then
 * runs an AsyncTask against WebService. On success the task stores tokens and user data in default
 * SharedPreferences and public static fields. It then starts GetUserInfo, GetVideoData and
 * AssignUserDevice, opens MainActivity and finishes. The shared editor and progress dialog tie
 * these tasks together. Two broadcast receivers let other screens close this activity.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.async.AssignUserDevice;
import com.obdavel.perktv.tab.fragments.LoginSignupWalkFragment;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.CirclePageIndicator;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * One instance is the click listener for every image button and the touch listener for the four
 * text links, so onClick and onTouch tell the sender apart by comparing the view reference with
 * the fields below.
 */
public class LoginSignupWalkActivity extends FragmentActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * The three Facebook buttons all start the same Facebook login, the two tab buttons only
	 * switch panels, and the signup and login buttons submit their forms.
	 */
	ImageButton ib_ls_fb_signup_main,ib_ls_signuptab,ib_ls_logintab,ib_ls_fb_login,ib_ls_fb_signup,
	ib_ls_signup,ib_ls_login;
	/**
	 * After a tab switch exactly one of these panels is visible, because each switch sets the
	 * other two to GONE.
	 */
	LinearLayout lnr_ls_signup,lnr_ls_login,lnr_ls_main;
	TextView tv_ls_login,tv_ls_privacy,tv_ls_forget_pass,tv_ls_terms;
	EditText  et_ls_login_email,et_ls_login_pass, et_ls_signup_email,et_ls_signup_pass;
	/**
	 * Read back right after commits, so follow-up tasks get the token that was just saved rather
	 * than one passed in.
	 */
	SharedPreferences sharedPreferences;
	WebService webservice;
	/**
	 * Shared progress dialog, replaced by each network path; EmailSignup, LogInWithEmail and
	 * facebookRegister dismiss whatever it refers to when their onPostExecute runs.
	 */
	ProgressDialog pdia;
	/**
	 * Created once in onCreate and reused by every task; each commit writes all keys staged on it
	 * up to that point.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Of these statics, this class assigns only loginAccessToken, loginUserId and refreshToken,
	 * after a successful login or signup; being static they outlive this activity instance.
	 */
	public static String loginAccessToken,loginUserId,refreshToken,perkAvailableValue,perkPendingValue,perkBalanceValue,
	perkAvailableCurrency,perkPendingCurrency,storeAlertLogo,storeAlertPoints;

	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReciever;
	public static String notificationCountValue = "";

	/**
	 * Created in onCreate, registered with LoginManager in loginWithFacebook, and fed activity
	 * results in onActivityResult, which is how the Facebook login result reaches its callback.
	 */
	private CallbackManager callbackManager;
	private boolean pendingPublishReauthorization = false;
	ApplicationUtils _perkTvAppGlobals;
	/**
	 * LogInWithEmail sends uuid as its device_id parameter, whereas the signup paths send
	 * device_id read from preferences.
	 */
	public static String uuid = "", perkCurrency = "";
	public static String timestamp = "";
	/**
	 * Loaded in onCreate from the "device_id" preference, defaulting to the empty string when
	 * absent.
	 */
	public static String device_id = "";
	/**
	 * FB_userID and FB_accessToken are set by getFBUserData and read by facebookRegister, which
	 * takes no arguments and relies on these statics being filled first.
	 */
	public static String FB_userID;
	public static String FB_accessToken = "";
	/**
	 * FB_emailID is set from the Graph response and becomes the stored "prefEmailId" for a
	 * Facebook login.
	 */
	public static String FB_emailID,FB_firstName,FBsignUpcheck = "";
	ProgressBar progress;
	/**
	 * Stays null if the package lookup in onCreate fails.
	 */
	PackageInfo pInfo = null;

	/**
	 * Binds every view and listener, loads preferences and globals, registers the receivers, sets
	 * up the walkthrough pager, and prefills both email fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loginsignupwalk);

		ib_ls_fb_signup_main = (ImageButton) findViewById(R.id.ib_ls_fb_signup_main);
		ib_ls_signuptab = (ImageButton) findViewById(R.id.ib_ls_signuptab);
		ib_ls_logintab = (ImageButton) findViewById(R.id.ib_ls_logintab);
		ib_ls_fb_login = (ImageButton) findViewById(R.id.ib_ls_fb_login);
		ib_ls_fb_signup = (ImageButton) findViewById(R.id.ib_ls_fb_signup);
		ib_ls_signup = (ImageButton) findViewById(R.id.ib_ls_signup);
		ib_ls_login = (ImageButton) findViewById(R.id.ib_ls_login);
		lnr_ls_signup = (LinearLayout) findViewById(R.id.lnr_ls_signup);
		lnr_ls_login = (LinearLayout) findViewById(R.id.lnr_ls_login);
		lnr_ls_main = (LinearLayout) findViewById(R.id.lnr_ls_main);
		tv_ls_login = (TextView) findViewById(R.id.tv_ls_login);
		tv_ls_privacy = (TextView) findViewById(R.id.tv_ls_privacy);
		tv_ls_forget_pass = (TextView) findViewById(R.id.tv_ls_forget_pass);
		tv_ls_terms = (TextView) findViewById(R.id.tv_ls_terms);
		et_ls_login_email = (EditText) findViewById(R.id.et_ls_login_email);
		et_ls_login_pass = (EditText) findViewById(R.id.et_ls_login_pass);
		et_ls_signup_email = (EditText) findViewById(R.id.et_ls_signup_email);
		et_ls_signup_pass = (EditText) findViewById(R.id.et_ls_signup_pass);

		ib_ls_fb_signup_main.setOnClickListener(this);
		ib_ls_logintab.setOnClickListener(this);
		ib_ls_signuptab.setOnClickListener(this);
		ib_ls_fb_login.setOnClickListener(this);
		ib_ls_fb_signup.setOnClickListener(this);
		ib_ls_signup.setOnClickListener(this);
		ib_ls_login.setOnClickListener(this);

		tv_ls_login.setOnTouchListener(this);
		tv_ls_privacy.setOnTouchListener(this);
		tv_ls_forget_pass.setOnTouchListener(this);
		tv_ls_terms.setOnTouchListener(this);

		// webservice, editor and the app object are set before any listener can start a task,
		// because the tasks use these fields.
		webservice = new WebService();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();
		// The cast requires the application class to be ApplicationUtils; anything else throws
		// ClassCastException here.
		_perkTvAppGlobals = (ApplicationUtils) getApplicationContext();
		callbackManager = CallbackManager.Factory.create();
		device_id = sharedPreferences.getString("device_id", "");

		// A NameNotFoundException is swallowed, leaving pInfo null.
		try {
			pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
		}

		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));

		invalidAccessReciever = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReciever, new IntentFilter("PERKTV.ACTION_INVALID"));

		final ViewPager mViewPager = (ViewPager) findViewById(R.id.loginSignupWalkPager);

		// The adapter serves four walkthrough fragments; the indicator below is bound to the same
		// pager so its dots track the page.
		mViewPager.setAdapter(new LoginSignupWalkAdapter(getSupportFragmentManager()));

		final CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.loginSignupWalkIndicator);
		circleIndicator.setViewPager(mViewPager);

		// Both forms start with the same default email from Utils, and the selection calls put the
		// cursor after the prefilled text.
		et_ls_login_email.setText(Utils.getDefaultEmail(this.getApplicationContext()));
		et_ls_signup_email.setText(Utils.getDefaultEmail(this.getApplicationContext()));

		et_ls_login_email.setSelection(et_ls_login_email.getText().length());
		et_ls_signup_email.setSelection(et_ls_signup_email.getText().length());

		// Submitting from the password field's keyboard runs the same validation and
		// LogInWithEmail call as the login button in onClick; returning false leaves the editor
		// action unconsumed so default handling also runs.
		et_ls_login_pass.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Since && binds tighter than ||, this reads as (non-null Enter key event) or
				// IME_ACTION_DONE, so a DONE action arriving with a null event still submits.
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER )||actionId == EditorInfo.IME_ACTION_DONE) {
					if (Utils.isNetworkAvailable(getApplicationContext())) {
						// Order of checks: any empty field gets a setError hint and nothing is
						// sent; then the email format is checked; only a non-empty, well-formed
						// pair reaches the network task.
						if (et_ls_login_email.getText().toString().equals("")|
								et_ls_login_pass.getText().toString().equals("")) {
							if (et_ls_login_email.getText().toString().length() == 0)
								et_ls_login_email.setError("Enter Email ID");
							if (et_ls_login_pass.getText().toString().length() == 0)
								et_ls_login_pass.setError("Enter Password");
						} else if (Utils.isEmailValid(et_ls_login_email
								.getText().toString())) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_ls_login_email.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(et_ls_login_pass.getWindowToken(), 0);

							// LogInWithEmail expects the email as args[0] and the password as
							// args[1].
							new LogInWithEmail().execute(et_ls_login_email
									.getText().toString(),
									et_ls_login_pass.getText().toString());
						} else {
							// The invalid-email dialog cannot be cancelled by Back or outside
							// taps; only its OK button dismisses it.
							final ContextThemeWrapper cw = new ContextThemeWrapper(
									LoginSignupWalkActivity.this,
									android.R.style.Theme_Holo);

							final AlertDialog alertDialog = new AlertDialog.Builder(
									cw).create();
							alertDialog.setTitle("Invalid Email ID");
							alertDialog
									.setMessage("Please use a valid Email ID for Log In!");
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											alertDialog.dismiss();

										}
									});
							alertDialog.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"You don't have active data connection.",
								Toast.LENGTH_SHORT).show();
					}

				}
				return false;
			}});


		// Keyboard submit for the signup form mirrors the signup button in onClick, including the
		// six-character password minimum.
		et_ls_signup_pass.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER )||actionId == EditorInfo.IME_ACTION_DONE) {
					if (Utils.isNetworkAvailable(getApplicationContext())) {
						if (et_ls_signup_email.getText().toString()
								.equals("")
								| et_ls_signup_pass.getText().toString()
										.equals("")) {
							if (et_ls_signup_email.getText().toString()
									.length() == 0)
								et_ls_signup_email.setError("Enter Email ID");
							if (et_ls_signup_pass.getText().toString()
									.length() == 0)
								et_ls_signup_pass.setError("Enter Password");
						} else if(et_ls_signup_pass.getText().toString().length()<6){
							final ContextThemeWrapper cw2 = new ContextThemeWrapper(
									LoginSignupWalkActivity.this,
									android.R.style.Theme_Holo);

							final AlertDialog alertDialog = new AlertDialog.Builder(
									cw2).create();
							alertDialog
									.setTitle("Invalid Input");
							alertDialog
									.setMessage("The Password field must be at least 6 characters in length.");
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											alertDialog.dismiss();

										}
									});
							alertDialog.show();
						}
						else if (Utils
								.isEmailValid(et_ls_signup_email.getText()
										.toString())) {
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

							// Hide the soft keyboard
							imm.hideSoftInputFromWindow(
									et_ls_signup_email.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(
									et_ls_signup_email.getWindowToken(), 0);

							// EmailSignup expects the email as args[0] and the password as
							// args[1]; the email is also read again from the field when the task
							// succeeds.
							new EmailSignup().execute(
									et_ls_signup_email.getText().toString(),
									et_ls_signup_pass.getText().toString());

						} else {
							final ContextThemeWrapper cw2 = new ContextThemeWrapper(
									LoginSignupWalkActivity.this,
									android.R.style.Theme_Holo);

							final AlertDialog alertDialog = new AlertDialog.Builder(
									cw2).create();
							alertDialog.setTitle("Invalid Email ID");
							alertDialog
									.setMessage("Please use a valid Email ID for Sign Up!");
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setCancelable(false);
							alertDialog.setButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											alertDialog.dismiss();

										}
									});
							alertDialog.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"You don't have active data connection.",
								Toast.LENGTH_SHORT).show();
					}

				}
				return false;
			}});

	}

	/**
	 * Unregistering pairs with the registrations in onCreate; any exception is only printed, so
	 * destruction continues.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReciever);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


	/**
	 * Asks for the "email" read permission. The callback below handles the result, which comes
	 * through callbackManager from onActivityResult after this method returns.
	 */
	public void loginWithFacebook() {
		LoginManager manager = LoginManager.getInstance();
		manager.registerCallback(callbackManager, null);

		manager.logInWithReadPermissions(this, Arrays.asList("email"));

		manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				if (loginResult.getAccessToken() != null) {

					// If the user declined email, login is requested again with the same
					// permission and no user data is fetched on this pass; the retry's result
					// comes back through the same callbackManager.
					if(loginResult.getAccessToken().getDeclinedPermissions().contains("email")){
						// Email permission declined: ask for it again
						Log.e("Facebook:","email permission not there");
						LoginManager.getInstance().logInWithReadPermissions(LoginSignupWalkActivity.this, Arrays.asList("email"));
					}else{
						getFBUserData(loginResult);
					}
				}
			}

			// Cancel and error are ignored: no dialog or toast appears and the user stays on this
			// screen.
			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException exception) {

			}
		});

	}
	/**
	 * Only RESULT_OK results are forwarded to callbackManager, so a cancelled Facebook login never
	 * reaches the registered callback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK )
			callbackManager.onActivityResult(requestCode, resultCode, data);


	}

	/**
	 * Shows a non-cancelable progress dialog, saves the token and user id into the statics, then
	 * asks the Graph API for the user's email; the completion callback starts facebookRegister,
	 * whose onPostExecute dismisses this dialog.
	 */
	private void getFBUserData(LoginResult loginResult) {

		final ContextThemeWrapper cw = new ContextThemeWrapper(
				LoginSignupWalkActivity.this, android.R.style.Theme_Holo);

		pdia = new ProgressDialog(cw);
		pdia.setMessage("Loading...");
		pdia.setCanceledOnTouchOutside(false);
		pdia.setCancelable(false);
		pdia.show();

		// Saved before the asynchronous request, because facebookRegister reads these statics
		// rather than taking parameters.
		FB_accessToken = loginResult.getAccessToken().getToken();
		FB_userID = loginResult.getAccessToken().getUserId();

		GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// If the response has no email, or object is null, the exception is caught and
				// FB_emailID is cleared rather than kept from an earlier login; registration still
				// goes ahead.
				try {
					FB_emailID = object.getString("email");
				} catch (Exception e) {
					e.printStackTrace();
					FB_emailID = "";
				}

				new facebookRegister().execute();
			}
		});
		// Limits the "me" request to the email field, the only value read from the response.
		Bundle parameters = new Bundle();

		parameters.putString("fields", "email");
		request.setParameters(parameters);
		request.executeAsync();
	}
	/**
	 * Empty override: Back does nothing here, so this screen closes only on a successful login or
	 * signup, or through one of the two broadcasts.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	public void onClick(View v) {
		// All three Facebook buttons take the same path, gated only on network availability.
		if (v == ib_ls_fb_signup_main||v==ib_ls_fb_signup||v==ib_ls_fb_login) {

			if(Utils.isNetworkAvailable(getApplicationContext())){
				loginWithFacebook();
			}else{
				Toast.makeText(getApplicationContext(), "You don't have active data connection.", Toast.LENGTH_SHORT).show();
			}

		} else if (v == ib_ls_login) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				if (et_ls_login_email.getText().toString().equals("")
						| et_ls_login_pass.getText().toString().equals(""))  {
					if (et_ls_login_email.getText().toString().length() == 0)
						et_ls_login_email.setError("Enter Email ID");
					if (et_ls_login_pass.getText().toString().length() == 0)
						et_ls_login_pass.setError("Enter Password");
				} else if (Utils.isEmailValid(et_ls_login_email.getText().toString())) {

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_ls_login_email.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(et_ls_login_pass.getWindowToken(), 0);

					new LogInWithEmail().execute(
							et_ls_login_email.getText().toString(),
							et_ls_login_pass.getText().toString());
				} else {
					final ContextThemeWrapper cw = new ContextThemeWrapper(
							LoginSignupWalkActivity.this,
							android.R.style.Theme_Holo);

					final AlertDialog alertDialog = new AlertDialog.Builder(cw)
					.create();
					alertDialog.setTitle("Invalid Email ID");
					alertDialog
					.setMessage("Please use a valid Email ID for Log In!");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							alertDialog.dismiss();

						}
					});
					alertDialog.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"You don't have active data connection.",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == ib_ls_signup) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				if (et_ls_signup_email.getText().toString().equals("")
						| et_ls_signup_pass.getText().toString().equals("")) {
					if (et_ls_signup_email.getText().toString().length() == 0)
						et_ls_signup_email.setError("Enter Email ID");
					if (et_ls_signup_pass.getText().toString().length() == 0)
						et_ls_signup_pass.setError("Enter Password");
				} else if(et_ls_signup_pass.getText().toString().length()<6){
					final ContextThemeWrapper cw2 = new ContextThemeWrapper(
							LoginSignupWalkActivity.this,
							android.R.style.Theme_Holo);

					final AlertDialog alertDialog = new AlertDialog.Builder(
							cw2).create();
					alertDialog
							.setTitle("Invalid Input");
					alertDialog
							.setMessage("The Password field must be at least 6 characters in length.");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							alertDialog.dismiss();

						}
					});
					alertDialog.show();
				}
				else if (Utils.isEmailValid(et_ls_signup_email.getText()
						.toString())) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

					// Hide the soft keyboard
					imm.hideSoftInputFromWindow(
							et_ls_signup_email.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							et_ls_signup_email.getWindowToken(), 0);

					new EmailSignup().execute(
							et_ls_signup_email.getText().toString(),
							et_ls_signup_pass.getText().toString());

				} else {
					final ContextThemeWrapper cw2 = new ContextThemeWrapper(
							LoginSignupWalkActivity.this,
							android.R.style.Theme_Holo);

					final AlertDialog alertDialog = new AlertDialog.Builder(
							cw2).create();
					alertDialog.setTitle("Invalid Email ID");
					alertDialog
							.setMessage("Please use a valid Email ID for Sign Up!");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							alertDialog.dismiss();

						}
					});
					alertDialog.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"You don't have active data connection.",
						Toast.LENGTH_SHORT).show();
			}

		}

		else if (v == ib_ls_signuptab) {
			lnr_ls_main.setVisibility(View.GONE);
			lnr_ls_signup.setVisibility(View.VISIBLE);
			lnr_ls_login.setVisibility(View.GONE);
		} else if (v == ib_ls_logintab) {
			lnr_ls_main.setVisibility(View.GONE);
			lnr_ls_signup.setVisibility(View.GONE);
			lnr_ls_login.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Acts on ACTION_DOWN only and returns true for every down event on these views, consuming the
	 * gesture so the links react on press rather than through a click.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The login link does the same panel swap as the login tab button.
			if (v == tv_ls_login) {
				lnr_ls_main.setVisibility(View.GONE);
				lnr_ls_signup.setVisibility(View.GONE);
				lnr_ls_login.setVisibility(View.VISIBLE);
			} else if (v == tv_ls_forget_pass) {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					Intent intent = new Intent(getApplicationContext(),
							WebActivity.class);
					intent.putExtra("url", AppConstants.FORGOT_PASSWORD_URL);
					intent.putExtra("title", "Forgot Password");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else {
					Toast.makeText(getApplicationContext(),
							"You don't have active data connection.",
							Toast.LENGTH_SHORT).show();
				}

			} else if (v == tv_ls_privacy) {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					Intent intent = new Intent(getApplicationContext(),
							WebActivity.class);
					intent.putExtra("url", AppConstants.PRIVACY_POLICY_URL);
					intent.putExtra("title", "Privacy Policy");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else {
					Toast.makeText(getApplicationContext(),
							"You don't have active data connection.",
							Toast.LENGTH_SHORT).show();
				}

			} else if (v == tv_ls_terms) {
				if (Utils.isNetworkAvailable(getApplicationContext())) {
					Intent intent = new Intent(getApplicationContext(),
							WebActivity.class);
					intent.putExtra("url", AppConstants.TERMS_AND_CONDIIONS_URL);
					intent.putExtra("title", "Terms and Conditions");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				} else {
					Toast.makeText(getApplicationContext(),
							"You don't have active data connection.",
							Toast.LENGTH_SHORT).show();
				}

			}
			handled = true;
		}
		return handled;
	}
	//Get Video data async class
	private class GetVideoData extends AsyncTask<String, Void, String> {
		/**
		 * Sends the access token as an access_token query parameter through an HTTP GET; any
		 * exception is printed and null is returned.
		 */
		@Override
		protected String doInBackground(String... params) {
			String apiResponse = null;
			try {
				StringBuffer getparams = new StringBuffer();
				getparams.append("access_token=").append(params[0]);
				apiResponse = webservice.getAPIResponseViaHttpget(
						getApplicationContext(), AppConstants.GET_VIDEO_DATA_URL
						, getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		/**
		 * A null result is ignored. A response passes if it has no "status" key or a status other
		 * than "fail", and its data.lifetime_count string is parsed to an int, so "12" stores 12
		 * under "lifetime_count"; a non-numeric value throws, is caught, and nothing is stored.
		 */
		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				try {
					JSONObject jsonobject = new JSONObject(result);
					if (!jsonobject.has("status")
							|| !jsonobject.getString("status").equalsIgnoreCase("fail")) {
						JSONObject dataobject = jsonobject.getJSONObject("data");
						editor.putInt("lifetime_count", Integer.parseInt(dataobject.getString("lifetime_count")));
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Registers an account by email and password, then saves the returned tokens and shows a
	 * thank-you dialog before opening MainActivity.
	 */
	private class EmailSignup extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			final ContextThemeWrapper cw = new ContextThemeWrapper(
					LoginSignupWalkActivity.this,
					android.R.style.Theme_Holo);
			pdia = new ProgressDialog(cw);
			pdia.setMessage("Setting up an account for you!");
			// Unlike the login and Facebook dialogs this one can be dismissed by the user; the
			// request keeps running and its result is still handled.
			pdia.setCanceledOnTouchOutside(true);
			pdia.setCancelable(true);
			pdia.show();


		}

		@Override
		protected String doInBackground(String... args) {
			String apiResponse = null;
			try {
				WebService webservice = new WebService();
				StringBuffer getparams = new StringBuffer();
				// Builds a form-encoded body with type=email, client credentials, the URL-encoded
				// email and password, the device type, and the device_id loaded in onCreate.
				getparams.append("type=").append("email")
				.append("&client_id=").append("YOUR_CLIENT_ID")
				.append("&client_secret=")
				.append("YOUR_CLIENT_SECRET")
				.append("&email=")
				.append(URLEncoder.encode(args[0]))
				.append("&password=")
				.append(URLEncoder.encode(args[1]))
				.append("&device_type=")
				.append(AppConstants.DEVICE_TYPE).append("&device_id=")
				.append(device_id);
				apiResponse = webservice.getAPIResponse(
						getApplicationContext(), AppConstants.REGISTER_URL,
						getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before parsing, so it closes on every outcome, including the
			// exception path.
			pdia.dismiss();

			try {
				// A null or non-JSON response throws inside the try and ends in the generic
				// "Error, Please try again" toast.
				JSONObject jObject = new JSONObject(result);
				// Failure means a status of "error" or "fail" (any case) or any "error" key; the
				// server's message is shown only if a "message" key exists, otherwise nothing
				// visible happens.
				if (((jObject.has("status") && jObject.getString("status")
						.equalsIgnoreCase("error")) || (jObject.has("status") && jObject
						.getString("status").equalsIgnoreCase("fail")))
						|| jObject.has("error")) {

					if (jObject.has("message")) {
						final ContextThemeWrapper cw = new ContextThemeWrapper(
								LoginSignupWalkActivity.this,
								android.R.style.Theme_Holo);

						final AlertDialog alertDialog = new AlertDialog.Builder(
								cw).create();

						alertDialog.setTitle("Error!");
						alertDialog.setMessage(jObject.getString("message"));
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setCancelable(false);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				} else {
					// Success requires access_token, user_id, refresh_token and a numeric
					// expires_in; if any is missing, an exception is thrown before the commit,
					// ending in the error toast.
					String accessJson = "";
					String userIDJson = "";
					String refreshTokenJson = "";
					accessJson = jObject.getString("access_token");
					userIDJson = jObject.getString("user_id");
					refreshTokenJson = jObject.getString("refresh_token");

					loginAccessToken = accessJson;
					loginUserId = userIDJson;
					refreshToken = refreshTokenJson;

					editor.putString("loginCheck", "usingEmail");
					editor.putString("prefEmailId", et_ls_signup_email.getText().toString());
					editor.putString("prefUserId", loginUserId);

					// The token lifetime is stored with the wall-clock milliseconds at save time,
					// so later code can measure how long the token has been held.
					editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
					editor.putLong("prefSystemMills", System.currentTimeMillis());

					editor.putString("prefAccess_token",loginAccessToken);				
					editor.putString("prefRefreshAccess_token",refreshToken);
					editor.commit();

					// The registration event fires only on this email signup path and for new
					// Facebook users.
					_perkTvAppGlobals._AppEvents("android-perk-tv-tab-registered");
					// The follow-up tasks read the token that was just committed from preferences,
					// and their results are written to preferences separately from the navigation
					// below.
					new GetUserInfo().execute(sharedPreferences.getString(
							"prefAccess_token", ""));
					new GetVideoData().execute(sharedPreferences.getString(
							"prefAccess_token", ""));
					new AssignUserDevice(LoginSignupWalkActivity.this).execute("");
					// Unlike email login, signup waits for the user to press OK on this dialog
					// before moving to MainActivity.
					final ContextThemeWrapper ct = new ContextThemeWrapper(
							LoginSignupWalkActivity.this,
							android.R.style.Theme_Holo);

					final AlertDialog alertDialog = new AlertDialog.Builder(ct)
					.create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setTitle("Thanks for Signing Up!");
					// The walkthrough flag is committed before the dialog shows and again in the
					// OK handler.
					editor.putBoolean("walkthrough", true);
					editor.commit();   				
					alertDialog
					.setMessage("Don't forget to confirm your email to unlock your points.");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							editor.putBoolean("walkthrough", true);
							editor.commit();
							// Set on every successful path just before MainActivity starts.
							AppConstants._NoCurrencyCall = true;
							Intent intent = new Intent(LoginSignupWalkActivity.this,
									MainActivity.class);
							// REORDER_TO_FRONT brings an existing MainActivity in the task to the
							// front instead of stacking a second one.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GetUserInfo extends AsyncTask<String, Void, String> {
		/**
		 * The URL is GET_USER_URL + token + ".json?", with product_identifier set to the device
		 * type as the query.
		 */
		@Override
		protected String doInBackground(String... params) {
			String apiResponse = null;
			try {
				StringBuffer geturl = new StringBuffer();
				geturl.append(AppConstants.GET_USER_URL).append(params[0])
				.append(".json?");
				apiResponse = webservice.getAPIResponseViaHttpget(
						getApplicationContext(), geturl.toString(),
						"product_identifier=" + AppConstants.DEVICE_TYPE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				try {
					JSONObject jObject = new JSONObject(result);
					String accessJson = "";
					// A missing "status" throws and is caught silently. A "fail" whose message
					// contains "Authorization failure" finishes this screen, broadcasts
					// ACTION_INVALID (also caught by this activity's own receiver), and toasts the
					// message.
					if (jObject.getString("status").equalsIgnoreCase("fail")) {
						if (jObject.getString("message").contains("Authorization failure")) {
							finish();
							sendBroadcast(new Intent("PERKTV.ACTION_INVALID"));
							Toast.makeText(getApplicationContext(), jObject.getString("message")
									, Toast.LENGTH_SHORT).show();
						}

					} else {
						// "data" and then "user" are read with getString and parsed again, which
						// works whether the server nests them as objects or as JSON-encoded
						// strings.
						accessJson = jObject.getString("data");

						JSONObject jData = new JSONObject(accessJson);
						accessJson = jData.getString("user");
						JSONObject jUser = new JSONObject(accessJson);
						// Balance is available plus pending as integers, e.g. "120" and "30" store
						// "150"; a non-integer value throws here before anything is staged.
						int i = Integer.parseInt(jUser.getString("available_perks"))
								+ Integer.parseInt(jUser.getString("pending_perks"));
						editor.putString("perkBalance", String.valueOf(i));
						editor.putString("perkAvailableCurrency", jUser.getString("available_perks"));
						editor.putString("perkPendingCurrency", jUser.getString("pending_perks"));
						editor.putString("perkavailabletokens", jUser.getString("available_tokens"));
						editor.putString("referralCode", jUser.getString("referral_id"));
						editor.putString("prefFirstName", jUser.getString("first_name"));
						editor.putString("prefLastName", jUser.getString("last_name"));

						editor.commit(); 
						// "u21" is the inverse of the server's 21_and_over flag: true when the
						// user is not 21 or over.
						if(jUser.getBoolean("21_and_over")){
							editor.putBoolean("u21", false);
							editor.commit();
						}
						else{
							editor.putBoolean("u21", true);
							editor.commit();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	//Login With Email async class
	private class LogInWithEmail extends AsyncTask<String, Void, String> {

		/**
		 * This progress dialog keeps the default cancelable behaviour, unlike the non-cancelable
		 * Facebook one.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			final ContextThemeWrapper cw = new ContextThemeWrapper(
					LoginSignupWalkActivity.this, android.R.style.Theme_Holo);
			pdia = new ProgressDialog(cw);
			pdia.setMessage("Logging you in!");
			pdia.show();
		}

		@Override
		protected String doInBackground(String... args) {
			String apiResponse = null;
			try {
				WebService webservice = new WebService();
				StringBuffer getparams = new StringBuffer();
				// Password-grant login body: the URL-encoded email as username, the password,
				// client credentials, device type, and uuid as device_id.
				getparams.append("grant_type=").append("password")
				.append("&username=")
				.append(URLEncoder.encode(args[0]))
				.append("&password=")
				.append(URLEncoder.encode(args[1]))
				.append("&type=").append("email").append("&client_id=")
				.append("YOUR_CLIENT_ID").append("&client_secret=")
				.append("YOUR_CLIENT_SECRET").append("&device_type=")
				.append(AppConstants.DEVICE_TYPE).append("&device_id=")
				//Take DeviceID from uuid
				.append(uuid);
				apiResponse = webservice.getAPIResponse(
						getApplicationContext(), AppConstants.LOGIN_URL,
						getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			pdia.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				if (((jObject.has("status") && jObject.getString("status")
						.equalsIgnoreCase("error")) || (jObject.has("status") && jObject
						.getString("status").equalsIgnoreCase("fail")))
						|| jObject.has("error")) {
					if (jObject.has("message")) {
						final ContextThemeWrapper cw = new ContextThemeWrapper(
								LoginSignupWalkActivity.this,
								android.R.style.Theme_Holo);

						final AlertDialog alertDialog = new AlertDialog.Builder(
								cw).create();

						alertDialog.setTitle("Error!");
						alertDialog.setMessage(jObject.getString("message"));
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setCancelable(false);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				} else {
					String accessJson = "";
					String userIDJson = "";
					String refreshTokenJson = "";
					accessJson = jObject.getString("access_token");
					userIDJson = jObject.getString("user_id");
					refreshTokenJson = jObject.getString("refresh_token");
					// fbConnected changes only when fb_user_id is present; an empty value or the
					// literal string "null" stores false, and an absent key leaves the earlier
					// value as it was.
					if(jObject.has("fb_user_id"))
					{
						if(jObject.getString("fb_user_id") != null 
								&& !jObject.getString("fb_user_id").equals("") 
								&& !jObject.getString("fb_user_id").equalsIgnoreCase("null"))
						{
							editor.putBoolean("fbConnected", true);
							editor.commit();
						}
						else
						{
							editor.putBoolean("fbConnected", false);
							editor.commit();
						}
					}
					loginAccessToken = accessJson;
					loginUserId = userIDJson;
					refreshToken = refreshTokenJson;

					editor.putString("loginCheck", "usingEmail");
					editor.putString("prefEmailId", et_ls_login_email.getText().toString());
					editor.putString("prefUserId", loginUserId);

					editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
					editor.putLong("prefSystemMills", System.currentTimeMillis());

					editor.putString("prefAccess_token", loginAccessToken);
					editor.putString("prefRefreshAccess_token", refreshToken);
					// Login also marks walkthrough and referral_shown true, and unlike signup goes
					// straight to MainActivity with a fade instead of a dialog.
					editor.putBoolean("walkthrough", true);
					editor.putBoolean("referral_shown", true);
					editor.commit();
					Toast.makeText(getApplicationContext(), "Succesfully authenticated!", Toast.LENGTH_SHORT).show();
					new GetUserInfo().execute(sharedPreferences.getString(
							"prefAccess_token", ""));
					new GetVideoData().execute(sharedPreferences.getString(
							"prefAccess_token", ""));
					new AssignUserDevice(LoginSignupWalkActivity.this).execute("");
					AppConstants._NoCurrencyCall = true;
					Intent mainIntent = new Intent(
							LoginSignupWalkActivity.this,MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(mainIntent);
					finish();
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class facebookRegister extends AsyncTask<String, Void, String> {

		/**
		 * Has no onPreExecute; the progress dialog it dismisses is the one getFBUserData showed
		 * before starting it.
		 */
		@Override
		protected String doInBackground(String... args) {
			String apiResponse = null;
			try {
				StringBuffer getparams = new StringBuffer();
				// Sends the Facebook user id and token from the statics to the same REGISTER_URL
				// as email signup, with type=facebook and the device_id from preferences.
				getparams.append("type=").append("facebook")
				.append("&client_id=").append("YOUR_CLIENT_ID")
				.append("&client_secret=")
				.append("YOUR_CLIENT_SECRET")
				.append("&fb_user_id=")
				.append(FB_userID)
				.append("&access_token=")
				.append(FB_accessToken)
				.append("&device_type=")
				.append(AppConstants.DEVICE_TYPE).append("&device_id=")
				.append(device_id);
				apiResponse = webservice.getAPIResponse(
						getApplicationContext(), AppConstants.REGISTER_URL,
						getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(String result) {

			pdia.dismiss();

			try {
				JSONObject jObject = new JSONObject(result);
				// Same failure rule as the email paths: status "error" or "fail", or any "error"
				// key; the message is shown only if present.
				if (((jObject.has("status") && jObject.getString("status")
						.equalsIgnoreCase("error")) || (jObject.has("status") && jObject
						.getString("status").equalsIgnoreCase("fail")))
						|| jObject.has("error")) {

					if (jObject.has("message")) {

						final ContextThemeWrapper cw = new ContextThemeWrapper(
								LoginSignupWalkActivity.this,
								android.R.style.Theme_Holo);

						final AlertDialog alertDialog = new AlertDialog.Builder(
								cw).create();

						alertDialog.setTitle("Error!");
						alertDialog.setMessage(jObject.getString("message"));
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setCancelable(false);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				} else {
					String accessJson = "";
					String userIDJson = "";
					String refreshTokenJson = "";
					accessJson = jObject.getString("access_token");
					userIDJson = jObject.getString("user_id");
					refreshTokenJson = jObject.getString("refresh_token");

					loginAccessToken = accessJson;
					loginUserId = userIDJson;

					refreshToken = refreshTokenJson;

					// A Facebook login is recorded as "usingFacebook"; prefEmailId may be empty
					// when the Graph response had no email.
					editor.putString("loginCheck", "usingFacebook");
					editor.putString("prefEmailId", FB_emailID);
					editor.putString("prefUserId",loginUserId);

					editor.putString("prefAccess_token",loginAccessToken);
					editor.putString("prefRefreshAccess_token",refreshToken);

					editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
					editor.putLong("prefSystemMills", System.currentTimeMillis());

					editor.putBoolean("walkthrough", true); 
					editor.commit();

					// An existing user is marked as having seen the referral; any other user
					// counts as newly registered and fires the registration event.
					if(jObject.has("existing_user") && jObject.getBoolean("existing_user"))
					{
						editor.putBoolean("referral_shown", true);
						editor.commit();
					}
					else
					{
						_perkTvAppGlobals._AppEvents("android-perk-tv-tab-registered");
					}

					new GetUserInfo().execute(sharedPreferences.getString(
							"prefAccess_token", ""));
					new GetVideoData().execute(sharedPreferences.getString(
							"prefAccess_token", ""));
					new AssignUserDevice(LoginSignupWalkActivity.this).execute("");

					Toast.makeText(getApplicationContext(), "Succesfully authenticated!", Toast.LENGTH_SHORT).show();
					AppConstants._NoCurrencyCall = true;
					Intent intent = new Intent(LoginSignupWalkActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} catch (Exception e) {
				// Any parse or missing-key exception shows only the toast; the stack trace is not
				// printed here.
				Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Finishes this screen when the invalid-access broadcast arrives, including the one
	 * GetUserInfo sends on an authorization failure.
	 */
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKTV.ACTION_INVALID")) {
				finish();
			}
		}
	}

	/**
	 * Lets other code close this screen by broadcasting the finish action registered in onCreate.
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
	 * Maps pager positions 0 to 3 to walkthrough fragments keyed "WALK1" to "WALK4".
	 */
	private class LoginSignupWalkAdapter extends FragmentPagerAdapter {
		/**
		 * Must match the number of cases in getItem, because any position without a case returns a
		 * null fragment.
		 */
		final int PAGE_COUNT = 4;
		public LoginSignupWalkAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			LoginSignupWalkFragment fragment = null;
			switch (position) {
			case 0:
				fragment = LoginSignupWalkFragment.newInstance("WALK1");
				break;
			case 1:
				fragment = LoginSignupWalkFragment.newInstance("WALK2");
				break;
			case 2:
				fragment = LoginSignupWalkFragment.newInstance("WALK3");
				break;
			case 3:
				fragment = LoginSignupWalkFragment.newInstance("WALK4");
				break;
			}

			return fragment;
		}
		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

}
