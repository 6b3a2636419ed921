package com.obdavel.perktv.tab.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.WebService;

/**
 * Assigns this device to the signed-in user: the counterpart of UnAssignUserDevice. The session's
 * access token and the device id are read from the preferences, so callers pass "".
 */
public class AssignUserDevice extends AsyncTask<String, Void, String> {
	Context context;
	SharedPreferences sharedPreferences;

	public AssignUserDevice(Context c) {
		this.context = c.getApplicationContext();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String token = sharedPreferences.getString("prefAccess_token", "");
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return new WebService().getAPIResponse(context, AppConstants.ASSIGN_DEVICE + token + "/devices.json",
					"product_identifier=" + AppConstants.DEVICE_TYPE + "&access_token=" + token + "&device_id="
							+ sharedPreferences.getString("device_id", "") + "&version=" + version, true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
