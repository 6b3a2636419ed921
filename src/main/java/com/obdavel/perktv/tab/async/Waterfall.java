/*
 * Fetches the ad waterfall for the between-videos placement and stores it in the list held by
 * ApplicationUtils. doInBackground performs the GET through WebService. onPostExecute then runs on
 * the UI thread and walks status, data.waterfall.sdks, refilling the shared list with one map per
 * SDK that maps its name to its unit_id. Exceptions are printed and not reported to the caller.
 */
package com.obdavel.perktv.tab.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.WebService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Waterfall extends AsyncTask<String, Void, String> {
	Context context;
	ApplicationUtils _perkTvAppGlobals;
	@SuppressLint("CommitPrefEdits")
	public Waterfall(Context c) {
		context = c;
		_perkTvAppGlobals = (ApplicationUtils) context.getApplicationContext();
	}

	@Override
	protected String doInBackground(String... args) {
		String response = null;
		try {
			WebService webservice = new WebService();			
			response = webservice.getAPIResponseViaHttpget(context.getApplicationContext(), AppConstants.WATERFALLv3_URL, "placement=between_videos");		
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			JSONObject jObject = new JSONObject(result);
			
			if (jObject.has("status")) {
				if (jObject.getString("status").equalsIgnoreCase("success")) {
					JSONObject jData = new JSONObject(jObject.getString("data"));
					JSONObject jWaterfall = new JSONObject(jData.getString("waterfall"));
					if (jWaterfall.has("sdks")) {
						JSONArray jSdks = jWaterfall.getJSONArray("sdks");
						// The list is cleared only for a non-empty array, so an empty sdks array
						// keeps the previously loaded entries.
						if(jSdks.length()>0){
							_perkTvAppGlobals.getWaterfallList().clear();
						}
					
						for (int i = 0; i < jSdks.length(); i++) {
							JSONObject objJson = jSdks.getJSONObject(i);
							HashMap<String, String> tempMap = new HashMap<String, String>();
							// Each map holds exactly one key, so two SDKs with the same name still
							// give two separate entries, in response order.
							tempMap.put(objJson.getString("name"), objJson.getString("unit_id"));
							_perkTvAppGlobals.getWaterfallList().add(tempMap);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
