package com.obdavel.perktv.tab.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;

/**
 * Coach mark pointing at the drawer menu, started by WatchEarnOverlay once the app has been
 * launched three times. A tap records it as shown and closes it; Back is ignored, as on the
 * apps/movies coach mark.
 */
public class CoachMarkMenuActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coachmark_menu);
		findViewById(R.id.rlv_menu_coachmark).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		AppConstants._NoCurrencyCall = true;
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("menu_coachmark_shown", true).commit();
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
