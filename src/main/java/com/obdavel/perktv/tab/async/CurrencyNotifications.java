/*
 * doInBackground sends a GET with the stored access token. onPostExecute then runs on the UI
 * thread: it parses the reply, builds one sorted map per notification, and gives the caller's
 * ListView a new CurrencyNotificationAdapter. The list and the drawer are touched only in
 * onPostExecute.
 */
package com.obdavel.perktv.tab.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.obdavel.perktv.tab.adapters.CurrencyNotificationAdapter;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Fetches the signed-in user's currency notifications (points and tokens earned or spent) into
 * the main screen's notification panel, and opens the panel when one of them is new. Errors are
 * ignored and leave the panel as it was.
 */
public class CurrencyNotifications extends AsyncTask<String, Void, String> {
    Activity activity;
    ListView list;
    DrawerLayout drawer;

    public CurrencyNotifications(Activity activity, ListView list, DrawerLayout drawer) {
        this.activity = activity;
        this.list = list;
        this.drawer = drawer;
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            // When nobody is signed in, the token is "" and it is still sent.
            String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("prefAccess_token", "");
            return new WebService().getAPIResponseViaHttpget(activity.getApplicationContext(), AppConstants.CURRENCY_NOTIFICATIONS_URL, "access_token=" + token);
        } catch (Exception e) {
            // Any request failure becomes null, and onPostExecute's catch leaves the panel
            // unchanged.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jObject = new JSONObject(result);
            // A status other than "success" returns before the list is touched.
            if (!jObject.getString("status").equalsIgnoreCase("success"))
                return;
            // getString accepts "data" either as a nested object or as JSON text, and the result
            // is parsed again in both cases.
            JSONArray items = new JSONObject(jObject.getString("data")).getJSONArray("notifications");
            ArrayList<NavigableMap<String, String>> rows = new ArrayList<NavigableMap<String, String>>();
            boolean anyNew = false;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Each row map holds three string fields. getString throws if any of them is
                // missing, and that abandons the whole batch before setAdapter runs.
                NavigableMap<String, String> row = new TreeMap<String, String>();
                row.put("text", item.getString("text"));
                row.put("state", item.getString("state"));
                row.put("currency_type", item.getString("currency_type"));
                rows.add(row);
                // For example, states "read" and "new" set anyNew to true, and it stays true for
                // the rest of the loop.
                anyNew |= row.get("state").equals("new");
            }
            list.setAdapter(new CurrencyNotificationAdapter(activity, rows));
            // The drawer is not opened on an activity that is finishing. It opens from the END
            // side.
            if (anyNew && !activity.isFinishing())
                drawer.openDrawer(GravityCompat.END);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
