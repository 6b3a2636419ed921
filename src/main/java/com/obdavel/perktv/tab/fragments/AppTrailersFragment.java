/*
 * Shows a grid of app trailers, loaded page by page into the list held by ApplicationUtils.
 * onResume and onHiddenChanged call onRefreshCall, which either binds an adapter to items already
 * in that list or starts GetAppTrailersData for the first page. onScrollEnded requests further
 * pages. The views, adapter, limit and isLoading are static, so all instances share them and the
 * latest onCreateView's views are the ones used. The end-of-list flag on ApplicationUtils stops
 * page requests once a short page arrives.
 */
package com.obdavel.perktv.tab.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.adapters.AppTrailerGridAdapter;
import com.obdavel.perktv.tab.models.MovieTrailersModel;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.ObservableScrollView;
import com.obdavel.perktv.tab.utils.PerkTVGridView;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppTrailersFragment extends Fragment implements ObservableScrollView.ScrollViewListener {
	Context context;
	public static PerkTVGridView gv;
	static View v;
	static ProgressBar appTrailers_progressBar;
	/**
	 * Page size sent as the limit parameter and compared with each page's length to detect the
	 * last page.
	 */
	static int limit = 30;
	/**
	 * Set when a scroll-triggered load starts and cleared in onPostExecute, so reaching the bottom
	 * again while a page is in flight starts no second request.
	 */
	static boolean isLoading = false;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	static AppTrailerGridAdapter appTrailergridAdapter;
	static ApplicationUtils appUtils;
	static LinearLayout lnr_gridLoader_appTrailers;
	static ObservableScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.movie_trailers_layout, container, false);
		gv = (PerkTVGridView) v.findViewById(R.id.gridView_movieTrailersGrid);
		appTrailers_progressBar = (ProgressBar) v.findViewById(R.id.movieTrailer_progressBar);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();
		appUtils = ((ApplicationUtils) getActivity().getApplicationContext());
		scrollView = (ObservableScrollView) v.findViewById(R.id.sv_movieTrailers);
		scrollView.setScrollViewListener(this);
		lnr_gridLoader_appTrailers = (LinearLayout) v.findViewById(R.id.lnr_gridLoader_movieTrailers);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity.getApplicationContext();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				// Only an empty list triggers loading when the fragment becomes visible; a
				// populated list is left alone.
				if (appUtils.getAppList().size() == 0) {
					if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
						onRefreshCall();
					} else {
						Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onRefreshCall() {
		try {
			// Acts only when no full-screen loader is showing and the grid has no child views yet,
			// so repeated onResume calls neither re-request nor rebind a filled grid.
			if (appTrailers_progressBar.getVisibility() == View.GONE && gv.getChildCount() == 0) {
				if (appUtils.getAppList() != null && appUtils.getAppList().size() > 0) {
					appTrailers_progressBar.setVisibility(View.GONE);
					appTrailergridAdapter = new AppTrailerGridAdapter(getActivity(), R.layout.movie_trailer_row);
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							gv.setAdapter(appTrailergridAdapter);
							appTrailergridAdapter.notifyDataSetChanged();
						}
					});
				} else {
					appTrailers_progressBar.setVisibility(View.VISIBLE);
					// Requests the first page; the offset sent is the list size, which is 0 here.
					new GetAppTrailersData().execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class GetAppTrailersData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			try {
				WebService webservice = new WebService();
				StringBuilder getparams = new StringBuilder();
				getparams.append("platform=android&");
				// Offset equals the number of items already held. For example, after two full
				// pages it is 60, which asks for items 60 to 89.
				getparams.append("offset=").append(appUtils.getAppList().size()).append("&");
				getparams.append("limit=").append(limit);
				response = webservice.getAPIResponseViaHttpget(context, AppConstants.APP_TRAILERS_PLAYLIST, getparams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both loaders are hidden and isLoading is reset before parsing, so a failed or
			// malformed response still lets the next scroll retry.
			appTrailers_progressBar.setVisibility(View.GONE);
			lnr_gridLoader_appTrailers.setVisibility(View.GONE);
			isLoading = false;
			try {
				JSONObject jObject = new JSONObject(result);
				// A fail status shows the server message only while the list is still empty; on
				// later pages it is silent.
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail")) {
					if (appUtils.getAppList().size() == 0) {
						if (jObject.has("message")) {
							Toast.makeText(getActivity().getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					JSONObject jData = new JSONObject(jObject.getString("data"));
					JSONArray jPlaylists = jData.getJSONArray("playlist");
					for (int i = 0; i < jPlaylists.length(); i++) {
						JSONObject objJson = jPlaylists.getJSONObject(i);
						appUtils.getAppList()
								.add(new MovieTrailersModel(objJson.getString("id"), objJson.getString("url"), objJson.getString("thumbnail"),
										objJson.getString("title"), objJson.getString("description"), objJson.getString("tags"),
										objJson.getString("url_low")));
					}
					// A page shorter than limit marks the end. For example, 12 items with limit 30
					// sets the flag, and onScrollEnded stops requesting.
					if (jPlaylists.length() < limit || jPlaylists.length() == 0) {
						appUtils.setAppTrailerFlag(true);
					}
				}
				// A new adapter is bound after every parsed response, including a fail response.
				appTrailergridAdapter = new AppTrailerGridAdapter(getActivity(), R.layout.movie_trailer_row);
				gv.setAdapter(appTrailergridAdapter);
				appTrailergridAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		onRefreshCall();
	}

	@Override
	public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Loads only when the initial loader is hidden, the end flag is unset and no page is in
		// flight.
		if (appTrailers_progressBar.getVisibility() == View.GONE && !appUtils.getAppTrailerFlag() && !isLoading) {
			if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
				isLoading = true;
				lnr_gridLoader_appTrailers.setVisibility(View.VISIBLE);
				new GetAppTrailersData().execute();
			} else {
				Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
