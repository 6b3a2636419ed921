/*
 * Shows a URL from the launch intent in an in-app WebView, or, when that URL uses the app's custom
 * scheme, turns it into a jump to another screen instead. onCreate reads the "url" and "title"
 * extras, may report a notification id in the background, and configures the WebView and its
 * client. It then dispatches on the URL, sets the title, and registers two broadcast receivers
 * that close the screen. Video and app links go through PerkProtocolTask, whose background fetch
 * supplies the trailer URL that onPostExecute hands to SingleVideoActivity. Back navigation walks
 * the WebView history before closing.
 */
package com.obdavel.perktv.tab.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {
	WebView webview;
	String _url="";
	String title="";
	ProgressDialog pdia;
	/**
	 * Stays null if the package lookup in onCreate fails; its versionName is appended to the
	 * WebView user agent.
	 */
	PackageInfo pInfo = null;
	WebService webservice;
	/**
	 * Static, so every instance shares the same preferences object; PerkProtocolTask reads the
	 * LOW_BANDWIDTH flag and onCreate reads the stored user id through it.
	 */
	static SharedPreferences sharedPreferences;
	static SharedPreferences.Editor editor;
	ApplicationUtils _perkTvAppGlobals; 
    private FinishReceiver finishReceiver;
    private InvalidAccessReceiver invalidAccessReceiver;
	
    
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView or the framework throws; this
        // one enables the title-bar spinner that the page callbacks toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActionBar().setHomeButtonEnabled(true);
        
        setContentView(R.layout.web_activity);
        
	     try {
	    	 pInfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
	     } catch (PackageManager.NameNotFoundException e) {}
	     
	     webservice = new WebService();
	 	 sharedPreferences =PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		 editor = sharedPreferences.edit();
		 // The cast requires the application object to be an ApplicationUtils, otherwise it throws
		 // ClassCastException.
		 _perkTvAppGlobals = (ApplicationUtils) this.getApplicationContext();
	        
	     Intent getIntent = getIntent();
	     _url = getIntent.getExtras().getString("url");
		 title= getIntent.getExtras().getString("title");
		 
		 // Both extras must be present before anything is reported. A non-empty stored user id is
		 // put in front as uid, e.g. user 42, notification n1 and device d1 give
		 // uid=42&notification_id=n1&device_id=d1.
		 if(getIntent.hasExtra("notification_id") && getIntent.hasExtra("device_id")){
  		 	if(sharedPreferences.getString("prefUserId", "").length()>0) {
  		 		new SendNotificationID().execute("uid="+sharedPreferences.getString("prefUserId", "")+"&notification_id="+getIntent.getExtras().getString("notification_id")+"&device_id="+getIntent.getExtras().getString("device_id"));
  		 	} else {
  		 		new SendNotificationID().execute("notification_id="+getIntent.getExtras().getString("notification_id")+"&device_id="+getIntent.getExtras().getString("device_id"));
  		 	}
  		 }
	     
		 webview = (WebView) findViewById(R.id.webView_wa);
	      
		  webview.getSettings().setJavaScriptEnabled(true);

		  webview.getSettings().setLoadWithOverviewMode(true);
		  webview.getSettings().setUseWideViewPort(true);

		  setProgressBarIndeterminateVisibility(true);
		  
		  // Adds the internal user-agent marker and the app version, so pages served here can tell
		  // they run inside the app.
		  webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + AppConstants.USER_AGENT_INTERNAL + pInfo.versionName);
		  
		  webview.setWebViewClient(new WebViewClient() 
		  {
		       // Keeps links inside this WebView instead of opening them in an external browser
		       @Override
		       public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	   // Every branch returns true, so the WebView never follows a link on its own;
		    	   // only the final branch loads the URL explicitly. These three exact markers
		    	   // just close the screen and return to the activity below.
		    	   if(url.equals("fbconnect:") || url.equals("perksignup:") || url.equals("perklogin:")){
		    	   		finish();
		    	    } else if (url.startsWith("tel:")) {
		    	    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		    	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    	startActivity(intent);
		    	    } else if (url.startsWith("mailto:")) {
		    		    String[] email_parts = url.split("mailto:", -1);
		    	    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    	    	emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                emailIntent.setType("text/plain");
		                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email_parts[1]});
		                startActivity(emailIntent);
		    	    } else {
		    	    	// Any URL starting with this marker closes the screen instead of being
		    	    	// loaded.
		    	    	if(url.startsWith("forgetpasswdcancel")){
		    	    		finish();
		    	    	} else {
		    	    		setProgressBarIndeterminateVisibility(true);
		    	    		view.loadUrl(url);
		    	    	}
		    	    }
		            return true;
		       }
		       @Override
		       public void onPageStarted(WebView view, String url, Bitmap favicon) {
				     super.onPageStarted(view, url, favicon);
				     setProgressBarIndeterminateVisibility(true);
		       }
		       @Override
		       public void onPageFinished(WebView view, String url){
		    	   // Hides the spinner that onPageStarted and the loading branches turned on.
		    	   setProgressBarIndeterminateVisibility(false);
		    	   setProgressBarVisibility(false);
		       }
		   });
		  
		  
		  // Without a network nothing is loaded and no redirect happens, but the title and
		  // receivers below are still set up.
		  if (Utils.isNetworkAvailable(this.getApplicationContext())) {
			  // Only the bare scheme goes straight to MainActivity. Other scheme URLs are matched
			  // by substring in the order below, so the first keyword found wins.
			  if(_url.equals("perktv://")){
				  Intent login_intent = new Intent(this, MainActivity.class);
				  login_intent.putExtra("caller", "perktv");
				  startActivity(login_intent);
				  finish();
	  	  		} else if(_url.contains("perktv://")){
	  	  		
	  	  			if(_url.contains("perktv://watch?id=")){
	  	  				// Removing the prefix leaves only the id, e.g. the prefix followed by 123
	  	  				// gives 123. An empty id starts no task and leaves the WebView blank.
	  	  				String video_id = _url.replace("perktv://watch?id=", "");
	  	  				if(video_id.length()>0) {
	  	  					Utils.fireEvent("Movie view from url tap");
	  	  					new PerkProtocolTask().execute("video",video_id);
	  	  				}
	  	  				
	  	  			} else if(_url.contains("perktv://app?id=")){
	  	  				String video_id = _url.replace("perktv://app?id=", "");
	  	  				if(video_id.length()>0) {
	  	  					Utils.fireEvent("App view from url tap");
		  	  				new PerkProtocolTask().execute("app",video_id);
	  	  				}
	  	  			} else if(_url.contains("perktv://invite")) {
	  	  				Intent signup_intent = new Intent(this, MainActivity.class);
	  	  				signup_intent.putExtra("caller", "invite");
	  	  				startActivity(signup_intent);
	  	  				finish();
	  	  			} else if(_url.contains("perktv://rewards")) {
	  	  				// The bare rewards URL sends an empty rewards_id; otherwise the text after
	  	  				// "rewards:" is the id. If that colon form is absent, replace changes
	  	  				// nothing and the whole URL is passed as the id.
	  	  				if(_url.equals("perktv://rewards")){
	  	  					Intent rewards_intent = new Intent(this, MainActivity.class);
						    rewards_intent.putExtra("caller", "rewards");
						    rewards_intent.putExtra("rewards_id", "");
		  	  				startActivity(rewards_intent);
		  	  				finish();
	  	  				} else {
	  	  					Intent rewards_intent = new Intent(this, MainActivity.class);
						    rewards_intent.putExtra("caller", "rewards");
						    rewards_intent.putExtra("rewards_id", _url.replace("perktv://rewards:", ""));
		  	  				startActivity(rewards_intent);
		  	  				finish();
	  	  				}
	  	  			} else if(_url.contains("perktv://settings")) {
	  	  				Intent rewards_intent = new Intent(this, MainActivity.class);
					    rewards_intent.putExtra("caller", "settings");
		  	  			startActivity(rewards_intent);
		  	  			finish();
	  	  			} else if(_url.contains("perktv://myaccounts")) {
	  	  				Intent rewards_intent = new Intent(this, MainActivity.class);
					    rewards_intent.putExtra("caller", "myaccounts");
		  	  			startActivity(rewards_intent);
		  	  			finish();
	  	  			} else if(_url.contains("perktv://rankings")) {
	  	  				Intent rewards_intent = new Intent(this, MainActivity.class);
					    rewards_intent.putExtra("caller", "rankings");
		  	  			startActivity(rewards_intent);
		  	  			finish();
	  	  			} else if(_url.contains("perktv://sweepstakes")) {
	  	  				// Same split as rewards: an empty id for the bare URL, otherwise the text
	  	  				// after "sweepstakes:", or the whole URL when the colon form is absent.
	  	  				if(_url.equals("perktv://sweepstakes")){
		  	  				Intent sweepstakes_intent = new Intent(this, MainActivity.class);
		  	  				sweepstakes_intent.putExtra("caller", "sweepstakes");
		  	  				sweepstakes_intent.putExtra("sweepstakes_id", "");
		  	  				startActivity(sweepstakes_intent);
		  	  				finish();
	  	  				} else {
	  	  					Intent sweepstakes_intent = new Intent(this, MainActivity.class);
	  	  					sweepstakes_intent.putExtra("caller", "sweepstakes");
	  	  					sweepstakes_intent.putExtra("sweepstakes_id", _url.replace("perktv://sweepstakes:", ""));
		  	  				startActivity(sweepstakes_intent);
		  	  				finish();
	  	  				}
	  	  			} else {
	  	  				setProgressBarIndeterminateVisibility(true);
	  	  				if(_url.length()>0) webview.loadUrl(_url);
	  	  			}
	  	  		} else {
	  	  			setProgressBarIndeterminateVisibility(true);
	  	  			if(_url.length()>0) webview.loadUrl(_url);
	  	  		}
	  	   }

       // An empty title extra falls back to a fixed app name.
       if(title.length()>0) {
    	   getActionBar().setTitle(title); 
       } else {
    	   getActionBar().setTitle("Perk TV"); 
       }
       
       // Both receivers only call finish, so any component can close this screen by broadcasting
       // the matching action.
       finishReceiver = new FinishReceiver();
       registerReceiver(finishReceiver, new IntentFilter("PERKTV.TAB.ACTION_FINISH"));
        
       invalidAccessReceiver = new InvalidAccessReceiver();
       registerReceiver(invalidAccessReceiver, new IntentFilter("PERKTV.ACTION_INVALID"));
       
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering errors are caught and logged so teardown still completes.
		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again although the filter already limits delivery to it.
			if (intent.getAction().equals("PERKTV.TAB.ACTION_FINISH")) {
				finish();
			}
		}
	}
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKTV.ACTION_INVALID")) {
				finish();
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	   boolean result = false;
		switch (item.getItemId())
		{
		   // The Up button closes this screen rather than starting a parent activity.
		   case android.R.id.home:
			      finish();
			      result = false;
			break;
		   default:
		      result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
	  // Steps back through pages visited in the WebView and only closes the screen once its
	  // history is empty.
	  if(webview.canGoBack() == true){
		  webview.goBack();
		} else {
			finish();
		}
	}
	
	/**
	 * Takes two parameters, a kind ("app", with anything else treated as a video) and an id. It
	 * keeps them in fields so onPostExecute can build the intent. thumbnail and app_link_url are
	 * filled on the background thread and read afterwards on the main thread.
	 */
	public class PerkProtocolTask extends AsyncTask<String, Void, String>{ 
	 	String trailers_url = "";
	 	String  app_link_url = "", thumbnail = "";
	    JSONObject jObj,video_data_object;
	    String trailer_type="";
	    String video_id="";
	    
	    @Override
	    protected void onPreExecute() {
	    } 
	    
	    @Override
	     
	    protected String doInBackground(String... params) {
	    	trailer_type = params[0];
	    	video_id = params[1];
	    	String result = "";
	    	// The request URL is the endpoint constant, then the id, then ".json".
	    	if(params[0].equals("app")){
	    		result = webservice.getAPIResponseViaHttpget(WebActivity.this.getApplicationContext(),AppConstants.SINGLE_APP_TRAILER_URL+params[1]+".json","");
	  	 	    // A parse failure leaves jObj null, so the method falls through to return null and
	  	 	    // onPostExecute does nothing.
	  	 	    try { 
		  	 	   jObj = new JSONObject(result);
		  	 	} catch (JSONException e) {
		  	 		e.printStackTrace();
		  	 	} 
	   	 	   
			    if(jObj!=null) {
					try {
						video_data_object = jObj.getJSONObject("data");
						app_link_url = video_data_object.getString("link");
					    // Prefers "thumbnail", then "thumbnail_url", else an empty string, so a
					    // missing thumbnail never aborts the lookup.
					    if(video_data_object.has("thumbnail")){
							thumbnail = video_data_object.getString("thumbnail");
						} else if(video_data_object.has("thumbnail_url")){
							thumbnail = video_data_object.getString("thumbnail_url");
						} else {
							thumbnail = "";
						}
					    // The LOW_BANDWIDTH preference chooses the low-quality trailer key. A
					    // missing "data", "link" or trailer key throws, is caught below, and the
					    // method returns null.
					    return sharedPreferences.getBoolean("LOW_BANDWIDTH", false)?video_data_object.getString("trailer_url_low"):video_data_object.getString("trailer_url");
					} catch (Exception e) {
						e.printStackTrace();
					}
	    	   }
			    
	    	} else {
	    		result = webservice.getAPIResponseViaHttpget(WebActivity.this.getApplicationContext(),AppConstants.SINGLE_VIDEO_TRAILER_URL+params[1]+".json","");
	  	 	    try { 
		  	 	   jObj = new JSONObject(result);
		  	 	} catch (JSONException e) {
		  	 		e.printStackTrace();
		  	 	} 
	   	 	   
			    if(jObj!=null) {
					try {
						video_data_object = jObj.getJSONObject("data");
						// Unlike the app branch, "thumbnail" is required here; if it is missing
						// the exception is swallowed and null is returned.
						thumbnail = video_data_object.getString("thumbnail");
					    return sharedPreferences.getBoolean("LOW_BANDWIDTH", false)?video_data_object.getString("url_low"):video_data_object.getString("url");
					} catch (Exception e) {}
	    	   }
	    	}
			return null;
	    } 
	    
	    // Opens the trailer screen once a video URL was resolved
	    @Override
	    protected void onPostExecute(final String result) { 
	    	try {
	    		// A null result from any failure is ignored, so the user stays on this screen.
	    		if (result != null) { 
	    			if(trailer_type.equals("app")) {
	    				// The network is checked again because the fetch took time and
	    				// connectivity may have dropped.
	    				if (Utils.isNetworkAvailable(WebActivity.this.getApplicationContext())) {
	    					Intent detail_Act = new Intent(WebActivity.this.getApplicationContext(),SingleVideoActivity.class);
	    					detail_Act.putExtra("app_download_link", app_link_url);
	    					detail_Act.putExtra("thumbnail", thumbnail);
	    					detail_Act.putExtra("video_type", "app_trailer");
	    					detail_Act.putExtra("video_url", result);
	    					detail_Act.putExtra("caller","perk_protocol");
	    					detail_Act.putExtra("video_id",video_id);
	    					startActivity(detail_Act);
	    					finish();
						} else {
							Toast.makeText(WebActivity.this.getApplicationContext(),"You don't have active network connection!",Toast.LENGTH_SHORT).show();
						}
	    			} else {
	    				if (Utils.isNetworkAvailable(WebActivity.this.getApplicationContext())) {
		    				Intent detail_Act = new Intent(WebActivity.this.getApplicationContext(),SingleVideoActivity.class);
		    				// Videos pass an empty download link and the video_trailer type, so
		    				// SingleVideoActivity can tell them apart from app trailers.
		    				detail_Act.putExtra("app_download_link","");
		    				detail_Act.putExtra("thumbnail",thumbnail);
		    				detail_Act.putExtra("video_type","video_trailer");
		    				detail_Act.putExtra("video_url",result);
	    					detail_Act.putExtra("caller","perk_protocol");
	    					detail_Act.putExtra("video_id", video_id);
		    				startActivity(detail_Act);
		    				finish();
						} else {
							Toast.makeText(WebActivity.this.getApplicationContext(),"You don't have active network connection!",Toast.LENGTH_SHORT).show();
						}
	    			}
				} 
	    	} catch (Exception e) {}
	    	
	    } 
	 }
	
	  // Reports the opened notification id to the server
    public class SendNotificationID extends AsyncTask<String, Void, String>{ 
        @Override 
        protected String doInBackground(String... params) {
        	String result = null;
        	try {
        		// params[0] is the query string built in onCreate, appended directly to the
        		// endpoint constant. Any error is swallowed and the result stays null.
        		result = webservice.getAPIResponseViaHttpget(WebActivity.this.getApplicationContext(),AppConstants.PN_NOTIFICATIONID_SEND+params[0],"");
        	} catch (Exception e) {}
	 	    
        	return result;
        } 
 
        @Override
        protected void onPostExecute(final String result) { 
        	// The server reply is not used; the report is fire-and-forget.
        	super.onPostExecute(result);
        } 
     } 
}
