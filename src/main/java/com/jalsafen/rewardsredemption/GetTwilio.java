/*
 * Collects a phone number, country code and delivery mode, then asks a web service to send a
 * verification code by call or SMS. The country spinner's selection callback stores the chosen
 * code, and each button stores the mode and number in the static fields before starting
 * PhoneNumberTwilio. That task shows a blocking progress dialog, posts the form data off the main
 * thread and reads back an HTTP-style status. A status of 204 opens VerifyTwilio with the number
 * and code and closes this screen; any other result shows a retry toast.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;
import com.jalsafen.rewardsredemption.utility.RewardsWebservices;

import java.net.URLEncoder;

//Allows the user to enter their phone number and select from call and sms.
public class GetTwilio extends Activity implements AdapterView.OnItemSelectedListener {

    EditText e_phoneNumber;
    Spinner s_countryCode;
    Button codeCall;
    Button codeSMS;
    ProgressDialog pdia;
    TextView phoneVerificationHeader;
    /**
     * Static rather than per-instance so the background task reads the values the click handlers
     * and spinner callback wrote; _countryCode stays null until the spinner reports a selection.
     */
    public static String _phoneNumber,_countryCode,_verificationMode;

    /**
     * Parallel to countryCodes and countryName: index i of all three describes one row, so adding
     * or reordering a country means editing all three arrays together.
     */
    int[] arr_images = { R.drawable.united_states,
            R.drawable.australia,
            R.drawable.canada,
            R.drawable.united_kingdom,
            R.drawable.india
    };

    /**
     * Canada shares the United States' "+1", sent as "%2B1" once URL-encoded.
     */
    private String[] countryCodes = { "+1", "+61", "+1", "+44", "+91" };
    private String[] countryName = { "United States", "Australia", "Canada", "United Kingdom", "India"};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_twilio);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        phoneVerificationHeader=(TextView) findViewById(R.id.phoneVerificationHeader);
        e_phoneNumber= (EditText) findViewById(R.id.phoneNumber);
        s_countryCode = (Spinner) findViewById(R.id.spinnerCountryCode);
        codeCall=(Button) findViewById(R.id.callCode);
        codeSMS=(Button) findViewById(R.id.smsCode);

        // The adapter's items are the dial-code strings, so getSelectedItem() yields a code such
        // as "+61", not a country name.
        s_countryCode.setAdapter(new MyAdapter(GetTwilio.this, R.layout.sp_custom_spinner, countryCodes));
        s_countryCode.setOnItemSelectedListener(this);

        //send verification code through call on clicking Call Me
        codeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode is set before validation, so a blank-number click still overwrites any
                // earlier choice.
                _verificationMode = "call";
                _phoneNumber = e_phoneNumber.getText().toString();
                if(_phoneNumber.length()==0)
                    e_phoneNumber.setError("Phone Number cannot be left blank");
                else {
                    new PhoneNumberTwilio().execute("");
                }
            }
        });

        //send verification code through sms on clicking SMS
        codeSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _verificationMode="sms";
                _phoneNumber = e_phoneNumber.getText().toString();
                if(_phoneNumber.length()==0)
                    e_phoneNumber.setError("Phone Number cannot be left blank");
                else {
                    new PhoneNumberTwilio().execute("");
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        Spinner spinner = (Spinner) parent;
        if(spinner.getId() == R.id.spinnerCountryCode)
        {
            s_countryCode.setSelection(pos);
            // For example, pos 3 gives "+44"; Canada and the United States both yield "+1", so the
            // server cannot tell them apart.
            _countryCode = (String) s_countryCode.getSelectedItem();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog closes with its window; PhoneNumberTwilio may still finish later.
        if (pdia != null)
            pdia.dismiss();
    }

    //Action Bar
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // custom adapter for spinner
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Each call inflates a fresh row and ignores convertView, filling flag, code and name
            // from the same position for both the closed spinner and its drop-down.
            View row = inflater.inflate(R.layout.sp_custom_spinner, parent, false);
            ImageView imgicon = (ImageView) row.findViewById(R.id.countryFlag);
            imgicon.setImageResource(arr_images[position]);
            TextView tv_code = (TextView) row.findViewById(R.id.countryCode);
            tv_code.setText(countryCodes[position]);
            TextView tv_name = (TextView) row.findViewById(R.id.countryName);
            tv_name.setText(countryName[position]);
            return row;
        }
    }

    public class PhoneNumberTwilio extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            ContextThemeWrapper cw = new ContextThemeWrapper(GetTwilio.this, android.R.style.Theme_Holo_Light);
            LayoutInflater inflater = (LayoutInflater) cw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pdia = new ProgressDialog(cw);
            pdia.setMessage("Getting your verification code!");
            // Not cancelable, so the user cannot act again until onPostExecute dismisses it.
            pdia.setCanceledOnTouchOutside(false);
            pdia.setCancelable(false);
            pdia.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... Data) {
            // Stays 0 if building or sending the request throws, which onPostExecute treats as a
            // failure.
            int mStatus = 0;
            String data = "";
            try {
                // The number and country code are URL-encoded because they can contain '+' or
                // spaces; the mode is one of the fixed values "call" or "sms" and goes in as is.
                // The string argument passed to execute() is ignored.
                data = "access_token=" + RewardsUtility.ACCESSTOKEN + "&mode="+_verificationMode+"&phone="+ URLEncoder.encode(_phoneNumber, "utf-8")+"&country_code="+ URLEncoder.encode(_countryCode ,"utf-8");
                mStatus = RewardsWebservices.getStatus(RewardsConstants.GET_TWILIO_CODE, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mStatus;
        }

        @Override
        protected void onPostExecute(Integer result) {
            pdia.dismiss();
            // Only 204 counts as success; any other code, including the 0 fallback, keeps the user
            // on this screen.
            if(result == 204) {
                Intent i = new Intent(GetTwilio.this, VerifyTwilio.class);
                // VerifyTwilio receives the same number and code that were sent, so it can match
                // the code against this request.
                i.putExtra("phoneNumber", _phoneNumber);
                i.putExtra("countryCode",_countryCode);
                startActivity(i);
                // Finishing removes this screen from the back stack, so going back from
                // verification does not return here.
                finish();
            }
            else
                Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
