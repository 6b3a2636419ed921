/*
 * Blocking screen shown when an ad host is found blocked. It takes the host from the "url" extra,
 * logs an event and offers two buttons. Close finishes it and broadcasts PERKTV.TAB.ACTION_FINISH
 * so any screen listening for that action closes too. Retry calls PerkSecurity.adUnblock, then
 * rechecks the same host and either shows a toast or relaunches the app.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.Utils;
import com.jalsafen.perksecurity.PerkSecurity;

public class AdBlockerActivity extends Activity{
	ProgressBar progressBar_adblock;
	String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.adblocker);
		
		Intent data = getIntent();
		if(data != null)
		{
			if(data.hasExtra("url"))
			{
				url = data.getStringExtra("url");
			}
		}
		
		Utils.fireEvent("Ad Blocker Detected");
		
		progressBar_adblock = (ProgressBar)findViewById(R.id.progressBar_adblock);
		
		Button btn_close = (Button)findViewById(R.id.btn_close_perktv);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// finish() only schedules the close, so this broadcast is still sent from this
				// activity.
				sendBroadcast(new Intent("PERKTV.TAB.ACTION_FINISH"));
			}
		});
		
		Button btn_retry = (Button)findViewById(R.id.btn_retry_perktv);
		btn_retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PerkSecurity.adUnblock(getApplicationContext(), new PerkSecurity.PerkSecurityUnblockCallback(){
					
					@Override
					public void completionHandler()
					{
						// Check again whether ads from the host are still blocked
						PerkSecurity.detectAdBlock(AdBlockerActivity.this, url, new PerkSecurity.PerkSecurityCallback() {
							
							@Override
							public void completionHandler(boolean isAdblockerEnabled) {
								if(isAdblockerEnabled)
								{
									Toast.makeText(getApplicationContext(), "Retry", Toast.LENGTH_LONG).show();
								}
								else
								{
									finish();
									// Uses the package's own launch intent, so the app restarts at
									// its entry screen whatever that activity is.
									startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()));
								}
							}
						});
					}
				});
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored, so the two buttons are the only way out.
		return;
	}
	

}
