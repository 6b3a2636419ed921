/*
 * Asks the user for an 8-character referral code and checks it with the server. On approval it
 * refreshes the stored profile and moves on to ReferralSuccessful; otherwise it shows a retry
 * dialog. The submit button and the keyboard's Enter or Done key both run the same length checks
 * before starting referralChecking, which sends the stored access token, device type, code and
 * device id. On approval, GetUserInfo fetches the user and writes balances, names and an age flag
 * into the default SharedPreferences. Close and skip both lead to ReferralGetMorePoints, and the
 * back key does nothing.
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
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;

public class ReferralBonusOverlay extends Activity {

    Button btn_referral_first_overlay_close, btn_referral_first_skip, btn_referral_first_submit;
    EditText et_referral_first;
    /**
     * Created anew for each check in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pdia;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    WebService webservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_bonus_overlay);

        // Default preferences supply the access token and device id for both requests and receive
        // the profile fields that GetUserInfo writes.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();

        // One WebService instance is used by both tasks.
        webservice = new WebService();

        btn_referral_first_overlay_close = (Button) findViewById(R.id.btn_referral_first_overlay_close);
        btn_referral_first_skip = (Button) findViewById(R.id.btn_referral_first_skip);
        btn_referral_first_submit = (Button) findViewById(R.id.btn_referral_first_submit);

        et_referral_first = (EditText) findViewById(R.id.et_referral_first);

        /**
         * SETTING KEYBOARD HIDDEN
         */
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_referral_first.getWindowToken(), 0);

        // Close acts on touch-down rather than on a click and consumes that event; other touch
        // actions return false so the button handles them as usual. It goes to the same screen as
        // skip.
        btn_referral_first_overlay_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent intent = new Intent(ReferralBonusOverlay.this, ReferralGetMorePoints.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                    return true;
                }
                return false;
            }
        });

        btn_referral_first_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferralBonusOverlay.this, ReferralGetMorePoints.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });

        btn_referral_first_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gets the generic message and any other length but 8 gets the
                // length message, so "ABC123" (6 characters) is rejected. Only the length is
                // checked before the code reaches the server.
                if (et_referral_first.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Invalid referral code", Toast.LENGTH_SHORT).show();
                } else if (et_referral_first.getText().length() != 8) {
                    Toast.makeText(getApplicationContext(), "Invalid referral code, referral code must be of exactly 8 characters length.", Toast.LENGTH_SHORT).show();
                } else {
        /* SETTING KEYBOARD HIDDEN */
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_referral_first.getWindowToken(), 0);

                    // The empty-string argument is not read; doInBackground takes the code from
                    // the field.
                    new referralChecking().execute("");
                }
            }
        });


        et_referral_first.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // For IME actions event can be null, so it is tested before getKeyCode. A hardware
                // Enter or the Done action runs the same validation as the submit button.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (et_referral_first.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Invalid referral code", Toast.LENGTH_SHORT).show();
                    } else if (et_referral_first.getText().length() != 8) {
                        Toast.makeText(getApplicationContext(), "Invalid referral code, referral code must be of exactly 8 characters length.", Toast.LENGTH_SHORT).show();
                    } else {
                        /**
                         * SETTING KEYBOARD HIDDEN
                         */
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_referral_first.getWindowToken(), 0);

                        new referralChecking().execute("");
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }

        });

        // Both receivers stay registered until onDestroy.
        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, new IntentFilter(
                "PERKTV.TAB.ACTION_FINISH"));

        invalidAccessReceiver = new InvalidAccessReceiver();
        registerReceiver(invalidAccessReceiver, new IntentFilter(
                "PERKTV.ACTION_INVALID"));
    }

    private FinishReceiver finishReceiver;

    /**
     * Closes this overlay when the finish action is broadcast.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            final String baction = pIntent.getAction();
            if (baction.equals("PERKTV.TAB.ACTION_FINISH")) {
                finish();
            }
        }
    }

    private InvalidAccessReceiver invalidAccessReceiver;

    /**
     * Closes this overlay on the invalid-access action; GetUserInfo below also sends that action.
     */
    private final class InvalidAccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            final String baction = pIntent.getAction();
            if (baction.equals("PERKTV.ACTION_INVALID")) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The catch keeps onDestroy from crashing if a receiver is not registered when it is
        // removed.
        try {
            unregisterReceiver(finishReceiver);
            unregisterReceiver(invalidAccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the typed referral code to the validation endpoint and routes the user by the reply.
     */
    private class referralChecking extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is styled with the Holo Light theme through a wrapper around this
            // activity.
            ContextThemeWrapper _ctx = new ContextThemeWrapper(ReferralBonusOverlay.this, android.R.style.Theme_Holo_Light);
            pdia = new ProgressDialog(_ctx);
            pdia.setMessage("Loading...");
            pdia.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String strResponse = null;
            try {

                StringBuffer getparams = new StringBuffer();
                // Values are joined into one query string as they are; missing preferences are
                // sent as empty values.
                getparams.append("access_token=" + sharedPreferences.getString("prefAccess_token", "") + "&product_type=" + AppConstants.DEVICE_TYPE + "&referral_code=" + et_referral_first.getText().toString() + "&device_id=" + sharedPreferences.getString("device_id", ""));

                strResponse = webservice.getAPIResponse(getApplicationContext(), AppConstants.referralValidate, getparams.toString(), true);

            } catch (Exception e) {
                // Any exception leaves strResponse null, which onPostExecute treats as a rejected
                // code.
                e.printStackTrace();
            }
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pdia != null)
                pdia.dismiss();

            // Approval is detected only by the substring "codeapproved" appearing anywhere in the
            // body; a null or any other reply counts as invalid.
            if (result != null && result.contains("codeapproved")) {
                // GetUserInfo is started before finish(); the task is not tied to this screen, so
                // its onPostExecute still runs and writes preferences after the overlay closes.
                new GetUserInfo().execute(sharedPreferences.getString("prefAccess_token", ""));
                Intent intent = new Intent(ReferralBonusOverlay.this, ReferralSuccessful.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            } else {

                final ContextThemeWrapper _ctx = new ContextThemeWrapper(ReferralBonusOverlay.this, android.R.style.Theme_Holo_Light);
                final AlertDialog alertDialog = new AlertDialog.Builder(_ctx).create();

                alertDialog.setMessage("Invalid referral code, try again!");

                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // The activity window is no longer valid; the dialog is skipped
                }
            }
        }
    }


    /**
     * Fetches the user record with the stored access token and caches its balances and profile in
     * preferences.
     */
    private class GetUserInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {

                StringBuffer geturl = new StringBuffer();
                // The URL is GET_USER_URL, then the access token, then ".json?";
                // product_identifier is sent as the query.
                geturl.append(AppConstants.GET_USER_URL).append(params[0])
                        .append(".json?");

                response = webservice.getAPIResponseViaHttpget(
                        getApplicationContext(),
                        geturl.toString(),
                        "product_identifier=" + AppConstants.DEVICE_TYPE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String _strResponse) {

            JSONObject jObject = null;
            JSONObject jUser = null;
            // A null response writes nothing.
            if (_strResponse != null) {
                try {
                    jObject = new JSONObject(_strResponse);
                    // A missing "status" key makes getString throw, and the catch below ends
                    // processing.
                    if (jObject.getString("status").equalsIgnoreCase("fail")) {
                        String errmsg = jObject.getString("message");
                        // Only an authorization failure is acted on: the overlay finishes and
                        // broadcasts the invalid-access action so other open screens close too.
                        // Any other fail message is ignored.
                        if (errmsg.contains("Authorization failure")) {

                            finish();
                            sendBroadcast(new Intent("PERKTV.ACTION_INVALID"));

                            Toast.makeText(getApplicationContext(),
                                    jObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        jUser = new JSONObject(
                                new JSONObject(jObject.getString("data"))
                                        .getString("user"));

                        // Both perk values must parse as integers; otherwise NumberFormatException
                        // is caught below before anything is written. For example, "120" available
                        // and "30" pending store perkBalance as "150".
                        int i = Integer.parseInt(jUser
                                .getString("available_perks"));
                        int j = Integer.parseInt(jUser
                                .getString("pending_perks"));

                        int sum = i + j;

                        editor.putString("perkBalance", String.valueOf(sum));
                        editor.putString("perkAvailableCurrency",
                                jUser.getString("available_perks"));
                        editor.putString("perkPendingCurrency",
                                jUser.getString("pending_perks"));
                        editor.putString("perkavailabletokens",
                                jUser.getString("available_tokens"));
                        editor.putString("referralCode",
                                jUser.getString("referral_id"));
                        editor.putString("prefFirstName",
                                jUser.getString("first_name"));
                        editor.putString("prefLastName",
                                jUser.getString("last_name"));

                        // Commits the string fields; the age flag below is committed in a separate
                        // step.
                        editor.commit();

                        // u21 is stored as the inverse of 21_and_over: true gives u21 false,
                        // anything else gives true.
                        if (jUser.getBoolean("21_and_over") == true) {
                            editor.putBoolean("u21", false);
                            editor.commit();
                        } else {
                            editor.putBoolean("u21", true);
                            editor.commit();
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Back navigation is disabled on this overlay
     */
    @Override
    public void onBackPressed() {

    }
}
