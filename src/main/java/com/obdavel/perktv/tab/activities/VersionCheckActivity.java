/*
 * Asks the user to update the app and opens the store listing for this package. A "force" extra
 * set to true hides the close button, and back presses are ignored, so within this screen only the
 * update button remains.
 */
package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;

public class VersionCheckActivity extends Activity{
	Button btn_versionUpdate;
	ImageButton ib_close_versionUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
		btn_versionUpdate=(Button) findViewById(R.id.btn_versionUpdate);
		ib_close_versionUpdate=(ImageButton) findViewById(R.id.ib_close_versionUpdate);
		Intent data=getIntent();
		// A missing extra or a false value keeps the close button, so the update is optional.
		if(data!=null && data.hasExtra("force") && data.getBooleanExtra("force", false)){
			ib_close_versionUpdate.setVisibility(View.GONE);
		}else{
			ib_close_versionUpdate.setVisibility(View.VISIBLE);
		}
		btn_versionUpdate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
		            Intent intent = new Intent();
		            // The market URI uses the runtime package name, so the listing matches
		            // whatever package is installed.
		            intent =   new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="  +getApplicationContext().getPackageName()));
		            startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		            // if there is no Google Play on device
		            Toast.makeText(getApplicationContext(), "Couldn't launch the Playstore!", Toast.LENGTH_SHORT).show();
		            // With no app to handle the URI, the screen closes after the toast, even for a
		            // forced update.
		            finish();
		        }
			}
		});
		ib_close_versionUpdate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}	
		});	
	}
	@Override
	public void onBackPressed() {
	 
	}
}
