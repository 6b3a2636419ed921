/*
 * Shows the token help text in a dialog that can't be dismissed, over a full-screen activity with
 * no title. "Spend Tokens" sets the application-wide sweepstakes flag and closes; "Close" only
 * closes.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

public class TokenHelp extends Activity{
	ApplicationUtils _perkTvAppGlobals;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.trans_layout);
		_perkTvAppGlobals=(ApplicationUtils) getApplicationContext();
		// The dialog is built with the Holo light theme, independent of the activity's theme.
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctw);
		TextView msg = new TextView(this);
		msg.setText(getResources().getString(R.string.token_text));
		msg.setPadding(30, 100, 30, 100);
		msg.setLineSpacing(8,1);
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(21);
		msg.setTextColor(Color.parseColor("#33b5e5"));
 
		// set dialog message
		alertDialogBuilder.setView(msg).setCancelable(false).setPositiveButton("Spend Tokens",
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
		    	dialog.dismiss();
		    	// The choice is stored in the shared application object before the activity
		    	// closes.
		    	_perkTvAppGlobals.setSweepstakesFlag(true);
				finish();
		    }
		  });
		alertDialogBuilder.setNegativeButton("Close",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
				finish();
		    }
		  });
 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		  }
		

}
