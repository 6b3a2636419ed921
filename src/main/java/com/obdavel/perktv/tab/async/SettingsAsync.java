/*
 * doInBackground sends a GET with the stored access token. onPostExecute copies four player
 * settings into AppConstants' static fields, and those new values are then seen by every reader in
 * the app. It then compares the server's "version" with BuildConfig.VERSION_NAME through isNewer.
 */
package com.obdavel.perktv.tab.async;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.obdavel.perktv.tab.BuildConfig;
import com.obdavel.perktv.tab.activities.VersionCheckActivity;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;

/**
 * Fetches the server settings: the player settings go to AppConstants, and a newer app version
 * opens the update prompt (forced when the server requires the update). Errors are ignored.
 */
public class SettingsAsync extends AsyncTask<String, Void, String> {
    Activity activity;

    public SettingsAsync(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("prefAccess_token", "");
            return new WebService().getAPIResponseViaHttpget(activity.getApplicationContext(), AppConstants.SETTINGS_URL, "access_token=" + token);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jObject = new JSONObject(result);
            if (!jObject.getString("status").equalsIgnoreCase("success"))
                return;
            JSONObject data = new JSONObject(jObject.getString("data"));
            // Each setting falls back to the value it already has, so a missing key keeps the
            // earlier setting.
            AppConstants.bonusAds = data.optInt("bonus_ads", AppConstants.bonusAds);
            AppConstants.active_duration = data.optString("active_duration", AppConstants.active_duration);
            AppConstants.video_session_timeout = data.optString("video_session_timeout", AppConstants.video_session_timeout);
            AppConstants.lr_duration = data.optString("lr_duration", AppConstants.lr_duration);
            // A missing "version" becomes "", which splits into one empty part. parseInt then
            // throws and the catch below absorbs it, after the settings above have already been
            // stored.
            if (isNewer(data.optString("version", ""), BuildConfig.VERSION_NAME) && !activity.isFinishing())
                activity.startActivity(new Intent(activity, VersionCheckActivity.class).putExtra("force", data.optBoolean("force_update", false)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether dotted version "latest" is above "current", comparing the numbers part by part. */
    static boolean isNewer(String latest, String current) {
        // The dot is escaped because split takes a regular expression.
        String[] l = latest.split("\\."), c = current.split("\\.");
        for (int i = 0; i < Math.max(l.length, c.length); i++) {
            // A missing part counts as 0. So "1.2" against "1.2.0" is equal, and "1.10" against
            // "1.9" is newer because 10 > 9. A part that is not a number throws
            // NumberFormatException.
            int a = i < l.length ? Integer.parseInt(l[i].trim()) : 0, b = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
            if (a != b)
                return a > b;
        }
        // When every part is equal, the result is false.
        return false;
    }
}
