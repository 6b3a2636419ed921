/*
 * Sends an HTTP DELETE on a background thread to unassign this device from a user account. The
 * constructor reads the default shared preferences, the app-wide ApplicationUtils object and the
 * package version once. doInBackground builds the request URL from those values plus the caller's
 * first argument, which fills both the path segment and the access_token query value. Exceptions
 * are printed and swallowed, and the task returns null, so the caller gets no result back.
 */
package com.obdavel.perktv.tab.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

public class UnAssignUserDevice extends AsyncTask<String, Void, String> {
	Context context;
	SharedPreferences sharedPreferences;

	SharedPreferences.Editor editor;
	ApplicationUtils _perkTvAppGlobals;
	/**
	 * Stays null if the package lookup fails; its versionName is appended to the request URL.
	 */
	PackageInfo pInfo = null;

	@SuppressLint("CommitPrefEdits")
	public UnAssignUserDevice(Context c) {
		this.context = c;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();
		_perkTvAppGlobals = (ApplicationUtils) context.getApplicationContext();
		try {
			pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpClient client = new DefaultHttpClient();
			// device_id comes from the default shared preferences and falls back to an empty
			// string when none was saved.
			HttpDelete delete = new HttpDelete(new URI(AppConstants.ASSIGN_DEVICE + params[0] + "/devices.json?product_identifier="
														+ AppConstants.DEVICE_TYPE + "&access_token=" + params[0] + "&device_id="
														+ sharedPreferences.getString("device_id", "") + "&version=" + pInfo.versionName));

			delete.setHeader("Device-Info", _perkTvAppGlobals.getDeviceInfo());
			delete.setHeader("User-Agent", _perkTvAppGlobals.getUserAgent());

			// The response is not inspected; completing the call is all the task does with the
			// server.
			client.execute(delete);
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
