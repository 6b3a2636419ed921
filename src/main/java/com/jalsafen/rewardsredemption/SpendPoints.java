/*
 * Entry point for a host app: it stores the caller's context, token and header values in static
 * fields of RewardsUtility, then starts SpendPointsActivity.
 */
package com.jalsafen.rewardsredemption;

import android.content.Context;
import android.content.Intent;

import com.jalsafen.rewardsredemption.utility.RewardsUtility;

public class SpendPoints {

	static Context	con;

	public static void init(Context context, String access_token, String device_info_header, String user_agent_header,
			String device_id, String device_type, String user_agent_webview) {

		con = context;
		RewardsUtility.ACCESSTOKEN = access_token;
		RewardsUtility.DEVICE_INFO = device_info_header;
		RewardsUtility.DEVICE_UA = user_agent_header;
		RewardsUtility.DEVICEID = device_id;
		RewardsUtility.DEVICE_TYPE = device_type;
		RewardsUtility.USER_AGENT_WEBVIEW = user_agent_webview;
		Intent helpIntent = new Intent(context, SpendPointsActivity.class);
		// NEW_TASK lets the launch work when the given context is not an Activity.
		helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(helpIntent);

	}

	/**
	 * Only stores the flag in RewardsUtility; nothing else happens here.
	 */
	public static void setDevelopmentMode(boolean dev) {
		RewardsUtility.isDevlopment = dev;
	}
}
