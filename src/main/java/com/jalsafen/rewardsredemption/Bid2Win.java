/*
 * Loads the auction page into a WebView, choosing the points or tokens URL from an intent flag.
 * The same flag also picks the menu and the balance badge. Before the load starts, the access
 * token and device id are set as cookies on the chosen URL, and the WebView gets the host app's
 * user agent. The progress bar hides when the page finishes. A load error also hides it and shows
 * the no-internet layout instead. Home closes the screen.
 */
package com.jalsafen.rewardsredemption;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsafen.rewardsredemption.utility.RewardsConstants;
import com.jalsafen.rewardsredemption.utility.RewardsUtility;

/**
 * The Bid & Win auction page, for points or, with the "tokens" extra, for tokens. The page gets
 * the session as cookies of its host (the access token and the device id) and the host app's
 * WebView user agent.
 */
public class Bid2Win extends Activity {

	WebView wv_bid2win;
	ProgressBar pb_bid2win;
	LinearLayout nointernetlayout;
	/**
	 * Read once in onCreate, and false when the extra is absent. It picks the URL, the menu
	 * resource, the badge item ids and the balance string, so those four always refer to the same
	 * currency.
	 */
	boolean _isTokens = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bid_to_win);
		getActionBar().setTitle(" " + getString(R.string.bid_n_win));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		_isTokens = getIntent().getBooleanExtra("tokens", false);
		wv_bid2win = (WebView) findViewById(R.id.wv_bid2win);
		pb_bid2win = (ProgressBar) findViewById(R.id.pb_bid2win);
		nointernetlayout = (LinearLayout) findViewById(R.id.nointernetlayout);

		String url = _isTokens ? RewardsConstants.BID_URL_TOKENS : RewardsConstants.BID_URL_POINTS;
		// The cookies go on the same URL that is loaded at the end of this method. They are set
		// before loadUrl so the first request carries them.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "token=" + RewardsUtility.ACCESSTOKEN);
		cookieManager.setCookie(url, "device_id=" + RewardsUtility.DEVICEID);

		wv_bid2win.getSettings().setJavaScriptEnabled(true);
		wv_bid2win.getSettings().setUserAgentString(RewardsUtility.USER_AGENT_WEBVIEW);
		wv_bid2win.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pb_bid2win.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				pb_bid2win.setVisibility(View.GONE);
				nointernetlayout.setVisibility(View.VISIBLE);
			}
		});
		wv_bid2win.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from adding the items twice.
		menu.clear();
		getMenuInflater().inflate(_isTokens ? R.menu.spendtokens_main : R.menu.spendpoints_main, menu);
		return true;
	}

	/** The balance badge of the other screens: tokens or points, 12sp above 9999, thousands above 999999. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(_isTokens ? R.id.token_item_text : R.id.item_text);
		// The ids must belong to the menu inflated in onCreateOptionsMenu for the same mode, and
		// that item must have an action view.
		TextView balance = (TextView) item.getActionView().findViewById(_isTokens ? R.id.token_currency : R.id.currency);
		String value = _isTokens ? RewardsUtility.PERKTOKENS : RewardsUtility.PERKBALANCE;
		int actual = Integer.parseInt(value);
		// For example, "12345" is drawn at 12sp, and "1500000" becomes 1500000 / 1000 = 1500, so
		// it shows "1500k". Integer division truncates, so 1234567 shows "1234k".
		balance.setTextSize(TypedValue.COMPLEX_UNIT_SP, actual > 9999 ? 12 : 17);
		balance.setText(actual > 999999 ? actual / 1000 + "k" : value);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
