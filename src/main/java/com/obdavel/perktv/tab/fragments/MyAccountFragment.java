/*
 * Shows the account web page in a WebView after seeding it with cookies built from the stored
 * email, user id, access token and device id. onCreateView sets up the WebView and its client,
 * then calls onRefreshCall, and onHiddenChanged calls onRefreshCall again each time the fragment
 * is shown. The client treats the sentinel URL "perklogout:" as a logout: it clears cookies,
 * starts UnAssignUserDevice with the token, sets the app's logout flag and calls
 * MainActivity._logoutCall. The WebView and root view are static fields, so every instance shares
 * whatever view the latest onCreateView inflated.
 */
package com.obdavel.perktv.tab.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.async.UnAssignUserDevice;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;

public class MyAccountFragment extends Fragment {
    static WebView webview;
    static View v;
    /**
     * Stays null if the package lookup fails; only its versionName is used, as the tail of the
     * user agent.
     */
    static PackageInfo pInfo = null;
    ApplicationUtils appUtils;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getActionBar().setTitle("  My Account");

        v = inflater.inflate(R.layout.web_activity, container, false);
        webview = (WebView) v.findViewById(R.id.webView_wa);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        appUtils = (ApplicationUtils) getActivity().getApplicationContext();

        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {

        }

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        // The agent is the WebView default with AppConstants.USER_AGENT_INTERNAL and the version
        // name appended; with versionName "1.0" it ends in the constant followed by "1.0".
        webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + AppConstants.USER_AGENT_INTERNAL + pInfo.versionName);
        webview.setWebViewClient(new WebViewClient() {
            // Returning true for every URL means the WebView never navigates by itself: the logout
            // sentinel is handled here, and any other link is loaded explicitly into this same
            // view.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("perklogout:")) {
                    webview.loadUrl("about:blank");

                    // A failure while clearing cookies is swallowed so that the logout steps below
                    // still run.
                    try {
                        CookieSyncManager.createInstance(getActivity());
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                    } catch (Exception exp) {
                    }
                    // Receives the stored access token, or "" when none is stored; it is started
                    // before the logout flag is set and before MainActivity takes over.
                    new UnAssignUserDevice(getActivity()).execute(sharedPreferences.getString("prefAccess_token", ""));
                    appUtils.setLogoutFlag(true);
                    ((MainActivity) getActivity())._logoutCall();
                } else {
                    // Shown here and hidden in onPageFinished once a real page, not about:blank,
                    // has finished.
                    getActivity().setProgressBarIndeterminateVisibility(true);
                    getActivity().setProgressBarVisibility(true);

                    view.loadUrl(url);
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                try {
                    if (!url.equals("about:blank") && !url.equals(""))                   // progress stays visible while the blank page is loading
                    {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                        getActivity().setProgressBarVisibility(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        onRefreshCall();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on every show, so the page always reflects the credentials currently in
        // preferences.
        if (!hidden) {
            try {
                onRefreshCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows progress, blanks the view and drops cache and history, then rebuilds the credential
     * cookies and loads MY_ACCOUNT_URL; any exception is logged and the load is skipped.
     */
    public void onRefreshCall() {

        try {
            getActivity().setProgressBarIndeterminateVisibility(true);            // to show loading progress bar on action bar.
            getActivity().setProgressBarVisibility(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Below API 18 (JELLY_BEAN_MR2) clearView blanks the page; newer versions load
            // about:blank instead, which onPageFinished ignores so the progress bar stays up.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webview.clearView();
            } else {
                webview.loadUrl("about:blank");
            }
            webview.clearCache(true);       // to clear webview cache.
            webview.clearHistory();         // to clear webview history.

            String user_id = sharedPreferences.getString("prefUserId", "");
            // An empty user id means no stored login; then no cookies are removed or set, and the
            // page loads with whatever cookies already exist.
            if (user_id.length() > 0)
            {
                String access_token = sharedPreferences.getString("prefAccess_token", "");
                // All cookies are removed first, so values left by an earlier login do not survive
                // next to the new ones.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                CookieSyncManager syncManager = CookieSyncManager.createInstance(webview.getContext());
                cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Each call adds one name=value pair for the URL; a missing preference gives an
                // empty value, e.g. "email=".
                cookieManager.setCookie(AppConstants.MY_ACCOUNT_URL, "email=" + sharedPreferences.getString("prefEmailId", ""));
                cookieManager.setCookie(AppConstants.MY_ACCOUNT_URL, "id=" + user_id);
                cookieManager.setCookie(AppConstants.MY_ACCOUNT_URL, "token=" + access_token);
                cookieManager.setCookie(AppConstants.MY_ACCOUNT_URL, "device_id=" + sharedPreferences.getString("device_id", ""));
                syncManager.sync();
            }
            // Loaded whether or not credential cookies were set above.
            webview.loadUrl(AppConstants.MY_ACCOUNT_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
