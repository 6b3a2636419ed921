/*
 * Shows a grid of popular playlists fetched page by page from POPULAR_PLAYLIST_URL, keeping the
 * accumulated list and an end-of-list flag in the application object so they outlive the fragment.
 * onCreateView, and onHiddenChanged when that list is empty, call onRefreshCall, which rebinds the
 * grid from the cached list or, if it is empty, starts GetPopularVideosData. onScrollEnded starts
 * the next page while the end-of-list flag is false. The background task derives its offset from
 * the cached list's size, and onPostExecute appends the parsed playlists, sets the flag on a short
 * page and rebinds the grid. A visible proBar and the static isLoading keep a second request from
 * starting while one is running.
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
import com.obdavel.perktv.tab.adapters.PopularVideosPlaylistAdapter;
import com.obdavel.perktv.tab.models.PopularVideosModel;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.ObservableScrollView;
import com.obdavel.perktv.tab.utils.PerkTVGridView;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularVideosFragment extends Fragment implements ObservableScrollView.ScrollViewListener {
    /**
     * Static, so all instances share this reference to the application object holding the playlist
     * list and end-of-list flag.
     */
    static ApplicationUtils _perkTvAppGlobals;
    static View v;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    static PopularVideosPlaylistAdapter playlistAdapter;
    static PerkTVGridView gv;
    static ProgressBar proBar;
    static ObservableScrollView scrollView;
    Context context;
    /**
     * Page size sent as the limit parameter and compared against each page's length to detect the
     * end.
     */
    static int limit = 30;
    /**
     * Set when a scroll-triggered load starts and cleared in onPostExecute; onScrollEnded starts
     * nothing while it is true.
     */
    static boolean isLoading = false;

    static LinearLayout lnr_gridLoader_popularTrailers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.movie_trailers_layout, container, false);
        gv = (PerkTVGridView) v.findViewById(R.id.gridView_movieTrailersGrid);

        proBar = (ProgressBar) v.findViewById(R.id.movieTrailer_progressBar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        scrollView = (ObservableScrollView) v.findViewById(R.id.sv_movieTrailers);
        scrollView.setScrollViewListener(this);
        lnr_gridLoader_popularTrailers = (LinearLayout) v.findViewById(R.id.lnr_gridLoader_movieTrailers);

        _perkTvAppGlobals = (ApplicationUtils) getActivity().getApplicationContext();
        if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
            onRefreshCall();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept for the web service call in doInBackground rather than
        // the activity itself.
        context = activity.getApplicationContext();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                // Only refetches when nothing is cached; otherwise the grid keeps its current
                // contents.
                if (_perkTvAppGlobals.getPopularVideoPlayList().size() == 0) {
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

    public void onRefreshCall()
    {
        try {
            // A visible proBar means a first-page load is in flight, and the call then does
            // nothing.
            if (proBar.getVisibility() == View.GONE) {
                // Cached playlists are shown without any network request.
                if (_perkTvAppGlobals.getPopularVideoPlayList() != null && _perkTvAppGlobals.getPopularVideoPlayList().size() > 0) {
                    proBar.setVisibility(View.GONE);
                    playlistAdapter = new PopularVideosPlaylistAdapter(getActivity(), R.layout.movie_trailer_row);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gv.setAdapter(playlistAdapter);
                            playlistAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        // Made visible before the task starts, so repeated calls are blocked by
                        // the check above until onPostExecute hides it.
                        proBar.setVisibility(View.VISIBLE);
                        new GetPopularVideosData().execute();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Loads another page only when no first-page load is running, the end-of-list flag is
        // false and no scroll load is running.
        if (proBar.getVisibility() == View.GONE && !_perkTvAppGlobals.getPopularTrailerFlag() && !isLoading) {
            if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
                isLoading = true;
                // Scroll loads show the footer loader under the grid instead of proBar.
                lnr_gridLoader_popularTrailers.setVisibility(View.VISIBLE);
                new GetPopularVideosData().execute();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class GetPopularVideosData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String apiResponseViaHttpget = null;
            try {
                WebService webservice = new WebService();
                StringBuilder getparams = new StringBuilder();
                // The offset is the number of playlists already cached: with 30 stored the query
                // is "platform=android&offset=30&limit=30", continuing after the last stored item.
                getparams.append("platform=android").append("&offset=").append(_perkTvAppGlobals.getPopularVideoPlayList().size()).append("&limit=").append(limit);
                // On an exception the result stays null, parsing it in onPostExecute throws, and
                // the catch there skips the grid update.
                apiResponseViaHttpget = webservice.getAPIResponseViaHttpget(context, AppConstants.POPULAR_PLAYLIST_URL, getparams.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return apiResponseViaHttpget;
        }

        @Override
        protected void onPostExecute(String result) {
            // Indicators and isLoading are reset before parsing, so a failed or unparsable
            // response still lets later loads start.
            proBar.setVisibility(View.GONE);
            lnr_gridLoader_popularTrailers.setVisibility(View.GONE);
            isLoading = false;
            try {
                JSONObject jObject = new JSONObject(result);
                // A "fail" status shows its message only when nothing is cached yet, so failures
                // on later pages stay silent.
                if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("fail")) {
                    if (_perkTvAppGlobals.getPopularVideoPlayList().size() == 0) {
                        if (jObject.has("message")) {
                            Toast.makeText(getActivity().getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // The data field is read as a string and parsed again, which works whether it
                    // holds an object or a JSON string.
                    JSONObject _jObject = new JSONObject(jObject.getString("data"));
                    JSONArray jPlaylists = _jObject.getJSONArray("playlists");

                    for (int i = 0; i < jPlaylists.length(); i++) {
                        JSONObject objJson = jPlaylists.getJSONObject(i);

                        // All five fields are read as strings; a missing one throws and ends the
                        // loop, keeping the playlists added before it.
                        _perkTvAppGlobals.getPopularVideoPlayList().add(new PopularVideosModel(objJson.getString("id"), objJson.getString("playlist_name"), objJson.getString("partner_name"), objJson.getString("video_count"), objJson.getString("thumbnail")));
                    }

                    // With limit 30: a page of 28 gives 29 < 30 and sets the flag, a page of 29 or
                    // 30 does not, and an empty page always does.
                    if ((jPlaylists.length() + 1) < limit || jPlaylists.length() == 0) {
                        _perkTvAppGlobals.setPopularTrailerFlag(true);
                    }
                }
                // Runs after both the fail and the success branch, so the grid is rebound either
                // way.
                playlistAdapter = new PopularVideosPlaylistAdapter(getActivity(), R.layout.movie_trailer_row);
                gv.setAdapter(playlistAdapter);
                playlistAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
