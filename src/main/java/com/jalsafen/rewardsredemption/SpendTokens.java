/*
 * Serves as the static entry point. It copies the caller's token and device headers into
 * RewardsUtility's static fields and then starts SpendTokensActivity.
 */
package com.jalsafen.rewardsredemption;

import android.content.Context;
import android.content.Intent;

import com.jalsafen.rewardsredemption.utility.RewardsUtility;

public class SpendTokens {

	static Context con;
	/**
	 * The fields are set before the activity starts, so its network calls see them.
	 */
	public static void init(Context context, String access_token, String device_info_header, String user_agent_header, String device_id, String device_type, String user_agent_webview) {
		con = context;
		RewardsUtility.ACCESSTOKEN=access_token;
		
		RewardsUtility.DEVICE_INFO=device_info_header;
		RewardsUtility.DEVICE_UA=user_agent_header;
		RewardsUtility.DEVICEID=device_id;
		RewardsUtility.DEVICE_TYPE=device_type;
		
		RewardsUtility.USER_AGENT_WEBVIEW=user_agent_webview;
		Intent helpIntent = new Intent(context,SpendTokensActivity.class);
		// Needed because the context passed in may not be an activity.
		helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(helpIntent);
	}
	
	/**
	 * Only writes the static flag, so it affects work done after the call.
	 */
	public static void setDevelopmentMode(boolean dev){
		RewardsUtility.isDevlopment = dev;
	}
}
